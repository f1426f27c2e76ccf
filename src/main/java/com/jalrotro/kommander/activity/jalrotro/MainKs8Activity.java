/*
 * Edits layers on the same layout as MainKs5000Activity but sends one command per action instead
 * of resending the whole item list. A created layer sends ProtocolCommands.buildPowerOff and an
 * accepted bound sends buildPowerOn for that layer. The four layer buttons each send their own
 * ControllerCommands or ProtocolCommands request for the affected layer or grid, and only when the
 * fragment returns one. The settings menu is handled by SettingsMenuListener, and the source list
 * reuses one MainKs9800Activity.ScreenListAdapter that is created on the first request.
 */
package com.jalrotro.kommander.activity.jalrotro;

import io.reactivex.Observable;
import app.frame.ControllerCommands;
import app.frame.ProtocolCommands;
import app.result.ViewUtils;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;
import com.jalrotro.kommander.widget.KsEditCommands;
import com.jalrotro.kommander.widget.SelectPopup;

public class MainKs8Activity extends KsBaseActivity {

    @BindView(R.id.btn_black_screen)
    View blackScreen;

    private void sendLayerSync(Layer layer) {
        // The result and the error are both dropped.
        serverClient.sendRequest(ProtocolCommands.buildPowerOff(layer)).subscribe(result -> { }, error -> { });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_ks5000;
    }

    @Override
    public void initViews() {
        super.initViews();
        mKsEditFragment.setBoundChangedListener(new KommanderKsEditFragment.BoundChangedListener() {
            @Override
            public Observable checkBound(Layer layer, Bound bounds) {
                // Here `this` is the anonymous listener, not the activity.
                return KsEditCommands.setBound(this, layer , bounds);
            }

            @Override
            public void onLayerSelected(Layer layer) {
                MainKs8Activity.this.updateLayerInfo(layer);
            }

            @Override
            public void onBoundAccepted(Layer layer) {
                // Only the given layer goes into the command, not the screen's item list.
                serverClient.sendRequest(ProtocolCommands.buildPowerOn(layer)).subscribe(result -> { }, error -> { });
                MainKs8Activity.this.updateLayerInfo(layer);
            }

            @Override
            public Observable changeSource(Layer layer, int scaleFactor, int currentX, int currentY) {
                return KsEditCommands.setGroupAndSource(this, layer,scaleFactor, currentX, currentY);
            }

            @Override
            public void onBoundChanged(Layer layer) {
                MainKs8Activity.this.updateLayerInfo(layer);
            }

        });
        mKsEditFragment.setLayerCreatedListener(layer -> sendLayerSync(layer));
    }


    @OnClick
    void layerBottom() {
        Layer layer = mKsEditFragment.sendSelectedToBack();
        if (layer != null) {
            // Unlike the bound listener, these button handlers send without calling
            // updateLayerInfo.
            serverClient.sendRequest(ControllerCommands.setPower(layer)).subscribe(result -> { }, error -> { });
        }
    }

    @OnClick
    void layerClose() {
        Layer layer = mKsEditFragment.removeSelectedLayer();
        if (layer != null) {
            serverClient.sendRequest(ControllerCommands.setInput(layer)).subscribe(result -> { }, error -> { });
        }
    }

    @OnClick
    void layerCloseAll() {
        GridConfig grid = mKsEditFragment.releaseScreen();
        if (grid != null) {
            serverClient.sendRequest(ProtocolCommands.buildPlayback(grid)).subscribe(result -> { }, error -> { });
        }
    }

    @OnClick
    void layerTop() {
        Layer layer = mKsEditFragment.bringSelectedToFront();
        if (layer != null) {
            serverClient.sendRequest(ControllerCommands.setMute(layer)).subscribe(result -> { }, error -> { });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Screen state is reapplied only for request code 101 with RESULT_OK; other results are
        // ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            onScreenAction(null);
        }
    }


    @Override
    public void showSettingsMenu(View src) {
        // The menu has five entries, and SettingsMenuListener maps each position to its action.
        ViewUtils.showBelow(SelectPopup.createPopup(context, new SettingsMenuListener(this),
                getString(R.string.calibrate),
                getString(R.string.setting),
                getString(R.string.brightness),
                getString(R.string.reset),
                getString(R.string.status_reset)
        ), src);
    }

    /**
     * The adapter is cached so that repeated createSourceAdapter calls return the same instance.
     * Its activity back-reference is set once, when it is created.
     */
    MainKs9800Activity.ScreenListAdapter adapter;

    @Override
    public SourceAdapter createSourceAdapter() {
        if (adapter == null) {
            adapter = new MainKs9800Activity.ScreenListAdapter(sources);
            adapter.activity = this;
        }
        return adapter;
    }

    @Override
    public int getRequestTimeout() {
        return 200;
    }

    /**
     * Lets code outside the instance send the power-off command for a newly created layer.
     */
    public static void syncLayer(MainKs8Activity act, Layer layer) {
        act.sendLayerSync(layer);
    }
}
