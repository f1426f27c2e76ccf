/*
 * Drives the main editing screen: toolbar clicks and layer-editor callbacks become requests sent
 * through serverClient, and both the results and any errors of those requests are ignored. Each
 * layer button first changes the layer in mKsEditFragment, and a request goes out only when that
 * call returns a non-null layer or grid. The settings popup is built here and handled by
 * SettingsMenuHandler. After that handler opens the screen-management activity with request code
 * 101, a successful return refreshes the screens through onScreenAction.
 */
package com.jalrotro.kommander.activity.jalrotro;

import app.frame.ControllerCommands;
import app.frame.ProtocolCommands;

import app.result.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;
import com.jalrotro.kommander.widget.SelectPopup;

public class MainKs9000Activity extends KsBaseActivity {
    /**
     * Created on the first createSourceAdapter call and reused after that, so the list adapter and
     * its activity back-reference are set only once.
     */
    MainKs9800Activity.ScreenListAdapter helper;
    @BindView(R.id.btn_black_screen)
    View blackScreen;

    @Override
    public void showSettingsMenu(View root) {
        // The four labels are in the order that SettingsMenuHandler's cases 0 to 3 handle:
        // settings dialog, screen manager, brightness, and power-off confirmation.
        ViewUtils.showBelow(SelectPopup.createPopup(context, new SettingsMenuHandler(this),
                getString(R.string.System_Settings), getString(R.string.Screen_Management),
                getString(R.string.Screen_Brightness), getString(R.string.Power_off_all_screens)), root);
    }

    @Override
    public SourceAdapter createSourceAdapter() {
        // Later calls return the same adapter, which keeps the sources list it was first built
        // with.
        if (null == helper) {
            helper = new MainKs9800Activity.ScreenListAdapter(sources);
            helper.activity = this;
        }
        return helper;
    }

    @Override
    public int getRequestTimeout() {
        return 200;
    }

    /**
     * Registered as the layer-created listener in initViews, so each new layer sends a
     * buildPowerOff request for that layer.
     */
    private void sendCommand(Layer layer) {
        serverClient.sendRequest(ProtocolCommands.buildPowerOff(layer)).subscribe(result -> { }, error -> { });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_ks9000;
    }


    @OnClick
    void layerTop() {
        // A null return sends nothing. The same guard protects the other three layer buttons.
        Layer layer = mKsEditFragment.bringSelectedToFront();
        if (null != layer) {
            serverClient.sendRequest(ControllerCommands.setMute(layer)).subscribe(result -> { }, error -> { });
        }
    }

    @OnClick
    void layerBottom() {
        Layer layer = mKsEditFragment.sendSelectedToBack();
        if (null != layer) {
            serverClient.sendRequest(ControllerCommands.setPower(layer)).subscribe(result -> { }, error -> { });
        }
    }

    @OnClick
    void layerCloseAll() {
        // Closing all works on a GridConfig rather than a Layer, so a playback request is built
        // from the released grid.
        GridConfig gridConfig = mKsEditFragment.releaseScreen();
        if (null != gridConfig) {
            serverClient.sendRequest(ProtocolCommands.buildPlayback(gridConfig)).subscribe(result -> { }, error -> { });
        }
    }

    @OnClick
    void layerClose() {
        Layer layer = mKsEditFragment.removeSelectedLayer();
        if (null != layer) {
            serverClient.sendRequest(ControllerCommands.setInput(layer)).subscribe(result -> { }, error -> { });
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // the remaining callbacks keep the interface's default behaviour
        mKsEditFragment.setBoundChangedListener(new KommanderKsEditFragment.BoundChangedListener() {
            @Override
            public void onBoundChanged(Layer layer) {
                updateLayerInfo(layer);
            }

            // Only a finished bound change reaches the device; onBoundChanged and onLayerSelected
            // just refresh the local view, so a drag produces one command instead of one per step.
            @Override
            public void onBoundAccepted(Layer layer) {
                // The device request goes out before the local info panel is refreshed.
                serverClient.sendRequest(ProtocolCommands.buildPowerOn(layer)).subscribe(result -> { }, error -> { });
                updateLayerInfo(layer);
            }

            @Override
            public void onLayerSelected(Layer layer) {
                updateLayerInfo(layer);
            }
        });
        // The method reference means sendCommand receives the Layer that the fragment passes when
        // it creates a layer.
        mKsEditFragment.setLayerCreatedListener(this::sendCommand);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 101 matches the startActivityForResult call in SettingsMenuHandler. Any other code,
        // or a cancelled result, is ignored, and super is not called.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            onScreenAction(null);
        }
    }
}
