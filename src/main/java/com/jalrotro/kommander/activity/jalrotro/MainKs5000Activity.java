/*
 * Drives a layer editor for one screen layout and keeps the device in step over a UDP connection.
 * initViews casts the inherited closeable to the UdpConnection used as serverClient. It then
 * installs a bound listener whose onBoundAccepted resends the whole item list of the edited
 * screen. Layer creation, each layer button and a successful source snapshot all end in such a
 * full-list send, while the black screen and brightness controls send single commands. The
 * settings menu positions open naming, screen management, brightness, reset and effect dialogs,
 * and the source list shows only the first group of sources.
 */
package com.jalrotro.kommander.activity.jalrotro;

import io.reactivex.Observable;
import event.CardListEvent;
import app.frame.ConfigCommands;
import app.frame.ToggleFrame;
import adapter.ItemHolder;
import adapter.MenuItem;
import adapter.OnItemClickListener2;
import app.result.ServiceLocator;
import app.result.ViewUtils;

import android.app.Dialog;
import android.content.Intent;
import android.view.TextureView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.http.UdpConnection;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.EffectSettingDialog;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;
import com.jalrotro.kommander.widget.KsEditCommands;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.ProgressDialog;
import com.jalrotro.kommander.widget.SelectPopup;
import com.jalrotro.kommander.widget.SystemSettingDialog;
import com.jalrotro.kommander.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MainKs5000Activity extends KsBaseActivity {

    /**
     * Its selected state is copied from screens.get(0).enabled in onScreenAction and flipped on
     * each click.
     */
    @BindView(R.id.btn_black_screen)
    View blackScreen;

    /**
     * The whole item list of the current screen is sent with the new layer (the fragment adds it to
     * its items only after this send), so the device gets every layer's state at once.
     */
    private void sendLayerSync(Layer layer) {
        // Copying leaves the fragment's list unchanged while the sent list gains the new layer.
        // For example, a screen holding two layers sends a list of three.
        List<Layer> items = new ArrayList<>(mKsEditFragment.getScreen().items);
        items.add(layer);
        // Both the result and the error are dropped, so nothing is retried or shown to the user.
        serverClient.sendRequest(ConfigCommands.buildItemList(items)).subscribe(result -> { }, error -> { });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_ks5000;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Every request below goes through this connection. The cast throws ClassCastException if
        // closeable is some other type.
        serverClient = (UdpConnection) closeable;

        blackScreen.setVisibility(View.VISIBLE);
        mKsEditFragment.setBoundChangedListener(new KommanderKsEditFragment.BoundChangedListener() {
            @Override
            public Observable checkBound(Layer layer, Bound bounds) {
                // Here `this` is the anonymous listener, not the activity.
                return KsEditCommands.setBound(this, layer, bounds);
            }

            @Override
            public void onLayerSelected(Layer layer) {
                MainKs5000Activity.this.updateLayerInfo(layer);
            }

            @Override
            public void onBoundAccepted(Layer layer) {
                // The layer argument is used only for updateLayerInfo; the send always carries the
                // full item list. That is why the snapshot and close-all paths can pass null.
                serverClient.sendRequest(ConfigCommands.buildItemList(mKsEditFragment.getScreen().items)).subscribe(result -> { }, error -> { });
                MainKs5000Activity.this.updateLayerInfo(layer);
            }

            @Override
            public Observable changeSource(Layer layer, int scaleFactor, int currentX, int currentY) {
                return KsEditCommands.setGroupAndSource(this, layer,scaleFactor, currentX, currentY);
            }

            @Override
            public void onBoundChanged(Layer layer) {
                MainKs5000Activity.this.updateLayerInfo(layer);
            }

        });
        // New layers go through sendLayerSync, which appends them to a copy of the current list.
        mKsEditFragment.setLayerCreatedListener(layer -> sendLayerSync(layer));
    }

    @OnClick
    void blackScreen(View v) {
        // The selection flips before the send, so the command carries the new state. An unselected
        // button becomes selected and sends setEnabled(true).
        v.setSelected(!v.isSelected());
        serverClient.sendRequest(ConfigCommands.setEnabled(v.isSelected())).subscribe(result -> { }, error -> { });
    }

    @Override
    @OnClick
    void createLayer() {
        // Nothing is sent here; the request goes out once the fragment reports the created layer
        // to the listener set in initViews.
        mKsEditFragment.addDefaultLayer();
    }

    @Override
    public void showSourceMenu(Source source, View view) {
        // Only the snapshot view id is handled; clicks on any other id do nothing.
        switch (view.getId()) {
            case R.id.snapshot: {
                SelectPopup popup = new SelectPopup(context, new OnItemClickListener2() {
                    @Override
                    public void onItemClick(MenuItem item, View anchor, int pos) {
                        // pos is the index of the picked entry (0 DVI, 1 VGA, 2 CVBS). Layers and
                        // the device are changed only when syncFrom returns true.
                        if (source.syncFrom(pos)) {
                            // also change the layers
                            GridConfig screen = screens.get(0);
                            // Only screens.get(0) is searched, and a layer matches when its
                            // groupId equals source.start.
                            for (Layer layer : screen.items) {
                                if (layer.groupId == source.start) {
                                    layer.setGroupAndSource(source.start,source.end);
                                    mKsEditFragment.findView(layer).refreshInfo();
                                }
                            }
                            // Passing null sends the full item list without naming any layer.
                            mKsEditFragment.getBoundChangedListener().onBoundAccepted(null);
                            sourceAdapter.notifyDataSetChanged();

                        }
                    }
                }, "DVI", "VGA", "CVBS");

                popup.showAsDropDown(view);
                break;
            }
        }
    }

    @OnClick
    void layerBottom() {
        Layer layer = mKsEditFragment.sendSelectedToBack();
        if (layer != null) {
            // Every layer button routes through onBoundAccepted, so each one ends in a full sync.
            // Nothing is sent when no layer is returned.
            mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
        }
    }

    @OnClick
    void layerClose() {
        Layer layer = mKsEditFragment.removeSelectedLayer();
        if (layer != null) {
            mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
        }
    }

    @OnClick
    void layerCloseAll() {
        // A null grid means nothing was released, so nothing is sent.
        GridConfig grid = mKsEditFragment.releaseScreen();
        if (grid != null) {
            // Null is passed because the whole screen was cleared rather than a single layer.
            mKsEditFragment.getBoundChangedListener().onBoundAccepted(null);
        }
    }

    @OnClick
    void layerTop() {
        Layer layer = mKsEditFragment.bringSelectedToFront();
        if (layer != null) {
            mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 is the one used to open Screen5000EManagerActivity from the settings
        // menu. On RESULT_OK the screen state is reapplied through onScreenAction(null).
        if (requestCode == 101 && resultCode == RESULT_OK) {
            onScreenAction(null);
        }
    }

    @Override
    public void onScreenAction(CardListEvent ev) {
        super.onScreenAction(ev);
        // The guard is needed because screens.get(0) would throw on a null or empty list.
        if(screens==null || screens.isEmpty()) return;
        blackScreen.setSelected(screens.get(0).enabled);
    }

    @Override
    public void showSettingsMenu(View src) {
        OnItemClickListener2 listener = new OnItemClickListener2() {
            private void applyName(String oldName, String newName) {
                presenter.openPath("rtsp://" + newName + ":8554");
            }

            private void applyBrightness(int value) {
                GridConfig screen = screens.get(0);
                // The value is stored on the local screen before the send, so the next brightness
                // dialog starts from it even if the send fails.
                screen.bright = value;
                serverClient.sendRequest(ConfigCommands.buildSelect(value)).subscribe(result -> { }, error -> { });
            }

            @Override
            public void onItemClick(MenuItem item, View anchor, int pos) {
                // Cases 0 to 5 match Calibrate, Setting, Brightness, Reset, Sound and Video
                // settings in order.
                switch (pos) {
                    case 0: {
                        // Cases 0, 1, 4 and 5 register serverClient with ServiceLocator before
                        // opening. Brightness and reset use serverClient directly instead.
                        ServiceLocator.register(serverClient);
                        new SystemSettingDialog(context, this::applyName).show();
                        break;
                    }
                    case 1: {
                        ServiceLocator.register(serverClient);
                        // The result comes back to onActivityResult under code 101.
                        startActivityForResult(new Intent(context, Screen5000EManagerActivity.class), 101);
                        break;
                    }
                    case 2: {
                        // brightness
                        Dialog dialog = new ProgressDialog(
                                context,
                                screens.get(0).bright, 255,
                                this::applyBrightness);
                        // The dialog starts at the screen's current bright value, with 255 as its
                        // upper end, and each chosen value goes to applyBrightness.
                        dialog.setTitle(R.string.brightness);
                        dialog.show();
                        return;
                    }
                    case 3: {
                        // reset
                        AlertDialog dialog = new AlertDialog(context);
                        dialog.setImage(R.drawable.shut);
                        dialog.setTitle(R.string.status_reset);
                        dialog.setMessage(R.string.reset_warning);
                        dialog.setCancelButton(R.string.cancel, null);
                        // Unlike ConfirmClickListener, success here does not call loadSourceData.
                        // An error only closes the loading dialog and shows no toast.
                        dialog.setOkButton(R.string.confirm, (dialog1, which) -> {
                            dialog1.dismiss();
                            Dialog ldialog = new CenteredDialog(context);
                            ldialog.show();

                            serverClient
                                    .sendRequest(ToggleFrame.create())
                                    .subscribe(result -> {
                                        if (((ToggleFrame) result).isOn()) {
                                            ToastUtil.showRes(R.string.execute_success);
                                        } else {
                                            ToastUtil.showRes(R.string.execute_failure);
                                        }
                                        ldialog.dismiss();
                                    }, error -> {
                                        ldialog.dismiss();
                                    });
                        });
                        dialog.show();
                        return;
                    }
                    // Cases 5 and 4 differ only in the second EffectSettingDialog argument: 1 for
                    // video settings and 0 for sound.
                    case 5: {
                        ServiceLocator.register(serverClient);
                        new EffectSettingDialog(context, 1, screens.get(0), 5).show();
                        return;
                    }
                    case 4: {
                        ServiceLocator.register(serverClient);
                        new EffectSettingDialog(context, 0, screens.get(0), 5).show();
                        return;
                    }
                }
            }
        };
        ViewUtils.showBelow(SelectPopup.createPopup(context, listener,
                getString(R.string.calibrate),
                getString(R.string.setting),
                getString(R.string.brightness),
                getString(R.string.status_reset),
                getString(R.string.sound),
                getString(R.string.video_settings)), src);
    }


    @Override
    public SourceAdapter createSourceAdapter() {
        // Only sources.get(0) is listed, and setGroups likewise keeps only data.get(0).
        return new LayerListAdapter(sources.get(0));
    }

    private class LayerListAdapter extends SourceAdapter {
        public LayerListAdapter(List<Source> items) {
            super(R.layout.item_input, items);
        }

        public void bindItem(ItemHolder holder, int position) {
            bindLayerItem(holder, (Source) getItem(position));
        }

        @Override
        public void onItemClick(int pos) {
            // The old start value doubles as the row index for the redraw. For example, a previous
            // start of 2 and a click on row 0 redraw rows 0 and 2, and nothing is redrawn when
            // they are equal.
            int old = KSData.getCurrent().getSelectedSource().start;
            KSData.getCurrent().getSelectedSource().end = pos;
            Source source = sources.get(0).get(pos);
            KSData.getCurrent().getSelectedSource().start = source.start;
            KSData.getCurrent().getSelectedSource().end = source.end;
            if (pos != old) {
                notifyItemChanged(pos, "");
                notifyItemChanged(old, "");
            }
        }

        @Override
        public Source getItemAt(int i) {
            return (Source) getItem(i);
        }

        @Override
        public void setGroups(List<List<Source>> data) {
            setData(data.get(0));
        }

        protected void bindLayerItem(ItemHolder holder, Source source) {
            holder.setVisible(R.id.snapshot, true);
            holder.addOnClickListener(R.id.snapshot);
            // A row is highlighted when its start equals the start of the current selected source.
            boolean selected = KSData.getCurrent().getSelectedSource().start == source.start;
            // The label shows the type name plus a 1-based index. For example, start 0 is shown as
            // "<type> 1".
            holder.setText(R.id.name, source.getTypeName() + " " + (source.start + 1));
            holder.setChecked(R.id.name, source.isLarge());
            // Only large sources show their size line, written as width x height, for example
            // "1920x1080".
            if (source.isLarge()) {
                holder.setText(R.id.info, source.width + "x" + source.height);
                holder.setVisible(R.id.info, true);
            } else {
                holder.setVisible(R.id.info, false);
            }
            holder.itemView.setBackgroundResource(selected ? R.drawable.bg_item_selected : 0);
            holder.getView(R.id.name_container).setBackgroundColor(
                    presenter.isKeepOpen() ? 0xFF000000 : 0xFF2F3341);
            TextureView textureView = (TextureView) holder.getView(R.id.video_view);
            // INVISIBLE keeps the video view's layout space, so rows keep the same height whether
            // or not keep-open is on.
            if (presenter.isKeepOpen()) {
                textureView.setVisibility(View.VISIBLE);
            } else {
                textureView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // All binding goes through bindItem, so bindLayerItem decides every row's appearance.
            bindItem(holder, position);
        }

    }

    /**
     * Lets code outside the instance trigger the same full-list send used for newly created
     * layers.
     */
    public static void syncLayer(MainKs5000Activity act, Layer layer) {
        act.sendLayerSync(layer);
    }

    @Override
    public int getRequestTimeout() {
        // This is lower than the 200 that MainKs8Activity returns.
        return 32;
    }
}
