/*
 * Runs the layer editor for a device screen and sends every layer change to the device as commands
 * through serverClient. Edits in mKsEditFragment come back through the bound-changed listener set
 * in initViews. Finished drags, reordering and removal all end in onBoundAccepted, which sends the
 * screen's whole item list. A new layer is sent as the existing items plus that layer. The
 * settings popup opens dialogs by menu position, several of them reading or writing
 * screens.get(0), which onScreenAction also mirrors onto the black-screen button. A nested adapter
 * lists the first source group and highlights the entry that matches the current selected source.
 */
package com.jalrotro.kommander.activity.jalrotro;

import app.frame.ConfigCommands;
import app.frame.ToggleFrame;

import event.CardListEvent;

import adapter.ItemHolder;
import adapter.MenuItem;
import adapter.OnItemClickListener2;

import app.result.ServiceLocator;
import app.result.ViewUtils;

import logging.Logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.TextureView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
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

import java.util.ArrayList;
import java.util.List;

public class MainKs9sActivity extends KsBaseActivity {

    @BindView(R.id.btn_black_screen)
    View blackScreen;

    @Override
    public int getLayoutId() {
        return 2131492896;
    }

    @Override
    public void initViews() {
        super.initViews();
        // The button is shown once base setup is done. Its selected state is set later, from the
        // first screen's enabled flag in onScreenAction.
        blackScreen.setVisibility(View.VISIBLE);
        // All three callbacks refresh the layer info. Only onBoundAccepted sends anything to the
        // device. The layer buttons below call onBoundAccepted through getBoundChangedListener to
        // reuse that send path.
        mKsEditFragment.setBoundChangedListener(new KommanderKsEditFragment.BoundChangedListener() {
            @Override
            public void onBoundChanged(Layer layer) {
                updateLayerInfo(layer);
            }

            @Override
            public void onBoundAccepted(Layer layer) {
                // The fragment's full item list is sent, not just the changed layer. Both the
                // result and the error handlers are empty, so neither outcome is shown to the
                // user.
                serverClient.sendRequest(ConfigCommands.buildItemList(mKsEditFragment.getScreen().items)).subscribe(result -> { }, error -> { });
                updateLayerInfo(layer);
            }

            @Override
            public void onLayerSelected(Layer layer) {
                updateLayerInfo(layer);
                // The same command as in onBoundAccepted is built here, but only its buffer is
                // logged; nothing is sent.
                Logger.log(ConfigCommands.buildItemList(mKsEditFragment.getScreen().items).getBuffer());
            }
        });

        // New layers go through the static notifyScreenChanged, which sends the current items plus
        // the new layer.
        mKsEditFragment.setLayerCreatedListener(layer -> notifyScreenChanged(this, layer));
    }

    @OnClick(R.id.btn_black_screen)
    void blackScreen (View view){
        // The selection is flipped before the send, so the command carries the new state. An
        // unselected button becomes selected and sends setEnabled(true).
        view.setSelected(!view.isSelected());
        serverClient.sendRequest(ConfigCommands.setEnabled(view.isSelected())).subscribe(result -> { }, error -> { });
    }

    @OnClick(R.id.btn_layer_bottom)
    void layerBottom() {
        // A null return skips the send and the info refresh.
        Layer bottomLayer = mKsEditFragment.sendSelectedToBack();
        if (null != bottomLayer) {
            // Routing through the accept callback means a reorder is sent exactly like a finished
            // drag: full item list, then updateLayerInfo.
            mKsEditFragment.getBoundChangedListener().onBoundAccepted(bottomLayer);
        }
    }

    @OnClick(R.id.btn_layer_top)
    void layerTop() {
        Layer topLayer = mKsEditFragment.bringSelectedToFront();
        if (null != topLayer) {
            mKsEditFragment.getBoundChangedListener().onBoundAccepted(topLayer);
        }
    }

    @OnClick(R.id.btn_layer_close)
    void layerClose() {
        Layer selectedLayer = mKsEditFragment.removeSelectedLayer();
        if (null != selectedLayer) {
            // The removed layer is passed only so updateLayerInfo has something to show. The
            // command is still built from the fragment's current item list.
            mKsEditFragment.getBoundChangedListener().onBoundAccepted(selectedLayer);
        }
    }

