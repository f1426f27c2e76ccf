/*
 * Drives the main control screen for one connected device. It loads the layout through a UDP
 * command client and fills a source list, a preset list and a screen selector, and the embedded
 * editor fragment lets the user place, resize, crop and stack layers on the selected screen. Most
 * user actions update local views first and then send a command, and several failures call
 * reloadData to resync with the device. A Handler reloads the data after refreshInterval
 * milliseconds without key or touch input and repeats while the activity is resumed. A VideoPlayer
 * is created on the first successful load and feeds live previews to source rows and layer views
 * while the aux switch keeps it open.
 */
package com.jalrotro.kommander.activity.jalrotro;

import app.command.CommandJson;
import event.CardListEvent;
import event.GroupListEvent;
import logging.Logger;
import adapter.BaseRecyclerAdapter;
import adapter.ItemHolder;
import adapter.MenuItem;
import adapter.OnItemClickListener2;
import app.result.Settings;
import app.result.ViewUtils;
import io.reactivex.Observable;
import videoplayer.VideoPlayer;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalrotro.kommander.CloseableActivity;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.helper.ToolbarHelper;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.cmd.model.WindowCell;
import com.jalrotro.kommander.http.UdpCommandClient;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.Preset;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.InputDialog;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;
import com.jalrotro.kommander.widget.NumberInputView;
import com.jalrotro.kommander.widget.SavePresetDialog2;
import com.jalrotro.kommander.widget.SelectPopup;
import com.jalrotro.kommander.widget.SwipeScrollView;
import com.jalrotro.kommander.widget.ToastUtil;
import com.jalrotro.kommander.widget.WindowInfoView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MainKexActivity extends CloseableActivity implements VideoPlayer.PlayerListener {

    /**
     * translateLeftViews and translateRightViews shift these button groups sideways by their
     * panel's scroll offset.
     */
    @BindViews({R.id.btn_close_left, R.id.btn_select_kvm})
    View[] leftViews;
    /**
     * initViews also uses the first entry as the horizontal screen list, so that view must be a
     * RecyclerView.
     */
    @BindViews({R.id.sb_change_mode, R.id.spinner_screen_tab, R.id.btn_fps})
    View[] rightViews;
    @BindView(R.id.ll_left)
    SwipeScrollView leftLayout;
    @BindView(R.id.ll_right)
    SwipeScrollView rightLayout;


    @BindView(R.id.btn_black_screen)
    View blackScreen;
    @BindView(R.id.btn_freeze_screen)
    View freezeScreen;
    @BindView(R.id.rv_sources)
    RecyclerView mSourceRecyclerView;
    @BindView(R.id.rg_mode)
    RadioGroup mRadioGroupMode;
    @BindView(R.id.btn_move)
    View btnMove;

    @BindView(R.id.layer_flag)
    TextView layerFlag;
    @BindView(R.id.layer_resolution)
    TextView layerResolution;
    @BindView(R.id.layer_input)
    TextView layerInput;

    @BindView(R.id.layer_pos_x)
    NumberInputView layerPosX;
    @BindView(R.id.layer_pos_y)
    NumberInputView layerPosY;
    @BindView(R.id.layer_pos_w)
    NumberInputView layerPosW;
    @BindView(R.id.layer_pos_h)
    NumberInputView layerPosH;

    @BindView(R.id.layer_crop_x)
    NumberInputView layerCropX;
    @BindView(R.id.layer_crop_y)
    NumberInputView layerCropY;
    @BindView(R.id.layer_crop_w)
    NumberInputView layerCropW;
    @BindView(R.id.layer_crop_h)
    NumberInputView layerCropH;

    @BindView(R.id.switch_crop)
    SwitchCompat switchCrop;
    @BindView(R.id.ll_crop)
    View cropLayout;

    @BindView(R.id.auxSwitch)
    SwitchCompat auxSwitch;
    @BindView(R.id.ksInfoFragment)
    KommanderKsEditFragment mKsEditFragment;

    /**
     * The horizontal screen list shown in full-list mode; it is the same view as rightViews[0].
     */
    RecyclerView screenList;

    /**
     * Null until the first successful load creates it, so uses outside the load path check for
     * null first.
     */
    public VideoPlayer videoPlayer;
    BaseRecyclerAdapter screenAdapter;
    ScreenTabAdapter screenTabAdapter;
    @BindView(R.id.spinner_screen_tab)
    Spinner screenTabSpinner;

    SourceAdapter sourceAdapter = new SourceAdapter();
    /**
     * Holds one inner list per input group from the last load. It is null until then, and
     * showSourceList and onScreenAction both wait for it.
     */
    public List<List<Source>> sources;
    public List<GridConfig> screens;
    protected ToolbarHelper toolbarHelper;
    private UdpCommandClient client;
    /**
     * Never assigned, so it stays 0. Together with modeFullList = 1 these are the two screen
     * selector modes, and currentMode starts in the spinner mode until loadSettings reads the
     * stored one.
     */
    private static int modeSpinner;
    private static int modeFullList = 1;
    int currentMode = modeSpinner;

    /**
     * Preset rows show only the preset name. The items are the Preset objects from KSData winList,
     * which onDataLoaded sets.
     */
    final BaseQuickAdapter<Object, BaseViewHolder> presetAdapter = new BaseQuickAdapter<Object, BaseViewHolder>(android.R.layout.simple_list_item_1) {
        protected void bindPreset(BaseViewHolder holder, Preset preset) {
            holder.setText(android.R.id.text1, preset.getName());
        }

        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            bindPreset(holder, (Preset) item);
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        // The player is closed before it is shut down, and only if a load ever created it.
        if (videoPlayer != null) {
            videoPlayer.close();
            videoPlayer.shutdown();
        }
        super.onDestroy();
    }


    private static void enableView(View v) {
        v.setEnabled(true);
    }


    /**
     * The name is trimmed before it is sent. The dialog closes and the row redraws at once, but
     * the preset keeps its old name until onPresetRenamed runs on a successful reply.
     */
    private boolean onRenameConfirmed(final Preset preset, final int idx, final InputDialog dialog1, String name) {
        name = name.trim();
        final String name_tmp = name;
        client.sendCheckAsync(CommandJson.renamePresetJson(preset.id, name))
                .subscribe(x -> onPresetRenamed(preset, name_tmp, idx, (Boolean) x));
        dialog1.dismiss();
        presetAdapter.notifyItemChanged(idx);
        return true;
    }

    private static void ignoreError(Throwable throwable) {
    }

    /**
     * The new name is applied only after the device reports success, and then the row at idx
     * redraws.
     */
    private void onPresetRenamed(Preset preset, String name, int idx, Boolean x) {
        preset.setName(name);
        presetAdapter.notifyItemChanged(idx);
    }

    private static void onLayerTopSuccess(Boolean b) {
    }

    private void onPresetClick(BaseQuickAdapter<?, ?> helper, View view, int pos) {
        loadPreset((Preset) presetAdapter.getItem(pos));
    }

    private boolean onPresetLongClick(BaseQuickAdapter<?, ?> helper, View view, int pos) {
        showRenameDialog(pos, (Preset) presetAdapter.getItem(pos));
        return true;
    }

    /**
     * Every click expands or collapses the node. A source row also becomes the selected source:
     * its start and end are copied into KSData, and the full redraw lets bindSource move the
     * highlighted background to it.
     */
    private void onSourceItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        BaseNode item = sourceAdapter.getItem(position);
        sourceAdapter.expandOrCollapse(position);
        if (item instanceof SourceAdapter.SourceItem) {
            Source source = ((SourceAdapter.SourceItem) item).source;
            Logger.log(source.count);
            KSData.getCurrent().getSelectedSource().start = source.start;
            KSData.getCurrent().getSelectedSource().end = source.end;
            sourceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Long-pressing a source or one of its input windows starts a drag onto the editor, but only
     * while the current screen exists and is not locked. The long click is consumed in every case,
     * including header rows and locked screens.
     */
    private boolean onSourceItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        GridConfig gridConfig = mKsEditFragment.getScreen();
        if (gridConfig != null && !gridConfig.locked) {
            BaseNode item = sourceAdapter.getItem(position);
            Source source = null;
            WindowCell cell = null;
            if (item instanceof SourceAdapter.SourceItem) {
                source = ((SourceAdapter.SourceItem) item).source;
            } else if (item instanceof SourceAdapter.WindowItem) {
                SourceAdapter.WindowItem windowItem = (SourceAdapter.WindowItem) item;
                source = windowItem.source;
                cell = windowItem.cell;
            }
            // Header rows carry no source, so nothing is dragged.
            if (source == null) return true;
            Intent intent = new Intent();
            // Dragging a single input window adds its cell flags as the cropId extra; dragging a
            // whole source sends the intent without that extra.
            if (cell != null) {
                intent.putExtra("cropId", cell.flags);
            }
            // the dragged source is passed as local state
            view.startDrag(ClipData.newIntent("sourceData", intent), createDragShadow(view), source, 0);
        }
        return true;
    }

    // draws the visible children, taking the TextureView content from its current bitmap
    private View.DragShadowBuilder createDragShadow(View itemView) {
        // Rows without a video preview view use the platform's default shadow, which draws the
        // view itself.
        if (itemView.findViewById(R.id.videoPlayer) == null) {
            return new View.DragShadowBuilder(itemView);
        }
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(30.0F);
        paint.setTextAlign(Paint.Align.CENTER);
        // The custom shadow is as large as the row and is held at its centre; for example, a
        // 300x120 row gives a touch point of 150,60.
        return new View.DragShadowBuilder() {
            @Override
            public void onDrawShadow(Canvas canvas) {
                ViewGroup group = (ViewGroup) itemView;
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = group.getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        if (child instanceof TextureView) {
                            // A TextureView's frames do not come through View.draw onto the shadow
                            // canvas, so its current frame is copied with getBitmap instead.
                            canvas.drawBitmap(((TextureView) child).getBitmap(), 0.0F, 0.0F, paint);
                        } else {
                            child.draw(canvas);
                        }
                    }
                }
            }

            @Override
            public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                outShadowSize.set(itemView.getWidth(), itemView.getHeight());
                outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);
            }
        };
    }

    /**
     * The hint shows the default name with a 1-based number, so preset id 0 fills the format with
     * 1. An empty entry is accepted.
     */
    public void showRenameDialog(int idx, final Preset preset) {
        final InputDialog dialog = new InputDialog(context, preset.getName());
        dialog.setAllowEmpty(true);
        dialog.setTitle(R.string.rename_mode);
        dialog.getEditText().setHint(getString(R.string.default_name_format, preset.id + 1));
        dialog.setCallback(input -> onRenameConfirmed(preset, idx, dialog, input));
        dialog.show();
    }

    /**
     * Success and failure both end in reloadData, so screens and layers are read back from the
     * device either way.
     */
    public void loadPreset(final Preset preset) {
        client.sendCheckAsync(CommandJson.loadPresetJson(preset.id))
                .subscribe(x -> onPresetLoaded((Boolean) x), e -> onPresetLoadError((Throwable) e));
    }

    private void onPresetLoaded(Boolean x) {
        ToastUtil.showRes(R.string.reload_success);
        reloadData();
    }

    private void onPresetLoadError(Throwable e) {
        ToastUtil.showText(e.getMessage());
        reloadData();
    }

    /**
     * Restarts the idle countdown and the preview that onPause closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        scheduleRefresh();
        if (videoPlayer != null) {
            videoPlayer.restart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.close();
        }
        // The pending refresh is dropped, so no reload runs while the activity is in the
        // background.
        handler.removeMessages(1);
    }

    /**
     * Every key or touch restarts the countdown, so auto refresh fires only after refreshInterval
     * milliseconds without input.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        scheduleRefresh();
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scheduleRefresh();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_kex_main;
    }

    @Override
    public void initViews() {
        // Settings are read first so that currentMode and refreshInterval are in place before the
        // screen tabs and refresh scheduling use them.
        loadSettings();
        // The command client is the closeable provided by the base activity, cast to the UDP
        // client that sends every command here.
        client = (UdpCommandClient) closeable;
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_left_out);

        toolbarHelper = new ToolbarHelper(this, KommanderMgr.getInstance().getCurrentServer().getType(), this::onRefreshRequested);
        mKsEditFragment.setDeviceType(KommanderMgr.getInstance().getCurrentServer());

        toolbarHelper.btnRefresh();
        // The bring-to-front button is hidden here, though layerTop stays bound to it.
        findViewById(R.id.btn_layer_top).setVisibility(View.GONE);


        // setupSourceListeners checks the source radio button, which calls showSourceList. That
        // call returns early because sources is still null, so the list is filled only after the
        // first load.
        setupSourceListeners();
        setupLayerListeners();


        // With no layer selected, the info panel starts empty and all its inputs are disabled.
        updateLayerInfo(null);

        // Presets saved from this screen start numbering at 1 until saveUserMode picks a free id.
        SavePresetDialog2.lastModeId = 1;
        findViewById(R.id.btn_move).setSelected(true);
        mKsEditFragment.setLayerInfo(true);
        // Both side panels turn fully transparent from drag start to drag end, leaving the editor
        // visible under them. This listener only watches the drag and always returns false.
        mKsEditFragment.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        Logger.log("start");
                        leftLayout.setAlpha(0);
                        rightLayout.setAlpha(0);
                        break;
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
                }
                return false;
            }
        });

        // The first right-hand view doubles as the horizontal screen list used in full-list mode.
        screenList = (RecyclerView) rightViews[0];
        screenList.setVisibility(View.VISIBLE);
        // For the two product names listed, the aux preview switch is hidden. For every other
        // device it is shown and switched on; auxChangedListener does nothing yet because no
        // player exists.
        String serverName = KommanderMgr.getInstance().getCurrentServer().getProductName();
        switch (serverName) {
            case "KE0":
            case "KE1":
                auxSwitch.setVisibility(View.GONE);
                break;
            default:
                auxSwitch.setVisibility(View.VISIBLE);
                auxSwitch.setChecked(true);
                break;
        }


        mKsEditFragment.setBoundChangedListener(new KexBoundChangedListener(this));
        // New layers are opened on the device, and the window id in the reply's data.windowUID
        // becomes the layer's frame number. If that field can't be read, frame keeps its old value
        // and the result is still true.
        mKsEditFragment.setLayerCreatedListener(new KommanderKsEditFragment.LayerCreatedListener() {
            @Override
            public Observable createLayer(Layer layer) {
                return client.sendObjectAsync(CommandJson.openWindowJson(layer))
                        .map(json -> {
                            try {
                                int frame = ((JSONObject) json).getJSONObject("data").getInt("windowUID");
                                layer.frame = frame;
                            } catch (Exception ignore) {

                            }
                            return true;
                        });
            }

            @Override
            public void submit(Layer layer) {

            }
        });
        screenList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Each row shows the screen title, or the numbered default when the title is null
        // (position 2 shows number 3). The row of the fragment's current screen is marked
        // selected.
        screenList.setAdapter(screenAdapter = new BaseRecyclerAdapter(R.layout.item_screen) {
            @Override
            protected void convert(ItemHolder helper, Object _item) {
                GridConfig item = (GridConfig) _item;
                int position = helper.getAdapterPosition();
                if (item.title == null) {
                    helper.setText(R.id.screenName, getString(R.string.screen_format, position + 1));
                } else {
                    helper.setText(R.id.screenName, item.title);
                }
                helper.itemView.setSelected(mKsEditFragment.getCurrentScreenIndex() == position);
            }
        });
        // Both the newly chosen row and the previously chosen row redraw so the selected mark
        // moves. The black screen button and the lock state are then synced to the chosen screen.
        screenList.addOnItemTouchListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(MenuItem adapter, View _view, int position) {
                int current = mKsEditFragment.getCurrentScreenIndex();
                GridConfig item = (GridConfig) screenAdapter.getItem(position);
                mKsEditFragment.selectScreen(position);
                adapter.notifyItemChanged(position, "");
                adapter.notifyItemChanged(current, "");
                blackScreen.setSelected(item.enabled);
                refreshScreenView();
            }
        });

        screenTabAdapter = new ScreenTabAdapter(this);
        screenTabSpinner.setAdapter(screenTabAdapter);
        // In spinner mode this does the same work as the list click, reading the screen back from
        // the fragment after selecting it.
        screenTabSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mKsEditFragment.selectScreen(position);
                GridConfig item = mKsEditFragment.getScreen();
                blackScreen.setSelected(item.enabled);
                refreshScreenView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // btn_move was set selected above, so this click runs move(). That flips the button to
        // unselected and turns move mode off, unless the current screen is locked.
        btnMove.performClick();

        // Does nothing yet, because screens is still null here.
        updateScreenTabs();
    }

    private void setupLayerListeners() {
        rightLayout.setOnScrollChangeListener(this::translateRightViews);
        switchCrop.setOnCheckedChangeListener(this::onCropChanged);
        layerPosX.setOnValueChangedListener(this::onLayerXChanged);
        layerPosY.setOnValueChangedListener(this::onLayerYChanged);
        layerPosW.setOnValueChangedListener(this::onLayerWChanged);
        layerPosH.setOnValueChangedListener(this::onLayerHChanged);

        // Positions can't go below 0, and width and height can't go below 50. The upper limits
        // follow the selected layer in updateLayerBounds.
        layerPosX.setMinValue(0);
        layerPosY.setMinValue(0);
        layerPosW.setMinValue(50);
        layerPosH.setMinValue(50);
    }

    private void setupSourceListeners() {
        leftLayout.setOnScrollChangeListener(this::translateLeftViews);
        mSourceRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        sourceAdapter.setupHeader(MainKexActivity.this);
        sourceAdapter.setOnItemClickListener(this::onSourceItemClick);
        sourceAdapter.setOnItemLongClickListener(this::onSourceItemLongClick);
        presetAdapter.setOnItemClickListener(this::onPresetClick);
        presetAdapter.setOnItemLongClickListener(this::onPresetLongClick);

        mRadioGroupMode.setOnCheckedChangeListener(this::onModeChanged);
        mRadioGroupMode.check(R.id.sourceBtn);
    }

    /**
     * Any button other than the source button shows the preset list.
     */
    private void onModeChanged(RadioGroup ignore, int checkedId) {
        if (checkedId == R.id.sourceBtn) showSourceList();
        else showPresetList();
    }

    @OnClick(R.id.settings)
    void settings(View v) {
        // With no layout loaded there is nothing to configure, so a refresh is requested instead
        // of showing the menu.
        if (KSData.getCurrent().layouts == null) {
            // no data
            toolbarHelper.btnRefresh();
            return;
        }
        showSettingsMenu(v);
    }

    /**
     * SettingsMenuListener.onItemClick switches on this entry order: 0 net mode, 1 screen mode, 2
     * auto refresh, 3 reset device.
     */
    public void showSettingsMenu(View anchor) {
        ViewUtils.showBelow(SelectPopup.createPopup(context, new SettingsMenuListener(this),
                getString(R.string.net_mode),
                getString(R.string.screen_mode),
                getString(R.string.auto_refresh),
                getString(R.string.reset_device)), anchor);
    }


    /**
     * Keeps the left buttons moving with the panel's scroll offset. The right-hand loop also skips
     * null entries in rightViews.
     */
    private void translateLeftViews(int offset) {
        for (View view : leftViews) {
            view.setTranslationX(offset);
        }
    }

    private void translateRightViews(int offset) {
        for (View view : rightViews) {
            if (view == null) continue;
            view.setTranslationX(offset);
        }
    }

    /**
     * Nothing happens before the player exists. Turning keep-open on or off shows or hides the
     * fragment's textures and rebinds the source rows, which bind or hide their previews according
     * to isKeepOpen.
     */
    @OnCheckedChanged(R.id.auxSwitch)
    void auxChangedListener(CompoundButton button) {
        if (videoPlayer != null) {
            videoPlayer.setKeepOpen(button.isChecked());
            mKsEditFragment.setAllTexturesShown(button.isChecked());
            sourceAdapter.notifyDataSetChanged();
            if (videoPlayer.isKeepOpen()) {
                mKsEditFragment.setSurfaceHelper(videoPlayer);
            }
        }
    }

    @Override
    public void onFailed() {
        // Each player callback changes the switch through auxSwitch.post, so the view is touched
        // only on the UI thread.
        Logger.log(111);
        auxSwitch.post(() -> onAuxFailed());
    }

    @Override
    public void onWillOpen() {
        Logger.log(111);
        // The switch stays disabled from onWillOpen until onSurfaceReady, and from onWillClose
        // until onClosed, so it can't be toggled during a transition.
        auxSwitch.post(() -> lockAuxSwitch());
    }

    @Override
    public void onSurfaceReady() {
        Logger.log(111);
        auxSwitch.post(() -> enableAuxSwitch());
    }

    @Override
    public void onWillClose() {
        Logger.log(111);
        auxSwitch.post(() -> disableAuxSwitch());
    }

    @Override
    public void onClosed() {
        Logger.log(111);
        auxSwitch.post(() -> enableAuxSwitchAgain());
    }

    private void enableAuxSwitchAgain() {
        auxSwitch.setEnabled(true);
    }

    /**
     * Unchecking fires auxChangedListener, which turns keep-open off in the player and hides the
     * previews.
     */
    private void onAuxFailed() {
        auxSwitch.setEnabled(true);
        auxSwitch.setChecked(false);
        ToastUtil.showRes(R.string.aux_failed);
    }

    private void lockAuxSwitch() {
        auxSwitch.setEnabled(false);
    }

    private void enableAuxSwitch() {
        auxSwitch.setEnabled(true);
    }

    private void disableAuxSwitch() {
        auxSwitch.setEnabled(false);
    }

    /**
     * A locked screen ignores the edit buttons; a null screen does not block them.
     */
    @OnClick(R.id.btn_move)
    void move(View v) {
        GridConfig gridConfig = mKsEditFragment.getScreen();
        if (gridConfig != null && gridConfig.locked) return;
        boolean selected = v.isSelected();
        v.setSelected(!selected);
        // move state on
        mKsEditFragment.setMove(!selected);
    }

    /**
     * A fully shown panel returns to its resting position; otherwise the panel toggles.
     */
    @OnClick(R.id.btn_close_left)
    void openLeft(View v) {
        if (leftLayout.isFullyVisible()) {
            leftLayout.resetPosition();
        } else {
            leftLayout.toggle();
        }
    }

    /**
     * The fragment releases the screen locally before the close command is sent, and the reply is
     * ignored either way.
     */
    @OnClick(R.id.btn_layer_close_all)
    void layerCloseAll() {
        GridConfig gridConfig = mKsEditFragment.getScreen();
        if (gridConfig != null && gridConfig.locked) return;
        GridConfig config = mKsEditFragment.releaseScreen();
        if (config != null) {
            client.sendCheckAsync(CommandJson.closeScreenJson(config))
                    .subscribe(x -> onCloseAllSuccess((Boolean) x), x -> onCloseAllError((Throwable) x));
        }
    }

    private static void onCloseAllSuccess(Boolean x) {
    }

    private static void onCloseAllError(Throwable x) {
    }

    /**
     * The button's selected state switches the fragment's layer info overlay on or off.
     */
    @OnClick(R.id.btn_layer_info)
    void layerInfo(View v) {
        GridConfig gridConfig = mKsEditFragment.getScreen();
        if (gridConfig != null && gridConfig.locked) return;

        boolean selected = v.isSelected();
        v.setSelected(!selected);
        mKsEditFragment.setLayerInfo(!selected);
    }


    @OnClick(R.id.btn_full_screen)
    void fullScreen() {
        GridConfig gridConfig = mKsEditFragment.getScreen();
        if (gridConfig != null && gridConfig.locked) return;
        mKsEditFragment.fillSelected();
    }


    @OnClick(R.id.btn_save_user_mode)
    void saveUserMode() {
        GridConfig gridConfig = mKsEditFragment.getScreen();
        if (gridConfig != null && gridConfig.locked) return;

        // Picks the lowest id from 1 upward that no existing preset uses; ids 1, 2 and 4 give 3.
        // The id reaches the save dialog through its static lastModeId.
        List<Preset> wins = KSData.getCurrent().winList;
        Set<Integer> ids = new HashSet<>();
        for (Preset win : wins) {
            ids.add(win.id);
        }
        int modeId = 1;
        while (ids.contains(modeId)) modeId++;
        SavePresetDialog2.lastModeId = modeId;

        Dialog dialog = new SavePresetDialog2(context, client);
        dialog.show();
        // The preset list redraws once the dialog closes, whether or not a preset was saved.
        dialog.setOnDismissListener(this::onSaveDialogDismiss);
    }

    private void onSaveDialogDismiss(DialogInterface dialog) {
        presetAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_fill_window)
    void fillWindow() {
        GridConfig gridConfig = mKsEditFragment.getScreen();
        if (gridConfig != null && gridConfig.locked) return;
        mKsEditFragment.fitSelected();
    }

    @OnClick(R.id.btn_layer_bottom)
    void layerBottom() {
        GridConfig gridConfig = mKsEditFragment.getScreen();
        if (gridConfig != null && gridConfig.locked) return;
        // The fragment moves the layer locally first. The command is sent only when a layer was
        // selected, and its reply is ignored.
        Layer layer = mKsEditFragment.sendSelectedToBack();
        if (layer != null) {
            client.sendCheckAsync(CommandJson.sendWindowToBackJson(layer))
                    .subscribe(x -> onLayerBottomSuccess((Boolean) x), x -> onLayerBottomError((Throwable) x));
        }
    }

    private static void onLayerBottomSuccess(Boolean x) {

    }

    private static void onLayerBottomError(Throwable x) {

    }

    /**
     * The layer is removed locally before closeWindow is sent, and the reply is ignored.
     */
    @OnClick(R.id.btn_layer_close)
    void layerClose() {
        Layer layer = mKsEditFragment.removeSelectedLayer();
        if (layer != null) {
            client.sendCheckAsync(CommandJson.closeWindowJson(layer))
                    .subscribe(x -> onLayerCloseSuccess((Boolean) x), x -> onLayerCloseError((Throwable) x));
        }
    }

    private static void onLayerCloseSuccess(Boolean x) {
    }

    private static void onLayerCloseError(Throwable x) {
    }


    @OnClick(R.id.btn_open_right)
    void openRight() {
        if (rightLayout.isFullyVisible()) {
            rightLayout.resetPosition();
        } else {
            rightLayout.toggle();
        }
    }

    @OnClick(R.id.btn_layer_top)
    void layerTop() {
        GridConfig gridConfig = mKsEditFragment.getScreen();
        if (gridConfig != null && gridConfig.locked) return;
        Layer layer = mKsEditFragment.bringSelectedToFront();
        if (layer != null) {
            client.sendCheckAsync(CommandJson.bringWindowToFrontJson(layer))
                    .subscribe(x -> onLayerTopSuccess((Boolean) x), x -> ignoreError((Throwable) x));
        }
    }

    @OnClick(R.id.btn_create_layer)
    void createLayer() {
        GridConfig gridConfig = mKsEditFragment.getScreen();
        if (gridConfig != null && gridConfig.locked) return;
        mKsEditFragment.addDefaultLayer();
    }

    /**
     * A null or locked screen ignores the button. The button flips before the request, and only a
     * successful reply stores the new state in gridConfig.enabled; a failure reloads everything
     * from the device.
     */
    @OnClick(R.id.btn_black_screen)
    void blackScreen(View view) {
        final GridConfig gridConfig = mKsEditFragment.getScreen();
        if (gridConfig == null || gridConfig.locked) return;

        view.setSelected(!view.isSelected());
        client.sendCheckAsync(CommandJson.setScreenModeOnJson(gridConfig, view.isSelected()))
                .subscribe(x -> onBlackScreenResult(gridConfig, view, (Boolean) x), e -> onBlackScreenError((Throwable) e));
    }

    private static void onBlackScreenResult(GridConfig gridConfig, View view, Boolean x) {
        gridConfig.enabled = view.isSelected();
    }

    private void onBlackScreenError(Throwable throwable) {
        reloadData();
    }

    /**
     * Freeze sets and clears the lock itself, so it runs on locked screens too. The button is
     * disabled while the request is pending and is enabled again on success, error or completion.
     */
    @OnClick(R.id.btn_freeze_screen)
    void blackFreeze(View view) {
        final GridConfig gridConfig = mKsEditFragment.getScreen();
        if (gridConfig == null) {
            reloadData();
            return;
        }

        view.setSelected(!view.isSelected());
        view.setEnabled(false);
        client.sendCheckAsync(CommandJson.setScreenModeOffJson(gridConfig, view.isSelected()))
                .subscribe(x -> onFreezeResult(view, gridConfig, (Boolean) x), x -> onFreezeError(view, (Throwable) x), () -> enableView(view));
    }

    private void onFreezeError(View view, Throwable throwable) {
        view.setEnabled(true);
        reloadData();
    }

    /**
     * A successful freeze stores the selected state as the screen's lock, then refreshScreenView
     * locks or unlocks editing to match.
     */
    private void onFreezeResult(View view, GridConfig gridConfig, Boolean x) {
        view.setEnabled(true);
        gridConfig.locked = view.isSelected();
        refreshScreenView();
    }

    /**
     * updateLayerInfo calls switchCrop.setChecked, which leads back here. When the layer already
     * has that crop state, only the views refresh; the layer, the player and the bound listener
     * are left as they are.
     */
    private void onCropChanged(CompoundButton button, boolean checked) {
        WindowInfoView current = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        if (current != null) {
            Layer layer = mKsEditFragment.getCurrentLayer();
            if (layer.isCrop == checked) {
                current.refreshInfo();
                updateLayerInfo(layer);
                return;
            }

            // 更新Layer对象
            layer.setCrop(checked);

            // 更新SurfaceView
            videoPlayer.setVideoView(current.textureView, layer);

            // 更新视图Bounds
            current.refreshInfo();

            // 更新选择框
            updateLayerInfo(layer);

            // Reported as an accepted bound change, which repaints the layer info and rebinds the
            // player when keep-open is on.
            if (mKsEditFragment != null) {
                mKsEditFragment.getBoundChangedListener().onBoundAccepted(layer);
            }
        }
    }

    /**
     * Works on a clone of the layer's bound, so layer.pos is not changed here. The fragment lays
     * out the view with the new bound and then receives it through changeBound. The y, width and
     * height handlers follow the same steps.
     */
    private void onLayerXChanged(int value) {
        WindowInfoView currentSelectView = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        if (currentSelectView == null) return;

        Layer layer = (Layer) currentSelectView.getTag();
        int x = value;
        // 更新Bounds信息
        Bound resultBounds = layer.pos.clone();
        resultBounds.x = x;

        // 更新视图Bounds
        mKsEditFragment.layoutView(currentSelectView, resultBounds);
        currentSelectView.invalidate();
        mKsEditFragment.invalidate();

        // 通知设备Bounds改变
        mKsEditFragment.changeBound(layer, resultBounds);
    }

    private void onLayerYChanged(int value) {
        WindowInfoView currentSelectView = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        if (currentSelectView == null) return;

        Layer layer = (Layer) currentSelectView.getTag();
        int y = value;
        // 更新Bounds信息
        Bound resultBounds = layer.pos.clone();
        resultBounds.y = y;

        // 更新视图Bounds
        mKsEditFragment.layoutView(currentSelectView, resultBounds);
        currentSelectView.invalidate();
        mKsEditFragment.invalidate();

        // 通知设备Bounds改变
        mKsEditFragment.changeBound(layer, resultBounds);
    }

    private void onLayerWChanged(int value) {
        WindowInfoView currentSelectView = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        if (currentSelectView == null) return;

        Layer layer = (Layer) currentSelectView.getTag();
        if (layer == null) return;
        int w = value;

        // 更新Bounds信息
        Bound resultBounds = layer.pos.clone();
        resultBounds.width = w;

        // 更新视图Bounds
        mKsEditFragment.layoutView(currentSelectView, resultBounds);
        currentSelectView.invalidate();
        mKsEditFragment.invalidate();

        // 通知设备Bounds改变
        mKsEditFragment.changeBound(layer, resultBounds);
    }

    private void onLayerHChanged(int value) {
        WindowInfoView currentSelectView = (WindowInfoView) mKsEditFragment.getCurrentSelectView();
        if (currentSelectView == null) return;

        Layer layer = (Layer) currentSelectView.getTag();
        int h = value;
        // 更新Bounds信息
        Bound resultBounds = layer.pos.clone();
        resultBounds.height = h;

        // 更新视图Bounds
        mKsEditFragment.layoutView(currentSelectView, resultBounds);
        currentSelectView.invalidate();
        mKsEditFragment.invalidate();

        // 通知设备Bounds改变
        mKsEditFragment.changeBound(layer, resultBounds);
    }


    /**
     * These limits keep the layer inside the screen's total size. For example, a 3840-wide screen
     * with a 1280-wide layer at x 1000 gives a maximum x of 2560 and a maximum width of 2840.
     */
    private void updateLayerBounds(Layer layer) {
        Bound currentBound = layer.pos;

        layerPosX.setMaxValue(mKsEditFragment.getScreen().getTotalWidth() - currentBound.width);
        layerPosY.setMaxValue(mKsEditFragment.getScreen().getTotalHeight() - currentBound.height);
        layerPosW.setMaxValue(mKsEditFragment.getScreen().getTotalWidth() - currentBound.x);
        layerPosH.setMaxValue(mKsEditFragment.getScreen().getTotalHeight() - currentBound.y);
    }

    private void loadSettings() {
        currentMode = Settings.getInstance().getMode();
        refreshInterval = Settings.getInstance().getAutoRefresh();
    }

    /**
     * Milliseconds between idle refreshes; zero or below disables them. The value is -1 until
     * loadSettings reads the stored one.
     */
    private int refreshInterval = -1;

    /**
     * Message 1 is the only refresh message. Handling it reloads the data and queues the next
     * refresh, so refreshes repeat until onPause removes the message.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                reloadData();
                restartAutoRefresh(MainKexActivity.this);
            }
        }
    };

    /**
     * Any pending refresh is removed first, so at most one is queued at a time.
     */
    private void scheduleRefresh() {
        handler.removeMessages(1);
        if (refreshInterval > 0) {
            handler.sendEmptyMessageDelayed(1, refreshInterval);
        }
    }

    /**
     * Needs the sources from a load. The player takes this activity as its listener and opens the
     * server's play URL before it is handed to the editor.
     */
    private void showSourceList() {
        if (sources == null) return;
        sourceAdapter.setSourceList(sources);
        mSourceRecyclerView.setAdapter(sourceAdapter);
        videoPlayer.setListener(this);

        KServer currentServer = KommanderMgr.getInstance().getCurrentServer();
        videoPlayer.openPath(currentServer.getPlayUrl());
        mKsEditFragment.setSurfaceHelper(videoPlayer);

        mSourceRecyclerView.setAdapter(sourceAdapter);
    }

    private void showPresetList() {
        mSourceRecyclerView.setAdapter(presetAdapter);

    }

    /**
     * With no layer, the labels clear and every input is disabled, crop included.
     */
    public void updateLayerInfo(Layer layer) {
        // 通知更新Layer信息
        if (layer == null) {
            layerFlag.setText(null);
            layerResolution.setText(null);
            layerInput.setText(null);
            layerPosX.setEnabled(false);
            layerPosY.setEnabled(false);
            layerPosW.setEnabled(false);
            layerPosH.setEnabled(false);
            switchCrop.setChecked(false);
            switchCrop.setEnabled(false);
            cropLayout.setVisibility(View.GONE);
            return;
        }

        // layerInfo
        layerFlag.setText(String.valueOf(layer.frame));
        Bound currentBound = layer.pos;
        layerPosX.setValueNoChange(currentBound.x);
        layerPosY.setValueNoChange(currentBound.y);
        layerPosW.setValueNoChange(currentBound.width);
        layerPosH.setValueNoChange(currentBound.height);
        // The maximum values are recomputed from the position just shown.
        updateLayerBounds(layer);

        layerPosX.setEnabled(true);
        layerPosY.setEnabled(true);
        layerPosW.setEnabled(true);
        layerPosH.setEnabled(true);

        // Position stays editable even when the source is missing or not large; only the input
        // name, resolution and crop depend on the source.
        Source source = layer.getSource();

        // resolution
        if (source == null || !source.isLarge()) {
            // empty source
            layerInput.setText(null);
            layerResolution.setText(R.string.no_signal);
            switchCrop.setChecked(false);
            switchCrop.setEnabled(false);
            cropLayout.setVisibility(View.GONE);
            return;
        }
        String inputCellName = "";
        // A nonzero cropMode names one input window: the cell name if the source has that cell,
        // otherwise a built name, so start 0, end 1 and cropMode 3 give "S1-2-3". Without cropMode
        // the stored source name is used, falling back to "S1-2" for the same source.
        if (layer.cropMode != 0) {
            WindowCell cell = source.findInput(layer.cropMode);
            if (cell != null) {
                inputCellName = cell.name;
            } else {
                String a = "S";
                String b = (source.start + 1) + "-" + (source.end + 1);
                String c = String.valueOf(layer.cropMode);
                inputCellName = a + b + "-" + c;
            }
        } else {
            String sourceName = KSData.getCurrent().getSourceName(source, null);
            if (sourceName == null) {
                sourceName = "S" + (source.start + 1) + "-" + (source.end + 1);
            }
            inputCellName = sourceName;
        }
        layerInput.setText(inputCellName);
        // For example, 1920x1080 with flag 60 reads "1920x1080@60HZ".
        layerResolution.setText(source.width + "x" + source.height + "@" + source.flag + "HZ");


        // crop
        switchCrop.setEnabled(true);
        switchCrop.setChecked(layer.isCrop);
        cropLayout.setVisibility(layer.isCrop ? View.VISIBLE : View.GONE);
        // The crop values are written even while the crop section is hidden, so they are current
        // when the switch shows it.
        Bound crop = layer.crop;
        layerCropX.setValueNoChange(crop.x);
        layerCropY.setValueNoChange(crop.y);
        layerCropW.setValueNoChange(crop.width);
        layerCropH.setValueNoChange(crop.height);
    }

    /**
     * The toolbar refresh indicator runs until the load succeeds or fails.
     */
    public void reloadData() {
        toolbarHelper.startRefresh();
        client.loadLayoutAsync()
                .subscribe(x -> onDataLoaded((Boolean) x), e -> onDataLoadError((Throwable) e));
    }

    private void onDataLoadError(Throwable e) {
        ToastUtil.showText(KommanderError.valueOf(e));
        toolbarHelper.stopRefreshDelayed();
    }

    private void onDataLoaded(Boolean x) {
        toolbarHelper.stopRefreshDelayed();

        // The player is built once, with a 2x2 grid when the client is disabled and otherwise with
        // the loaded maximum columns and rows. Later loads keep it.
        if (videoPlayer == null) {
            UdpCommandClient currentClient = this.client;
            if (currentClient != null && currentClient.isDisabled()) {
                videoPlayer = new VideoPlayer(context, 2, 2);
            } else {
                videoPlayer = new VideoPlayer(context, KSData.getCurrent().maxCols, KSData.getCurrent().maxRows);
            }
            sourceAdapter.setVideoPlayer(videoPlayer);
            videoPlayer.setKeepOpen(auxSwitch.isChecked());
        }
        // Sources go in before screens because onScreenAction gives up and asks for a refresh
        // while sources is null.
        onSourceAction(new GroupListEvent(KSData.getCurrent().sourceTable));
        onScreenAction(new CardListEvent(KSData.getCurrent().layouts));
        presetAdapter.setNewData(KSData.getCurrent().winList);
        // Keeps the preset list on screen when its button is checked; the source case is handled
        // inside onSourceAction.
        if (R.id.userModeBtn == mRadioGroupMode.getCheckedRadioButtonId()) {
            showPresetList();
        }

        // The editor gets the player again after each load while keep-open is on, so its layer
        // views show video.
        if (videoPlayer.isKeepOpen()) {
            mKsEditFragment.setSurfaceHelper(videoPlayer);
        }
    }

    /**
     * The event's groups replace sources, and the source list shows them only while the source
     * button is checked.
     */
    public void onSourceAction(GroupListEvent event) {
        sources = event.groups;
        if (sourceAdapter != null) {
            sourceAdapter.setSourceList(sources);
        }
        if (R.id.sourceBtn == mRadioGroupMode.getCheckedRadioButtonId()) {
            // switch list
            showSourceList();
        }
    }

    /**
     * The event itself is not read; screens come straight from KSData. After setScreens the
     * fragment is expected to have a current screen, and its black and lock states are copied to
     * the buttons.
     */
    public void onScreenAction(CardListEvent event) {
        screens = KSData.getCurrent().layouts;
        if (sources == null) {
            // no source, we need reload data
            toolbarHelper.btnRefresh();
            return;
        }

        mKsEditFragment.setScreens(screens);
        updateScreenTabs();

        GridConfig currentScreen = mKsEditFragment.getScreen();
        blackScreen.setSelected(currentScreen.enabled);
        refreshScreenView();
    }

    private void updateScreenTabs() {
        if (screens == null) {
            return;
        }

        // Full-list mode shows the horizontal list. Spinner mode clears its adapter with change
        // notices off, so only the refill notifies, and then selects the fragment's current
        // screen.
        if (currentMode == modeFullList) {
            screenList.setVisibility(View.VISIBLE);
            screenTabSpinner.setVisibility(View.GONE);
            screenAdapter.setData(screens);
        } else {
            screenList.setVisibility(View.GONE);
            screenTabSpinner.setVisibility(View.VISIBLE);
            screenTabSpinner.setSelected(true);
            screenTabAdapter.setNotifyOnChange(false);
            screenTabAdapter.clear();
            screenTabAdapter.setNotifyOnChange(true);
            if (screens != null) {
                screenTabAdapter.addAll(screens);
                screenTabSpinner.setSelection(mKsEditFragment.getCurrentScreenIndex());
            }
        }
    }

    private void onRefreshRequested() {
        reloadData();
    }

    /**
     * Back asks for confirmation and disconnects through the toolbar helper only when quit is
     * chosen.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog(context)
                .setMessage(R.string.quit_confirm)
                .setOkButton(R.string.btn_quit, this::onDisconnectClicked)
                .setCancelButton(R.string.btn_cancel, null)
                .show();
    }

    private void onDisconnectClicked(DialogInterface dialog, int which) {
        toolbarHelper.btnDisconnect();
    }

    public void disconnect() {
        toolbarHelper.btnDisconnect();
    }

    /**
     * A locked screen clears the layer panel and blocks editing in the fragment, and the freeze
     * button mirrors the lock. A null screen counts as unlocked.
     */
    private void refreshScreenView() {
        final GridConfig gridConfig = mKsEditFragment.getScreen();
        boolean locked = gridConfig != null && gridConfig.locked;
        if (locked) updateLayerInfo(null);

        mKsEditFragment.setInteractionLocked(locked);
        freezeScreen.setSelected(locked);
    }

    /**
     * Called after a successful factory reset. It clears local data, selects the current server
     * again and restarts preset numbering at 1.
     */
    public void resetDevice() {
        KSData.getCurrent().reset(context);
        KommanderMgr.getInstance().selectServer(KommanderMgr.getInstance().getCurrentServer());
        SavePresetDialog2.lastModeId = 1;
        RecyclerView.Adapter adapter = presetAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * These package-level accessors let the settings listeners reach private state of a given
     * activity.
     */
    static void restartAutoRefresh(MainKexActivity This) {
        This.scheduleRefresh();
    }

    static UdpCommandClient getApi(MainKexActivity This) {
        return This.client;
    }

    static void refreshScreenTabs(MainKexActivity This) {
        This.updateScreenTabs();
    }

    static void setRefreshInterval(MainKexActivity This, int interval) {
        This.refreshInterval = interval;
    }

    /**
     * Returns the spinner mode value 0.
     */
    static int getModeB() {
        return modeSpinner;
    }

    /**
     * Returns the full-list mode value 1.
     */
    static int getModeA() {
        return modeFullList;
    }


    /**
     * An expandable tree of input groups, their sources and each source's input windows. Each of
     * the six providers owns one view type from 0 to 5, and getItemType picks the plain set
     * (header 0, source 1, window 2) or the Alt set (header 5, source 3, window 4) by mode.
     */
    public static class SourceAdapter extends BaseNodeAdapter {

        private VideoPlayer videoPlayer;

        private int mode = 0;
        private int flag = 0;

        /**
         * Only these two instances receive the player in setVideoPlayer. The Alt providers keep
         * their own player field unset, so their rows skip the preview binding.
         */
        SourceProvider sourceProvider = new SourceProvider();
        WindowProvider windowProvider = new WindowProvider();

        public SourceAdapter() {
            addNodeProvider(new HeaderProvider());
            addNodeProvider(sourceProvider);
            addNodeProvider(windowProvider);
            addNodeProvider(new WindowProviderAlt());
            addNodeProvider(new SourceProviderAlt());
            addNodeProvider(new HeaderProviderAlt());
        }

        static class HeaderProvider extends BaseNodeProvider {
            @Override
            public int getItemViewType() {
                return 0;
            }

            @Override
            public int getLayoutId() {
                return R.layout.list_row_source_header;
            }

            @Override
            public void convert(BaseViewHolder helper, BaseNode _item) {
                bindHeader(helper, _item);
            }

            @Override
            public void onChildClick(BaseViewHolder helper, View view, BaseNode _item, int i) {
                bindHeaderClick(helper, view, _item, i);
            }


            /**
             * Group ids are 0-based, so groupId 0 shows "IN 1". The arrow points up while the
             * group is expanded.
             */
            public void bindHeader(BaseViewHolder helper, BaseNode item) {
                GroupItem _item = (GroupItem) item;
                helper
                        .setText(R.id.itemText, "IN " + (_item.groupId + 1))
                        .setImageResource(R.id.itemImage, _item.isExpanded() ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
            }

            /**
             * Passes the child click to the base provider unchanged.
             */
            public void bindHeaderClick(BaseViewHolder helper, View view, BaseNode item, int i) {
                super.onChildClick(helper, view, item, i);
            }
        }

        static class WindowProviderAlt extends WindowProvider {
            @Override
            public int getItemViewType() {
                return 4;
            }

            @Override
            public int getLayoutId() {
                return R.layout.list_row_source_win_alt;
            }
        }

        static class SourceProviderAlt extends SourceProvider {
            @Override
            public int getItemViewType() {
                return 3;
            }

            @Override
            public int getLayoutId() {
                return R.layout.list_row_source_alt;
            }
        }

        /**
         * Reuses the plain header layout under view type 5.
         */
        static class HeaderProviderAlt extends HeaderProvider {
            @Override
            public int getItemViewType() {
                return 5;
            }
        }

        static class SourceProvider extends BaseNodeProvider {
            public SourceProvider() {
            }

            private VideoPlayer videoPlayer;

            static void bindPlayer(SourceProvider This, VideoPlayer videoPlayer) {
                This.videoPlayer = videoPlayer;
            }

            @Override
            public int getItemViewType() {
                return 1;
            }

            @Override
            public int getLayoutId() {
                return R.layout.list_row_source;
            }

            @Override
            public void convert(BaseViewHolder helper, BaseNode _item) {
                bindSource(helper, _item);
            }

            /**
             * A row gets the selected background when its start and end match KSData's selected
             * source. The expand arrow appears only when the source has at least one input window,
             * and the size text only for a large source.
             */
            public void bindSource(BaseViewHolder helper, BaseNode item) {
                SourceItem _item = (SourceItem) item;
                final Source config = _item.source;
                final Source currentSource = KSData.getCurrent().getSelectedSource();
                helper.setImageResource(R.id.itemImage, _item.isExpanded() ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
                helper.setVisible(R.id.itemImage, config.count > 0);
                boolean isSelect = currentSource.start == config.start && currentSource.end == config.end;
                helper.setText(R.id.itemText, KSData.getCurrent().getSourceName(config, config.toString()));
                helper.getView(R.id.itemText).setSelected(config.isLarge());
                if (config.isLarge()) {
                    helper.setText(R.id.itemInfo, config.width + "x" + config.height);
                    helper.setVisible(R.id.itemInfo, true);
                } else {
                    helper.setVisible(R.id.itemInfo, false);
                }
                helper.itemView.setBackgroundResource(isSelect ? R.drawable.bg_bottom_rectangle : R.color.background_dark);

                // With keep-open on, the row's TextureView shows this source's preview; otherwise
                // it stays in the layout but is invisible.
                if (videoPlayer != null) {
                    TextureView textureView = (TextureView) helper.getViewOrNull(R.id.videoPlayer);
                    if (videoPlayer.isKeepOpen()) {
                        videoPlayer.bindTextureViewItem(textureView, config);
                        textureView.setVisibility(View.VISIBLE);
                    } else {
                        textureView.setVisibility(View.INVISIBLE);
                    }
                }
            }

        }

        static class WindowProvider extends BaseNodeProvider {

            public WindowProvider() {
            }

            private VideoPlayer videoPlayer;

            static void bindPlayer(WindowProvider This, VideoPlayer videoPlayer) {
                This.videoPlayer = videoPlayer;
            }

            @Override
            public int getItemViewType() {
                return 2;
            }

            @Override
            public int getLayoutId() {
                return R.layout.list_row_source_win;
            }

            @Override
            public void convert(BaseViewHolder helper, BaseNode _item) {
                bindWindow(helper, _item);
            }

            /**
             * Shows the input cell's name. With keep-open on, the preview is bound with the
             * transform for this cell of the source.
             */
            public void bindWindow(BaseViewHolder helper, BaseNode item) {
                WindowItem _item = (WindowItem) item;
                Source config = _item.source;
                WindowCell inputCell = _item.cell;
                helper.setText(R.id.itemText, inputCell.name);
                helper.getView(R.id.itemText).setSelected(config.isLarge());

                if (videoPlayer != null) {
                    TextureView textureView = (TextureView) helper.getViewOrNull(R.id.videoPlayer);
                    if (videoPlayer.isKeepOpen()) {
                        videoPlayer.bindTextureViewItemTransform(textureView, config, inputCell);
                        textureView.setVisibility(View.VISIBLE);
                    } else {
                        textureView.setVisibility(View.INVISIBLE);
                    }
                }
            }

        }

        /**
         * Changing the mode redraws every row so that getItemType can switch providers.
         */
        public void setMode(int mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }

        @Override
        protected int getItemType(List<? extends BaseNode> data, int i) {
            BaseNode item = (BaseNode) data.get(i);
            if (mode == 0) {
                if (item instanceof SourceItem) return 1;
                else if (item instanceof WindowItem) return 2;
                return 0;
            } else {
                if (item instanceof SourceItem) return 3;
                else if (item instanceof WindowItem) return 4;
                return 5;
            }
        }

        public void setSourceList(List<List<Source>> sources) {
            setList(GroupItem.createGroups(sources));
        }

        public void setVideoPlayer(VideoPlayer videoPlayer) {
            this.videoPlayer = videoPlayer;
            SourceProvider.bindPlayer(sourceProvider, videoPlayer);
            WindowProvider.bindPlayer(windowProvider, videoPlayer);
        }

        /**
         * The header's radio group switches between plain and Alt rows. Checking alt here fires
         * the listener, so the adapter starts in Alt mode.
         */
        public void setupHeader(Context context) {
            View header = View.inflate(context, R.layout.item_layout_source_header, null);
            addHeaderView(header);
            RadioGroup radioGroup = (RadioGroup) header.findViewById(R.id.mRadioGroup);

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    setMode(checkedId == R.id.alt ? 1 : 0);
                }
            });
            radioGroup.check(R.id.alt);

        }

        /**
         * The top node for one input group. Its children are built from its sources on first
         * request and then cached.
         */
        static class GroupItem extends BaseExpandNode {
            int groupId;
            List<Source> sources;

            @Override
            public List<BaseNode> getChildNode() {
                if (children == null) {
                    children = SourceItem.createItems(sources);
                }
                return children;
            }

            private List<BaseNode> children = null;

            /**
             * Empty groups are skipped, and each group takes its id from its first source's start.
             */
            public static List<BaseNode> createGroups(List<List<Source>> sources) {
                List<BaseNode> configs = new ArrayList<>(sources.size());
                for (List<Source> sourceList : sources) {
                    if (sourceList.isEmpty()) continue;

                    Source source = sourceList.get(0);
                    GroupItem item = new GroupItem();
                    item.groupId = source.start;
                    item.sources = sourceList;
                    configs.add(item);
                }
                return configs;
            }

        }

        static class SourceItem extends BaseExpandNode {
            Source source;
            private List<BaseNode> children = null;

            @Override
            public List<BaseNode> getChildNode() {
                if (children != null) return children;
                children = WindowItem.createItems(source);
                return children;
            }

            /**
             * Every source node starts collapsed.
             */
            public static List<BaseNode> createItems(List<Source> sources) {
                List<BaseNode> items = new ArrayList<>(sources.size());
                for (Source source : sources) {
                    SourceItem item = new SourceItem();
                    item.source = source;
                    items.add(item);
                    item.setExpanded(false);
                }
                return items;
            }
        }

        static class WindowItem extends BaseExpandNode {
            Source source;
            WindowCell cell;

            @Override
            public List<BaseNode> getChildNode() {
                return null;
            }


            /**
             * Returns null when the source has no input windows, which leaves its row without
             * children. Otherwise it takes the first count entries of getInputs, which must hold
             * at least count cells.
             */
            public static List<BaseNode> createItems(Source config) {
                int count = config.count;
                if (count == 0) return null;

                List<BaseNode> inputCells = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    WindowItem item = new WindowItem();
                    item.source = config;
                    item.cell = (WindowCell) config.getInputs().get(i);
                    inputCells.add(item);
                }

                return inputCells;
            }
        }
    }

    /**
     * An inner class so it can reach getString and the editor fragment. Its items are the
     * GridConfig screens added by updateScreenTabs.
     */
    public class ScreenTabAdapter extends ArrayAdapter<GridConfig> {
        LayoutInflater inflater;

        public ScreenTabAdapter(Context context) {
            super(context, R.layout.spinner_screen_item, android.R.id.text1, new ArrayList<>());
            setDropDownViewResource(R.layout.spinner_screen_dropdown);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_screen_dropdown, parent, false);
                // The dropdown row keeps its TextView in the tag, so reused rows skip
                // findViewById.
                convertView.setTag(((TextView) convertView.findViewById(R.id.screenName)));
            }

            TextView textView = (TextView) convertView.getTag();
            GridConfig item = getItem(position);
            if (item.title == null) {
                textView.setText(MainKexActivity.this.getString(R.string.screen_format, position + 1));
            } else {
                textView.setText(item.title);
            }
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_screen_item, parent, false);
            }

            TextView textView = (TextView) convertView;
            GridConfig item = getItem(position);
            if (item.title == null) {
                textView.setText(MainKexActivity.this.getString(R.string.screen_format, position + 1));
            } else {
                textView.setText(item.title);
            }
            // The closed spinner view is marked selected when it shows the fragment's current
            // screen.
            convertView.setSelected(mKsEditFragment.getCurrentScreenIndex() == position);
            return convertView;
        }
    }

}
