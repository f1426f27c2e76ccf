/*
 * Drives a remote playback-control screen over a WebSocket client: it connects (or reuses a
 * connection), loads the project info and schedules, then shows a live preview video, a media
 * library tree, a preset tree and a schedule list. initViews must run first: it registers with
 * EventBus, builds the adapters and listeners, and ends with loadTab, which connects in device
 * mode and then calls loadProjectInfo, whose result goes to applyProjectInfo. User actions send
 * KommanderMsg requests through the shared wsClient, and any request error goes to showError.
 * Server pushes arrive through onKommanderAction and EventBus handlers, which update the shared
 * projectInfo and mirror the changes into the edit fragment and the adapters. showError clears
 * every list and the edit fragment, and a later applyProjectInfo restores them.
 */
package com.jalrotro.kommander.activity.zk;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.Optional;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalrotro.kommander.AppConfig;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.activity.WebBrowserActivity;
import com.jalrotro.kommander.listener.OnItemClickListener;
import event.ConnectionChangedEvent;
import app.result.ServiceLocator;
import app.result.JsonUtils;
import app.result.DisplayUtils;
import app.result.OptionalValue;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.media.CustomerVideoPlayer;
import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.LocalTime;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.model.Schedule;
import com.jalrotro.kommander.model.action.KommanderUpdateProgFileAction;
import com.jalrotro.kommander.widget.KommandScheduleDialog2;
import com.jalrotro.kommander.widget.KommanderEditFragment;
import com.jalrotro.kommander.widget.SeekbarView;
import com.jalrotro.kommander.widget.ToastUtil;
import com.jalrotro.kommander.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import io.reactivex.Observable;

import logging.Logger;

