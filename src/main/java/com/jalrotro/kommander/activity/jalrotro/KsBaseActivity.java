/*
 * Drives a layer-editing screen for a connected device. It receives source groups and screen
 * layouts from the event bus, builds a video player once groups first arrive, and lets the user
 * place sources into layers and edit each layer's position and crop. initViews picks the
 * connection object from closeable, registers with the event bus, and wires the source list and
 * layer inputs. onSourceAction builds the player and shows the list, while onScreenAction drops
 * layers that no longer fit before handing screens to the edit fragment. Subclasses supply the
 * source adapter, the preset row count and the settings menu.
 */
package com.jalrotro.kommander.activity.jalrotro;

import adapter.BaseRecyclerAdapter;
import adapter.ItemHolder;
import adapter.MenuItem;
import adapter.OnItemClickListener2;

import app.frame.BrightnessFrame;
import app.frame.Frame;
import app.frame.ProtocolCommands;

import app.result.ServiceLocator;

import videoplayer.VideoPlayer;

import logging.Logger;

import event.CardListEvent;
import event.GroupListEvent;

import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.jalrotro.kommander.CloseableActivity;
import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.helper.ToolbarHelper;
import com.jalrotro.kommander.cmd.KS9000Pro;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.http.DeviceConnection;
import com.jalrotro.kommander.http.Transport;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.InputDialog;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;
import com.jalrotro.kommander.widget.NumberInputView;
import com.jalrotro.kommander.widget.SavePresetDialog;
import com.jalrotro.kommander.widget.SwipeScrollView;
import com.jalrotro.kommander.widget.ToastUtil;
import com.jalrotro.kommander.widget.WindowInfoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class KsBaseActivity extends CloseableActivity implements VideoPlayer.PlayerListener {
    /**
     * Shifted together with the left panel by translateLeftViews, which dereferences every entry,
     * so all four views must be bound.
     */
    @BindViews({2131296370, 2131296378, 2131296382, 2131296379})
    View[] leftViews;
    /**
     * Shifted together with the right panel by translateRightViews, which skips any entry that is
     * null.
     */
    @BindViews({2131296419, 2131296420, 2131296418, 2131296415})
    View[] rightViews;
    protected ToolbarHelper toolbarHelper;
    /**
     * initViews sets only one of socketClient and serverClient, chosen by the runtime type of
     * closeable. Loading, presets and generation all go through serverClient.
     */
    protected DeviceConnection socketClient;
    protected Transport serverClient;
    @BindView(2131296723)
    RadioGroup mRadioGroupMode;
    @BindView(2131296364)
    KommanderKsEditFragment mKsEditFragment;
    @BindView(2131296371)
    SwitchCompat auxSwitch;
    @BindView(2131296470)
    NumberInputView layerPosX;
    @BindView(2131296468)
    NumberInputView layerPosY;
    @BindView(2131296469)
    NumberInputView layerPosW;
    @BindView(2131296471)
    NumberInputView layerPosH;
    @BindView(2131296461)
    View cropLayout;
    @BindView(2131296399)
    RecyclerView mSourceRecyclerView;
    @BindView(2131296385)
    TextView layerFlag;
    @BindView(2131296406)
    SwipeScrollView leftLayout;
    @BindView(2131296420)
    SwipeScrollView rightLayout;
    @BindView(2131296462)
    NumberInputView layerCropX;
    @BindView(2131296464)
    NumberInputView layerCropY;
    @BindView(2131296463)
    NumberInputView layerCropW;
    @BindView(2131296465)
    NumberInputView layerCropH;
    @BindView(2131296674)
    SwitchCompat switchCrop;
    /**
     * Stays null until the first GroupListEvent with non-null groups. The lifecycle methods check
     * for null before closing or restarting it.
     */
    public VideoPlayer presenter;
    /**
     * Source groups; each entry is a list of sources.
     */

    public List<List<Source>> sources;
    /**
     * Replaced with the current data's layouts on every CardListEvent.
     */
    public List<GridConfig> screens;
    /**
     * Created lazily by the first showSourceList call after sources exist. The source-mode click
     * handlers call it without a null check.
     */
    SourceAdapter sourceAdapter;
    /**
     * Adapter for the preset (placeholder) list, created lazily by showPlaceholderList and
     * refreshed after renames, preset saves and reconnect.
     */
    MenuItem aadapter;
    @BindView(2131296384)
    TextView layerResolution;

    /**
     * Called at most once, from showSourceList, and only once sources is non-null.
     */
    public abstract SourceAdapter createSourceAdapter();

    @Override
    public void initViews() {
        // closeable is treated as either a Transport or a DeviceConnection; any other type fails
        // the cast in the else branch.
        if (closeable instanceof Transport) {
            serverClient = (Transport) closeable;
        } else {
            socketClient = (DeviceConnection) closeable;
        }
        TooltipCompat.setTooltipText(findViewById(2131296385), getString(2131689503));
        TooltipCompat.setTooltipText(findViewById(2131296384), getString(2131689502));
        TooltipCompat.setTooltipText(findViewById(2131296412), getString(2131689506));
        TooltipCompat.setTooltipText(findViewById(2131296371), getString(2131689499));
        TooltipCompat.setTooltipText(findViewById(2131296377), getString(2131689501));
        TooltipCompat.setTooltipText(findViewById(2131296376), getString(2131689500));
        TooltipCompat.setTooltipText(findViewById(2131296391), getString(2131689505));
        TooltipCompat.setTooltipText(findViewById(R.id.btn_layer_info), getString(2131689504));
        overridePendingTransition(android.R.anim.fade_in, R.anim.exit);
        // The toolbar's refresh callback goes to onRefreshRequested, which reloads the source
        // data.
        toolbarHelper = new ToolbarHelper(this, KommanderMgr.getInstance().getCurrentServer().getType(), this::onRefreshRequested);

        // Paired with the unregister in onDestroy. Both subscribers below run on the main thread.
        EventBus.getDefault().register(this);

        mKsEditFragment.setDeviceType(KommanderMgr.getInstance().getCurrentServer());
        toolbarHelper.btnRefresh();
        // setupSourceList checks source mode as its last step, which calls showSourceList. That
        // call returns at once because sources is still null. updateLayerInfo(null) then starts
        // every layer input disabled and hides the crop panel.
        setupSourceList();
        setupLayerControls();
        updateLayerInfo(null);

        // Resets the preset dialog's shared static mode id to 1; reconnect resets it the same way.
        SavePresetDialog.lastModeId = 1;
        // Marks the button selected to match setLayerInfo(true) on the fragment, so the first tap
        // on layerInfo turns layer info off.
        findViewById(R.id.btn_layer_info).setSelected(true);
        mKsEditFragment.setLayerInfo(true);
        // Fades both side panels out when a drag starts so the edit area is uncovered, and back in
        // when the drag ends. The listener returns false for every action.
        mKsEditFragment.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_ENTERED:
                        Logger.log("entered");
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        Logger.log("exit");
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        Logger.log("end");
                        leftLayout.setAlpha(1);
                        rightLayout.setAlpha(1);
                        break;
                    case DragEvent.ACTION_DRAG_STARTED:
                        Logger.log("start");
                        leftLayout.setAlpha(0);
                        rightLayout.setAlpha(0);

                }
                return false;
            }
        });
    }

    @Override
    public void onSurfaceReady() {
        Logger.log(111);
        // View.post runs the enable on the switch's UI thread whatever thread the player calls
        // back on.
        auxSwitch.post(() -> enableAuxSwitch());
    }

    @Override
    public void onWillOpen() {
        Logger.log(111);
        // Locks the aux switch while the player is opening a stream.
        auxSwitch.post(() -> lockAuxSwitch());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract int getRequestTimeout();

    @Override
    protected void onDestroy() {
        // Unregisters before releasing the player so no event handler runs against a shut-down
        // player. Closing comes before shutdown.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.close();
            presenter.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            // Only the stream is closed here; onResume restarts it, and the player is fully shut
            // down only in onDestroy.
            presenter.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.restart();
        }
    }

    /**
     * OK action of the back-press confirmation; disconnecting is left to the toolbar helper.
     */
    private void onDisconnectConfirmed(DialogInterface dialog, int which) {
        toolbarHelper.btnDisconnect();
    }

    private void disableAuxSwitch() {
        auxSwitch.setEnabled(false);
    }

    /**
     * Re-enables the aux switch; it is posted from onClosed.
     */
    private void disableAuxSwitchOnce() {
        auxSwitch.setEnabled(true);
    }

    private void enableAuxSwitch() {
        auxSwitch.setEnabled(true);
    }

    private void lockAuxSwitch() {
        auxSwitch.setEnabled(false);
    }

    /**
     * Each maximum keeps the crop rectangle inside the source, given the other current values.
     * Example: a source 1920 wide with crop x 100 and width 800 gives an X maximum of 1920-800 =
     * 1120 and a W maximum of 1920-100 = 1820. The layer must have a source; updateLayerInfo calls
     * this only for a large source.
     */
    private void updateCropLimits(Layer layer) {
        final Bound crop = layer.crop;
        final Source source = layer.getSource();
        final int sourceWidth = source.width;
        final int sourceHeight = source.height;

        layerCropX.setMaxValue(sourceWidth - crop.width);
        layerCropY.setMaxValue(sourceHeight - crop.height);
        layerCropW.setMaxValue(sourceWidth - crop.x);
        layerCropH.setMaxValue(sourceHeight - crop.y);
    }

    /**
     * Same rule as the crop limits, but against the screen's total size. Example: a total width of
     * 3840 with pos x 1000 and width 1920 gives an X maximum of 1920 and a W maximum of 2840.
     * These limits depend on the current values, so they are recomputed after every accepted edit.
     */
    private void updatePosLimits(Layer layer) {
        Bound bound = layer.pos;
        layerPosX.setMaxValue(mKsEditFragment.getScreen().getTotalWidth() - bound.width);
        layerPosY.setMaxValue(mKsEditFragment.getScreen().getTotalHeight() - bound.height);
        layerPosW.setMaxValue(mKsEditFragment.getScreen().getTotalWidth() - bound.x);
        layerPosH.setMaxValue(mKsEditFragment.getScreen().getTotalHeight() - bound.y);
    }

    private void showSourceList() {
        if (sources == null) return;
        if (sourceAdapter != null) {
            mSourceRecyclerView.setAdapter(sourceAdapter);
        } else {
            sourceAdapter = createSourceAdapter();

            mKsEditFragment.setSurfaceHelper(presenter);
            mSourceRecyclerView.setAdapter(sourceAdapter);
        }
    }

    private void showPlaceholderList() {
        if (aadapter != null) {
            mSourceRecyclerView.setAdapter(aadapter);
        } else {
            // The list holds getRequestTimeout() null entries, so only the row count matters. Each
            // row shows the stored preset name for its position, or the default title numbered
            // from 1. For example, with 8 rows an unnamed row 0 reads as title 1.
            aadapter = new BaseRecyclerAdapter<Integer>(android.R.layout.simple_list_item_1,
                    new ArrayList<>(Arrays.asList(new Integer[getRequestTimeout()]))) {
                @Override
                protected void convert(ItemHolder holder, Integer item) {
                    TextView itemView = (TextView) holder.itemView;
                    itemView.setTextColor(Color.WHITE);
                    int pos = holder.getAdapterPosition();
                    String name = KSData.getCurrent().getPresetName(holder.getAdapterPosition(),
                            getString(R.string.layer_default_title, pos + 1));
                    itemView.setText(name);
                }
            };
            mSourceRecyclerView.setAdapter(aadapter);
        }
    }

    private void setupSourceList() {
        leftLayout.setOnScrollChangeListener((translationX) -> translateLeftViews(translationX));
        mSourceRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Which action a tap or long press runs depends on the mode checked at that moment, not on
        // the adapter attached.
        mSourceRecyclerView.addOnItemTouchListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(MenuItem adapter, View view, int position) {
                // In preset mode a tap asks the device to generate from that preset. In source
                // mode a tap selects the row, and a second tap on the same row within 500 ms adds
                // that source to the selected layer.
                if (mRadioGroupMode.getCheckedRadioButtonId() == R.id.back_btn) {
                    //Preset mode. generate preset.
                    generateSource(position);
                } else {
                    sourceAdapter.onItemClick(position);
                    long currentTime = System.currentTimeMillis();
                    // Example: a tap on row 3 at 1000 ms and another at 1300 ms are 300 ms apart,
                    // which is under 500, so the source is added. A tap on a different row, or one
                    // after 500 ms, only starts a new pair.
                    if (lastClickPosition == position && currentTime - lastClickTime < 500) {
                        // Clearing the position makes a third quick tap start a new pair instead
                        // of counting as a second double tap.
                        lastClickPosition = -1;
                        // simulate double click to add source.
                        Source source = sourceAdapter.getItemAt(position);
                        if (source == null) return;
                        addSourceToLayer(source);
                    } else {
                        lastClickTime = currentTime;
                        lastClickPosition = position;
                    }
                }
            }

            @Override
            public void onItemLongClick(MenuItem adapter, View view, int position) {
                //drag to layer
                if (mRadioGroupMode.getCheckedRadioButtonId() == R.id.back_btn) {
                    // Long press renames the preset in preset mode. In source mode it starts a
                    // drag whose clip intent carries the source's start under groupId and its end
                    // under sourceId.
                    showRenameDialog(position);
                } else {
                    Source source = sourceAdapter.getItemAt(position);
                    if (source == null) return;
                    Intent intent = new Intent();
                    intent.putExtra("groupId", source.start);
                    intent.putExtra("sourceId", source.end);
                    ClipData data = ClipData.newIntent("sourceData", intent);
                    view.startDrag(data, buildShadow(view), null, 0);
                }
            }

            @Override
            public void onItemChildClick(MenuItem adapter, View view, int position) {
                // A tap on a child view inside a row opens the source menu anchored at that child.
                // Rows with no source are ignored.
                Source source = sourceAdapter.getItemAt(position);
                if (source == null) return;
                showSourceMenu(source, view);
            }

            // Double-tap state belongs to this listener instance; -1 means no first tap is
            // pending.
            int lastClickPosition = -1;
            long lastClickTime;

            // Builds the drag shadow from the row itself. A visible TextureView child is painted
            // from a bitmap of its current frame, and any other visible child draws itself.
            private View.DragShadowBuilder buildShadow(View view) {
                TextureView texView = view.findViewById(R.id.video_view);
                texView.getBitmap();
                final Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setTextSize(30);
                paint.setTextAlign(Paint.Align.CENTER);

                return new View.DragShadowBuilder() {

                    @Override
                    public void onDrawShadow(Canvas canvas) {
                        ViewGroup vg = (ViewGroup) view;
                        int count = vg.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View v = vg.getChildAt(i);
                            if (v.getVisibility() == View.VISIBLE) {
                                if (v instanceof TextureView) {
                                    canvas.drawBitmap(((TextureView) v).getBitmap(), 0, 0, paint);
                                } else {
                                    v.draw(canvas);
                                }
                            }
                        }
                    }

                    @Override
                    public void onProvideShadowMetrics(Point point, Point point1) {
                        point.set(view.getWidth(), view.getHeight());
                        //將手放在圖片中間
                        point1.set(point.x / 2, point.y / 2);
                    }
                };
            }
        });

        // The listener is attached before check() so that the initial check goes through
        // onModeChanged.
        mRadioGroupMode.setOnCheckedChangeListener((group, checkedId) -> onModeChanged(group, checkedId));

        mRadioGroupMode.check(R.id.mode_source_btn);
    }

    /**
     * Positions start at 0 and sizes at 50. Maximums are set later by updatePosLimits and
     * updateCropLimits, once a layer is selected.
     */
    private void setupLayerControls() {
        rightLayout.setOnScrollChangeListener((translationX) -> translateRightViews(translationX));

        switchCrop.setOnCheckedChangeListener((buttonView, isChecked) -> onCropSwitchChanged(buttonView, isChecked));

        layerPosX.setOnValueChangedListener((value) -> onLayerPosXChanged(value));
        layerPosY.setOnValueChangedListener((value) -> onLayerPosYChanged(value));
        layerPosW.setOnValueChangedListener((value) -> onLayerPosWChanged(value));
        layerPosH.setOnValueChangedListener((value) -> onLayerPosHChanged(value));
        layerPosX.setMinValue(0);
        layerPosY.setMinValue(0);
        layerPosW.setMinValue(50);
        layerPosH.setMinValue(50);
        layerCropX.setOnValueChangedListener((value) -> onLayerCropXChanged(value));
        layerCropY.setOnValueChangedListener((value) -> onLayerCropYChanged(value));
        layerCropW.setOnValueChangedListener((value) -> onLayerCropWChanged(value));
        layerCropH.setOnValueChangedListener((value) -> onLayerCropHChanged(value));
        layerCropX.setMinValue(0);
        layerCropY.setMinValue(0);
        layerCropW.setMinValue(50);
        layerCropH.setMinValue(50);
    }

    @OnClick()
    void saveUserMode() {
        // Registers serverClient with ServiceLocator before the dialog is created. Once the dialog
        // is dismissed, the preset list is redrawn so any new preset name appears.
        ServiceLocator.register(serverClient);
        Dialog dialog = new SavePresetDialog(context, getRequestTimeout());
        dialog.show();
        dialog.setOnDismissListener((d) -> onPresetDialogDismissed(d));
    }

    @OnClick
    void settings(View settings) {
        // Until layouts have been loaded, this triggers a refresh instead of opening the menu.
        if (KSData.getCurrent().layouts == null) {
            toolbarHelper.btnRefresh();
            return;
        }
        showSettingsMenu(settings);
    }

    public abstract void showSettingsMenu(View settings);

    @Override
    public void onBackPressed() {
        // Back does not finish the screen directly. It asks first, and only the disconnect button
        // acts.
        new AlertDialog(context)
                .setMessage(R.string.dlg_close_confirm)
                .setOkButton(R.string.disconnect, this::onDisconnectConfirmed)
                .setCancelButton(R.string.cancel, null)
                .show();
    }

    @OnClick
    void createLayer() {
        mKsEditFragment.addDefaultLayer();
    }

    @OnClick
    void move(View view) {
        // Toggles the button's selected state and mirrors the new state into the fragment's move
        // mode; layerInfo does the same for layer info.
        boolean check = view.isSelected();
        boolean select = !check;
        view.setSelected(select);
        mKsEditFragment.setMove(select);
    }

    @OnClick
    void layerInfo(View view) {
        boolean check = view.isSelected();
        boolean select = !check;
        view.setSelected(select);
        mKsEditFragment.setLayerInfo(select);
    }

    @OnClick
    void fillWindow() {
        mKsEditFragment.fitSelected();
    }

    @OnClick
    void fullScreen() {
        mKsEditFragment.fillSelected();
    }

    private void onModeChanged(RadioGroup group, int checkedId) {
        // Any checked id other than source mode shows the preset list.
        if (checkedId == R.id.mode_source_btn) {
            showSourceList();
        } else {
            showPlaceholderList();
        }
    }

    private void translateLeftViews(int translationX) {
        for (View view : leftViews) {
            view.setTranslationX(translationX);
        }
    }

    private void translateRightViews(int translationX) {
        for (View view : rightViews) {
            if (view != null)
                view.setTranslationX(translationX);
        }
    }

    private void onCropSwitchChanged(CompoundButton buttonView, boolean checked) {
        // Does nothing when no window is selected. updateLayerInfo calls setChecked, which fires
        // this listener. The equal-state branch then only refreshes, so a programmatic set does
        // not commit the layer again.
        WindowInfoView selectWindowView = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        if (selectWindowView == null) return;
        Layer layer = mKsEditFragment.getCurrentLayer();
        if (layer.isCrop == checked) {
            selectWindowView.refreshInfo();
            updateLayerInfo(layer);
        } else {
            // A real toggle changes the layer's crop flag, rebinds the video view so the new crop
            // shows, and commits the layer.
            layer.setCrop(checked);
            presenter.setVideoView(selectWindowView.textureView, layer);
            selectWindowView.refreshInfo();
            updateLayerInfo(layer);
            if (mKsEditFragment != null)
                mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
        }
    }

    private void onLayerPosWChanged(int value) {
        // The value is written into the layer first, then the fragment validates all layers. On
        // rejection the old width is restored in both the model and the input, without firing this
        // handler again. Example: a width of 1920 changed to 2500 and rejected shows 1920 again.
        WindowInfoView selectWindowView = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        if (selectWindowView == null) return;
        Layer layer = (Layer) selectWindowView.getTag();
        if (layer == null) return;
        int origin = layer.pos.width;
        layer.pos.width = value;
        if (!mKsEditFragment.validateLayers()) {
            layer.pos.width = origin;
            layerPosW.setValueNoChange(origin);
            return;
        }
        // Only an accepted value reaches the edit view, refreshes the limits of the other inputs
        // and is committed through the bound listener, which sends it to the device.
        mKsEditFragment.layoutView(selectWindowView, layer.pos);
        mKsEditFragment.invalidate();
        updatePosLimits(layer);
        mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
    }

    private void onLayerPosHChanged(int value) {
        // Same write-then-validate pattern as the width handler. Here the commit runs before the
        // limits are refreshed.
        WindowInfoView selectWindowView = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        if (selectWindowView == null) return;
        Layer layer = (Layer) selectWindowView.getTag();
        int origin = layer.pos.height;
        layer.pos.height = value;
        if (!mKsEditFragment.validateLayers()) {
            layer.pos.height = origin;
            layerPosH.setValueNoChange(origin);
            return;
        }
        mKsEditFragment.layoutView(selectWindowView, layer.pos);
        mKsEditFragment.invalidate();
        mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
        updatePosLimits(layer);
    }

    private void onLayerPosXChanged(int value) {
        // Same write-then-validate pattern for X. A rejected value is restored in both the layer
        // and the input.
        WindowInfoView selectWindowView = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        if (selectWindowView == null) return;
        Layer layer = (Layer) selectWindowView.getTag();
        int origin = layer.pos.x;
        layer.pos.x = value;
        if (!mKsEditFragment.validateLayers()) {
            layer.pos.x = origin;
            layerPosX.setValueNoChange(origin);
            return;
        }
        mKsEditFragment.layoutView(selectWindowView, layer.pos);
        mKsEditFragment.invalidate();
        updatePosLimits(layer);
        mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
    }

    private void onLayerPosYChanged(int value) {
        // Same write-then-validate pattern for Y, with the same order of layout, limits and commit
        // as X.
        WindowInfoView selectWindowView = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        if (selectWindowView == null) return;
        Layer layer = (Layer) selectWindowView.getTag();
        int origin = layer.pos.y;
        layer.pos.y = value;
        if (!mKsEditFragment.validateLayers()) {
            layer.pos.y = origin;
            layerPosY.setValueNoChange(origin);
            return;
        }
        mKsEditFragment.layoutView(selectWindowView, layer.pos);
        mKsEditFragment.invalidate();
        updatePosLimits(layer);
        mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
    }

    private void onLayerCropWChanged(int value) {
        // The crop handlers skip validation. The value is applied directly, the video view is
        // rebound so it shows the new crop, the limits are recomputed and the layer is committed.
        WindowInfoView selectWindowView = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        if (selectWindowView == null) return;
        Layer layer = (Layer) selectWindowView.getTag();
        layer.crop.width = value;
        presenter.setVideoView(selectWindowView.textureView, layer);
        selectWindowView.refreshInfo();
        updateCropLimits(layer);
        mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
    }

    private void onLayerCropHChanged(int value) {
        // Same direct apply as the crop width: no validation, then rebind, refresh, limits and
        // commit.
        WindowInfoView selectWindowView = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        if (selectWindowView == null) return;
        Layer layer = (Layer) selectWindowView.getTag();
        layer.crop.height = value;
        presenter.setVideoView(selectWindowView.textureView, layer);
        selectWindowView.refreshInfo();
        updateCropLimits(layer);
        mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
    }

    private void onLayerCropXChanged(int value) {
        // Same direct apply for crop X. The input's own minimum and maximum are the only bound on
        // the value.
        WindowInfoView selectWindowView = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        if (selectWindowView == null) return;
        Layer layer = (Layer) selectWindowView.getTag();
        layer.crop.x = value;
        presenter.setVideoView(selectWindowView.textureView, layer);
        selectWindowView.refreshInfo();
        updateCropLimits(layer);
        mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
    }

    private void onLayerCropYChanged(int value) {
        // Same direct apply for crop Y. Like the other crop handlers, it assumes the selected view
        // is tagged with a layer.
        WindowInfoView selectWindowView = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        if (selectWindowView == null) return;
        Layer layer = (Layer) selectWindowView.getTag();
        layer.crop.y = value;
        presenter.setVideoView(selectWindowView.textureView, layer);
        selectWindowView.refreshInfo();
        updateCropLimits(layer);
        mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
    }


    private void onRefreshRequested() {
        loadSourceData();
    }

    public void loadSourceData() {
        // A local server generates its data through KS9000Pro.gen(2) and returns without sending
        // anything or starting the refresh indicator. Otherwise a reset frame is sent, and both
        // the success and the error path stop the indicator.
        if (this.serverClient.isLocal()) {
            KS9000Pro.gen(2);
            return;
        }
        toolbarHelper.startRefresh();
        serverClient
                .sendRequest(ProtocolCommands.buildReset())
                .subscribe(
                        frame -> onSourceLoaded((Frame) frame),
                        throwable -> onSourceLoadFailed((Throwable) throwable)
                );
    }

    private void onSourceLoadFailed(Throwable throwable) {
        ToastUtil.showText(KommanderError.valueOf(throwable));
        toolbarHelper.stopRefreshDelayed();
    }

    /**
     * The returned frame is not read. sources and screens are set only by the event-bus handlers.
     */
    private void onSourceLoaded(Frame frame) {
        toolbarHelper.stopRefreshDelayed();
    }

    public void updateLayerInfo(Layer layer) {
        // A null layer clears the labels, disables the position inputs and hides the crop
        // controls. setChecked(false) here fires onCropSwitchChanged.
        if (layer == null) {
            layerFlag.setText(null);
            layerResolution.setText(null);
            layerPosX.setEnabled(false);
            layerPosY.setEnabled(false);
            layerPosW.setEnabled(false);
            layerPosH.setEnabled(false);
            switchCrop.setChecked(false);
            switchCrop.setEnabled(false);
            cropLayout.setVisibility(View.GONE);
            return;
        }
        // The flag is shown 1-based, so flag 0 displays as 1.
        layerFlag.setText(String.valueOf(layer.flag + 1));

        Bound pos = layer.pos;
        // setValueNoChange refills the inputs without triggering their change handlers, so showing
        // a layer never commits it.
        layerPosX.setValueNoChange(pos.x);
        layerPosY.setValueNoChange(pos.y);
        layerPosW.setValueNoChange(pos.width);
        layerPosH.setValueNoChange(pos.height);
        updatePosLimits(layer);
        layerPosX.setEnabled(true);
        layerPosY.setEnabled(true);
        layerPosW.setEnabled(true);
        layerPosH.setEnabled(true);

        Source source = layer.getSource();
        // Crop controls are offered only for a source that reports isLarge. Otherwise the label
        // shows the no-crop text and the switch is forced off.
        if (source == null || !source.isLarge()) {
            layerResolution.setText(R.string.no_crop);
            switchCrop.setChecked(false);
            switchCrop.setEnabled(false);
            cropLayout.setVisibility(View.GONE);
        } else {
            layerResolution.setText(source.width + "x" + source.height);
            switchCrop.setEnabled(true);
            switchCrop.setChecked(layer.isCrop);
            cropLayout.setVisibility(layer.isCrop ? View.VISIBLE : View.GONE);
            Bound crop = layer.crop;
            layerCropX.setValueNoChange(crop.x);
            layerCropY.setValueNoChange(crop.y);
            layerCropW.setValueNoChange(crop.width);
            layerCropH.setValueNoChange(crop.height);
            updateCropLimits(layer);
        }
    }

    public void showSourceNameDialog(Source source) {
        KSData ksData = KSData.getCurrent();
        // Empty input is allowed. The hint shows the source's type name, and the stored name is
        // trimmed before it is saved.
        InputDialog dialog = new InputDialog(context, ksData.getSourceName(source, null));
        dialog.setAllowEmpty(true);
        dialog.setTitle(2131689922);
        dialog.getEditText().setHint(source.getTypeName());
        dialog.setCallback(name -> onSourceNameEntered(source, dialog, name));
        dialog.show();
    }

    private boolean onSourceNameEntered(Source source, InputDialog dialog, String name) {
        name = name.trim();
        KSData.getCurrent().setSourceName(source, name);
        dialog.dismiss();
        // The whole source list is redrawn so the new name shows wherever that source appears.
        // Returning true tells the dialog the input was accepted.
        sourceAdapter.notifyDataSetChanged();
        return true;
    }

    //Show rename dialog
    public void showRenameDialog(int index) {
        // Preset names are keyed by row index. The hint shows the default title with index + 1,
        // matching the preset list rows.
        KSData ksData = KSData.getCurrent();
        InputDialog dialog = new InputDialog(context, ksData.getPresetName(index, null));
        dialog.setAllowEmpty(true);
        dialog.setTitle(2131689923);
        dialog.getEditText().setHint(getString(R.string.layer_default_title, index + 1));
        dialog.setCallback(name -> onLayerNameEntered(index, dialog, name));
        dialog.show();
    }

    private boolean onLayerNameEntered(int index, InputDialog dialog, String name) {
        name = name.trim();
        KSData.getCurrent().putPreset(index, name);
        dialog.dismiss();
        aadapter.notifyItemChanged(index);
        return true;
    }

    /**
     * The request uses a 1-based index, so row 0 is sent as 1. A progress dialog stays up until
     * one of the three callbacks dismisses it.
     */
    public void generateSource(int consumeIndex) {
        CenteredDialog dialog = new CenteredDialog(context);
        dialog.show();
        serverClient.sendRequest(BrightnessFrame.create(consumeIndex + 1))
                .subscribe(
                        result -> onGenerateResult(dialog, (BrightnessFrame) result),
                        error -> onGenerateError(dialog, (Throwable) error),
                        () -> onGenerateChosen(dialog, consumeIndex)
                );
    }

    private void onGenerateChosen(CenteredDialog dialog, int consumeIndex) {
        // On completion, only a local server acts: index 0 runs gen(2), index 1 runs gen(1), and
        // any other index shows a toast. For a remote server the result callback has already
        // dismissed the dialog.
        if (serverClient.isLocal()) {
            dialog.dismiss();
            if (consumeIndex == 0) {
                KS9000Pro.gen(2);
            } else if (consumeIndex == 1) {
                KS9000Pro.gen(1);
            } else {
                ToastUtil.showRes(2131689653);
            }
        }
    }

    /**
     * Dismisses the progress dialog before showing the error text, so a failure never leaves it on
     * screen.
     */
    private static void onGenerateError(CenteredDialog dialog, Throwable throwable) {
        dialog.dismiss();
        throwable.printStackTrace();
        ToastUtil.showText(KommanderError.valueOf(throwable));
    }

    private void onGenerateResult(CenteredDialog dialog, BrightnessFrame result) {
        Logger.log(result.getPayload());
        dialog.dismiss();
        // For server type 7, success depends on isLocked for that type and leads to a reload of
        // the source data. For other types, a reply that is not isMax shows the toast, and nothing
        // is reloaded.
        if (KommanderMgr.getInstance().getCurrentServer().getType() == 7) {
            if (result.isLocked(KommanderMgr.getInstance().getCurrentServer().getType())) {
                loadSourceData();
            } else {
                ToastUtil.showRes(2131689653);
            }
        } else if (!result.isMax()) {
            ToastUtil.showRes(2131689653);
        }

    }

    /**
     * Redraws the preset list after the save dialog closes, so a name saved there appears.
     */
    private void onPresetDialogDismissed(DialogInterface dialog) {
        if (aadapter != null) {
            aadapter.notifyDataSetChanged();
        }
    }

    public void addSourceToLayer(Source source) {
        WindowInfoView selectWindowView = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        // Sends the source's start and end as the group and source ids for the currently selected
        // window.
        mKsEditFragment.changeSource(selectWindowView, source.start, source.end, 0);
    }

    /**
     * Has no body in this class. A child-view tap in the source list calls it with the tapped view
     * as anchor.
     */
    public void showSourceMenu(Source source, View anchor) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenAction(CardListEvent event) {
        // The screens field is updated even when sources is null, but the fragment gets the new
        // screens only after pruning.
        screens = KSData.getCurrent().layouts;
        if (sources == null) {
            toolbarHelper.btnRefresh();
            return;
        }
        for (GridConfig config : screens) {
            // Walks backwards so removing index i does not shift the items still to be checked.
            // Example: with [A, B, C], removing B at i = 1 leaves A at index 0 for the next step.
            for (int i = config.items.size() - 1; i >= 0; i--) {
                Layer item = config.items.get(i);
                Bound bound = item.pos;
                // Type 5 servers drop only layers that extend past the screen. Example: on a
                // 1920-wide screen, x 1000 with width 1000 ends at 2000 and is removed. Other
                // types also drop layers whose group or source index is out of range for sources.
                if (KommanderMgr.getInstance().getCurrentServer().getType() == 5) {
                    if (bound.x + bound.width > config.getTotalWidth()
                            || bound.y + bound.height > config.getTotalHeight()
                    ) {
                        config.items.remove(i);
                    }
                } else if (item.groupId >= sources.size() || item.sourceId >= ((List) sources.get(item.groupId))
                        .size() || bound.x + bound.width > config.getTotalWidth()
                        || bound.y + bound.height > config.getTotalHeight()
                ) {
                    config.items.remove(i);
                }
            }
        }
        mKsEditFragment.setScreens(screens);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSourceAction(GroupListEvent event) {
        // Every event replaces sources, even when the new groups are null.
        sources = event.groups;
        Logger.log(sources);
        // The player is built once, the first time groups arrive, and is then kept for later
        // events. A local server gets 2 and 2 and its server's play URL (the bundled video), as
        // it has no device to ask for a stream. Otherwise maxCols and maxRows are used, with a
        // fallback when either is 0: 12 and 6 for more than six groups, else 6 and 6. For example,
        // eight groups with maxCols 0 give 12 and 6.
        if (presenter == null && sources != null) {
            if (serverClient != null && serverClient.isLocal()) {
                presenter = new VideoPlayer(context, 2, 2);
                presenter.openPath(KommanderMgr.getInstance().getCurrentServer().getPlayUrl());
            } else {
                int maxCols = KSData.getCurrent().maxCols;
                int maxRows = KSData.getCurrent().maxRows;
                if (maxCols == 0 || maxRows == 0) {
                    presenter = new VideoPlayer(context, sources.size() > 6 ? 12 : 6, 6);
                } else {
                    presenter = new VideoPlayer(context, maxCols, maxRows);
                }
            }
            presenter.setListener(this);
        }
        // An adapter that already exists gets the new groups. The list is reattached only while
        // source mode is checked.
        if (sourceAdapter != null)
            sourceAdapter.setGroups(sources);
        if (mRadioGroupMode.getCheckedRadioButtonId() == R.id.mode_source_btn) {
            showSourceList();
        }
    }

    @OnClick
    void openLeft(View v) {
        int checkedId;
        RadioGroup radioGroup = mRadioGroupMode;
        // The tapped view picks the mode. If the panel is already open in that mode, it closes. If
        // it is open in another mode, only the mode changes. If it is not fully open, the mode is
        // set and then the panel is toggled.
        if (v.getId() == 2131296409) {
            checkedId = R.id.mode_source_btn;
        } else {
            checkedId = R.id.back_btn;
        }
        if (leftLayout.isFullyVisible()) {
            //has opened. change check
            if ((checkedId) == (radioGroup.getCheckedRadioButtonId())) {
                leftLayout.resetPosition();
            } else radioGroup.check(checkedId);
        } else {
            radioGroup.check(checkedId);
            leftLayout.toggle();
        }
    }

    @OnClick()
    void openRight() {
        // Closes the right panel if it is fully open, and otherwise toggles it.
        if (rightLayout.isFullyVisible()) {
            rightLayout.resetPosition();
        } else rightLayout.toggle();
    }

    @Override
    public void onWillClose() {
        Logger.log(111);
        // Disables the aux switch while the player is closing; onClosed enables it again.
        auxSwitch.post(() -> disableAuxSwitch());

    }

    @Override
    public void onClosed() {
        Logger.log(111);
        auxSwitch.post(() -> disableAuxSwitchOnce());

    }

    @Override
    public void onFailed() {
        Logger.log(111);
        // A player failure re-enables the switch, turns it off and shows an error toast, all on
        // the UI thread.
        auxSwitch.post(() -> onDeviceError());
    }

    private void onDeviceError() {
        auxSwitch.setEnabled(true);
        auxSwitch.setChecked(false);
        ToastUtil.showRes(2131689568);
    }

    public void reconnect() {
        // Resets the shared data, points the current server at the configured RTSP URL and selects
        // it again. The existing player, if any, reopens on that URL, and the preset list is
        // redrawn so reset names show.
        KSData.getCurrent().reset(context);
        KServer server = KommanderMgr.getInstance().getCurrentServer();
        String playUrl = DisplayConfig.rtspUrl;
        server.setPlayUrl(playUrl);
        KommanderMgr.getInstance().selectServer(KommanderMgr.getInstance().getCurrentServer());
        SavePresetDialog.lastModeId = 1;
        if (presenter != null)
            this.presenter.openPath(playUrl);
        if (aadapter != null) {
            aadapter.notifyDataSetChanged();
        }
    }


    /**
     * Contract for the source list adapter. getItemAt may return null, and every caller checks for
     * that; setGroups receives each new set of groups from onSourceAction.
     */
    protected static abstract class SourceAdapter extends MenuItem {

        public SourceAdapter(int resId) {
            super(resId);
        }

        public SourceAdapter(int resId, List datas) {
            super(resId, datas);
        }

        public abstract void onItemClick(int position);

        public abstract Source getItemAt(int position);

        public abstract void setGroups(List<List<Source>> sources);
    }
}
