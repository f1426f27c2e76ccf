/*
 * Runs the main remote-control screen. It keeps a WebSocket client connected to the selected
 * server and shows that server's project: its name, black-screen, mute and volume state, and a
 * five-column grid of media. Buttons send play, pause, stop, mute, black-screen and pre-plan
 * requests. Connecting is a loop: tryConnect either succeeds in onDeviceConnected, which swaps
 * wsClient and resets retryCount, or queues retryRunnable on deviceIp, which increments retryCount
 * and calls tryConnect again; once the count passes 500 it disconnects. Server pushes arrive
 * through EventBus as ConnectionChangedEvent and KommanderAction and update the shared projectInfo
 * and the adapter rows.
 */
package com.jalrotro.kommander.activity.zk;

import event.ConnectionChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.result.DisplayUtils;
import app.result.OptionalValue;
import app.result.ViewUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.CloseableActivity;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.helper.ToolbarHelper;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.ToastUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 主界面遥控器
 */
public class LiteKommanderFragment extends BaseKommanderFragment {

    /**
     * Views marked with BindView are filled from the inflated layout by
     * LiteKommanderFragment_ViewBinding, and its unbind sets them back to null.
     */
    @BindView(R.id.tv_project_name)
    TextView projectTitle;

    @BindView(R.id.tv_device_ip)
    TextView deviceIp;

    @BindView(R.id.btn_black_screen)
    View btnBlackScreen;

    @BindView(R.id.btn_action_mute)
    public View btnActionMute;
    /**
     * Counts reconnect attempts since the last success; onDeviceConnected resets it to 0 and
     * tryConnect gives up once it exceeds 500.
     */
    private int retryCount;
    /**
     * Set once the lost-connection dialog has been shown, so that onResume stops reconnecting on
     * its own.
     */
    private boolean disconnectDialogShown;
    @BindView(R.id.volume_seekbar)
    SeekBar mSeekBar;
    private ToolbarHelper toolbarHelper;


    /**
     * Grid adapter holding the Media of the first media library of type 8; single rows are redrawn
     * with the payloads "image" or "mark".
     */
    BaseQuickAdapter mediaAdapter;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    public LiteKommanderFragment() {
        retryCount = 0;
        disconnectDialogShown = false;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_kommander;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnects on return only while the socket is closed and no lost-connection dialog has
        // been shown; after that dialog, its dismissal leads to disconnect instead.
        if (wsClient.isClosed() && !disconnectDialogShown) {
            tryConnect();
        }
    }