import org.java_websocket.enums.ReadyState;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class KommanderFragment extends BaseServerFragment implements KommanderCallback {

    /**
     * Set only by newInstance. Its module name tags every log entry, and its device guid picks the
     * device in loadTab.
     */
    private FunctionTab tab;

    /**
     * In device mode this comes from the connect response in loadTab; otherwise initViews takes it
     * from KommanderMgr. playVideo reads its play URL, and the player error listener also reads
     * this field, so a reconnect changes the stream on the next retry.
     */
    private KServer server;

    @BindView(R.id.rg_mode)
    RadioGroup rgRealMode;

    @BindView(R.id.video_player)
    CustomerVideoPlayer mVideoPlayer;

    @BindView(R.id.seek_bar_layout)
    SeekbarView seekBarLayout;

    @BindView(R.id.media_recyclerview)
    RecyclerView mediaRecyclerView;

    @BindView(R.id.preset_recyclerview)
    RecyclerView presetRecyclerView;

    @BindView(R.id.btn_action_up)
    public View btnActionUp;

    @BindView(R.id.btn_action_down)
    public View btnActionDown;

    /**
     * Not bound here, yet initViews sets listeners on it and most actions read its selection
     * without a null check, so it must be assigned before initViews runs.
     */
    public KommanderEditFragment mKommanderEditFragment;

    /**
     * Like btnActionMute below, this has no binding annotation; updateRealMode changes its
     * visibility and selectProgramFile, actionVoice and the mute push set its selected state.
     */
    public View btnActionWeb;

    public View btnActionMute;

    @BindView(R.id.schedule_recyclerview)
    RecyclerView scheduleRecyclerview;

    @BindView(R.id.layout_schedule)
    View layoutSchedule;

    @BindView(R.id.layout_error)
    View layoutError;

    @BindView(R.id.error_info)
    TextView errorInfoView;

    @BindView(R.id.toggle_list_mode)
    View toggleListMode;

    @BindView(R.id.btn_action_gengxin)
    View btnShareUpdate;

    @BindView(R.id.mode_pgm)
    RadioButton modePgm;

    @BindView(R.id.mode_pvw)
    RadioButton modePvw;

    @BindView(R.id.btn_action_black)
    ImageButton btnBlackScreen;
    /**
     * One time snapshot that every schedule row is compared against during a redraw.
     * updateSchedule and onScheduleChanged refresh it just before rebinding, so all rows in one
     * pass agree on "now".
     */
    LocalTime currentTime = LocalTime.now();

    @BindView(R.id.btn_shuchu)
    ImageButton btnShuchu;

    MediaAdapter mediaAdapter;
    MediaAdapter presetAdapter;
    /**
     * Each row is drawn as past, running or upcoming. Example with rows 09:00, 10:00 and 11:00 at
     * 10:30: the 09:00 row is past, and the next row (10:00) is also before 10:30, so it gets the
     * previous icon and is faded to 0.4. The 10:00 row is past, and the next row (11:00) is not
     * before 10:30, so it is running, gets size 16 and is scrolled to. The 11:00 row is not passed
     * and gets the next icon.
     */
    BaseQuickAdapter<Schedule, BaseViewHolder> scheduleAdapter = new BaseQuickAdapter<Schedule, BaseViewHolder>(R.layout.item_schedule) {
        @SuppressLint("CheckResult")
        @Override
        protected void convert(BaseViewHolder helper, Schedule item) {
            helper.setText(R.id.title, item.getPreplanName());
            helper.setText(R.id.desc, item.getExectime().toString());

            // A schedule whose time equals currentTime does not count as passed, because only a
            // result below zero does.
            boolean passed = item.getExectime().compareTo(currentTime) < 0;

            if (passed) {
                int position = helper.getAdapterPosition();
                // A passed schedule is the running one when it is the last or the next one has not started yet
                boolean currentRunning = (position + 1) >= getItemCount() || scheduleAdapter.getItem(position + 1).getExectime().compareTo(currentTime) >= 0;

                helper.setImageResource(R.id.image, currentRunning ? R.drawable.zk_icon_currpro : R.drawable.zk_icon_prepro);

                View title = helper.getView(R.id.title);

                if (!currentRunning) {
                    title.setAlpha(0.4f);
                    helper.getView(R.id.desc).setAlpha(0.4f);
                } else {
                    title.setAlpha(1f);
                    helper.getView(R.id.desc).setAlpha(1f);
                    ((TextView) helper.getView(R.id.title)).setTextSize(16);
                    // The centering layout manager set in initViews turns this scroll into one
                    // that centers the running row. The return skips the reset to size 14 below,
                    // so only the running row keeps the larger text.
                    scheduleRecyclerview.smoothScrollToPosition(helper.getAdapterPosition());
                    return;
                }
            } else {
                // Upcoming rows reset the alpha that a recycled view may still carry from a faded
                // past row.
                helper.setImageResource(R.id.image, R.drawable.zk_icon_nextpro);
                helper.getView(R.id.title).setAlpha(1f);
                helper.getView(R.id.desc).setAlpha(1f);
            }
            ((TextView) helper.getView(R.id.title)).setTextSize(14);
        }
    };

    /**
     * Called from applyProjectInfo, onResume and the player error listener. A missing play URL
     * leaves the player untouched.
     */
    private void playVideo(KServer server) {
        String streamUrl = server.getPlayUrl();
        if (streamUrl == null) return;

        Uri uri = Uri.parse(streamUrl);
        if (uri != null) {
            mVideoPlayer.setVideoURI(uri);
        }
    }

    /**
     * The tab is stored straight into the field before the fragment is attached; loadTab and the
     * log calls read it later.
     */
    public static KommanderFragment newInstance(FunctionTab tab) {

        KommanderFragment fragment = new KommanderFragment();
        fragment.tab = tab;
        return fragment;
    }

    /**
     * Recursively expands groups into their leaf media, depth first. For example, a group holding
     * [a, group[b, c]] emits a, b, c.
     */
    private Observable<Media> flattenMedia(Media media) {
        if (media.isGroup()) {
            return Observable.fromIterable(media.getData()).flatMap(this::flattenMedia);
        } else {
            return Observable.just(media);
        }
    }
    /**
     * Only stores the state. Nothing on this screen is redrawn for it.
     */
    private void updateLotteryState(int state) {

        this.projectInfo.setLotteryState(state);
    }

    /**
     * The model always gets the new value, but the radio group and the five action buttons change
     * only when isCurrentMode is set. true checks the pgm button and shows the buttons; false
     * checks pvw and removes them from layout with GONE.
     */
    private void updateRealMode(boolean realMode) {
        this.projectInfo.setRealMode(realMode);
        if (!isCurrentMode) return;

        rgRealMode.check(realMode ? R.id.mode_pgm : R.id.mode_pvw);

        int visibility = (realMode ? View.VISIBLE : View.GONE);
        btnActionMute.setVisibility(visibility);
        btnActionWeb.setVisibility(visibility);
        btnActionUp.setVisibility(visibility);
        btnActionDown.setVisibility(visibility);
        btnShareUpdate.setVisibility(visibility);
    }

    @SuppressLint("CheckResult")
    private void loadProjectInfo() {

        // Load errors replace the loading text with the error. Schedules are requested at once
        // without waiting for the project info.
        wsClient.requestProjectInfo().subscribe(info -> applyProjectInfo((ProjectInfo) info), err -> {
            showError(KommanderError.valueOf((Throwable) err));
        });
        loadSchedules();
    }

    private void checkOffice() {
        if (!projectInfo.hasOffice()) {

        }
    }

    /**
     * Only device mode closes the client, since loadTab opens it only in that mode. Unregistering
     * matches the register call in initViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AppConfig.isDeviceMode) {
            if (wsClient != null) {
                wsClient.close();
            }
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the loading text first, then in device mode resolves the tab's device. If the current
     * client is open to the same host it is reused and only the project info is reloaded.
     * Otherwise the client is closed and a new connection is made to port 1702 with the device's
     * video server credentials. Outside device mode the inherited wsClient is used as is.
     */
    public void loadTab(FunctionTab tab) {
        // The loading text uses the error panel, so the lists and the player are cleared until
        // applyProjectInfo hides the panel.
        showError(getString(R.string.loading));
        if (AppConfig.isDeviceMode) {

            KapolloDevice device = ServiceLocator.getDevice(tab.getDevGuid());
            if (device == null) {
                showError(getString(R.string.error_device_not_config));
                return;
            }

            if (wsClient != null) {
                // Both conditions must hold: the same host with a closed socket still leads to a
                // fresh connection.
                if (wsClient.getURI().getHost().equals(device.getNetAddr()) && wsClient.isOpen()) {
                    loadProjectInfo();
                    return;
                } else {
                    wsClient.close();
                    // Cleared before reconnecting, so a failed connect leaves no closed client
                    // behind in the field.
                    wsClient = null;
                }
            }
            ((Observable<OptionalValue<KServer>>) WSClient.connectWithCallback(device.getNetAddr(), 1702, device.getVideoServerUserName(), device.getVideoServerPassword(), 2, context, false, client -> false)).subscribe(kApolloDeviceApiResponse -> {
                // The client comes with the server of the connect response.
                wsClient = (WSClient) kApolloDeviceApiResponse.get().getObj();
                // Both adapters need the new client before rows bind, because their providers load
                // thumbnails through adapter.client.
                mediaAdapter.client = wsClient;
                presetAdapter.client = wsClient;
                server = kApolloDeviceApiResponse.get();
                loadProjectInfo();
            }, error -> {
                // On failure the error is logged, a toast shows the mapped error, and the panel
                // asks the user to refresh.
                Logger.log(error);
                ToastUtil.showText(KommanderError.valueOf(error));
                showError(getString(R.string.error_connect_failed_refresh));
            });
        } else {
            loadProjectInfo();
        }
    }

    /**
     * The mute button shows the file's own mute flag, or the project-wide mute when nothing is
     * selected. Only isClick sends the selection to the server, with an empty id meaning "none".
     * applyProjectInfo and the server's selection push pass false, and the edit fragment's
     * onFileChanged passes true.
     */
    public void selectProgramFile(ProgramFile progFile, boolean isClick) {
        btnActionMute.setSelected(progFile == null ? projectInfo.isMute() : progFile.isbMute());

        if (isClick) {
            wsClient.requestAs(KommanderMsg.setSelectFile(progFile == null ? "" : progFile.getId()), Object.class).subscribe(sucess -> {
            }, err -> {

            });
        }
        boolean isVideo = progFile != null && progFile.getMedia() != null && ((progFile.getMedia().getType() & 0xe040) != 0);

        // The play state of the newly selected file, or of nothing when it is null, is requested
        // so the seek bar follows the selection.
        showProgramFile(progFile);
    }

    /**
     * Hides the error panel and hands the info to the preset adapter, which needs it for the "in
     * use" mark. It then syncs the mode, starts the preview and restores the edit fragment, the
     * selection, the black-screen button and both media trees.
     */
    public void applyProjectInfo(ProjectInfo info) {
        this.layoutError.setVisibility(View.GONE);
        presetAdapter.projectInfo = info;
        this.projectInfo = info;
        updateRealMode(info.isRealMode());
        playVideo(server);
        // Every player error restarts playback with the current server's URL. Returning true marks
        // the error as handled.
        mVideoPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                playVideo(server);
                return true;
            }
        });
        // The edit fragment gets the new info before selectById, so the selected id is looked
        // up in the new program files.
        mKommanderEditFragment.setProjectInfo(info);
        mKommanderEditFragment.setSimpleMode(true);

        ProgramFile selectFile = mKommanderEditFragment.selectById(info.getSelectFile());
        selectProgramFile(selectFile, false);
        btnBlackScreen.setSelected(info.isBlackScreen());
        // Re-enabled here because actionBlack and a switching push disable the button.
        btnBlackScreen.setEnabled(true);
        updateMediaLibs(info.getMediaLibs());

    }

    /**
     * Only the time snapshot changes, and every row is rebound so the past, running and upcoming
     * states move on. The list itself is not reloaded.
     */
    @Override
    public void onScheduleChanged(Schedule schedule) {
        currentTime = LocalTime.now();
        Logger.log(currentTime, "refresh");
        scheduleAdapter.notifyDataSetChanged();
    }

    /**
     * The seek bar gets the client so its own controls can send requests for that media id.
     */
    @Override
    public void updatePlayState(String uuid, int currDuration, int totalDuration, int state) {
        seekBarLayout.bind(wsClient, uuid, currDuration, totalDuration, state);
    }

    /**
     * Searches all libraries, nested groups included, for the first media with this id, stores the
     * thumbnail on it, and rebinds only the list that can show it. Media of type 131072 live in
     * the preset tree, everything else in the media tree. The "image" payload reaches the
     * providers' payload convert, which does a full bind.
     */
    @Override
    public void updateThumbnailImage(String mediaId, String thumb) {

        Observable.fromIterable(projectInfo.getMediaLibs()).
                flatMap(mediaLib -> Observable.fromIterable(mediaLib.getData()))
                .flatMap(this::flattenMedia)
                .filter(e -> e.getId().equals(mediaId))
                .take(1L)
                .subscribe(e -> {
                    e.setThumb(thumb);
                    if (e.getType() == 131072) {
                        presetAdapter.notifyItemRangeChanged(0, presetAdapter.getItemCount(), "image");
                    } else {
                        mediaAdapter.notifyItemRangeChanged(0, mediaAdapter.getItemCount(), "image");
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zk_kommander;
    }

    /**
     * Order matters here: adapters and listeners are in place before loadTab, because the connect
     * callback writes the adapters' client and applyProjectInfo fills them.
     */
    @Override
    public void initViews() {

        if (!AppConfig.isDeviceMode) {
            server = KommanderMgr.getInstance().getCurrentServer();
        }

        EventBus.getDefault().register(this);

        mediaRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        presetRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        mediaAdapter = MediaAdapter.createMediaAdapter();
        presetAdapter = MediaAdapter.createPresetAdapter();
        // In device mode the client does not exist yet; loadTab assigns it to both adapters after
        // connecting.
        if (!AppConfig.isDeviceMode) {
            mediaAdapter.client = wsClient;
            presetAdapter.client = wsClient;
        }
        mediaRecyclerView.setAdapter(mediaAdapter);
        presetRecyclerView.setAdapter(presetAdapter);

        // getClient reads the field on each call, so the edit fragment always gets the latest
        // client after a reconnect. Only a file change is sent to the server, through
        // selectProgramFile with isClick true.
        mKommanderEditFragment.setOnPositionChangedListener(new KommanderEditFragment.OnPositionChangedListener() {
            @Override
            public WSClient getClient() {
                return wsClient;
            }

            @Override
            public void onFileSelected(ProgramFile pf) {

            }

            @Override
            public void onFileDragEnd(ProgramFile pf) {

            }

            @Override
            public void onFileDropped(View view, DragEvent event, boolean changeMedia) {

            }

            @Override
            public void onFileChanged(ProgramFile pf) {
                selectProgramFile(pf, true);
            }
        });

        // Every drag event is forwarded to the edit fragment for its own feedback, and only
        // ACTION_DROP sends a request. The drop point is sent as a fraction of the target's size;
        // for example, x = 300 on a 1200 px wide view gives 0.25. The Media local state and the
        // "id" intent extra come from the long press in the media list.
        mKommanderEditFragment.setOnDragListener(new View.OnDragListener() {
            @SuppressLint("CheckResult")
            @Override
            public boolean onDrag(View v, DragEvent event) {
                mKommanderEditFragment.onDragEvent(event);
                if (event.getAction() != DragEvent.ACTION_DROP) {
                    return true;
                }
                float x = event.getX();
                float y = event.getY();

                float xPos = x / v.getWidth();
                float yPos = y / v.getHeight();

                Media media = (Media) event.getLocalState();
                ClipData.Item item = event.getClipData().getItemAt(0);
                Intent intent = item.getIntent();

                AppConfig.log(tab.getModuleName(),
                        projectInfo.isRealMode()? R.string.log_drag_mdedia_to_pvw_s :R.string.log_drag_mdedia_to_pgm_s , media.getName());

                wsClient.requestAs(KommanderMsg.dropFile(intent.getStringExtra("id"), xPos, yPos), Object.class).subscribe(response -> {
                }, err -> {
                    showError((Throwable) err);
                });
                return true;
            }
        });

        // A tap replaces the edit fragment's selected program file with the tapped media. Nothing
        // is sent when no file is selected or when the tap is on a group row.
        mediaRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View v, int position) {

                ProgramFile selected = mKommanderEditFragment.getSelect();
                if (selected == null) {
                    return;
                }
                MediaTreeItem treeItem = (MediaTreeItem) mediaAdapter.getItem(position);
                Media media = treeItem.media;
                if (media.isGroup()) return;
                wsClient.requestAs(KommanderMsg.replaceFile(media.getId(), selected.getId()), Object.class).subscribe(r -> {

                }, err -> {
                    showError((Throwable) err);
                });
            }

            // Starts the drag that the drop listener above consumes: the intent carries the media
            // id, and the Media object rides along as local state for the log text.
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, View v, int position) {
                MediaTreeItem treeItem = (MediaTreeItem) mediaAdapter.getItem(position);
                Media media = treeItem.media;
                if (media.isGroup()) return;
                View view = v.findViewById(R.id.image);
                Intent intent = new Intent();
                intent.putExtra("id", media.getId());
                view.startDrag(ClipData.newIntent("sourceData", intent),
                        new View.DragShadowBuilder(view), media, 0);
            }
        });

        // Tapping a group row expands or collapses it locally. Tapping a leaf asks the server to
        // play that preset, with a flag that is true when isCurrentMode is off.
        presetAdapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

                MediaTreeItem treeItem = (MediaTreeItem) presetAdapter.getItem(position);
                Media media = treeItem.media;
                if (media.isGroup()) {
                    presetAdapter.expandOrCollapse(position);

                } else {
                    AppConfig.log(tab.getModuleName(),
                   !projectInfo.isRealMode() && isCurrentMode ? R.string.log_apply_preset_to_pgm_s : R.string.log_apply_preset_to_pvw_s, media.getName());
                    wsClient.requestAs(KommanderMsg.playPrePlan(media.getId(), !isCurrentMode), Object.class).subscribe(response -> {
                        Logger.log(response);
                    }, err -> {
                        showError((Throwable) err);
                    });
                }
            }
        });

        // The saved list mode is restored by running the same toggle as a user tap. It starts from
        // an unselected view, so the preset span size becomes 2 and the stored type stays 1.
        if (KommanderMgr.getInstance().getListModeType() == 1) {
            toggleListMode(toggleListMode);
        }

        // This local value comes from KommanderMgr even in device mode, and it shadows the field.
        // It is dereferenced without a null check.
        KServer server = KommanderMgr.getInstance().getCurrentServer();

        btnShareUpdate.setVisibility(server.isShowUpdate() ? View.VISIBLE : View.GONE);

        // The pgm/pvw switch is shown only when the server allows pre-editing. The listener is set
        // before the initial check of pvw, so that check already fires it and applies the checked
        // styling: larger, bold and lighter for the checked button, the reverse for the other.
        if (server.isShowPreediting() && isCurrentMode) {
            rgRealMode.setVisibility(View.VISIBLE);
            btnShuchu.setVisibility(View.VISIBLE);
            rgRealMode.setOnCheckedChangeListener((radioGroup, i) -> {

                if (i == R.id.mode_pvw) {
                    modePvw.setTextColor(0xffd3f3ff);
                    modePvw.setTextSize(15);
                    modePvw.getPaint().setFakeBoldText(true);

                    modePgm.setTextColor(0xffa1e6ff);
                    modePgm.setTextSize(14);
                    modePgm.getPaint().setFakeBoldText(false);
                } else {
                    modePgm.setTextColor(0xffd3f3ff);
                    modePgm.setTextSize(15);
                    modePgm.getPaint().setFakeBoldText(true);

                    modePvw.setTextColor(0xffa1e6ff);
                    modePvw.setTextSize(14);
                    modePvw.getPaint().setFakeBoldText(false);
                }
            });

            rgRealMode.check(R.id.mode_pvw);
        }

        // The centering layout manager makes the smooth scroll in the schedule adapter's convert
        // center the running row.
        scheduleRecyclerview.setAdapter(scheduleAdapter);
        scheduleRecyclerview.setLayoutManager(new CenteredLinearLayoutManager(context));

        loadTab(tab);
    }

    /**
     * Replaces the default smooth scroll so that the target ends up centered rather than just
     * moved into view.
     */
    private static class CenteredLinearLayoutManager extends LinearLayoutManager {

        public CenteredLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        /**
         * For example, with the box from 0 to 1000 (center 500) and the view from 700 to 800
         * (center 750), the offset is 500 - 750 = -250, which moves the view up by 250.
         */
        private static class CenterSmoothScroller extends LinearSmoothScroller {
            CenterSmoothScroller(Context context) {
                super(context);
            }

            // Offset that puts the center of the view at the center of the box
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        }
    }

    @Optional
    void schedule(View view) {
        new KommandScheduleDialog2(context, wsClient);
    }

    /**
     * Checking pgm sends true, and any other button sends false. The radio group itself changes
     * only when the SetPretidingMode push reaches updateRealMode.
     */
    void modeSwitch(View view) {
        boolean pgmMode = view.getId() == R.id.mode_pgm;
        wsClient.requestAs(KommanderMsg.setPretidingMode(pgmMode), Object.class).subscribe(r -> {

        }, err -> {
            showError((Throwable) err);
        });
    }

    /**
     * Private and only set by its initializer, so as the code stands it is always true. The flags
     * built from !isCurrentMode for play, pause, stop, page turns and presets are therefore false.
     */
    private static boolean isCurrentMode = true;

    void actionUpdateMedia() {
        wsClient.requestAs(KommanderMsg.updateStateChange(), Object.class).subscribe(r -> {

        }, err -> {
            showError((Throwable) err);
        });

        AppConfig.log(tab.getModuleName(), R.string.log_update_state_change);
    }

    /**
     * The request asks for the opposite of the current black-screen state. The button stays
     * disabled until the UpdateBlackScreen push re-enables it and records the new state, or until
     * the request fails. The log line is chosen from the state before the change.
     */
    void actionBlack(View view) {
        view.setEnabled(false);
        wsClient.requestAs(KommanderMsg.blackScreen(!projectInfo.isBlackScreen()), JSONObject.class).subscribe(r -> {
        }, err -> {
            showError((Throwable) err);
            view.setEnabled(true);
        });

        AppConfig.log(tab.getModuleName(), projectInfo.isBlackScreen() ? R.string.log_black_screen_off : R.string.log_black_screen_on);
    }

    /**
     * Only a selected file whose media has type 4096 opens the browser screen. The media goes over
     * as Gson JSON in the "data" extra.
     */
    void actionWeb() {
        ProgramFile programFile = mKommanderEditFragment.getSelect();
        if (programFile == null) {
            return;
        }
        Media media = programFile.getMedia();
        if (media != null && media.getType() == 4096) {
            media = programFile.getMedia();
            // The connection is placed in ServiceLocator before the activity starts.
            ServiceLocator.register(wsClient);
            Intent intent = new Intent(context, WebBrowserActivity.class);
            intent.putExtra("data", JsonUtils.getGson().toJson(media));
            startActivity(intent);

            AppConfig.log(tab.getModuleName(), R.string.log_edit_web);
        }
    }

    /**
     * The up button pages forward and any other view pages back, through turnPage.
     */
    void actionUpDown(View view) {

        turnPage(view.getId() == R.id.btn_action_up);
    }

    void setBtnShuchu() {
        wsClient.requestAs(KommanderMsg.outPutToEchoWindow(), Object.class).subscribe(r -> {

        }, err -> {
            showError((Throwable) err);
        });

        AppConfig.log(tab.getModuleName(), R.string.log_pgm_to_pvw);
    }

    /**
     * With no selected file the play, pause and stop commands apply to the whole output. With a
     * selection they change that file's play state with codes 1, 2 and 3. Any other view id
     * returns before anything is sent. The button is re-enabled on both success and error.
     */
    @SuppressLint("CheckResult")
    void actionPlay(View view) {
        ProgramFile pf = mKommanderEditFragment.getSelect();

        KommanderMsg msg;
        String msgString;
        if (pf == null) {

            switch (view.getId()) {
                case R.id.btn_action_play:
                    msg = KommanderMsg.play(!isCurrentMode);
                    msgString = getString(isCurrentMode ? R.string.log_play_current_mode : R.string.log_play_pvw_mode);
                    break;
                case R.id.btn_action_pause:
                    msg = KommanderMsg.pause(!isCurrentMode);
                    msgString = getString(isCurrentMode ? R.string.log_pause_current_mode : R.string.log_pause_pvw_mode);
                    break;
                case R.id.btn_action_stop:
                    msg = KommanderMsg.stop(!isCurrentMode);
                    msgString = getString(isCurrentMode ? R.string.log_stop_current_mode : R.string.log_stop_pvw_mode);
                    break;
                default:
                    return;
            }
        } else {

            switch (view.getId()) {
                case R.id.btn_action_play:
                    msg = KommanderMsg.changeMediaPlayState(pf.getId(), 1);
                    msgString = getString(R.string.log_play_program_s, pf.getName());
                    break;
                case R.id.btn_action_pause:
                    msg = KommanderMsg.changeMediaPlayState(pf.getId(), 2);
                    msgString = getString(R.string.log_pause_program_s, pf.getName());
                    break;
                case R.id.btn_action_stop:
                    msg = KommanderMsg.changeMediaPlayState(pf.getId(), 3);
                    msgString = getString(R.string.log_stop_program_s, pf.getName());
                    break;
                default:
                    return;
            }
        }
        wsClient.requestAs(msg, Object.class).subscribe(r -> {
            view.setEnabled(true);
        }, err -> {
            view.setEnabled(true);
            showError((Throwable) err);
        });
        AppConfig.log(tab.getModuleName(),msgString);
    }

    /**
     * The popup result is dropped if the selection changed while it was open. A null result means
     * the project-wide volume, so the button then shows the global mute.
     */
    void actionVoice(View view) {
        if (projectInfo == null) return;

        ProgramFile selectProg = mKommanderEditFragment.getSelect();
        showVolumePopup(view, selectProg).subscribe(r -> {
            ProgramFile changed = ((OptionalValue<ProgramFile>) r).get();
            if (changed != mKommanderEditFragment.getSelect()) {
                return;
            }
            if (changed == null) {
                btnActionMute.setSelected(projectInfo.isMute());
                AppConfig.log(tab.getModuleName(),projectInfo.isMute() ? R.string.log_all_mute_on : R.string.log_all_mute_off);
            } else {
                btnActionMute.setSelected(changed.isbMute());
                AppConfig.log(tab.getModuleName(),changed.isbMute() ? R.string.log_program_mute_on_s : R.string.log_program_mute_off_s, changed.getName());
            }
        }, err -> {

        }, () -> {

        });
    }

    public void showProgramFile(ProgramFile progFile) {
        requestPlayState(progFile);
    }

    /**
     * Paired with onPause: the player is released when the fragment pauses and restarted from the
     * server's URL when it resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (server != null) {
            playVideo(server);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoPlayer.release();
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it shows the message and empties the
     * player, all three lists and the edit fragment, which gets a blank ProjectInfo, so nothing
     * from the old session stays on screen.
     */
    public void showError(String error) {
        if (!isAdded()) {
            return;
        }
        layoutError.setVisibility(View.VISIBLE);
        errorInfoView.setText(error);
        mVideoPlayer.release();
        presetAdapter.setList(null);
        mediaAdapter.setList(null);
        scheduleAdapter.setList(null);
        mKommanderEditFragment.setProjectInfo(new ProjectInfo());
    }

    /**
     * A null or empty list hides the whole schedule panel. Otherwise the list is filtered and each
     * row is classified against the refreshed time snapshot.
     */
    @Override
    public void updateSchedule(List<Schedule> schedules) {
        if (schedules == null || schedules.isEmpty()) {
            layoutSchedule.setVisibility(View.GONE);
            return;
        }

        currentTime = LocalTime.now();

        layoutSchedule.setVisibility(View.VISIBLE);

        filterSchedules(schedules).subscribe(r -> {
            scheduleAdapter.setList(r);

            showSchedules(r);
        }, err -> {
            Logger.log(err);
        });
    }

    /**
     * Works on a copy, so removing the preset library does not shrink the list held by
     * projectInfo. The scan runs from the end, so the last library of type 8 becomes the preset
     * tree and the others become top-level media groups. For example, [A, P(type 8), B] shows A
     * and B as groups and P's children as presets.
     */
    public void updateMediaLibs(List<MediaLib> mediaLibs) {
        mediaLibs = new ArrayList<>(mediaLibs);
        MediaLib presetLib = null;
        for (int i = mediaLibs.size() - 1; i >= 0; i--) {
            MediaLib lib = mediaLibs.get(i);
            if (lib.getType() == 8) {
                presetLib = mediaLibs.remove(i);
                break;
            }
        }
        mediaAdapter.setList(MediaTreeItem.fromLibraries(mediaLibs));
        // The preset root is built at level -1 and only its children are shown, so they sit at
        // level 0 and start expanded. A preset library without data yields null children, which
        // empties the list.
        presetAdapter.setList(presetLib == null ? null : MediaTreeItem.fromLibrary(presetLib, -1).getChildNode());
    }

    /**
     * The message carries onlySetReal, and either a global page turn or the id of the selected
     * file to turn pages in.
     */
    @SuppressLint("CheckResult")
    void turnPage(boolean forward) {
        ProgramFile pf = mKommanderEditFragment.getSelect();
        KommanderMsg msg;
        if (forward) {
            msg = KommanderMsg.prePage();
        } else {
            msg = KommanderMsg.nextPage();
        }

        msg.add("onlySetReal", !isCurrentMode);
        if (pf == null) {
            msg.add("isGlobalTurnPage", true);
        } else {
            msg.add("isGlobalTurnPage", false).add("id", pf.getId());
        }

        wsClient.requestAs(msg, Object.class).subscribe(r -> {
        }, err -> {
            showError((Throwable) err);
        });

        // The outer log string is filled with the inner page-up or page-down text.
        AppConfig.log(tab.getModuleName(),getString(!projectInfo.isRealMode() && isCurrentMode ? R.string.log_pgm_ppt_action_s : R.string.log_pvw_ppt_action_s,getString(forward ? R.string.log_ppt_action_page_up : R.string.log_ppt_action_page_down)));
    }

    /**
     * Flips the preset items between span 1 and 2, the button's selected state, and the stored
     * list mode type (1 when selected, 0 otherwise).
     */
    void toggleListMode(View view) {
        presetAdapter.toggleSpanSize();
        view.setSelected(!view.isSelected());
        KommanderMgr.getInstance().setListModeType(view.isSelected() ? 1 : 0);
    }

    /**
     * A tree node built eagerly from a Media and its nested data. level sets the row indent in the
     * media tree, and only level 0 nodes start expanded. Groups with null or empty data keep null
     * children, which the group providers use to hide the arrow.
     */
    private static class MediaTreeItem extends BaseExpandNode {

        public final Media media;
        public final int level;

        List<BaseNode> children;

        public MediaTreeItem(Media media, int level) {

            this.media = media;
            this.level = level;
            setExpanded(level == 0);
            List<Media> data = media.getData();
            if (media.isGroup() && data != null && !data.isEmpty()) {
                children = new ArrayList<>(data.size());

                for (Media m : data) {
                    children.add(new MediaTreeItem(m, level + 1));
                }
            }
        }

        /**
         * Wraps a library in a synthetic group Media, so a library and a media group go through
         * the same node code.
         */
        static MediaTreeItem fromLibrary(MediaLib lib, int level) {
            Media media = new Media();
            media.setGroup(true);
            media.setName(lib.getName());
            media.setData(lib.getData());
            return new MediaTreeItem(media, level);
        }

        static List<BaseNode> fromLibraries(List<MediaLib> mediaLibs) {
            List<BaseNode> items = new ArrayList<>(mediaLibs.size());
            for (MediaLib mediaLib : mediaLibs) {
                items.add(fromLibrary(mediaLib, 0));
            }
            return items;
        }

        @Override
        public List<BaseNode> getChildNode() {

            return this.children;
        }
    }

    /**
     * The item type is 0 for groups and spanSize for leaves, and each type is drawn by the
     * provider registered with that type. Both factories register a provider for type 0 and type
     * 1, and only the preset adapter also has one for type 2.
     */
    private static class MediaAdapter extends BaseNodeAdapter {

        /**
         * The indent per tree level; a level 2 item gets 44 dp of leading space.
         */
        static final int ITEM_SPACE_WIDTH = DisplayUtils.dpToPx(22);

        /**
         * Read only by the preset leaf provider, for the "in use" mark.
         */
        ProjectInfo projectInfo;
        /**
         * Assigned in initViews or loadTab, and used by the leaf providers to fetch thumbnails.
         */
        WSClient client;
        int spanSize = 1;

        /**
         * The leaf rows are indented by level and first try the media's own image loading. If that
         * returns false they fetch the thumbnail through the client and show the failure image on
         * error.
         */
        public static MediaAdapter createMediaAdapter() {

            MediaAdapter adapter = new MediaAdapter();
            adapter.addNodeProvider(new BaseNodeProvider() {

                @Override
                public int getItemViewType() {
                    return 1;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_zk_media;
                }

                @Override
                public void convert(BaseViewHolder helper, BaseNode data) {
                    MediaTreeItem item = (MediaTreeItem) data;

                    View space = helper.getView(R.id.space);
                    ViewGroup.LayoutParams layoutParams = space.getLayoutParams();
                    layoutParams.width = ITEM_SPACE_WIDTH * item.level;
                    space.setLayoutParams(layoutParams);

                    helper.setText(R.id.title, item.media.getName());
                    ImageView imageView = (ImageView) helper.getView(R.id.image);
                    if (!item.media.loadImage(adapter.client, imageView)) {
                        adapter.client.displayThumbnailWithCallback(item.media, imageView, e -> {
                            imageView.setImageResource(R.drawable.zk_img_loadfail);
                        });
                    }
                }

                @Override
                public void convert(BaseViewHolder helper, BaseNode data, List<?> payloads) {
                    convert(helper, data);
                }
            });

            // The group rows show the arrow only when there are children, mark it selected while
            // expanded, and toggle expansion on click.
            adapter.addNodeProvider(new BaseNodeProvider() {


                @Override
                public int getItemViewType() {
                    return 0;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_zk_media_group;
                }

                @Override
                public void convert(BaseViewHolder helper, BaseNode data) {
                    MediaTreeItem item = (MediaTreeItem) data;

                    helper.setVisible(R.id.arrow, item.getChildNode() != null && !item.getChildNode().isEmpty());

                    helper.getView(R.id.arrow).setSelected(item.isExpanded());

                    View space = helper.getView(R.id.space);
                    ViewGroup.LayoutParams layoutParams = space.getLayoutParams();
                    layoutParams.width = ITEM_SPACE_WIDTH * item.level;
                    space.setLayoutParams(layoutParams);

                    helper.setText(R.id.title, item.media.getName());
                }

                @Override
                public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
                    getAdapter().expandOrCollapse(position);
                }
            });

            return adapter;
        }

        /**
         * The preset leaves come in two layouts, chosen by spanSize: type 1 uses the preset layout
         * and type 2 the media layout. The type 2 indent is fixed to one step when the view holder
         * is created. The "in use" mark is visible only on the preset whose id equals the
         * project's outputting pre-plan id.
         */
        public static MediaAdapter createPresetAdapter() {

            MediaAdapter adapter = new MediaAdapter();

            class PresetItemProvider extends BaseNodeProvider {
                int type;
                int layoutRes;

                public PresetItemProvider(int type, int layoutRes) {
                    this.type = type;
                    this.layoutRes = layoutRes;
                }

                @Override
                public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
                    if (type == 2) {
                        View space = baseViewHolder.getView(R.id.space);
                        ViewGroup.LayoutParams layoutParams = space.getLayoutParams();
                        layoutParams.width = ITEM_SPACE_WIDTH;
                        space.setLayoutParams(layoutParams);
                    }
                    baseViewHolder.setImageResource(R.id.plan_media_using, R.drawable.zk_icon_shuchu);
                    return baseViewHolder;
                }

                @Override
                public int getItemViewType() {
                    return type;
                }

                @Override
                public int getLayoutId() {
                    return layoutRes;
                }

                @Override
                public void convert(BaseViewHolder helper, BaseNode data) {
                    MediaTreeItem item = (MediaTreeItem) data;
                    helper.setText(R.id.title, item.media.getName());

                    ImageView imageView = (ImageView) helper.getView(R.id.image);
                    helper.setVisible(R.id.plan_media_using, adapter.projectInfo != null && item.media.getId().equals(adapter.projectInfo.getOutPutingPrePlanId()));
                    // If the thumbnail fails, a fallback icon on a colored background is shown
                    // instead.
                    adapter.client.displayThumbnailWithCallback(item.media, imageView, e -> {
                        imageView.setImageResource(R.drawable.icon_zijiemu_bokong);
                        imageView.setBackgroundColor(0xffd15858);
                    });
                }

                @Override
                public void convert(BaseViewHolder helper, BaseNode data, List<?> payloads) {
                    convert(helper, data);
                }
            }
            adapter.addNodeProvider(new PresetItemProvider(1, R.layout.item_zk_preset));
            adapter.addNodeProvider(new PresetItemProvider(2, R.layout.item_zk_media));

            adapter.addNodeProvider(new BaseNodeProvider() {
                @Override
                public int getItemViewType() {
                    return 0;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_zk_media_group;
                }

                @Override
                public void convert(BaseViewHolder helper, BaseNode data) {
                    // Unlike the media tree's group row, this one sets no indent.
                    MediaTreeItem item = (MediaTreeItem) data;

                    helper.setVisible(R.id.arrow, item.getChildNode() != null && !item.getChildNode().isEmpty());
                    helper.getView(R.id.arrow).setSelected(item.isExpanded());


                    helper.setText(R.id.title, item.media.getName());

                }

                @Override
                public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
                    getAdapter().expandOrCollapse(position);
                }
            });
            return adapter;
        }

        @Override
        protected int getItemType(List<? extends BaseNode> data, int position) {
            Media media = ((MediaTreeItem) data.get(position)).media;
            return media.isGroup() ? 0 : spanSize;
        }

        /**
         * A full refresh is needed because each leaf's item type, and with it its layout, changes
         * with spanSize.
         */
        public void toggleSpanSize() {
            spanSize = spanSize == 1 ? 2 : 1;
            notifyDataSetChanged();
        }
    }

    /**
     * The new canvas position goes to both the model and the edit fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCanvasPosition(CanvasPosition position) {
        projectInfo.setCanvasPosition(position);
        mKommanderEditFragment.setCanvasPosition(position);
    }

    /**
     * The player is released on any connection change. The message is shown only in device mode,
     * for a client that has connected at least once, while the fragment is attached, and only on a
     * disconnect. A discode of 0 or missing data means a plain break, 2 the server closed, 3
     * another device took over (its id is shown), and any other value a disconnect by the server.
     * Afterwards the client is closed and dropped, so the next loadTab reconnects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChanged(ConnectionChangedEvent event) {
        mVideoPlayer.release();
        if (!AppConfig.isDeviceMode) return;
        if (wsClient == null || wsClient.getReadyState() == ReadyState.NOT_YET_CONNECTED) return;
        if (isDetached()) return;
        if (event.connected) return;

        JSONObject data = (JSONObject) event.data;
        int discode = 0;
        String deviceid = "";
        if (data != null) {
            discode     = data.optInt("discode");
            deviceid    = data.optString("deviceid", "");
        }
        String typeMsg = null;
        if (discode == 0) {
            typeMsg = getString(R.string.tip_connect_breaked);
        }
        else {
            switch (discode) {
                case 2:
                    typeMsg = getString(R.string.tip_server_closed);
                    break;
                case 3:
                    typeMsg = getString(R.string.tip_connect_break_by_other_device_s, deviceid);
                    break;
                default:
                    typeMsg = getString(R.string.tip_break_connect_by_server);
                    break;
            }
        }
        showError(typeMsg);
        if (wsClient != null) {
            wsClient.close();
        }
        wsClient = null;
    }

    /**
     * The base class handles the action first, then this switch mirrors the pushed change into
     * projectInfo and the widgets.
     */
    @Override
    public void onKommanderAction(KommanderAction action) {
        super.onKommanderAction(action);
        switch (action.action) {
            case "KommanderMsg_SetPretidingMode": {
                // The pushed mode goes through updateRealMode, which also moves the radio group.
                updateRealMode((Boolean) action.data.opt("realMode"));
                break;
            }
            case "KommanderMsg_UpdateMediaLibs": {
                projectInfo.setMediaLibs((List) action.data());
                updateMediaLibs(projectInfo.getMediaLibs());
                break;
            }
            case "KommanderMsg_Mute": {
                boolean isMute = action.data.optBoolean("mute");
                projectInfo.setMute(isMute);
                btnActionMute.setSelected(isMute);
                break;
            }
            case "KommanderMsg_Volume": {
                int volume = action.data.optInt("volume");
                projectInfo.setVolume(volume);
                break;
            }
            case "KommanderMsg_UpdateBlackScreen": {
                // While switching, the button is only disabled and the stored state is left as it
                // was. The final push re-enables it and records the new black-screen state.
                if (action.data.optBoolean("blackscreenSwitching")) {
                    btnBlackScreen.setEnabled(false);
                    break;
                }
                btnBlackScreen.setEnabled(true);
                projectInfo.setBlackScreen(action.data.optBoolean("blackscreen"));
                btnBlackScreen.setSelected(projectInfo.isBlackScreen());
                break;
            }
            case "KommanderMsg_MediaLibsChanged": {
                break;
            }
            case "KommanderMsg_UpdateLotteryState": {
                int state = action.data.optInt("state");
                updateLotteryState(state);
                break;
            }
            // The file is removed from the project's list in place, and the same list is then set
            // again on the project and on the edit fragment so both refresh.
            case "KommanderMsg_DeleteProgFile": {
                String id = action.data.optString("id");
                ProgramFile pf = projectInfo.getProgramFileById(id);
                if (pf != null) {
                    projectInfo.getProgramFiles().remove(pf);
                }
                projectInfo.setProgramFiles(projectInfo.getProgramFiles());
                mKommanderEditFragment.setProgramFiles(projectInfo.getProgramFiles());
                updateLotteryState(projectInfo.getLotteryState());
                checkOffice();
                break;
            }
            case "KommanderMsg_UpdatePrePlanUsingMark": {
                projectInfo.setEditingPrePlanId(action.data.optString("editingPrePlanId"));
                projectInfo.setOutPutingPrePlanId(action.data.optString("outPutingPrePlanId"));
                presetAdapter.notifyItemRangeChanged(0, presetAdapter.getItemCount(), "mark");
                break;
            }
            // The selection is applied at once. If the file is not found but the id is not empty,
            // one more lookup runs 500 ms later through the edit fragment's view; if it is still
            // missing, the selection stays null.
            case "KommanderMsg_SetCurSelectFile": {
                String id = action.data.optString("id");

                projectInfo.setSelectFile(id);
                ProgramFile pf = mKommanderEditFragment.selectById(projectInfo.getSelectFile());
                selectProgramFile(pf, false);
                if (pf == null && !TextUtils.isEmpty(projectInfo.getSelectFile())) {
                    mKommanderEditFragment.postDelayed(() -> {
                        ProgramFile pf2 = mKommanderEditFragment.selectById(action.data.optString("id"));
                        selectProgramFile(pf2, false);
                    }, 500);
                }
                break;
            }
            case "KommanderMsg_SetProgFileMute": {
                ProgramFile pf = projectInfo.getProgramFileById(action.data.optString("id"));
                if (pf == null) break;
                pf.setbMute(action.data.optBoolean("bMute"));
                // The mute button changes only when the pushed file is the one currently selected.
                if (mKommanderEditFragment.getSelect() == pf) {
                    btnActionMute.setSelected(pf.isbMute());
                }
                break;
            }
            case "KommanderMsg_SetBrowserUrl": {
                String id = action.data.optString("id");
                String url = action.data.optString("url");

                // A push missing either the id or the url is ignored.
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url)) break;

                // Every program file whose media has type 4096 and the pushed id gets the new URL,
                // so duplicates of the same media all update.
                for (ProgramFile pf : projectInfo.getProgramFiles()) {
                    Media media = pf.getMedia();
                    if (media != null && media.getType() == 4096 && id.equals(media.getId())) {
                        media.setUrl(url);
                    }
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgFileUpdate(KommanderUpdateProgFileAction action) {
        // The pushed list replaces the program files in both the model and the edit fragment.
        projectInfo.setProgramFiles(action.data);
        mKommanderEditFragment.setProgramFiles(action.data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgramPositionCHanged(ProgramFile pf) {
        // The first file with a matching id is updated in place and the edit fragment is told to
        // redraw it. Files with no match are ignored, and the list is then set again on the model.
        for (int i = 0; i < projectInfo.getProgramFiles().size(); i ++) {
            ProgramFile f = projectInfo.getProgramFiles().get(i);
            if (f.getId().equals(pf.getId())) {
                f.update(pf);
                mKommanderEditFragment.onFileUpdated(f);
                break;
            }
        }
        projectInfo.setProgramFiles(projectInfo.getProgramFiles());
    }
}