    @OnClick(R.id.btn_layer_close_all)
    void layerCloseAll() {
        GridConfig selectedLayer = mKsEditFragment.releaseScreen();
        if (null != selectedLayer) {
            // Unlike the other layer buttons, this passes null, so updateLayerInfo receives a null
            // layer here.
            mKsEditFragment.getBoundChangedListener().onBoundAccepted(null);
        }
    }

    @Override
    @OnClick(R.id.btn_create_layer)
    void createLayer() {
        mKsEditFragment.addDefaultLayer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code used to start Screen9sManagerActivity from the settings popup.
        // Only an OK result refreshes the screen state, with a null event. Every other result is
        // ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            onScreenAction(null);
        }
    }

    @Override
    public void onScreenAction(CardListEvent event) {
        super.onScreenAction(event);
        // screens may be null or empty before the device has reported. Only the first entry
        // drives the black-screen button.
        if (null != screens && !screens.isEmpty()) {
            // Selected mirrors enabled, the same mapping blackScreen uses when it sends
            // setEnabled.
            blackScreen.setSelected(screens.get(0).enabled);
        }
    }

    @Override
    public void showSettingsMenu(View view) {
        SelectPopup popup = SelectPopup.createPopup(context, new OnItemClickListener2() {
            private void onSettingChanged(String name, String value) {
                presenter.openPath("rtsp://" + value + ":8554");
            }

            private void onBrightnessChanged(int value) {
                // The local copy is updated before sending, so case 2 opens the next brightness
                // dialog at the new value.
                screens.get(0).bright = value;
                serverClient.sendRequest(ConfigCommands.buildSelect(value)).subscribe(result -> { }, error -> { });
            }

            @Override
            public void onItemClick(MenuItem item, View view, int position) {
                // Positions index the label strings passed after this listener, in order, 0
                // through 8. Any other position falls through and does nothing.
                switch (position) {
                    case 0: {
                        // serverClient is registered before opening each of cases 0, 1 and 5 to 8.
                        // Cases 2 and 4 use serverClient directly, without registering it.
                        ServiceLocator.register(serverClient);
                        new SystemSettingDialog(context, (name, value)->onSettingChanged(name, value)).show();
                        break;
                    }
                    case 1: {
                        ServiceLocator.register(serverClient);
                        startActivityForResult(new Intent(context, Screen9sManagerActivity.class), 101);
                        break;
                    }
                    case 2: {
                        // The dialog starts at the first screen's current brightness with 255 as
                        // its upper bound. Each change goes through onBrightnessChanged, which
                        // stores the value and then sends it.
                        ProgressDialog dialog = new ProgressDialog(context, screens.get(0).bright, 255, value -> onBrightnessChanged(value));
                        dialog.setTitle(2131689756);
                        dialog.show();
                        break;
                    }
                    case 3: {
                        ToastUtil.showRes(2131689903);
                        break;
                    }
                    case 4: {
                        AlertDialog dialog = new AlertDialog(context);
                        dialog.setImage(2131231039);
                        dialog.setTitle(2131689927);
                        dialog.setMessage(2131689778);
                        dialog.setCancelButton(2131689521, null);
                        // OK closes the confirmation and shows a blocking spinner while the toggle
                        // request runs. The spinner is dismissed on both success and error.
                        dialog.setOkButton(2131689833, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface alertDialog, int which) {
                                alertDialog.dismiss();
                                CenteredDialog progressDialog = new CenteredDialog(context);
                                progressDialog.show();
                                serverClient.sendRequest(ToggleFrame.create())
                                        .subscribe(frame -> {
                                            // The reply is cast to ToggleFrame, so this request
                                            // must be answered with that frame type. isOn picks
                                            // which of the two toasts is shown.
                                            ToggleFrame toggleFrame = (ToggleFrame) frame;
                                            if (toggleFrame.isOn()) {
                                                ToastUtil.showRes(2131689907);
                                            } else {
                                                ToastUtil.showRes(2131689885);
                                            }
                                            progressDialog.dismiss();
                                        }, e -> progressDialog.dismiss());
                            }
                        });
                        dialog.show();
                        break;
                    }
                    case 5: {
                        ServiceLocator.register(serverClient);
                        new YujianDialog(context, screens.get(0)).show();
                        break;
                    }
                    case 6: {
                        ServiceLocator.register(serverClient);
                        // The same dialog class opens for the first screen here with 0, and in
                        // case 7 with 1.
                        new EffectSettingDialog(context, 0, screens.get(0)).show();
                        break;
                    }
                    case 7: {
                        ServiceLocator.register(serverClient);
                        new EffectSettingDialog(context, 1, screens.get(0)).show();
                        break;
                    }
                    case 8: {
                        ServiceLocator.register(serverClient);
                        new SourceBackupDialog(context, screens.get(0)).show();
                        break;
                    }
                }
            }
        }, getString(R.string.calibrate),
                getString(2131689761),
                getString(2131689756),
                getString(2131689758),
                getString(2131689927),
                getString(2131689760),
                getString(2131689769),
                getString(2131689759),
                getString(2131689770)
                );
        ViewUtils.showBelow(popup, view);
    }

    /**
     * The whole item list of the screen is sent, with the new layer, which the fragment adds to
     * its items only after this send.
     */
    public static void notifyScreenChanged(MainKs9sActivity activity, Layer layer) {
        activity.sendScreenUpdate(layer);
    }

    private void sendScreenUpdate(Layer layer) {
        // The fragment's list is copied so adding the new layer does not change the fragment's own
        // items. A screen with two items sends three.
        List<Layer> items = new ArrayList<>(mKsEditFragment.getScreen().items);
        items.add(layer);
        serverClient.sendRequest(ConfigCommands.buildItemList(items)).subscribe(result -> { }, error -> { });
    }

    @Override
    public int getRequestTimeout() {
        return 32;
    }

    @Override
    public SourceAdapter createSourceAdapter() {
        // Only the first source group is listed; setGroups likewise keeps only data.get(0).
        return new LayerAdapter(sources.get(0));

    }

    /**
     * Lists sources for the current selected source. A row counts as selected when its start and
     * end both match that source.
     */
    private class LayerAdapter extends SourceAdapter {

        public LayerAdapter(List<Source> sources) {
            super(2131492982, sources);
        }

        protected void bindItem(ItemHolder holder, Source source) {
            // The selected source must be non-null, since its fields are read without a check.
            Source selectedSource = KSData.getCurrent().getSelectedSource();

            boolean selected = selectedSource.start == source.start && selectedSource.end == source.end;
            // The number shown is end + 1, so a source whose end is 0 is labelled with its type
            // name and "1".
            holder.setText(2131296549, source.getTypeName() + " " + (source.end + 1));

            holder.setSelected(2131296549, source.isLarge());
            // The subtitle is shown with width x height only for large sources. It is hidden
            // otherwise so a reused holder does not keep an old size.
            if (source.isLarge()) {
                holder.setText(R.id.item_subtitle, source.width + "x" + source.height);
                holder.setVisible(R.id.item_subtitle, true);
            } else {
                holder.setVisible(R.id.item_subtitle, false);
            }
            // 判定背景是否为选中背景
            holder.itemView.setBackgroundResource(selected ? 2131230849 : 0);
            // The mask colour and the preview visibility both follow presenter.isKeepOpen().
            // INVISIBLE keeps the TextureView's layout space.
            holder.getView(R.id.item_mask).setBackgroundColor(presenter.isKeepOpen() ? 0xFF000000 : 0xFF2F3341);
            TextureView preview = holder.getView(R.id.video_view);
            if (presenter.isKeepOpen()) {
                preview.setVisibility(View.VISIBLE);
            } else {
                preview.setVisibility(View.INVISIBLE);
            }
        }


        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // Items are cast to Source; getItemAt relies on the same cast.
            bindItem(holder, (Source) getItem(position));
        }

        @Override
        public void onItemClick(int position) {
            Source source = KSData.getCurrent().getSelectedSource();
            // Selection is stored as the end field of the selected source, so a click moves that
            // field rather than picking a different Source object.
            int oldPos = source.end;
            // Clicking the row that is already selected changes nothing.
            if (position == oldPos) return;
            KSData.getCurrent().getSelectedSource().end = position;
            // Both rows are rebound so the new one gains the highlight and the old one loses it.
            // For example, end 2 and a click on 5 sets end to 5 and rebinds rows 5 and 2.
            notifyItemChanged(position, "");
            notifyItemChanged(oldPos, "");
        }

        @Override
        public Source getItemAt(int position) {
            return (Source) getItem(position);
        }

        @Override
        public void setGroups(List<List<Source>> data) {
            setData(data.get(0));
        }
    }
}