    @Override
    public void initViews() {
        // loadProject is handed to the toolbar helper as its refresh action.
        toolbarHelper = new ToolbarHelper(getActivity(), 0, this::loadProject);
        // Subscribes onConnectionChanged and onKommanderAction; onDestroyView unregisters to
        // match.
        EventBus.getDefault().register(this);

        mSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
        toolbarHelper.btnRefresh();

        // 条目创建
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));//参数二 一行显示的个数

        mediaAdapter = new BaseQuickAdapter(R.layout.item_prog_file) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                convertMedia(holder, (Media) item);
            }

            // Partial rebind used when notifyItemChanged carries a payload, so only the thumbnail
            // or the play mark is redrawn rather than the whole cell.
            @Override
            protected void convert(BaseViewHolder holder, Object item, List payloads) {
                convertMediaPayload(holder, (Media) item, payloads);
            }

            protected void convertMedia(BaseViewHolder holder, Media item) {
                // The play-state icon appears only on the item whose id equals the project's
                // current output pre-plan id; every other cell hides it.
                if (item.getId().equals(projectInfo.getOutPutingPrePlanId())) {
                    holder.setVisible(R.id.iv_playstate, true);
                    holder.setImageResource(R.id.iv_playstate, R.drawable.play_state_0);
                } else handlePlayMark(holder);
                holder.setText(R.id.tv_name, item.getName());
                ImageView imageView = (ImageView) holder.getView(R.id.item_imgview);
                // If the thumbnail fails to load, the callback puts the default image on a fixed
                // background colour.
                wsClient.displayThumbnailWithCallback(item, imageView,
                        error -> showFallbackImage(imageView, error));
            }

            private void handlePlayMark(BaseViewHolder holder) {
                holder.setVisible(R.id.iv_playstate, false);
            }

            private void showFallbackImage(ImageView imageView, Throwable error) {
                imageView.setImageResource(R.drawable.default_img);
                imageView.setBackgroundColor(-3057576);
            }

            protected void convertMediaPayload(BaseViewHolder holder, Media mediaItem, List payloads) {
                // Each payload key is checked on its own, so a list holding both "image" and
                // "mark" redraws both parts.
                if (payloads.contains("image")) {
                    ImageView imageView = (ImageView) holder.getView(R.id.item_imgview);
                    wsClient.displayThumbnailWithCallback(mediaItem, imageView,
                            error -> showFailedImage(imageView, error));
                }

                if (payloads.contains("mark")) {
                    if (mediaItem.getId().equals(projectInfo.getOutPutingPrePlanId())) {
                        holder.setVisible(R.id.iv_playstate, true);
                        holder.setImageResource(R.id.iv_playstate, R.drawable.play_state_0);
                    } else handlePlayMark(holder);
                }
            }

            private void showFailedImage(ImageView imageView, Throwable error) {
                imageView.setImageResource(R.drawable.default_img);
                imageView.setBackgroundColor(-3057576);
            }
        };

        recyclerView.setAdapter(mediaAdapter);
        // A tap on a grid item asks the server to play that item's pre-plan.
        mediaAdapter.setOnItemClickListener(new MediaItemClickListener(this));
    }


    public void showExitDialog() {
        // Only the OK button disconnects; cancel just closes the dialog.
        new AlertDialog(context).setMessage(R.string.kommander_tips_exit).setOkButton(R.string.kommander_exit, this::onExitConfirmed).setCancelButton(R.string.btn_cancel, null).show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        disconnect();
    }

    private void onProjectLoaded(ProjectInfo projectInfo) {
        bindProject(projectInfo);
        toolbarHelper.stopRefreshDelayed();
    }

    private void onProjectLoadFailed(Throwable ex) {
        // The failure is converted to a KommanderError to get the toast text.
        ToastUtil.showText(KommanderError.valueOf(ex));
        toolbarHelper.stopRefreshDelayed();
    }

    private void loadProject() {
        toolbarHelper.startRefresh();
        // On success the received project is bound. On failure an error toast is shown. Both paths
        // stop the toolbar refresh animation.
        wsClient.requestProjectInfo().subscribe(p -> onProjectLoaded((ProjectInfo) p), e -> onProjectLoadFailed((Throwable) e));
    }

    private void retryConnect() {
        retryCount++;
        tryConnect();
    }

    /**
     * The activity's previous closeable is closed, then wsClient is replaced by the client of the
     * newly connected server, which becomes the activity's closeable.
     */
    private void onDeviceConnected(OptionalValue<KServer> r) throws IOException {
        ((CloseableActivity) getActivity()).closeable.close();

        // The server's obj is cast to WSClient and becomes the fragment's client, so all later
        // requests go over the new connection.
        KServer server = r.get();
        wsClient = (WSClient) server.getObj();
        ((CloseableActivity) getActivity()).closeable = wsClient;
        KommanderMgr.getInstance().selectServer(server);
        // Cancels any queued retry so that it cannot start a second connect after this success.
        deviceIp.removeCallbacks(retryRunnable);
        ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.dev_online);
        deviceIp.setText(KommanderMgr.getInstance().getCurrentServer().getIp());
        toolbarHelper.btnRefresh();
        // Resetting the count gives a later drop a fresh budget of retries.
        retryCount = 0;
    }

    private void onConnectFailed(Throwable throwable) {
        if (throwable instanceof KommanderError) {
            KommanderError error = (KommanderError) throwable;
            // A KommanderError with code -4 ends the session at once; any other failure retries
            // after one second.
            if (error.code == -4) {
                disconnect();
                return;
            }
        }
        // Replaces retryRunnable with a lambda calling onRetryTick, which also increments
        // retryCount and reconnects. Keeping the reference lets removeCallbacks cancel it.
        deviceIp.postDelayed(retryRunnable = () -> onRetryTick(), 1000);
    }

    private void tryConnect() {
        ((AnimationDrawable) toolbarHelper.btnRefresh.getDrawable()).start();
        // Clears any queued retry, so at most one is pending at a time.
        deviceIp.removeCallbacks(retryRunnable);
        // Example: after 501 increments retryCount is 501, so this call disconnects instead of
        // trying again.
        if (retryCount > 500) {
            disconnect();
            return;
        }

        // Without Wi-Fi no connection is attempted. A retry is queued after 500 ms, and retryCount
        // is increased when that retry runs.
        if (!DisplayUtils.isWifiConnected()) {
            deviceIp.setText("No Wifi");
            ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.dev_disconnect);
            deviceIp.postDelayed(retryRunnable, 500);
            return;
        }


        deviceIp.setText(R.string.connecting);
        ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.dev_disconnect);
        // Connects to the current server; success goes to onDeviceConnected and failure to
        // onConnectFailed, which may queue the next attempt.
        ToolbarHelper.prepareConnection(KommanderMgr.getInstance().getCurrentServer(), context)
                .subscribe(r -> onDeviceConnected((OptionalValue<KServer>) r), e -> onConnectFailed((Throwable) e));
    }

    /**
     * Pending retry task. It starts as retryConnect and is replaced in onConnectFailed; the same
     * reference is passed to postDelayed and removeCallbacks.
     */
    Runnable retryRunnable = this::retryConnect;

    private void onRetryTick() {
        retryCount++;
        tryConnect();
    }

    private void onRefreshConfirmed(DialogInterface dialog, int which) {
        toolbarHelper.btnRefresh();
        dialog.dismiss();
    }

    private void onDisconnectConfirmed(DialogInterface dialog, int which) {
        disconnect();
    }

     /**
      * Session teardown is handed to the toolbar helper. The retry limit, error code -4, the exit
      * dialog and the lost-connection dialog all end here.
      */
     void disconnect() {
        toolbarHelper.btnDisconnect();
    }


    public void bindProject(ProjectInfo projectInfo) {
        // Stored first, because the adapter's convert methods and the action handlers read
        // projectInfo.
        this.projectInfo = projectInfo;
        projectTitle.setText(projectInfo.getProjectName());
        ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.dev_online);
        deviceIp.setText(KommanderMgr.getInstance().getCurrentServer().getIp());
        // An empty project name counts as a broken project. A dialog with no close button makes
        // the user choose refresh or disconnect, and no controls or media are bound.
        if (TextUtils.isEmpty(this.projectInfo.getProjectName())) {
            new AlertDialog(context).setCloseVisible(false).setMessage(R.string.rebuild_project_err).setOkButton(R.string.refresh, this::onRefreshConfirmed).setCancelButton(R.string.disconnect, this::onDisconnectConfirmed).show();
        } else {
            btnBlackScreen.setSelected(projectInfo.isBlackScreen());
            btnActionMute.setSelected(projectInfo.isMute());
            mSeekBar.setProgress(projectInfo.getVolume());
            processMediaLibs(this.projectInfo.getMediaLibs());
        }
    }

    @Override
    public void onDestroyView() {
        deviceIp.removeCallbacks(retryRunnable);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Only the first library of type 8 feeds the grid: it is processed and its data replaces the
     * adapter list. If no library matches, the grid keeps its old items.
     */
    public void processMediaLibs(List<MediaLib> mediaLibs) {
        for (MediaLib mediaLib : mediaLibs) {
            if (mediaLib.getType() == 8) {
                mediaLib.process();
                mediaAdapter.setList(mediaLib.getProcessData());
                break;
            }
        }
    }

    @Override
    public void updateThumbnailImage(String id, String thumb) {
        // Finds the first media with the given id, stores the new thumb and redraws only its image
        // via the "image" payload; an unknown id changes nothing.
        for (int i = 0; i < mediaAdapter.getData().size(); i++) {
            Media media = (Media) mediaAdapter.getItem(i);
            if (media.getId().equals(id)) {
                media.setThumb(thumb);
                mediaAdapter.notifyItemChanged(i, "image");
                break;
            }
        }
    }


    @OnClick
    void actionMute() {
        // Requests the opposite of the current mute state and parses the reply as a map read under
        // the key "mute".
        wsClient.requestAsType(KommanderMsg.mute(!projectInfo.isMute()), new TypeToken<Map<String, Boolean>>() {
        }.getType()).subscribe(v -> onMuteResult((OptionalValue<Map<String, Boolean>>) v), e -> onMuteFailed2((Throwable) e));
    }

    private void onMuteResult(OptionalValue<Map<String, Boolean>> v) {
        // Only projectInfo changes here; the button's selected state is set by onKommanderAction
        // on a KommanderMsg_Mute action.
        Boolean mute = v.get().get("mute");
        projectInfo.setMute(mute);
    }

    private void onMuteFailed2(Throwable ex) {
        showError(ex);
    }

    @OnClick
    void actionPlay(View v) {
        KommanderMsg kmd;
        // The clicked view's id picks the command; any other id sends nothing.
        switch (v.getId()) {
            case R.id.btn_play:
                kmd = KommanderMsg.play(true);
                break;
            case R.id.btn_pause:
                kmd = KommanderMsg.pause(true);
                break;
            case R.id.btn_stop:
                kmd = KommanderMsg.stop(true);
                break;
            default:
                return;
        }
        // The button is enabled again whether the request succeeds or fails.
        wsClient.requestAs(kmd, Object.class)
                .subscribe(r -> onViewEnabled(v, (OptionalValue<Object>) r), error -> onActionFailed(v, (Throwable) error));
    }

    private void onViewEnabled(View v, OptionalValue<Object> r) {
        v.setEnabled(true);
    }

    private void onActionFailed(View v, Throwable e) {
        v.setEnabled(true);
        showError(e);
    }


    private static void ignoreResult(OptionalValue<?> r) {
    }

    @OnClick
    void blackScreen(View v) {
        // Failure re-enables the button here. On success it stays disabled until a
        // KommanderMsg_UpdateBlackScreen action with blackscreenSwitching false enables it.
        v.setEnabled(false);
        wsClient.requestAs(KommanderMsg.blackScreen(!projectInfo.isBlackScreen()), JSONObject.class)
                .subscribe(r -> ignoreResult((OptionalValue<?>) r), e -> onActionError(v, (Throwable) e));
    }

    private void onActionError(View v, Throwable e) {
        showError(e);
        v.setEnabled(true);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChanged(ConnectionChangedEvent event) {
        // A connected event restarts the connect loop.
        if (event.connected) {
            tryConnect();
        } else {
            String message = "";
            int discode = 0;
            String deviceid = "";
            JSONObject data = (JSONObject) event.data;
            // With no data, discode stays 0 and deviceid stays empty, which gives the connect_fail
            // message.
            if (data != null) {
                discode = data.optInt("discode");
                deviceid = data.optString("deviceid", "");
            }
            // Example: discode 3 with deviceid "A" formats unknown_disconnect with "A"; any code
            // other than 0, 2 or 3 shows net_error.
            switch (discode) {
                case 0:
                    message = getString(R.string.connect_fail);
                    break;
                case 2:
                    message = getString(R.string.user_reconnect);
                    break;
                case 3:
                    message = getString(R.string.unknown_disconnect, deviceid);
                    break;
                default:
                    message = getString(R.string.net_error);
                    break;
            }

            AlertDialog dialog = new AlertDialog(context).setMessageText(message)
                    .setOkButton(R.string.btn_sure, null);
            // Any dismissal of the dialog disconnects, and a touch outside it cannot dismiss it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    disconnect();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Later events are no longer received, and disconnectDialogShown stops onResume from
            // reconnecting.
            EventBus.getDefault().unregister(this);
            disconnectDialogShown = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onKommanderAction(KommanderAction kAction) {

        // The base class handles the action first; the cases below then update this screen.
        super.onKommanderAction(kAction);

        String action = kAction.action;
        switch (action) {

            case "KommanderMsg_UpdateBlackScreen": {
                boolean blackscreenSwitching = kAction.data.optBoolean("blackscreenSwitching");
                // While switching is in progress the button stays disabled; once it ends the
                // button is enabled and shows the reported state.
                if (blackscreenSwitching) {
                    btnBlackScreen.setEnabled(false);
                } else {
                    btnBlackScreen.setEnabled(true);
                    projectInfo.setBlackScreen(kAction.data.optBoolean("blackscreen"));
                    btnBlackScreen.setSelected(projectInfo.isBlackScreen());
                }
                break;
            }
            case "KommanderMsg_DeleteProgFile": {
                String id = kAction.data.optString("id");
                ProgramFile programFile = projectInfo.getProgramFileById(id);
                if (programFile != null) {
                    // Removes the deleted file from the project's list if it is found, then passes
                    // that same list back to setProgramFiles.
                    projectInfo.getProgramFiles().remove(programFile);
                }
                projectInfo.setProgramFiles(projectInfo.getProgramFiles());
                setLotteryState(projectInfo.getLotteryState());
                refreshOffice();
                break;

            }
            case "KommanderMsg_UpdateMediaLibs": {
                //获取的预案，更新预案和媒体，视频
                List<MediaLib> mediaLibs = kAction.data();
                // The new libraries replace the project's libraries, and the grid is rebuilt from
                // the first one of type 8.
                projectInfo.setMediaLibs(mediaLibs);
                processMediaLibs(projectInfo.getMediaLibs());
            }
            break;

            case "KommanderMsg_UpdatePrePlanUsingMark": {
                // The old id is kept before it is overwritten so that both rows get a "mark"
                // payload. Example: moving from pre-plan A to B redraws A without the icon and B
                // with it.
                String pre = projectInfo.getOutPutingPrePlanId();
                String newPre = kAction.data.optString("outPutingPrePlanId");
                projectInfo.setEditingPrePlanId(kAction.data.optString("editingPrePlanId"));
                projectInfo.setOutPutingPrePlanId(newPre);

                List<Media> mediaList = mediaAdapter.getData();
                for (int i = 0; i < mediaList.size(); i++) {
                    if (mediaList.get(i).getId().equals(pre)) {
                        mediaAdapter.notifyItemChanged(i, "mark");
                    }
                    if (mediaList.get(i).getId().equals(newPre)) {
                        mediaAdapter.notifyItemChanged(i, "mark");
                    }
                }
            }
            break;
            case "KommanderMsg_UpdateLotteryState": {
                int state = kAction.data.optInt("state");
                setLotteryState(state);
            }
            break;
            case "KommanderMsg_SetProgFileMute": {
                String id = kAction.data.optString("id");
                ProgramFile programFile = projectInfo.getProgramFileById(id);
                if (programFile != null) {
                    programFile.setbMute(kAction.data.optBoolean("bMute"));
                }
            }
            break;
            case "KommanderMsg_SetBrowserUrl": {
                String id = kAction.data.optString("id");
                String url = kAction.data.optString("url");

                // Both id and url must be non-empty, or the action is ignored.
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url)) {
                    break;
                }

                List<ProgramFile> files = projectInfo.getProgramFiles();
                for (ProgramFile file : files) {
                    Media m = file.getMedia();
                    // Only media of type 4096 with a matching id get the new url; every program
                    // file that matches is updated.
                    if (m.getType() == 4096 && id.equals(m.getId())) {
                        m.setUrl(url);
                    }
                }
            }
            break;
            case "KommanderMsg_Volume": {
                int volume = kAction.data.optInt("volume");
                projectInfo.setVolume(volume);
                // Server volume pushes move the seek bar to keep it in step with projectInfo.
                mSeekBar.setProgress(volume);
            }
            break;
            case "KommanderMsg_Mute": {
                Boolean mute = kAction.data.optBoolean("mute");
                projectInfo.setMute(mute);
                btnActionMute.setSelected(mute);
            }
            break;
        }
    }

    private void setLotteryState(int state) {
        projectInfo.setLotteryState(state);
    }

    private void refreshOffice() {
        projectInfo.hasOffice();
    }


}
