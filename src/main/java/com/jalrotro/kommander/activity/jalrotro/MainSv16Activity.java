/*
 * Drives the layer editor for one device screen. Each layer button first changes the editor
 * fragment (mKsEditFragment), then sends the matching command through socketClient and shows a
 * toast from KommanderError on most failures. initViews installs the listener through which editor
 * changes reach the device as Cmdf commands and the layer info panel is refreshed. generateSource
 * sends Cmd11 and, on success, reloads device state via loadSourceData, which drives the toolbar
 * refresh indicator. The inner adapter lists the first source group and keeps the selection in
 * KSData's current selected source.
 */
package com.jalrotro.kommander.activity.jalrotro;

import adapter.ItemHolder;

import event.CardListEvent;

import app.result.ServiceLocator;
import app.result.ViewUtils;

import io.reactivex.Observable;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.TextureView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.cmd.sv16.Cmd11;
import com.jalrotro.kommander.cmd.sv16.Cmd12;
import com.jalrotro.kommander.cmd.sv16.Cmd13;
import com.jalrotro.kommander.cmd.sv16.Cmdb;
import com.jalrotro.kommander.cmd.sv16.Cmdf;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;
import com.jalrotro.kommander.widget.KsEditCommands;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.SavePresetDialog;
import com.jalrotro.kommander.widget.SelectPopup;
import com.jalrotro.kommander.widget.ToastUtil;

import java.util.List;

public class MainSv16Activity extends KsBaseActivity {

    /**
     * Its selected state stands for the black-screen state, set by clicks and by onScreenAction
     * from the first grid's enabled flag.
     */
    @BindView(R.id.btn_black_screen)
    View blackScreen;

    /**
     * Does nothing: the button was already toggled before the command was sent.
     */
    private static void onBlackScreenResult(Cmdb result) {
    }

    private static void onBlackScreenError(Throwable e) {
    }

    @OnClick
    void blackScreen(View v) {
        // Toggling first means isSelected() then gives the requested state, so an unselected
        // button sends Cmdb.createBlack(true).
        v.setSelected(!v.isSelected());
        socketClient.sendCommandAsync(Cmdb.createBlack(v.isSelected()))
                .subscribe(result -> onBlackScreenResult((Cmdb) result), error -> onBlackScreenError((Throwable) error));
    }

    private static void onLayerCloseError(Throwable e) {
        ToastUtil.showText(KommanderError.valueOf(e));
    }

    private static void onAllLayersClosed(Cmd12 result) {
    }

    @OnClick
    void layerCloseAll() {
        // A null result from releaseScreen ends the method, so neither the editor refresh nor
        // Cmd12 happens.
        GridConfig layer = mKsEditFragment.releaseScreen();
        if (layer == null) {
            return;
        }

        // Passing null refreshes the editor without a per-layer Cmdf, because onBoundAccepted only
        // sends one for a non-null layer. Cmd12 then closes every layer at once.
        mKsEditFragment.getBoundChangedListener().onBoundAccepted(null);

        socketClient.sendCommandAsync(Cmd12.create())
                .subscribe(result -> onAllLayersClosed((Cmd12) result), error -> onAllLayersCloseError((Throwable) error));
    }

    private static void onAllLayersCloseError(Throwable e) {
        ToastUtil.showText(KommanderError.valueOf(e));
    }

    @OnClick
    void layerBottom() {
        // The editor reorders the layer locally and returns it; on null no Cmd13 is sent,
        // otherwise the layer is named by its flag.
        Layer layer = mKsEditFragment.sendSelectedToBack();
        if (layer == null) {
            return;
        }

        // A success reply is ignored, and an error only shows a toast.
        socketClient.sendCommandAsync(Cmd13.createBottom(layer.flag))
                .subscribe(result -> { }, error -> ToastUtil.showText(KommanderError.valueOf((Throwable) error)));
    }

    @OnClick
    void layerTop() {
        Layer layer = mKsEditFragment.bringSelectedToFront();
        if (layer == null) {
            return;
        }

        socketClient.sendCommandAsync(Cmd13.createTop(layer.flag))
                .subscribe(result -> { }, error -> ToastUtil.showText(KommanderError.valueOf((Throwable) error)));
    }

    @OnClick
    void layerClose() {
        // The layer leaves the editor before the device replies. Passing false to Cmdf.create
        // marks the close, while opening and bound updates pass true.
        Layer layer = mKsEditFragment.removeSelectedLayer();
        if (layer == null) {
            return;
        }

        socketClient.sendCommandAsync(Cmdf.create(layer, false))
                .subscribe(result -> onLayerClosed((Cmdf) result), error -> onLayerCloseError((Throwable) error));
    }

