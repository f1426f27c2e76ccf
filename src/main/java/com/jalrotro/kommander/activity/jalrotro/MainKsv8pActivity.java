/*
 * Drives a screen controller with a layer editor: button taps and callbacks from the edit fragment
 * change the layer list, and each accepted layer change is sent to the device through serverClient
 * as one buildItemList request that holds the whole list. Creation goes through sendLayerUpdate,
 * while reordering, closing and bound edits all reuse the fragment's onBoundAccepted callback. A
 * settings popup opens dialogs that act on the first entry of screens, and onScreenAction mirrors
 * that entry's enabled flag onto the black-screen button. LayerAdapter lists the first source
 * group and highlights the source matching the current selection.
 */
package com.jalrotro.kommander.activity.jalrotro;

import app.frame.ConfigCommands;

import app.frame.ToggleFrame;

import app.result.ServiceLocator;

import app.result.ViewUtils;

import adapter.ItemHolder;

import adapter.MenuItem;

import adapter.OnItemClickListener2;

import event.CardListEvent;

import logging.Logger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.TextureView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.EffectSettingDialog;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;
import com.jalrotro.kommander.widget.ProgressDialog;
import com.jalrotro.kommander.widget.SelectPopup;
import com.jalrotro.kommander.widget.SourceBackupDialog;
import com.jalrotro.kommander.widget.SystemSettingDialog;
import com.jalrotro.kommander.widget.ToastUtil;
import com.jalrotro.kommander.widget.YujianDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainKsv8pActivity extends KsBaseActivity {
    @BindView(R.id.btn_black_screen)
    View blackScreen;

    /**
     * Every creation resends the whole layer list from the edit fragment, with the new layer, which
     * the fragment adds to its list only after this.
     */
    private void sendLayerUpdate(Layer layer) {
        // Copying into a new ArrayList leaves the fragment's own list unchanged when the new layer
        // is appended here.
        List<Layer> items = new ArrayList<>(mKsEditFragment.getScreen().items);
        items.add(layer);
        // Both callbacks are empty, so neither success nor failure of the request changes local
        // state.
        serverClient.sendRequest(ConfigCommands.buildItemList(items))
                .subscribe(result -> { }, error -> { });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ksv8p;
    }

    @Override
    public void initViews() {
        super.initViews();
        // The button is forced visible here, whatever visibility the shared layout gives it.
        blackScreen.setVisibility(View.VISIBLE);
        // Bound changes and selections only refresh the UI. Only onBoundAccepted sends
        // configuration to the device.
        mKsEditFragment.setBoundChangedListener(new KommanderKsEditFragment.BoundChangedListener() {
            @Override
            public void onBoundChanged(Layer layer) {
                updateLayerInfo(layer);
            }

            @Override
            public void onBoundAccepted(Layer layer) {
                serverClient.sendRequest(ConfigCommands.buildItemList(mKsEditFragment.getScreen().items))
                        .subscribe(result -> { }, error -> { });
                updateLayerInfo(layer);
            }

            @Override
            public void onLayerSelected(Layer layer) {
                updateLayerInfo(layer);
                // Builds the same request that onBoundAccepted sends but only logs its buffer, so
                // selecting a layer sends nothing to the device.
                Logger.log(ConfigCommands.buildItemList(mKsEditFragment.getScreen().items).getBuffer());
            }
        });
        // The lambda fires when the fragment creates a layer, for example after createLayer calls
        // addDefaultLayer.
        mKsEditFragment.setLayerCreatedListener(layer -> sendLayerUpdate(layer));
    }

    @OnClick
    void blackScreen(View view) {
        // The toggled state is kept even if the request below fails, since its error callback does
        // nothing.
        view.setSelected(!view.isSelected());
        // The flag sent is the view's new selected state, so a tap that turns the button on sends
        // true.
        serverClient.sendRequest(ConfigCommands.setEnabled(view.isSelected()))
                .subscribe(result -> { }, error -> { });
    }

    @Override
    @OnClick
    void createLayer() {
        mKsEditFragment.addDefaultLayer();
    }

    @Override
    protected void closeResource() {
        try {
            // An IOException from close is only printed, so super.closeResource still runs.
            serverClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.closeResource();
    }

    @OnClick
    void layerBottom() {
        // A null result means the fragment changed nothing, and then nothing is sent; otherwise
        // onBoundAccepted resends the full list and refreshes the layer info.
        Layer layer = mKsEditFragment.sendSelectedToBack();
        if (layer != null) {
            mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
        }
    }

    @OnClick
    void layerClose() {
        // Same pattern as layerBottom: the removed layer, if any, triggers a full-list resend
        // through onBoundAccepted.
        Layer layer = mKsEditFragment.removeSelectedLayer();
        if (layer != null) {
            mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
        }
    }

    @OnClick
    void layerCloseAll() {
        // Passes a null layer, so onBoundAccepted and updateLayer must accept null after a
        // close-all.
        if (mKsEditFragment.releaseScreen() != null) {
            mKsEditFragment.getBoundChangedListener().onBoundAccepted(null);
        }
    }

    @OnClick
    void layerTop() {
        // Same pattern as layerBottom, with the selected layer moved to the front of the list.
        Layer layer = mKsEditFragment.bringSelectedToFront();
        if (layer != null) {
            mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 is the one used when the settings menu starts Screen9sManagerActivity;
        // on RESULT_OK the screen list is refreshed with a null event.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                onScreenAction(null);
            }
        }
    }

    @Override
    public void onScreenAction(CardListEvent event) {
        super.onScreenAction(event);
        // Keeps the black-screen button in sync with the first grid. It is skipped when there are
        // no screens.
        if (screens != null && !screens.isEmpty()) {
            blackScreen.setSelected(screens.get(0).enabled);
        }
    }


    @Override
    @SuppressLint("CheckResult")
    public void showSettingsMenu(View view) {
        // The menu's labels are passed after the listener, and the popup is shown below the tapped
        // view.
        ViewUtils.showBelow(SelectPopup.createPopup(context, new OnItemClickListener2() {
            @Override
            public void onItemClick(MenuItem item, View itemView, int position) {
                // Positions 0 to 6 follow the seven labels passed to createPopup, in order. Cases
                // 0, 3, 4, 5 and 6 require screens to hold at least one entry.
                if ((position == 0 || position >= 3) && (screens == null || screens.isEmpty())) return;
                switch (position) {
                    // Negative positions -2 and -1 pass the guard above even when screens is
                    // empty, because only 0 and positions from 3 up are checked.
                    case -2:
                        // The same serverClient is registered with ServiceLocator before each of
                        // these dialogs or screens is opened.
                        ServiceLocator.register(serverClient);
                        new SystemSettingDialog(context, this::applySystemSetting).show();
                        break;
                    case -1:
                        ServiceLocator.register(serverClient);
                        startActivityForResult(new Intent(context, Screen9sManagerActivity.class), 101);
                        break;
                    case 0:
                        // The dialog starts from the first screen's stored brightness, and
                        // applyBright receives the chosen value.
                        Dialog dialog = new ProgressDialog(context, screens.get(0).bright, 255, this::applyBright);
                        dialog.setTitle(R.string.card_brightness);
                        dialog.show();
                        break;
                    case 1:
                        ToastUtil.showRes(R.string.no_support);
                        break;
                    case 2:
                        AlertDialog alertDialog = new AlertDialog(context);
                        alertDialog.setImage(R.drawable.warning);
                        alertDialog.setTitle(R.string.card_reset);
                        alertDialog.setMessage(R.string.card_reset_info);
                        alertDialog.setCancelButton(R.string.calcel, null);
                        alertDialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @SuppressLint("CheckResult")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                CenteredDialog progress = new CenteredDialog(context);
                                progress.show();
                                // The reply is cast to ToggleFrame and its isOn flag picks the
                                // success or failure toast; the progress dialog is dismissed on
                                // both success and error.
                                serverClient.sendRequest(ToggleFrame.create()).subscribe(value -> {
                                    ToggleFrame toggleValue = (ToggleFrame) value;
                                    if (toggleValue.isOn()) {
                                        ToastUtil.showRes(R.string.reset_ok);
                                    } else {
                                        ToastUtil.showRes(R.string.reset_fail);
                                    }
                                    progress.dismiss();
                                }, error -> progress.dismiss());
                            }
                        });
                        alertDialog.show();
                        break;
                    case 3:
                        ServiceLocator.register(serverClient);
                        new YujianDialog(context, screens.get(0)).show();
                        break;
                    case 4:
                        ServiceLocator.register(serverClient);
                        new EffectSettingDialog(context, 0, screens.get(0)).show();
                        break;
                    case 5:
                        ServiceLocator.register(serverClient);
                        new EffectSettingDialog(context, 1, screens.get(0)).show();
                        break;
                    case 6:
                        ServiceLocator.register(serverClient);
                        new SourceBackupDialog(context, screens.get(0), true).show();
                        break;

                    default:
                        break;
                }
            }

            private void applySystemSetting(String key, String value) {
                // The value is used as the host of an RTSP URL on port 8554; the key argument is
                // ignored.
                presenter.openPath("rtsp://" + value + ":8554");
            }

            private void applyBright(int bright) {
                // The cached brightness is updated before the request is sent, so it keeps the new
                // value even if sending fails.
                screens.get(0).bright = bright;
                serverClient.sendRequest(ConfigCommands.buildSelect(bright)).subscribe(result -> { }, error -> { });
            }

        }, getString(R.string.card_brightness), getString(R.string.card_off),
                getString(R.string.card_reset), getString(R.string.monitor_setting),
                getString(R.string.effect_1), getString(R.string.effect_2), getString(R.string.source_backup)), view);
    }

    @Override
    public SourceAdapter createSourceAdapter() {
        // Only the first source group is shown; sources must hold at least one group.
        return new LayerAdapter(sources.get(0));
    }

    @Override
    public int getRequestTimeout() {
        // This override replaces the base class's request timeout value with 32.
        return 32;
    }

    private class LayerAdapter extends SourceAdapter {

        public LayerAdapter(List<Source> layers) {
            super(R.layout.kommander_source_item, layers);
        }

        @Override
        public void onBindViewHolder(ItemHolder helper, int position) {
            Source item = getItemAt(position);
            bindLayerItem(helper, item);
        }

        @Override
        public void onItemClick(int selectedIndex) {
            // The selected source's end field serves as the selected row index; for example, with
            // old index 2 and a tap on row 5, end becomes 5 and rows 5 and 2 are both redrawn,
            // while a tap on row 2 returns early.
            int oldPos = KSData.getCurrent().getSelectedSource().end;
            if (selectedIndex == oldPos) return;
            KSData.getCurrent().getSelectedSource().end = selectedIndex;
            notifyItemChanged(selectedIndex, "");
            notifyItemChanged(oldPos, "");
        }

        @Override
        public Source getItemAt(int position) {
            return (Source) getItem(position);
        }

        @Override
        public void setGroups(List<List<Source>> data) {
            // Only the first group is used, so data must not be empty.
            setData(data.get(0));
        }

        protected void bindLayerItem(ItemHolder helper, Source item) {
            Source selectedSource = KSData.getCurrent().getSelectedSource();
            // A row counts as selected only when both start and end match the current selected
            // source.
            boolean selected = selectedSource.start == item.start && selectedSource.end == item.end;

            // The label shows a one-based number, so a source with end 0 is labelled with its type
            // name followed by 1.
            helper.setText(R.id.tv_name, item.getTypeName() + " " + (item.end + 1));
            helper.setEnabled(R.id.tv_name, item.isLarge());
            helper.setEnabled(R.id.tv_name, item.isLarge());
            // Resolution text appears only for large sources; for others the view is hidden.
            if (item.isLarge()) {
                helper.setText(R.id.tv_resolution, item.width + "x" + item.height);
                helper.setVisible(R.id.tv_resolution, true);
            } else {
                helper.setVisible(R.id.tv_resolution, false);
            }
            helper.itemView.setBackgroundResource(selected ? R.drawable.ripple_rect_round : 0);
            // With keep-open on, the container turns black and the video TextureView is shown;
            // otherwise the fixed color is used and the TextureView is invisible but still takes
            // up space.
            helper.getView(R.id.container).setBackgroundColor(presenter.isKeepOpen() ? Color.BLACK : 0xFF2F3341);
            TextureView textureView = helper.getView(R.id.video_view);
            if (presenter.isKeepOpen()) {
                textureView.setVisibility(View.VISIBLE);
            } else {
                textureView.setVisibility(View.INVISIBLE);
            }
        }
    }

}
