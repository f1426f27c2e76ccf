/*
 * Drives the editor screen that controls a remote display server through the client in wsClient.
 * It loads the project and mirrors it into the edit canvas, the resource lists and one of two
 * action bars, then sends the user's commands back as KommanderMsg requests. Server pushes arrive
 * on the event bus and are applied in onKommanderAction and the other subscribers, keeping
 * projectInfo and the views in step. Connection loss is handled by a retry loop posted on deviceIp
 * and by a dialog that ends in disconnect. initViews must run before the handlers, since it
 * creates the toolbarHelper, resourceHelper and actionBar they use.
 */
package com.jalrotro.kommander.activity.zk;

import event.ConnectionChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.result.DisplayUtils;
import app.result.JsonUtils;
import app.result.OptionalValue;
import app.result.ServiceLocator;
import app.result.ViewUtils;

import logging.Logger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.CloseableActivity;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.WebBrowserActivity;
import com.jalrotro.kommander.activity.helper.MainResourceHelper;
import com.jalrotro.kommander.activity.helper.PropertyBinder;
import com.jalrotro.kommander.activity.helper.ToolbarHelper;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.media.CustomerVideoPlayer;
import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.model.action.KommanderUpdateProgFileAction;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.InputDialog;
import com.jalrotro.kommander.widget.KommandScheduleDialog2;
import com.jalrotro.kommander.widget.KommanderEditFragment;
import com.jalrotro.kommander.widget.LiandongDialog;
import com.jalrotro.kommander.widget.LotteryDialog;
import com.jalrotro.kommander.widget.ToastUtil;
import com.jalrotro.kommander.widget.ScreenBrightContrastSettingDialog;
import com.jalrotro.kommander.widget.SeekbarView;
import com.jalrotro.kommander.widget.SwipeScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class EditorKommanderFragment extends BaseKommanderFragment {
    /**
     * Its isRootSelected() result decides whether marks and media lists are reloaded after a
     * change.
     */
    public MainResourceHelper.TagAdapter resourceCallback;
    public RecyclerView mTagRecyclerView;
    public RecyclerView mRecyclerView;
    public KommanderEditFragment mKommanderEditFragment;
    public EditText propertyAng;
    public EditText propertyW;
    public EditText propertyH;
    public EditText propertyY;
    public EditText propertyX;
    public TextView propertyName;
    public View properyMoveUp;
    public View properyMoveTop;
    public View properyMoveDown;
    public View properyMoveBottom;
    /**
     * Shows the server IP or the connection state. It is also the view the retry runnable is
     * posted on, so removeCallbacks on it cancels a pending reconnect.
     */
    TextView deviceIp;
    /**
     * Holds either ActionBarPad or ActionPhone, chosen in initViews; the fragment updates it
     * through ActionBarHelper's methods, so both bars are handled the same way.
     */
    ActionBarHelper actionBar;
    CustomerVideoPlayer mVideoPlayer;
    View btnShareUpdate;
    RadioGroup rgRealMode;
    ImageButton btnShuchu;
    SeekbarView seekBarLayout;
    View btnMediaProperty;
    View btnActionSave;
    SwipeScrollView layoutPropery;

    /**
     * Counts player errors since the last successful prepare. Only the first error schedules a
     * replay, so a stream that keeps failing is retried once until it prepares again.
     */
    private int errorCount = 0;
    private ToolbarHelper toolbarHelper;
    private MainResourceHelper resourceHelper;
    /**
     * Grows by one per reconnect attempt and resets to 0 on success; refreshConnection disconnects
     * once the count passes 500.
     */
    private int connectRetryCount = 0;
    /**
     * Set after the server drops the link and the dialog is shown. It stops onResume from reconnecting
     * afterwards.
     */
    private boolean disconnected = false;
    // Re-enables a view held in a delayed message
    Handler messageHandler;

    public EditorKommanderFragment() {
        // retryRunnable starts out non-null here, so the removeCallbacks calls in
        // refreshConnection, onPause and onDestroyView have an object to match before any retry
        // was posted.
        retryRunnable = () -> {
            retryConnect();
        };
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment,
        // and the delayed re-enable below runs on that thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages from setViewEnabledDelayed carry a WeakReference; if the view has
                // already been collected, nothing happens.
                if (msg.obj instanceof WeakReference) {
                    WeakReference ref = (WeakReference) msg.obj;
                    if (ref.get() != null) {
                        ((View) ref.get()).setEnabled(true);
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * A static accessor that lets InputSubmitListener, which lives outside this class, reach the
     * private resourceHelper.
     */
    static MainResourceHelper getResourceHelper(EditorKommanderFragment fragment) {
        return fragment.resourceHelper;
    }

    /**
     * Runs after the server confirms the clear; the local list is replaced with a new empty list
     * and pushed to the canvas.
     */
    private void onClearFilesSuccess(OptionalValue result) {
        projectInfo.setProgramFiles(new ArrayList<>());
        mKommanderEditFragment.setProgramFiles(projectInfo.getProgramFiles());
    }

    private void showClearFilesError(Throwable e) {
        showError(e);
    }

    /**
     * Retry makes the same toolbarHelper.btnRefresh() call that initViews makes after setup, then
     * closes the dialog.
     */
    private void onRetryClicked(DialogInterface dialog, int which) {
        toolbarHelper.btnRefresh();
        dialog.dismiss();
    }

    private void onDisconnectClicked(DialogInterface dialog, int which) {
        disconnect();
    }

    /**
     * Success ends with stopRefreshDelayed, as the error path does, so the refresh indicator
     * started in loadProject is stopped either way.
     */
    private void onProjectLoaded(ProjectInfo data) {
        applyProjectInfo(data);
        toolbarHelper.stopRefreshDelayed();
    }

    private void showProjectLoadError(Throwable e) {
        ToastUtil.showText(KommanderError.valueOf(e));
        toolbarHelper.stopRefreshDelayed();
    }

    /**
     * startRefresh is matched by stopRefreshDelayed in both the success and the error callback.
     */
    private void loadProject() {
        toolbarHelper.startRefresh();
        wsClient.requestProjectInfo().subscribe(result -> {
            onProjectLoaded((ProjectInfo) result);
        }, error -> {
            showProjectLoadError((Throwable) error);
        });
    }

    private static void ignoreStateResponse(OptionalValue result) {
    }

    private void showModeSwitchError(Throwable e) {
        showError(e);
    }

    /**
     * This is what the constructor's retryRunnable runs; each call counts one attempt towards the
     * limit of 500 checked in refreshConnection.
     */
    private void retryConnect() {
        connectRetryCount++;
        refreshConnection();
    }

    private void onDisconnectConfirmed(DialogInterface dialog, int which) {
        disconnect();
    }

    /**
     * The old client is closed before it is replaced by the one carried in the returned KServer,
     * and the activity's closeable field is set to the new client. Any pending retry is cancelled,
     * the IP is shown, a refresh is started through btnRefresh and the retry count restarts at 0.
     */
    private void onConnectSuccess(OptionalValue result) {
        wsClient.close();
        KServer data = (KServer) result.get();
        wsClient = (WSClient) data.getObj();
        ((CloseableActivity) getActivity()).closeable = wsClient;
        KommanderMgr.getInstance().selectServer(data);
        deviceIp.removeCallbacks(retryRunnable);
        ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.down_normal);
        deviceIp.setText(KommanderMgr.getInstance().getCurrentServer().getIp());
        toolbarHelper.btnRefresh();
        connectRetryCount = 0;
    }

    /**
     * This is what the runnable posted by onConnectError runs one second after a failed attempt;
     * it counts the attempt and tries again.
     */
    private void retryConnectDelayed() {
        connectRetryCount++;
        refreshConnection();
    }

    /**
     * A KommanderError with code -4 ends the retry loop with a disconnect; any other failure
     * schedules one more attempt after 1000 ms.
     */
    private void onConnectError(Throwable e) {
        if (e instanceof KommanderError && ((KommanderError) e).code == -4) {
            disconnect();
            return;
        }
        // retryRunnable is replaced by this new lambda before it is posted, so later
        // removeCallbacks(retryRunnable) calls cancel this pending retry.
        deviceIp.postDelayed(retryRunnable = () -> {
            retryConnectDelayed();
        }, 1000);
    }

    private static void ignoreFileResponse(OptionalValue result) {
    }

    private static void ignoreErrorResponse(Throwable e) {
    }

    private static void ignoreOpenResponse(OptionalValue result) {
    }

    private static void ignoreOpenError(Throwable e) {
    }

    private void showOutputError(Throwable e) {
        showError(e);
    }

    /**
     * Sends outPutToEchoWindow; the reply body is discarded and only a failure is shown.
     */
    @OnClick
    void setBtnShuchu() {
        wsClient.requestAs(KommanderMsg.outPutToEchoWindow(), Object.class).subscribe(result -> {
            ignoreCopyResponse((OptionalValue) result);
        }, error -> {
            showOutputError((Throwable) error);
        });
    }

    private static void ignoreCopyResponse(OptionalValue result) {
    }

    /**
     * Shared by the constructor's and onConnectError's runnables; removeCallbacks can cancel only
     * the one assigned last.
     */
    Runnable retryRunnable;

    /**
     * Runs one connection attempt. It starts the refresh animation, which requires btnRefresh's
     * drawable to be an AnimationDrawable, and cancels any pending retry. It then either gives up
     * past 500 attempts, waits 500 ms while WiFi is off, or asks ToolbarHelper.prepareConnection
     * to connect the current server, with onConnectSuccess and onConnectError deciding what
     * happens next.
     */
    private void refreshConnection() {
        ((AnimationDrawable) toolbarHelper.btnRefresh.getDrawable()).start();
        deviceIp.removeCallbacks(retryRunnable);
        // Starting from a count of 0, the 501st counted attempt ends here in disconnect(); only a
        // successful connect resets the count.
        if (connectRetryCount > 500) {
            disconnect();
        } else {
            if (!DisplayUtils.isWifiConnected()) {
                deviceIp.setText("No Wifi");
                ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.message_connected);
                // The retry posted here runs retryRunnable, which counts an attempt, so about 250
                // seconds without WiFi (501 attempts 500 ms apart) reaches the limit and
                // disconnects.
                deviceIp.postDelayed(retryRunnable, 500);
                return;
            }
            deviceIp.setText(R.string.connecting);
            ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.message_connected);
            ToolbarHelper.prepareConnection(KommanderMgr.getInstance().getCurrentServer(), context).subscribe(result -> {
                onConnectSuccess((OptionalValue) result);
            }, error -> {
                onConnectError((Throwable) error);
            });
        }
    }

    /**
     * Points the preview player at the current server's play URL. A URL that starts with a slash
     * is logged and turns the canvas's aux mode off instead. Any exception raised along the way is
     * swallowed, so the caller carries on.
     */
    private void startPlayback() {
        try {
            String host = KommanderMgr.getInstance().getCurrentServer().getPlayUrl();
            if (host != null && host.startsWith("/")) {
                Logger.log("无效的uri");
                mKommanderEditFragment.setAuxMode(false);
            } else {
                Logger.log(host);
                mVideoPlayer.setVideoURI(Uri.parse(host));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Enabling cancels any pending re-enable for the view. Disabling schedules a re-enable after
     * 3000 ms, so a button greyed out while the server switches state comes back by itself if no
     * enabling call arrives first. Messages are keyed by the view's id, which removeMessages here
     * and in onDestroyView rely on, and the view is held weakly so the queued message does not
     * keep it alive.
     */
    private void setViewEnabledDelayed(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (enabled) {
            messageHandler.removeMessages(view.getId());
        } else {
            Message message = Message.obtain();
            message.what = view.getId();
            message.obj = new WeakReference<>(view);
            messageHandler.sendMessageDelayed(message, 3000);
        }
    }

    /**
     * 断开连接
     */
    void disconnect() {
        toolbarHelper.btnDisconnect();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_editor_kommander;
    }

    void closeScreen() {
        sendScreenPower(false);
    }

    /**
     * Restarts the preview when the client is open. It reconnects when the client is closed,
     * unless an earlier server disconnect already set disconnected.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wsClient.isOpen()) {
            startPlayback();
        }
        if (wsClient.isClosed() && !disconnected) {
            refreshConnection();
        }
    }

    /**
     * Debug mode gets the tablet bar and other builds get the phone bar; both bind into getView().
     * toolbarHelper must exist before the listeners and the btnRefresh call at the end use it. The
     * register(this) here is undone by unregister(this) in onDestroyView and on disconnect.
     */
    @Override
    public void initViews() {
        if (MyApp.isDebugMode()) {
            actionBar = new ActionBarPad(getView());
        } else {
            actionBar = new ActionPhone(getView());
        }
        toolbarHelper = new ToolbarHelper(getActivity(), 0, () -> {
            loadProject();
        });
        mKommanderEditFragment.setDisplayMode(wsClient.local);
        if (wsClient.local) {
            deviceIp.setVisibility(View.GONE);
            toolbarHelper.btnRefresh.setVisibility(View.GONE);
        }
        EventBus.getDefault().register(this);
        // The PropertyBinder is constructed only for its effect; the instance is not kept.
        new PropertyBinder(this);
        resourceHelper = new MainResourceHelper(this);
        // A successful prepare resets the error count, so a later failure gets its one retry
        // again, and switches the canvas into aux mode.
        mVideoPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                errorCount = 0;
                mKommanderEditFragment.setAuxMode(true);
                Logger.log("prepare");
            }
        });
        mVideoPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                // Only the first error after a prepare schedules a replay, 500 ms later; further
                // errors just keep aux mode off until a prepare succeeds. Returning true marks the
                // error as handled for the player.
                errorCount++;
                Logger.log(i, i1, mVideoPlayer.getUri());
                mKommanderEditFragment.setAuxMode(false);
                if (errorCount == 1) {
                    messageHandler.postDelayed(this::retryPlayback, 500);
                }
                return true;
            }

            private void retryPlayback() {
                startPlayback();
            }
        });
        mVideoPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {
                // The property button is shown only when the reported width is non-zero and the
                // current server is not isT3; otherwise it stays in the layout but is invisible.
                if (i != 0 && !KommanderMgr.getInstance().getCurrentServer().isT3()) {
                    btnMediaProperty.setVisibility(View.VISIBLE);
                } else {
                    btnMediaProperty.setVisibility(View.INVISIBLE);
                }
            }
        });
        // DragListener handles drops on the canvas and also forwards every drag event back to the
        // edit fragment.
        mKommanderEditFragment.setOnDragListener(new DragListener(this));
        toolbarHelper.btnRefresh();
        // A saved list mode of 1 replays the toggle, which on the tablet bar flips the add mode
        // and the button; the phone bar ignores it.
        if (KommanderMgr.getInstance().getListModeType() == 1) {
            actionBar.onToggleListRequested();
        }
        KServer server = KommanderMgr.getInstance().getCurrentServer();
        btnShareUpdate.setVisibility(server.isShowUpdate() ? View.VISIBLE : View.GONE);
        // Servers without pre-editing get the fixed control layout at once, and applyProjectInfo
        // repeats this after each load.
        if (!server.isShowPreediting()) {
            actionBar.showControls();
        }
    }

    /**
     * Replaces projectInfo with a newly loaded project and pushes it into the canvas, the IP label
     * and the action bar. An empty project name is treated as a failed open, and only the
     * retry-or-disconnect dialog is shown. Otherwise the black screen, mute, volume, media
     * libraries, mode and selected file are restored from the data. The selection is applied with
     * fromServer false, so loading does not send it back to the server.
     */
    public void applyProjectInfo(ProjectInfo data) {
        startPlayback();
        projectInfo = data;
        mKommanderEditFragment.setProjectInfo(projectInfo);
        ViewUtils.setCompoundDrawable(deviceIp, 0, R.drawable.down_normal);
        deviceIp.setText(KommanderMgr.getInstance().getCurrentServer().getIp());
        if (TextUtils.isEmpty(data.getProjectName())) {
            new AlertDialog(context).setCloseVisible(false).setMessage(R.string.could_not_open_projeck).setOkButton(R.string.retry, this::onRetryClicked).setCancelButton(R.string.disconnect, this::onDisconnectClicked).show();
        } else {
            View view = actionBar.getToggleView();
            view.setSelected(data.isBlackScreen());
            // Enabling the toggle here also cancels any 3-second re-enable left over from a
            // black-screen switch.
            setViewEnabledDelayed(view, true);
            actionBar.setMuteState(data.isMute());
            actionBar.setVolumeProgress(data.getVolume());
            resourceHelper.setMediaLibs(data.getMediaLibs());
            // Pre-editing servers restore the real or preview mode, which also sets the bar layout
            // and the lottery button; other servers get the fixed control layout.
            if (KommanderMgr.getInstance().getCurrentServer().isShowPreediting()) {
                setRealMode(data.isRealMode());
                refreshModeViews();
            } else {
                actionBar.showControls();
            }
            if (KommanderMgr.getInstance().getCurrentServer().isT3()) {
                btnMediaProperty.setVisibility(View.GONE);
                btnActionSave.setVisibility(View.GONE);
            }
            setCurrentFile(mKommanderEditFragment.selectById(data.getSelectFile()), false);
        }
    }

    /**
     * Releases the player, ends the native player profile for non-local clients and cancels a
     * pending reconnect; onResume starts playback again if the client is open.
     */
    @Override
    public void onPause() {
        super.onPause();
        mVideoPlayer.release();
        if (wsClient != null && !wsClient.local) {
            IjkMediaPlayer.native_profileEnd();
        }
        deviceIp.removeCallbacks(retryRunnable);
    }

    /**
     * The inner break stops at the first matching media in each library, so a media that appears
     * in two libraries is updated in both. The resource images are refreshed once at the end, even
     * when nothing matched.
     */
    @Override
    public void updateThumbnailImage(String mediaId, String thumb) {
        for (MediaLib mediaLib : projectInfo.getMediaLibs()) {
            for (Media media : mediaLib.getProcessData()) {
                if (media.getId().equals(mediaId)) {
                    media.setThumb(thumb);
                    break;
                }
            }
        }
        resourceHelper.refreshImages();
    }

    @Override
    public void updatePlayState(String fileId, int currentPostion, int totaltime, int playState) {
        seekBarLayout.bind(wsClient, fileId, currentPostion, totaltime, playState);
    }

    @OnClick
    void actionClear() {
        wsClient.requestAs(KommanderMsg.clearFileOnCanvas(), Object.class).subscribe(result -> {
            onClearFilesSuccess((OptionalValue) result);
        }, error -> {
            showClearFilesError((Throwable) error);
        });
    }

    @OnClick
    void actionMove(View v) {
        // The view's selected flag holds the move toggle's state, and the canvas is told the new
        // value on each click.
        v.setSelected(!v.isSelected());
        mKommanderEditFragment.setActionMove(v.isSelected());
    }

    /**
     * The dialog allows empty names; InputSubmitListener trims the text and sends it as a preplan
     * name.
     */
    @OnClick
    public void actionSave() {
        InputDialog dialog = new InputDialog(context, "");
        dialog.setAllowEmpty(true);
        dialog.getEditText().setHint(R.string.hint_input_preplan_name);
        dialog.setCallback(new InputSubmitListener(this, dialog));
        dialog.show();
    }

    @OnClick
    void closeMediaProperty() {
        layoutPropery.resetPosition();
    }

    /**
     * Cancel leaves the connection as it is; only the disconnect button ends it.
     */
    public void showDisconnectDialog() {
        new AlertDialog(context).setMessage(R.string.connect_close).setOkButton(R.string.disconnect, (dialog, which) -> onDisconnectConfirmed(dialog, which)).setCancelButton(R.string.cancel, null).show();
    }

    void showLiandongDialog() {
        new LiandongDialog(context, wsClient).show();
    }

    public void selectFile(ProgramFile file) {
        requestPlayState(file);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1 && requestCode == 101) {
            Media media = JsonUtils.getGson().fromJson(data.getStringExtra("data"), Media.class);
            String id = data.getStringExtra("id");
        }
    }

    /**
     * The tablet action bar, bound in ActionBarHelper's constructor. It adds the project mute,
     * volume, black-screen, copy and page controls.
     */
    class ActionBarPad extends ActionBarHelper {
        public View btnActionMute;
        View btnPageUp;
        View btnPageDown;
        ImageButton btnMute;
        SeekBar mSeekBar;
        ImageButton btnBlackScreen;
        View actionLine;
        ImageButton btnPvwCopy;
        public ImageView tipPageUp;
        public ImageView tipPageDown;
        View toggleListMode;

        /**
         * The volume listener relies on super() having already bound mSeekBar and btnMute.
         */
        public ActionBarPad(View root) {
            super(root);
            mSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this, EditorKommanderFragment.this));
        }

        private static void enableViewOnSuccess(View v, OptionalValue result) {
            v.setEnabled(true);
        }

        private void enableViewOnError(View v, Throwable e) {
            v.setEnabled(true);
            showError(e);
        }

        /**
         * Builds a page turn for the selected file. Media of type 4096 gets webScrollUp or
         * webScrollDown instead; with no selection the page turns globally, and any other file
         * turns only its own pages by id. For example, with nothing selected and prev true, the
         * request is prePage with isGlobalTurnPage true.
         */
        void sendPageTurn(boolean prev) {
            ProgramFile file = mKommanderEditFragment.getSelect();
            KommanderMsg msg = prev ? KommanderMsg.prePage() : KommanderMsg.nextPage();
            if (file != null && file.getMedia() != null && file.getMedia().getType() == 4096) {
                msg = prev ? KommanderMsg.webScrollUp(file) : KommanderMsg.webScrollDown(file);
            } else if (file == null) {
                msg.add("isGlobalTurnPage", true);
            } else {
                msg.add("isGlobalTurnPage", false).add("id", file.getId());
            }
            wsClient.requestAs(msg, Object.class).subscribe(result -> {
                ignorePageResponse((OptionalValue) result);
            }, error -> {
                showPageError((Throwable) error);
            });
        }

        private static void ignoreDeleteResponse(OptionalValue result) {
        }

        private void showDeleteError(Throwable e) {
            showError(e);
        }

        /**
         * The file's flag changes only after the server confirms. The button then shows the
         * currently selected file, which can differ from file if the selection moved while the
         * request was out.
         */
        private void onMuteResponse(ProgramFile file, boolean muted, OptionalValue result) {
            file.setbMute(muted);
            ProgramFile file2 = mKommanderEditFragment.getSelect();
            btnActionMute.setSelected(file2 != null && file2.isbMute());
        }

        private void showMuteError(Throwable e) {
            showError(e);
        }

        private static void ignorePauseResponse(OptionalValue result) {
        }

        private void showPauseError(Throwable e) {
            showError(e);
        }

        private static void ignorePlayResponse(OptionalValue result) {
        }

        private void showPlayError(Throwable e) {
            showError(e);
        }

        private static void ignoreStopResponse(OptionalValue result) {
        }

        private void showStopError(Throwable e) {
            showError(e);
        }

        private static void ignorePageResponse(OptionalValue result) {
        }

        private void showPageError(Throwable e) {
            showError(e);
        }

        private static void ignoreUpdateResponse(OptionalValue result) {
        }

        private void showUpdateError(Throwable e) {
            showError(e);
        }

        private static void ignoreBlackScreenResponse(OptionalValue result) {
        }

        private void enableViewAndShowError(View v, Throwable e) {
            showError(e);
            v.setEnabled(true);
        }

        /**
         * The black-screen button is the view the fragment disables and re-enables around
         * black-screen switches.
         */
        @Override
        public View getToggleView() {
            return btnBlackScreen;
        }

        @Override
        public void onToggleListRequested() {
            toggleListMode(toggleListMode);
        }

        @Override
        public void setMuteState(boolean muted) {
            btnMute.setSelected(muted);
        }

        @Override
        public void setVolumeProgress(int progress) {
            mSeekBar.setProgress(progress);
        }

        /**
         * Real mode shows the volume bar, mute and black-screen buttons and hides the copy button
         * and actionLine; preview mode swaps them.
         */
        @Override
        public void setRealModeLayout(boolean real) {
            if (real) {
                mSeekBar.setVisibility(View.VISIBLE);
                btnMute.setVisibility(View.VISIBLE);
                btnBlackScreen.setVisibility(View.VISIBLE);
                btnPvwCopy.setVisibility(View.GONE);
                actionLine.setVisibility(View.GONE);
            } else {
                mSeekBar.setVisibility(View.GONE);
                btnMute.setVisibility(View.GONE);
                btnBlackScreen.setVisibility(View.GONE);
                btnPvwCopy.setVisibility(View.VISIBLE);
                actionLine.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The tip images use preview2 when the selected file has media and preview otherwise; the
         * mute button follows the file's own flag and is off when nothing is selected.
         */
        @Override
        public void updateForFile(ProgramFile file) {
            btnActionMute.setSelected(file != null && file.isbMute());
            int imageResource = R.drawable.preview;
            if (file != null && file.getMedia() != null) {
                imageResource = R.drawable.preview2;
            }
            tipPageUp.setImageResource(imageResource);
            tipPageDown.setImageResource(imageResource);
        }

        /**
         * Shows the real-mode controls and also hides the mode switch and the output button; it is
         * used for servers without pre-editing.
         */
        @Override
        public void showControls() {
            mSeekBar.setVisibility(View.VISIBLE);
            btnMute.setVisibility(View.VISIBLE);
            btnBlackScreen.setVisibility(View.VISIBLE);
            btnPvwCopy.setVisibility(View.GONE);
            actionLine.setVisibility(View.GONE);
            rgRealMode.setVisibility(View.GONE);
            btnShuchu.setVisibility(View.GONE);
        }

        /**
         * The view is disabled before the request and enabled again in both callbacks, so taps
         * made while the request is out are not delivered. The literal ids match the three views
         * bound to this method.
         */
        @OnClick
        void action(View v) {
            v.setEnabled(false);
            KommanderMsg msg;
            switch (v.getId()) {
                case 2131296399:
                    msg = KommanderMsg.play();
                    break;
                case 2131296398:
                    msg = KommanderMsg.pause();
                    break;
                case 2131296410:
                    msg = KommanderMsg.stop();
                    break;
                default:
                    return;
            }
            wsClient.requestAs(msg, Object.class).subscribe(result -> {
                enableViewOnSuccess(v, (OptionalValue) result);
            }, error -> {
                enableViewOnError(v, (Throwable) error);
            });
        }

        /**
         * The file is removed from projectInfo and from the canvas before the request is sent, so
         * the change shows at once.
         */
        @OnClick
        void actionDelete() {
            ProgramFile file = mKommanderEditFragment.getSelect();
            if (file == null) {
                return;
            }
            projectInfo.getProgramFiles().remove(file);
            mKommanderEditFragment.setProgramFiles(projectInfo.getProgramFiles());
            wsClient.requestAs(KommanderMsg.deleteProgFile(file.getId()), Object.class).subscribe(result -> {
                ignoreDeleteResponse((OptionalValue) result);
            }, error -> {
                showDeleteError((Throwable) error);
            });
        }

        @OnClick
        void actionMute() {
            final ProgramFile file = mKommanderEditFragment.getSelect();
            if (file == null) {
                return;
            }
            // The new state is the inverse of the file's current flag, but the flag itself is set
            // only in onMuteResponse.
            final boolean muted = !file.isbMute();
            wsClient.requestAs(KommanderMsg.muteMedia(file.getId(), muted), Object.class).subscribe(result -> {
                onMuteResponse(file, muted, (OptionalValue) result);
            }, error -> {
                showMuteError((Throwable) error);
            });
        }

        @OnClick
        void actionPause() {
            final ProgramFile file = mKommanderEditFragment.getSelect();
            if (file == null) {
                return;
            }
            // changeMediaPlayState takes 1 for play, 2 for pause and 3 for stop, as these three
            // handlers and ActionPhone.actionPlay use it.
            wsClient.requestAs(KommanderMsg.changeMediaPlayState(file.getId(), 2), Object.class).subscribe(result -> {
                ignorePauseResponse((OptionalValue) result);
            }, error -> {
                showPauseError((Throwable) error);
            });
        }

        @OnClick
        void actionPlay() {
            final ProgramFile file = mKommanderEditFragment.getSelect();
            if (file == null) {
                return;
            }
            wsClient.requestAs(KommanderMsg.changeMediaPlayState(file.getId(), 1), Object.class).subscribe(result -> {
                ignorePlayResponse((OptionalValue) result);
            }, error -> {
                showPlayError((Throwable) error);
            });
        }

        @OnClick
        void actionStop() {
            final ProgramFile file = mKommanderEditFragment.getSelect();
            if (file == null) {
                return;
            }
            wsClient.requestAs(KommanderMsg.changeMediaPlayState(file.getId(), 3), Object.class).subscribe(result -> {
                ignoreStopResponse((OptionalValue) result);
            }, error -> {
                showStopError((Throwable) error);
            });
        }

        @OnClick
        void actionUpDown(View v) {
            // Only the page-up id means previous; any other view, here the page-down button, turns
            // forward.
            sendPageTurn(v.getId() == R.id.btnPageUp);
        }

        @OnClick
        void actionUpdateMedia() {
            wsClient.requestAs(KommanderMsg.updateStateChange(), Object.class).subscribe(result -> {
                ignoreUpdateResponse((OptionalValue) result);
            }, error -> {
                showUpdateError((Throwable) error);
            });
        }

        /**
         * Only a selected file whose media has type 4096 opens the browser. The client is
         * registered with ServiceLocator before the activity starts, and the media is passed as
         * JSON in the data extra.
         */
        @OnClick
        void actionWeb() {
            ProgramFile file = mKommanderEditFragment.getSelect();
            if (file == null) {
                return;
            }
            if (file.getMedia() != null && file.getMedia().getType() == 4096) {
                Media media = file.getMedia();
                ServiceLocator.register(wsClient);
                Intent intent = new Intent(context, WebBrowserActivity.class);
                intent.putExtra("data", JsonUtils.getGson().toJson(media));
                startActivity(intent);
            }
        }

        /**
         * Requests the opposite of projectInfo's black-screen state. projectInfo and the button's
         * selected state are updated when the server's black-screen update arrives in
         * onKommanderAction, which also re-enables the button; a failed request re-enables it at
         * once.
         */
        @OnClick
        void blackScreen(View v) {
            v.setEnabled(false);
            wsClient.requestAs(KommanderMsg.blackScreen(!projectInfo.isBlackScreen()), JSONObject.class).subscribe(result -> {
                ignoreBlackScreenResponse((OptionalValue) result);
            }, error -> {
                enableViewAndShowError(v, (Throwable) error);
            });
        }

        /**
         * The reply is read as a map, and its mute entry, rather than the requested value, becomes
         * projectInfo's mute and the button state.
         */
        @OnClick
        void mute(View v) {
            v.setEnabled(false);
            wsClient.requestAsType(KommanderMsg.mute(!projectInfo.isMute()), new TypeToken<Map<String, Boolean>>() {
            }.getType()).subscribe(result -> {
                onMuteToggled(v, (OptionalValue) result);
            }, error -> {
                enableViewAndReportMuteError(v, (Throwable) error);
            });
        }

        private void onMuteToggled(View v, OptionalValue result) {
            v.setEnabled(true);
            projectInfo.setMute(((Map<String, Boolean>) result.get()).get("mute"));
            v.setSelected(projectInfo.isMute());
        }

        private void enableViewAndReportMuteError(View v, Throwable e) {
            v.setEnabled(true);
            showError(e);
        }

        @OnClick
        void setBtnPvwCopy() {
            wsClient.requestAs(KommanderMsg.copyOutPutToEdit(), Object.class).subscribe(result -> {
                ignoreCopyResponse((OptionalValue) result);
            }, error -> {
                showCopyOutputError((Throwable) error);
            });
        }

        private static void ignoreCopyResponse(OptionalValue result) {
        }

        private void showCopyOutputError(Throwable e) {
            showError(e);
        }

        /**
         * The saved list mode is 1 when the toggle ends up selected and 0 otherwise; initViews
         * replays the toggle when it reads 1.
         */
        @OnClick
        public void toggleListMode(View toggleBtn) {
            resourceHelper.toggleAddMode();
            toggleBtn.setSelected(!toggleBtn.isSelected());
            KommanderMgr.getInstance().setListModeType(toggleBtn.isSelected() ? 1 : 0);
        }

        /**
         * The popup is measured first so it can be centred vertically beside the button, 3 px to
         * its right. With a button 60 high and a menu measure of 200, h is 130, so the menu's top
         * sits 130 px above the button's bottom and both centres line up.
         */
        @OnClick
        void moreInfo(View more) {
            PopupWindow morePopup = createMoreMenu();
            int[] ints = ViewUtils.measureView(morePopup.getContentView());
            int h = (more.getMeasuredHeight() + ints[1]) / 2;
            morePopup.showAsDropDown(more, more.getMeasuredWidth() + 3, -h);
        }

        @OnClick
        void schedule(View v) {
            showScheduleDialog();
        }
    }

    /**
     * The phone action bar. It has no volume bar, so the volume and mute-state setters, the list
     * toggle and updateForFile do nothing, and its play, pause and stop buttons share one handler.
     */
    class ActionPhone extends ActionBarHelper {
        View btnShareUpdate;
        public View btnActionUp;
        public View btnActionDown;
        public View btnActionMute;
        public View btnActionWeb;
        View moreIno;
        ImageButton btnBlackScreen;


        public ActionPhone(View root) {
            super(root);
            layoutPropery.setOnScrollChangeListener((scrollX) -> {
                onLayoutScrolled(scrollX);
            });
            // Posted so the player's width and height are read in a later pass of the message
            // queue rather than during construction.
            mVideoPlayer.post(this::resizeVideoPlayer);
        }

        private void onBlackScreenError(View v, Throwable e) {
            showError(e);
            v.setEnabled(true);
        }

        private static void ignoreBlackScreenResponse(OptionalValue result) {
        }

        @Override
        public View getToggleView() {
            return btnBlackScreen;
        }

        @Override
        public void onToggleListRequested() {
        }

        @Override
        public void setMuteState(boolean muted) {
        }

        @Override
        public void setVolumeProgress(int progress) {
        }

        @Override
        public void setRealModeLayout(boolean real) {
            if (real) {
                btnBlackScreen.setVisibility(View.VISIBLE);
            } else {
                btnBlackScreen.setVisibility(View.GONE);
            }
        }

        @Override
        public void updateForFile(ProgramFile file) {
        }

        @Override
        public void showControls() {
            btnBlackScreen.setVisibility(View.VISIBLE);
            rgRealMode.setVisibility(View.GONE);
            btnShuchu.setVisibility(View.GONE);
        }

        /**
         * Sends the same request as the tablet's blackScreen: the button is re-enabled here on
         * failure, and otherwise by the black-screen update in onKommanderAction.
         */
        @OnClick
        void actionBlack(View v) {
            v.setEnabled(false);
            wsClient.requestAs(KommanderMsg.blackScreen(!projectInfo.isBlackScreen()), JSONObject.class).subscribe((result) -> {
                ignoreBlackScreenResponse((OptionalValue) result);
            }, (error) -> {
                onBlackScreenError(v, (Throwable) error);
            });
        }

        private static void ignoreDeleteResponse(OptionalValue result) {
        }

        private void showDeleteError(Throwable e) {
            showError(e);
        }

        @OnClick
        void actionDelete() {
            ProgramFile file = mKommanderEditFragment.getSelect();
            if (file == null) {
                return;
            }
            projectInfo.getProgramFiles().remove(file);
            mKommanderEditFragment.setProgramFiles(projectInfo.getProgramFiles());
            wsClient.requestAs(KommanderMsg.deleteProgFile(file.getId()), Object.class).subscribe((result) -> {
                ignoreDeleteResponse((OptionalValue) result);
            }, (error) -> {
                showDeleteError((Throwable) error);
            });
        }

        private static void enableViewOnSuccess(View v, OptionalValue result) {
            v.setEnabled(true);
        }

        private void enableViewOnError(View v, Throwable e) {
            v.setEnabled(true);
            showError(e);
        }

        void sendPageTurn(boolean prev) {
            ProgramFile file = mKommanderEditFragment.getSelect();
            KommanderMsg msg = prev ? KommanderMsg.prePage() : KommanderMsg.nextPage();
            if (file != null && file.getMedia() != null && file.getMedia().getType() == 4096) {
                msg = prev ? KommanderMsg.webScrollUp(file) : KommanderMsg.webScrollDown(file);
            } else if (file == null) {
                msg.add("isGlobalTurnPage", true);
            } else {
                msg.add("isGlobalTurnPage", false).add("id", file.getId());
            }
            wsClient.requestAs(msg, Object.class).subscribe((result) -> {
                ignorePageResponse((OptionalValue) result);
            }, (error) -> {
                showPageError((Throwable) error);
            });
        }

        private void showPageError(Throwable e) {
            showError(e);
        }

        private static void ignorePageResponse(OptionalValue result) {
        }

        private static void ignoreUpdateResponse(OptionalValue result) {
        }

        private void showUpdateError(Throwable e) {
            showError(e);
        }

        /**
         * The result is ignored if the selection has changed since the popup opened. When nothing
         * is selected, the button follows the project mute; otherwise it follows the file's flag.
         */
        private void updateMuteFromFile(OptionalValue result) {
            final ProgramFile file = (ProgramFile) result.get();
            if (file != mKommanderEditFragment.getSelect()) {
                return;
            }
            if (file == null) {
                btnActionMute.setSelected(projectInfo.isMute());
            } else {
                btnActionMute.setSelected(file.isbMute());
            }
        }

        /**
         * Nothing happens until a project is loaded; the popup is opened for the selected file,
         * which may be null.
         */
        @OnClick
        void actionVoice(View anchor) {
            if (projectInfo == null) {
                return;
            }
            showVolumePopup(anchor, mKommanderEditFragment.getSelect()).subscribe((result) -> {
                updateMuteFromFile((OptionalValue) result);
            }, (error) -> {
                ignoreVoiceError((Throwable) error);
            }, () -> {
                onVoiceFinished();
            });
        }

        private static void ignoreVoiceError(Throwable error) {
        }

        private static void onVoiceFinished() {
        }

        /**
         * With no selection, the global play, pause or stop message is sent; with a selection,
         * changeMediaPlayState gets 1, 2 or 3 for that file. Any other id returns before a request
         * is made.
         */
        @OnClick
        void actionPlay(View v) {
            KommanderMsg msg;
            ProgramFile file = mKommanderEditFragment.getSelect();
            if (file == null) {
                switch (v.getId()) {
                    case R.id.btnPlay:
                        msg = KommanderMsg.play();
                        break;
                    case R.id.btnPause:
                        msg = KommanderMsg.pause();
                        break;
                    case R.id.btnStop:
                        msg = KommanderMsg.stop();
                        break;
                    default:
                        return;
                }
            } else {
                switch (v.getId()) {
                    case R.id.btnPlay:
                        msg = KommanderMsg.changeMediaPlayState(file.getId(), 1);
                        break;
                    case R.id.btnPause:
                        msg = KommanderMsg.changeMediaPlayState(file.getId(), 2);
                        break;
                    case R.id.btnStop:
                        msg = KommanderMsg.changeMediaPlayState(file.getId(), 3);
                        break;
                    default:
                        return;
                }
            }
            wsClient.requestAs(msg, Object.class).subscribe((result) -> {
                enableViewOnSuccess(v, (OptionalValue) result);
            }, (error) -> {
                enableViewOnError(v, (Throwable) error);
            });
        }

        @OnClick
        void actionUpDown(View v) {
            sendPageTurn(v.getId() == R.id.btnPageUp);
        }

        @OnClick
        void actionUpdateMedia() {
            wsClient.requestAs(KommanderMsg.updateStateChange(), Object.class).subscribe((result) -> {
                ignoreUpdateResponse((OptionalValue) result);
            }, (error) -> {
                showUpdateError((Throwable) error);
            });
        }

        @OnClick
        void actionWeb() {
            ProgramFile file = mKommanderEditFragment.getSelect();
            if (file == null) {
                return;
            }
            if (file.getMedia() != null && file.getMedia().getType() == 4096) {
                Media media = file.getMedia();
                ServiceLocator.register(wsClient);
                Intent intent = new Intent(context, WebBrowserActivity.class);
                intent.putExtra("data", JsonUtils.getGson().toJson(media));
                startActivity(intent);
            }
        }

        @OnClick
        void moreInfo(View more) {
            PopupWindow morePopup = createMoreMenu();
            ViewUtils.showAnchored(morePopup, more, true);
        }

        private void onLayoutScrolled(int scrollX) {
            moreIno.setTranslationX(scrollX);
        }

        /**
         * Shrinks the player to the largest 16:9 box inside its current size. For a 1000 by 500
         * view, 9000 is greater than 8000, so the width becomes round(500*16/9) = 889; for 600 by
         * 800, the height becomes round(600*9/16) = 338. The canvas is then asked to lay out again
         * around the new size.
         */
        private void resizeVideoPlayer() {
            int oldW = mVideoPlayer.getWidth();
            int oldH = mVideoPlayer.getHeight();

            if (oldW * 9 > oldH * 16) {//横向溢出按高度收缩
                oldW = Math.round(oldH * 16 / 9f);
            } else {//竖向溢出
                oldH = Math.round(oldW * 9 / 16f);
            }
            ViewGroup.LayoutParams lp = mVideoPlayer.getLayoutParams();

            lp.width = oldW;
            lp.height = oldH;
            mVideoPlayer.setLayoutParams(lp);
            mKommanderEditFragment.requestLayout();
        }
    }

    void showScheduleDialog() {
        new KommandScheduleDialog2(context, wsClient);
    }

    void openScreen() {
        sendScreenPower(true);
    }

    /**
     * Both the reply and any error are discarded.
     */
    void sendScreenPower(boolean open) {
        wsClient.requestAs(KommanderMsg.openScreen(open), Object.class).subscribe(result -> {
            ignoreOpenResponse((OptionalValue) result);
        }, error -> {
            ignoreOpenError((Throwable) error);
        });
    }

    void showBrightnessDialog() {
        new ScreenBrightContrastSettingDialog(requireContext(), wsClient);
    }

    private void refreshModeViews() {
    }

    /**
     * This only sends the request; projectInfo, the radio group and the bar layout change when the
     * server's SetPretidingMode action comes back through onKommanderAction.
     */
    @OnClick
    void modeSwitch(View v) {
        boolean isRealMode = v.getId() == R.id.mode_full;
        wsClient.requestAs(KommanderMsg.setPretidingMode(isRealMode), Object.class).subscribe(result -> {
            ignoreStateResponse((OptionalValue) result);
        }, error -> {
            showModeSwitchError((Throwable) error);
        });
    }

    /**
     * Keeps the mode in projectInfo, the radio group, the lottery button and the action bar
     * together. The mode is stored first because updateLotteryButton hides the button outside real
     * mode.
     */
    private void setRealMode(boolean isRealMode) {
        projectInfo.setRealMode(isRealMode);
        rgRealMode.check(isRealMode ? R.id.mode_full : R.id.mode_app);
        updateLotteryButton(projectInfo.getLotteryState());
        refreshModeViews();
        actionBar.setRealModeLayout(isRealMode);
    }

    /**
     * The bus delivers this on the main thread, so projectInfo and the canvas can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCanvasPosition(CanvasPosition pCanvasPosition) {
        projectInfo.setCanvasPosition(pCanvasPosition);
        mKommanderEditFragment.setCanvasPosition(pCanvasPosition);
    }

    /**
     * When fromServer is true, the selection is sent to the server, with an empty id for no
     * selection, and the reply is ignored. Both paths then update the bar and request the file's
     * play state.
     */
    public void setCurrentFile(ProgramFile file, boolean fromServer) {
        if (fromServer) {
            wsClient.requestAs(KommanderMsg.setSelectFile(file == null ? "" : file.getId()), Object.class).subscribe(result -> {
                ignoreFileResponse((OptionalValue) result);
            }, error -> {
                ignoreErrorResponse((Throwable) error);
            });
        }
        actionBar.updateForFile(file);
        selectFile(file);
    }

    /**
     * A connect event reconnects. On a drop, discode 0 (also used when there is no payload) is a
     * broken link, 3 is a conflicting login naming the other device id, 2 is a server command, and
     * any other code is udp_closed. The fragment unregisters and sets disconnected so later events
     * and onResume do not reconnect. Dismissing the dialog disconnects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChanged(ConnectionChangedEvent event) {
        if (event.connected) {
            refreshConnection();
        } else if (getActivity() != null && !getActivity().isFinishing()) {
            JSONObject data = ((JSONObject) event.data);
            String deviceId = "";
            int discode = 0;
            if (data != null) {
                // optInt and optString fall back to 0 and the given empty string when a key is
                // missing.
                discode = data.optInt("discode");
                deviceId = data.optString("deviceid", "");
            }
            String msg;
            if (discode == 0) {
                msg = getString(R.string.error_connection_break);
            } else if (discode == 3) {
                msg = getString(R.string.error_conflict_login, deviceId);
            } else if (discode == 2) {
                msg = getString(R.string.error_server_command);
            } else {
                msg = getString(R.string.udp_closed);
            }
            Dialog alert = new AlertDialog(context).setMessageText(msg).setOkButton(R.string.sure, null);
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    disconnect();
                }
            });
            alert.setCanceledOnTouchOutside(false);
            alert.show();
            EventBus.getDefault().unregister(EditorKommanderFragment.this);
            disconnected = true;
            mVideoPlayer.release();
        }
    }

    /**
     * Applies server pushes after the base class has handled them, dispatching on the action name;
     * actions not listed here are handled by the base class alone.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKommanderAction(KommanderAction kommanderAction) {
        super.onKommanderAction(kommanderAction);
        switch (kommanderAction.action) {
            case "KommanderMsg_DeleteProgFile":
                // An unknown id removes nothing, but the list is still set again, pushed to the
                // canvas and the lottery button refreshed.
                String pId = kommanderAction.data.optString("id");
                ProgramFile pRemovedFile = projectInfo.getProgramFileById(pId);
                if (pRemovedFile != null) {
                    projectInfo.getProgramFiles().remove(pRemovedFile);
                }
                projectInfo.setProgramFiles(projectInfo.getProgramFiles());
                mKommanderEditFragment.setProgramFiles(projectInfo.getProgramFiles());
                updateLotteryButton(projectInfo.getLotteryState());
                refreshModeViews();
                break;
            case "KommanderMsg_SetCurSelectFile":
                setCurrentFile(mKommanderEditFragment.selectById(kommanderAction.data.optString("id")), false);
                break;
            case "KommanderMsg_SetProgFileMute":
                // When no file has the id, file is null and the bar is updated only if nothing is
                // selected either, which clears its mute state.
                final ProgramFile file = projectInfo.getProgramFileById(kommanderAction.data.optString("id"));
                if (file != null) {
                    file.setbMute(kommanderAction.data.optBoolean("bMute"));
                }
                if (mKommanderEditFragment.getSelect() == file) {
                    actionBar.updateForFile(file);
                }
                break;
            case "KommanderMsg_SetBrowserUrl":
                String mediaId = kommanderAction.data.optString("id");
                String newUrl = kommanderAction.data.optString("url");
                // Every program file whose media has type 4096 and the given id gets the new URL;
                // an empty id or URL changes nothing.
                if (!TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(newUrl)) {
                    for (ProgramFile progFile : projectInfo.getProgramFiles()) {
                        Media media = progFile.getMedia();
                        if (media != null && media.getType() == 4096 && mediaId.equals(media.getId())) {
                            media.setUrl(newUrl);
                        }
                    }
                }
                break;
            case "KommanderMsg_UpdatePrePlanUsingMark":
                String editingId = kommanderAction.data.optString("editingPrePlanId");
                projectInfo.setEditingPrePlanId(editingId);
                String outputingId = kommanderAction.data.optString("outPutingPrePlanId");
                projectInfo.setOutPutingPrePlanId(outputingId);
                // Marks are redrawn only while the root tag is selected; otherwise only
                // projectInfo changes.
                if (resourceCallback.isRootSelected()) {
                    resourceHelper.refreshMarks();
                }
                break;
            case "KommanderMsg_UpdateBlackScreen":
                final View view = actionBar.getToggleView();
                // While the server reports a switch in progress, the toggle is disabled with
                // setViewEnabledDelayed's 3-second fallback; the final report re-enables it and
                // stores the new black-screen flag.
                if (kommanderAction.data.optBoolean("blackscreenSwitching")) {
                    setViewEnabledDelayed(view, false);
                } else {
                    setViewEnabledDelayed(view, true);
                    projectInfo.setBlackScreen(kommanderAction.data.optBoolean("blackscreen"));
                    view.setSelected(projectInfo.isBlackScreen());
                }
                break;
            case "KommanderMsg_Volume":
                int volume = kommanderAction.data.optInt("volume");
                projectInfo.setVolume(volume);
                actionBar.setVolumeProgress(volume);
                break;
            case "KommanderMsg_Mute":
                boolean mute = kommanderAction.data.optBoolean("mute");
                projectInfo.setMute(mute);
                actionBar.setMuteState(mute);
                break;
            case "KommanderMsg_SetPretidingMode":
                setRealMode((Boolean) kommanderAction.data.opt("realMode"));
                break;
            case "KommanderMsg_UpdateMediaLibs":
                // data() is taken as the complete new list of libraries and replaces projectInfo's
                // list.
                projectInfo.setMediaLibs((List) kommanderAction.data());
                resourceHelper.setMediaLibs(projectInfo.getMediaLibs());
                break;
            case "KommanderMsg_MediaLibsChanged":
                resourceHelper.markReloadPending();
                break;
            case "KommanderMsg_UpdateLotteryState":
                updateLotteryButton(kommanderAction.data.optInt("state"));
                break;
        }
    }

    /**
     * Stores the state, then shows the bar's lottery button only in real mode when the project has
     * a lottery, enabled for states 0 and 2. For example, in real mode with a lottery and state 1,
     * the button is visible but disabled.
     */
    private void updateLotteryButton(int state) {
        projectInfo.setLotteryState(state);
        View btnLottery = actionBar.getLotteryButton();
        if (!projectInfo.isRealMode()) {
            btnLottery.setVisibility(View.GONE);
            return;
        }
        btnLottery.setVisibility(projectInfo.hasLottery() ? View.VISIBLE : View.GONE);
        btnLottery.setEnabled(state == 0 || state == 2);
    }

    @OnClick
    void openMediaProperty() {
        layoutPropery.toggle();
    }

    /**
     * Replaces the whole program file list with the pushed one, then refreshes the canvas and the
     * lottery button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgFileUpdate(KommanderUpdateProgFileAction kommanderUpdateProgFileAction) {
        projectInfo.setProgramFiles(kommanderUpdateProgFileAction.data);
        mKommanderEditFragment.setProgramFiles(kommanderUpdateProgFileAction.data);
        updateLotteryButton(projectInfo.getLotteryState());
        refreshModeViews();
    }


    /**
     * Copies a changed file into the entry with the same id and redraws only that file on the
     * canvas; an unknown id changes nothing except setting the list again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgramPositionCHanged(ProgramFile dialogProgramFile) {
        for (int i = 0; i < projectInfo.getProgramFiles().size(); i++) {
            ProgramFile tmpProgramFile = projectInfo.getProgramFiles().get(i);
            if (tmpProgramFile.getId().equals(dialogProgramFile.getId())) {
                tmpProgramFile.update(dialogProgramFile);
                mKommanderEditFragment.onFileUpdated(tmpProgramFile);
                break;
            }
        }
        projectInfo.setProgramFiles(projectInfo.getProgramFiles());
    }

    /**
     * Cancels the pending reconnect and the toggle view's delayed re-enable, and leaves the bus,
     * before the views are torn down.
     */
    @Override
    public void onDestroyView() {
        deviceIp.removeCallbacks(retryRunnable);
        messageHandler.removeMessages(actionBar.getToggleView().getId());
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * The base for both action bars. The constructor binds the concrete subclass's annotated
     * fields and clicks into root, including the shared lottery button, and the abstract methods
     * let the fragment update either bar the same way.
     */
    abstract class ActionBarHelper {
        ImageButton btnLottery;

        ActionBarHelper(View root) {
            ButterKnife.bind(this, root);
        }

        public final View getLotteryButton() {
            return btnLottery;
        }

        /**
         * On dismiss, the dialog is unregistered from the bus and the button is refreshed from the
         * lottery state the dialog may have changed.
         */
        @OnClick
        void btnLottery() {
            LotteryDialog dialog = new LotteryDialog(context, wsClient, projectInfo);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    EventBus.getDefault().unregister(dialog);
                    updateLotteryButton(projectInfo.getLotteryState());
                }
            });
            dialog.show();
        }

        public abstract View getToggleView();

        public abstract void onToggleListRequested();

        public abstract void setMuteState(boolean muted);

        public abstract void setVolumeProgress(int progress);

        public abstract void setRealModeLayout(boolean real);

        public abstract void updateForFile(ProgramFile file);

        public abstract void showControls();

        /**
         * Builds a popup list from the more_menu array and relabels the first item while labels
         * are on. Clicks are handled by position, so the array order must match: 0 toggles labels,
         * 1 opens the screen, 2 closes it, 3 shows the LiandongDialog and 4 the brightness dialog;
         * any other position only dismisses the popup.
         */
        PopupWindow createMoreMenu() {
            RecyclerView moreRecyclerView = new RecyclerView(getContext());
            moreRecyclerView.setBackgroundResource(R.drawable.edittext_err);
            String[] items = getResources().getStringArray(R.array.more_menu);
            if (mKommanderEditFragment.isLabelsEnabled()) {
                items[0] = getString(R.string.show_prop_label_no);
            }
            BaseQuickAdapter adapter = new BaseQuickAdapter(android.R.layout.simple_list_item_1, Arrays.asList(items)) {
                @Override
                protected void convert(BaseViewHolder holder, Object item) {
                    bindText(holder, (String) item);
                }

                protected void bindText(BaseViewHolder holder, String text) {
                    holder.setText(android.R.id.text1, text);
                }
            };
            moreRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            moreRecyclerView.setAdapter(adapter);
            final PopupWindow morePopup = ViewUtils.createPopup(moreRecyclerView);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                    morePopup.dismiss();
                    switch (position) {
                        case 0:
                            mKommanderEditFragment.setLabelsEnabled(!mKommanderEditFragment.isLabelsEnabled());
                            break;
                        case 1:
                            openScreen();
                            break;
                        case 2:
                            closeScreen();
                            break;
                        case 3:
                            showLiandongDialog();
                            break;
                        case 4:
                            showBrightnessDialog();
                            break;
                    }
                }
            });
            return morePopup;
        }
    }
}