    private static void onLayerClosed(Cmdf result) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_sv16;
    }

    @Override
    public void initViews() {
        super.initViews();
        blackScreen.setVisibility(View.VISIBLE);
        // Gives the fragment the socket client through its tag.
        mKsEditFragment.setTag(socketClient);
        // checkBound and changeSource hand the fragment the Observables built by KsEditCommands.
        // onBoundAccepted pushes the result to the device. Every callback refreshes the layer
        // info.
        mKsEditFragment.setBoundChangedListener(new KommanderKsEditFragment.BoundChangedListener() {
            @Override
            public Observable checkBound(Layer layer, Bound newBound) {
                return KsEditCommands.setBound(this, layer, newBound);
            }

            @Override
            public void onLayerSelected(Layer layer) {
                updateLayerInfo(layer);
            }

            @Override
            public void onBoundAccepted(Layer layer) {
                // layerCloseAll passes null here, so only the info refresh runs and no Cmdf is
                // sent.
                if (layer != null) {
                    socketClient.sendCommandAsync(Cmdf.create(layer, true))
                            .subscribe(result -> onLayerUpdated((Cmdf) result), error -> onLayerUpdateError((Throwable) error));
                }
                updateLayerInfo(layer);
            }

            private void onLayerUpdated(Cmdf result) {
            }

            private void onLayerUpdateError(Throwable e) {
            }

            @Override
            public Observable changeSource(Layer layer, int edge, int xDiff, int yDiff) {
                return KsEditCommands.setGroupAndSource(this, layer, edge, xDiff, yDiff);
            }

            @Override
            public void onBoundChanged(Layer layer) {
                updateLayerInfo(layer);
            }
        });
        // A layer the editor creates, for example from createLayer, is opened on the device
        // through openLayerFor.
        mKsEditFragment.setLayerCreatedListener(layer -> openLayerFor(MainSv16Activity.this, layer));
    }

    private void openLayer(Layer layer) {
        socketClient.sendCommandAsync(Cmdf.create(layer, true))
                .subscribe(result -> MainSv16Activity.onLayerOpened((Cmdf) result), error -> onLayerOpenError((Throwable) error));
    }

    private static void onLayerOpened(Cmdf result) {
    }

    private static void onLayerOpenError(Throwable e) {
    }

    @Override
    @OnClick
    void createLayer() {
        // Only the editor is changed here; the device command goes out from the layer-created
        // listener set in initViews.
        mKsEditFragment.addDefaultLayer();
    }

    /**
     * A static bridge used by the lambda in initViews to reach the private openLayer.
     */
    public static void openLayerFor(MainSv16Activity activity, Layer layer) {
        activity.openLayer(layer);
    }

    @Override
    public void generateSource(int index) {
        // The loading dialog is dismissed in both the result path and the error path.
        CenteredDialog loading = new CenteredDialog(context);
        loading.show();
        // The command receives index + 1, so list position 0 sends Cmd11.create(1).
        socketClient.sendCommandAsync(Cmd11.create(index + 1))
                .subscribe(result -> onLayoutResult(loading, (Cmd11) result), throwable -> onLayoutError(loading, (Throwable) throwable));
    }

    private void onLayoutResult(CenteredDialog loading, Cmd11 result) {
        loading.dismiss();
        // A reply that is not OK only shows a toast; an OK reply reloads the sources.
        if (!result.isOk()) {
            ToastUtil.showRes(R.string.layout_fail);
        } else {
            loadSourceData();
        }
    }

    private static void onLayoutError(CenteredDialog loading, Throwable throwable) {
        loading.dismiss();
        throwable.printStackTrace();
        ToastUtil.showText(KommanderError.valueOf(throwable));
    }

    @Override
    public void loadSourceData() {
        // KSData is selected for the current server before the state reload starts.
        KSData.select(KommanderMgr.getInstance().getCurrentServer());
        toolbarHelper.startRefresh();
        // stopRefreshDelayed is called from the value, error and completion callbacks, so the
        // indicator stops whatever the outcome.
        socketClient.loadStateAsync()
                .subscribe(result -> onScreenReady((Boolean) result), e -> onScreenError((Throwable) e), this::onReloadDone);
    }

    private void onScreenReady(Boolean ignored) {
        toolbarHelper.stopRefreshDelayed();
    }

    private void onScreenError(Throwable e) {
        ToastUtil.showText(KommanderError.valueOf(e));
        toolbarHelper.stopRefreshDelayed();
    }

    private void onReloadDone() {
        toolbarHelper.stopRefreshDelayed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code MenuItemClickListener uses to start ScreenSv16ManagerActivity. A
        // RESULT_OK return refreshes the screens through onScreenAction(null).
        if (requestCode == 101 && resultCode == RESULT_OK) {
            onScreenAction(null);
        }
    }

    @Override
    public void onScreenAction(CardListEvent event) {
        super.onScreenAction(event);
        // With no screens loaded, the black-screen button keeps its current state.
        if (screens == null || screens.isEmpty()) return;
        GridConfig grid = screens.get(0);

        blackScreen.setSelected(grid.enabled);
    }

    private void onPresetDialogDismissed(DialogInterface d) {
        // Redraws aadapter after the preset dialog closes, guarded because it may not exist yet.
        if (aadapter != null) aadapter.notifyDataSetChanged();
    }

    @Override
    @OnClick
    void saveUserMode() {
        // Registers the client in ServiceLocator, the same way the menu items do before their
        // dialogs open.
        ServiceLocator.register(socketClient);
        // The dialog receives the same request timeout this activity reports (32).
        Dialog dialog = new SavePresetDialog(context, getRequestTimeout(), 6);
        dialog.show();
        dialog.setOnDismissListener(this::onPresetDialogDismissed);
    }

    @Override
    public void showSettingsMenu(View anchor) {
        // The order of these four labels fixes the indexes MenuItemClickListener switches on: 0
        // screen manager, 1 brightness/contrast, 2 reset, 3 backup.
        SelectPopup popup = SelectPopup.createPopup(context, new MenuItemClickListener(this),
                getString(R.string.screen_manager), getString(R.string.bright_contrast_title),
                getString(R.string.reset), getString(R.string.backup_source)
        );
        ViewUtils.showBelow(popup, anchor);
    }

    @Override
    public SourceAdapter createSourceAdapter() {
        // Only the first source group is shown; setGroups likewise keeps group 0.
        return new LayerListAdapter(sources.get(0));
    }

    @Override
    public int getRequestTimeout() {
        return 32;
    }

    /**
     * Lists sources as cards. The selected card is the one whose start and end equal KSData's
     * selected source.
     */
    private class LayerListAdapter extends SourceAdapter {
        public LayerListAdapter(List<Source> sources) {
            super(R.layout.item_preset_sv16, sources);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            bindSource(holder, (Source) getItem(position));
        }

        @Override
        public void onItemClick(int position) {
            // The selected source's end is compared with the clicked position. With end 2,
            // clicking position 2 returns at once. Clicking 4 copies item 4's start and end into
            // the selection, then redraws positions 4 and 2.
            final int oldIndex = KSData.getCurrent().getSelectedSource().end;
            if (position == oldIndex) return;
            Source item = (Source) getItem(position);
            KSData.getCurrent().getSelectedSource().end = item.end;
            KSData.getCurrent().getSelectedSource().start = item.start;
            // The empty payload asks for a partial rebind of the two rows instead of a full reset.
            notifyItemChanged(position, "");
            notifyItemChanged(oldIndex, "");
        }

        @Override
        public Source getItemAt(int position) {
            return (Source) getItem(position);
        }

        @Override
        public void setGroups(List<List<Source>> sourceGroups) {
            setData(sourceGroups.get(0));
        }

        protected void bindSource(ItemHolder holder, Source item) {
            Source selectedSource = KSData.getCurrent().getSelectedSource();
            boolean selected = (selectedSource.start == item.start && selectedSource.end == item.end);
            // The label uses the 1-based start, so a source with start 0 reads as its type name
            // followed by 1.
            holder.setText(R.id.select_preset, item.getTypeName() + " " + (item.start + 1));
            holder.setSelected(R.id.select_preset, item.isLarge());
            holder.setSelected(R.id.select_preset, item.isLarge());
            // Only large sources show their size, for example 1920x1080; for other sources the
            // size text is hidden.
            if (item.isLarge()) {
                holder.setText(R.id.source_name, item.width + "x" + item.height);
                holder.setVisible(R.id.source_name, true);
            } else {
                holder.setVisible(R.id.source_name, false);
            }
            holder.itemView.setBackgroundResource(selected ? R.drawable.selected_background : 0);
            // In keep-open mode the card turns black and the TextureView is shown. Otherwise the
            // card gets the 0xFF2F3341 color and the view is made INVISIBLE, which keeps its
            // layout space.
            holder.getView(R.id.card).setBackgroundColor(presenter.isKeepOpen() ? Color.BLACK : 0xFF2F3341);
            TextureView textureView = (TextureView) holder.getView(R.id.video_view);
            if (presenter.isKeepOpen()) {
                textureView.setVisibility(View.VISIBLE);
            } else {
                textureView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
