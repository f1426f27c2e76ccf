/*
 * Runs a JSON request/response protocol over a WebSocket and drives the login flow to a control
 * server. sendSync registers a callback under the message's identificationID in pendingCallbacks,
 * sends, and blocks on a latch until onMessage completes that callback on the socket's thread;
 * frames without an ID become EventBus events. The static connect methods chain connect,
 * authenticate, device confirmation, role change and mode choice as RxJava steps. These steps
 * share one CallState that holds the live client, and an offline fallback covers some failures. A
 * client built with a null address is local and reads project data and thumbnails from bundled
 * assets.
 */
package com.jalrotro.kommander.http;

import app.result.ImageCache;
import app.result.JsonUtils;
import app.result.OptionalValue;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.java_websocket.exceptions.WebsocketNotConnectedException;

import callbacks.ClientCheck;
import callbacks.ErrorCallback;

import org.java_websocket.client.WebSocketClient;

import org.java_websocket.handshake.ServerHandshake;

import org.greenrobot.eventbus.EventBus;
import event.ConnectionChangedEvent;
import logging.Logger;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.Monitor;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.model.TempBox;
import com.jalrotro.kommander.model.action.KommanderUpdateProgFileAction;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.KommandModeDialog;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSClient extends WebSocketClient implements Closeable {

    /**
     * Maps a command name to the JSON key that holds its payload, and is shared by every client.
     * None of the seeded keys is one onMessage would find by itself. onMessage adds each key it
     * discovers, so socket threads write here while other clients read.
     */
    static final Map dataKeyByCommand = new ConcurrentHashMap<String, String>();
    static {
        dataKeyByCommand.put("KapolloMsg_GetDeviceFeatureInfo", "paramList");
        dataKeyByCommand.put("KapolloMsg_UpdateDeviceListFeatureInfo", "FeatureInfoList");
        dataKeyByCommand.put("KapolloMsg_GetDeviceListFeatureInfo", "FeatureInfoList");
        dataKeyByCommand.put("KapolloMsg_InformAlarm", "InformAlarmList");
        dataKeyByCommand.put("KapolloMsg_GetVenueMapImage", "image");
    }

    /**
     * Used by the offline fallback; it takes the default port 1702, so legacyPort is false.
     */
    private WSClient(String ip) {
        this(ip, KollDEFAULT_PORT);
    }

    private final static int KollDEFAULT_PORT = 1702;
    /**
     * True only for port 1704; passed as the first argument of every ConnectionChangedEvent this
     * client posts.
     */
    private boolean legacyPort = false;
    WSClient(String ip, int port) {
        // A null ip still yields a URI, because concatenation writes the text null as the host;
        // such a client is marked local so its reads go to assets.
        super(URI.create("ws://" + ip + ":" + port));
        legacyPort = port == 1704;
        local = (ip == null);
    }

    /**
     * Mutable box shared between the lambdas of one call. In sendSync it holds the reply, the
     * error, and whether the reply is still outstanding. In the connect flow, one instance holds
     * the current WSClient, one the Boolean sent as the authentication flag, and one an Integer
     * count of silent retries.
     */
    public static final class CallState {
        Object result;
        KommanderError error;
        boolean pending = true;
    }

    /**
     * Completes one pending sendSync; onMessage does not read the returned boolean.
     */
    private interface ResponseCallback {
        boolean onResponse(int code, Object data);
    }

    /**
     * Error branch of the connect chain. Only error code -2 (a failed 4-second connect, or a
     * request whose reply never came) with appModeType 2 becomes a success. In that case the
     * server record is looked up, and the client from call is reused or a default-port one is
     * made. The client is marked offline so requests fail fast, attached to the server, and the
     * server is emitted. Any other error, such as -2 with appModeType 1 or null, is passed on.
     */
    private static ObservableSource fallbackToOffline(Integer appModeType, String ip, String deviceId, CallState call, Throwable t) {
        if (t instanceof KommanderError && ((KommanderError) t).code == -2 && appModeType != null && appModeType == 2) {
            KServer server = KommanderMgr.getInstance().findServer(ip, deviceId, appModeType);
            if (call.result == null) {
                call.result = new WSClient(ip);
                Logger.info("offline");
            }
            ((WSClient) call.result).setOffline(true);
            server.setObj(((Closeable) call.result));
            return Observable.just(OptionalValue.of(server));
        }
        return Observable.error(t);
    }

    /**
     * Runs for errors that survive the offline fallback and closes whichever client the last
     * connect attempt stored; it does nothing if no attempt got that far.
     */
    private static void closeClientOnError(CallState call, Throwable t) {
        WSClient client = (WSClient) call.result;
        if (client == null) return;
        client.close();
    }

    private static void ignoreAuthResult(CallState call, OptionalValue auth) {
        // the connection stays open once it is authenticated
        WSClient client = (WSClient) call.result;
    }

    /**
     * Runs when the connect subscription is disposed and closes the client that call holds.
     */
    private static void closeAfterFinish(CallState call) {
        Logger.info("=========================================");
        WSClient client = (WSClient) call.result;
        if (client == null) return;
        client.close();
    }

    /**
     * ClientCheck that answers false for any client; connectDefault passes it as onSuccess.
     */
    private static Boolean alwaysFalse(WSClient ignored) {
        return false;
    }

    /**
     * retryWhen handler for the connect-and-authenticate step. Each error goes through
     * recoverFromKommanderError: an emitted true resubscribes to connectAndAuthenticate, and an
     * error ends the step with that error. Here call is the retry counter, not the client holder.
     */
    private static ObservableSource retryOnError(CallState call, CallState first, Context context, Observable server) {
        return server.flatMap(t -> recoverFromKommanderError(call, first, context, (Throwable) t));
    }

    /**
     * Body of one connect attempt, run again on every retry. It swaps in a fresh client and
     * authenticates with first.result as the flag. It then fills the returned server record with
     * the login details and checks its protocol version. Exceptions thrown here reach the emitter
     * as errors, because Observable.create catches them; examples are a KommanderError reply from
     * sendSyncAs or the -6 from checkProtocolVersion.
     */
    private static void connectAndAuthenticate(
            CallState call,
            String ip,
            int port,
            String deviceId,
            String password,
            CallState first,
            Integer appModeType,
            Context context,
            ObservableEmitter<? super OptionalValue<KServer>> emitter
    ) throws InterruptedException {
        // A retry finds the previous attempt's client here; that client is closed, and the close
        // awaited, before a new socket is opened.
        WSClient companion = (WSClient) call.result;
        if (companion != null) {
            companion.closeBlocking();
        }

        WSClient client2 = new WSClient(ip, port);
        // Stored before connecting, so the error and dispose handlers can close it even when the
        // connect fails.
        call.result = client2;

        // Waits at most 4 seconds. A false return ends this attempt with -2, which
        // recoverFromKommanderError does not retry but fallbackToOffline may accept.
        if (!client2.connectBlocking(4L, TimeUnit.SECONDS)) {
            client2.close();
            emitter.onError(new KommanderError(-2));
            return;
        }

        // Blocks for the server's reply within the message's own timeout. A non-success code
        // throws, and code 2 leads into handleDeviceConfirm.
        OptionalValue<KServer> server_ = OptionalValue.ofNullable((KServer) client2.sendSyncAs(
                KommanderMsg.authentication(
                        ip,
                        deviceId,
                        password,
                        KommanderMgr.getInstance().getDeviceId(),
                        ((Boolean) first.result).booleanValue(),
                        0
                ),
                KServer.class
        ));

        server_.get().setIp(ip);

        server_.get().setPassword(password);

        server_.get().setUsername(deviceId);

        server_.get().setType(0);

        // A null mode becomes 0, which checkSupportMode treats as not chosen: 0 & mask is 0, so it
        // passes the subset test and falls through to automatic or dialog choice.
        if (appModeType == null) {
            server_.get().setModeType(0);
        }
        else {
            server_.get().setModeType(appModeType);
        }

        // Throws -6 for an unsupported version. recoverFromKommanderError does not retry that
        // error, and it later reaches the outer error dialog through wrapErrorHandling.
        checkProtocolVersion(context, server_.get().getProtocolVersion(), server_.get().getProductName());

        emitter.onNext(server_);
        emitter.onComplete();
    }

    /**
     * The timer tick is ignored; emitting true asks retryWhen to run connectAndAuthenticate again.
     */
    private static void emitTrueAfterDelay(ObservableEmitter<? super Boolean> emitter, Long it) {
        emitter.onNext(true);
        emitter.onComplete();
    }

    /**
     * A failed one-second timer ends the retries with -4 instead of its own error.
     */
    private static void emitConnectionFailure(ObservableEmitter<? super Boolean> emitter, Throwable t) {
        emitter.onError(new KommanderError(-4));
    }

    /**
     * Decides how a code-2 authentication error is retried; call holds the silent retry count and
     * first holds the authentication flag. With the count at 1, the first code-2 error sets it to
     * 0 and retries after one second. Later code-2 errors read deviceid from the error data. If it
     * equals this device's ID, the flag is set and the retry is immediate. Otherwise a dialog
     * naming that device asks the user: OK sets the flag and retries.
     */
    private static void handleDeviceConfirm(
            KommanderError it,
            CallState call,
            CallState first,
            Context context,
            ObservableEmitter<? super Boolean> emitter
    ) {
        if (it.code != 2) {
            return;
        }

        int remaining = ((Integer) call.result).intValue();
        if (remaining > 0) {
            call.result = remaining - 1;
            Observable.timer(1L, TimeUnit.SECONDS).subscribe(it_ -> emitTrueAfterDelay(emitter, it_), t -> emitConnectionFailure(emitter, t));
            return;
        }

        String deviceId = it.data.optString("deviceid");
        if (KommanderMgr.getInstance().getDeviceId().equals(deviceId)) {
            first.result = true;
            emitter.onNext(true);
            emitter.onComplete();
            return;
        }

        Dialog dialog = new AlertDialog(context)
                .setMessageText(MyApp.getInstance().getString(R.string.warning_kommander_confirm_notification, deviceId))
                .setOkButtonText(MyApp.getInstance().getString(R.string.btn_confirm), new ConfirmClickListener(first, emitter))
                .setCancelButtonText(MyApp.getInstance().getString(R.string.btn_cancel), null);
        // Dismissing the dialog without OK fails the flow with -4. Once the OK click has completed
        // the emitter, the isDisposed check keeps a later dismissal from adding an error.
        dialog.setOnDismissListener(new CancelDismissListener(emitter));
        dialog.show();
    }

    /**
     * retryWhen mapping for the authentication step. Only a KommanderError with code 2 can be
     * recovered; anything else, including -2 from a failed connect and -6 from the version check,
     * ends the retries with that error. The confirmation runs on the main thread because it may
     * show a dialog. Its result is observed on io, so the resubscribed blocking connect does not
     * run on the main thread.
     */
    private static ObservableSource recoverFromKommanderError(CallState call, CallState first, Context context, Throwable t) {
        if (!(t instanceof KommanderError)) {
            return Observable.error(t);
        }
        final KommanderError error_ = (KommanderError) t;

        if (error_.code != 2) {
            return Observable.error(t);
        }

        return Observable.create(emitter -> handleDeviceConfirm(error_, call, first, context, (ObservableEmitter<? super Boolean>) emitter))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io());
    }

    /**
     * Builds the project on the subscribing thread (io, through requestProjectInfo); a thrown
     * JSONException or KommanderError becomes onError.
     */
    private void emitProjectInfo(ObservableEmitter<? super ProjectInfo> emitter) throws JSONException {
        emitter.onNext(buildProjectInfo());
    }

    /**
     * A null reply arrives as an empty OptionalValue rather than a null item, which RxJava would
     * reject.
     */
    private void emitTypedResponse(KommanderMsg msg, Type type, ObservableEmitter<? super OptionalValue<Object>> emitter) {
        emitter.onNext(OptionalValue.ofNullable(sendSyncTyped(msg, type)));
    }

    /**
     * Same as emitTypedResponse, but converts with sendSyncAs and completes after the single item.
     */
    private void emitResponseAs(KommanderMsg msg, Class<?> type, ObservableEmitter<? super OptionalValue<Object>> emitter) {
        emitter.onNext(OptionalValue.ofNullable(sendSyncAs(msg, type)));
        emitter.onComplete();
    }

    /**
     * Returns the thumbnail text, not a file path. It uses the media's cached thumb if set;
     * otherwise it reads the asset kommander/media/<id> and caches it on the media. A missing
     * asset yields null, which leaves nothing cached, so the next call reads the asset again.
     */
    public static String resolveThumbnailPath(Media media) {
        if (media.getThumb() != null) {
            return media.getThumb();
        }
        media.setThumb(readAssetText("kommander/media/" + media.getId()));
        return media.getThumb();
    }

    /**
     * Public connect entry. A null ip yields an offline, local server record at once, without a
     * socket. Otherwise the chain connects and authenticates with its own retries, asks before a
     * role change, and settles the login mode. Any -6 error goes through an error dialog, some -2
     * failures become an offline client, and any other error closes the client. Work runs on io
     * and results arrive on the main thread; the emitted KServer carries the client in its obj.
     */
    public static Observable connectWithCallback(
            String ip,
            int port,
            String deviceId,
            String password,
            Integer appModeType,
            Context context,
            boolean promptFirst,
            ClientCheck onSuccess
    ) {
        if (ip == null) {
            return Observable.create(em -> emitOfflineServer(port, em));
        }

        // Shared by every step below: connectAndAuthenticate stores the current client in
        // call.result, and the role, mode, fallback and cleanup steps read it from there.
        final CallState call = new CallState();

        return createConnectFlow(call, ip, port, deviceId, password, appModeType, context, onSuccess)
                // confirm role change
                .flatMap(it -> handleRoleCheck(promptFirst, call, context, (OptionalValue<KServer>) it))
                .flatMap(it -> checkAndApplyMode(context, call, (OptionalValue<KServer>) it))

                .retryWhen(it -> wrapErrorHandling(context, (Observable) it))

                .onErrorResumeNext((Function<Throwable, ObservableSource>) it -> fallbackToOffline(appModeType, ip, deviceId, call, it))
                .doOnError(it -> closeClientOnError(call, (Throwable) it))
                .doOnNext(it -> ignoreAuthResult(call, (OptionalValue) it))
                .doOnDispose(() -> closeAfterFinish(call))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Connects on port 1702 with promptFirst false and a check that always answers false.
     */
    public static Observable connectDefault(String ip, String deviceId, String password, Integer appModeType, Context context) {
        return connectWithPort(ip, deviceId, password, appModeType, context, it -> alwaysFalse(it));
    }

    /**
     * Fixed to the default port 1702 and promptFirst false; onSuccess is passed through.
     */
    public static Observable connectWithPort(String ip, String deviceId, String password, Integer appModeType, Context context, ClientCheck onSuccess) {
        return connectWithCallback(ip, KollDEFAULT_PORT, deviceId, password, appModeType, context, false, onSuccess);
    }

    /**
     * Inner connect-and-authenticate observable with its own retry state. first.result starts
     * false and is the flag sent with authentication until a device confirmation sets it true.
     * call2.result starts at 1, allowing one silent retry after a code-2 error before the device
     * check.
     */
    private static Observable createConnectFlow(final CallState call, final String ip, final int port, final String deviceId, final String password, final Integer appModeType, final Context context, ClientCheck onSuccess) {
        final CallState first = new CallState();
        final CallState call2 = new CallState();
        call2.result = 1; // retry once
        first.result = false;

        return Observable.create(emitter -> connectAndAuthenticate(call, ip, port, deviceId, password, first, appModeType, context, (ObservableEmitter<? super OptionalValue<KServer>>) emitter))
                .retryWhen(it -> retryOnError(call2, first, context, (Observable) it));
    }

    /**
     * Reads a whole asset into a String with the platform's default charset, sizing the buffer
     * from available(). Returns null when the asset cannot be opened or read.
     */
    public static String readAssetText(String path) {
        InputStream is = null;
        try {
            is = MyApp.getInstance().getAssets().open(path);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * True only when built with a null ip; buildProjectInfo and loadThumbnail then read assets
     * instead of asking the server.
     */
    public final boolean local;

    /**
     * Maps identificationID to the callback of each sendSync waiting for a reply. sendSync adds
     * and removes entries on the caller's thread while onMessage reads them on the socket's
     * thread.
     */
    private Map pendingCallbacks = new ConcurrentHashMap<String, ResponseCallback>();
    /**
     * Set by setOffline and the offline factories, and cleared by onOpen; while true, sendSync
     * throws -4 without using the socket.
     */
    private boolean offline = false;

    /**
     * Collects the project state with a series of blocking requests, sent in the order written. A
     * null projectInfo reply returns a project whose name is null and nothing else is filled. A
     * reply without projectName gives an empty name, and all later requests still run. Any failed
     * request except the selected-file one throws out of the method; the selected file is optional
     * and its failure is ignored.
     */
    private ProjectInfo buildProjectInfo() throws JSONException {
        if (local) {
            return WSClient.loadProjectFromAssets("kommander/project.json");
        }
        ProjectInfo project = new ProjectInfo();
        // This request and the list requests have a six-second limit; the rest use the message's
        // own timeout.
        JSONObject jsonObject = (JSONObject) sendSync(KommanderMsg.projectInfo().timeout(6));
        if (jsonObject == null) {
            project.setProjectName(null);
        } else {
            project.setProjectName(jsonObject.optString("projectName"));
        }
        if (project.getProjectName() == null) {
            return project;
        }
        List<MediaLib> libs = (List<MediaLib>) sendSyncTyped(KommanderMsg.mediaLibs().timeout(6), new TypeToken<List<MediaLib>>() {
        }.getType());
        project.setMediaLibs(libs);
        jsonObject = (JSONObject) sendSync(KommanderMsg.getPrePlanUsingMark());
        project.setOutPutingPrePlanId(jsonObject.optString("outPutingPrePlanId"));
        project.setEditingPrePlanId(jsonObject.optString("editingPrePlanId"));

        jsonObject = (JSONObject) sendSync(KommanderMsg.blackScreen());
        project.setBlackScreen(jsonObject.optBoolean("blackscreen"));
        project.setMute(((JSONObject) sendSync(KommanderMsg.mute())).optBoolean("mute"));
        project.setVolume(((JSONObject) sendSync(KommanderMsg.volume())).optInt("volume"));
        project.setCanvasPosition((CanvasPosition) sendSyncAs(KommanderMsg.canvasPosition(), CanvasPosition.class));
        List<ProgramFile> files = (List<ProgramFile>) sendSyncTyped(KommanderMsg.programFileList().timeout(6), new TypeToken<List<ProgramFile>>() {
        }.getType());
        project.setProgramFiles(files);
        List<ProgramFile> screens = (List<ProgramFile>) sendSyncTyped(KommanderMsg.updateScreenList().timeout(6), new TypeToken<List<ProgramFile>>() {
        }.getType());
        project.setScreens(screens);
        List<Monitor> monitors = (List<Monitor>) sendSyncTyped(KommanderMsg.getMonitors().timeout(6), new TypeToken<List<Monitor>>() {
        }.getType());
        project.setMonitors(monitors);
        // getBoolean, unlike the opt getters, throws JSONException when realMode is missing, which
        // fails the whole build.
        project.setRealMode(((JSONObject) sendSync(KommanderMsg.getPretidingMode())).getBoolean("realMode"));

        project.setLotteryState(((JSONObject) sendSync(KommanderMsg.getLotteryState())).optInt("state"));

        try {
            project.setSelectFile(((JSONObject) sendSync(KommanderMsg.getSelectFile())).optString("id"));
        }
        catch (Exception ignored) {
        }

        return project;
    }

    /**
     * Returns raw JSON for Object, JSONObject and JSONArray targets. For other types, the reply is
     * turned back into JSON text with toString and parsed by Gson, e.g. a JSONArray of media
     * libraries into List<MediaLib>. A null reply stays null.
     */
    private Object sendSyncTyped(KommanderMsg msg, Type type) {
        Object lists = sendSync(msg);
        if (lists == null) {
            return null;
        }
        if (type == Object.class || type == JSONObject.class || type == JSONArray.class) {
            return lists;
        }
        return JsonUtils.getGson().fromJson(lists.toString(), type);
    }

    /**
     * Role-change prompt as a chain step: the dialog is built on the main thread, and the emitted
     * server is observed on io for the blocking mode step that follows.
     */
    private static Observable applyConnectFlowMain(Context context, WSClient client, OptionalValue<KServer> it) {
        return Observable.create(emitter -> showRoleChangeDialog(context, client, it, (ObservableEmitter<? super OptionalValue<KServer>>) emitter))
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io());
    }

    /**
     * Accepts only a version string of exactly two dot-separated integers with major 1 and minor
     * at most 0, so 1.0 returns true. 1.1, 2.0, 1, 1.0.3, a non-numeric part or null all throw -6,
     * with a message naming the product type. It never returns false.
     */
    private static boolean checkProtocolVersion(Context context, String msg, String type) {
        if (msg != null) {
            // The dot is escaped because split takes a regular expression.
            final String[] strings = msg.split("\\.");
            if (strings.length == 2) {
                try {
                    int big = Integer.parseInt(strings[0]);
                    int little = Integer.parseInt(strings[1]);
                    if (big == 1 && little <= 0) {
                        return true;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        throw new KommanderError(-6, MyApp.getInstance().getString(R.string.warning_version, type));
    }

    /**
     * Chooses the login mode from the server's supportMode bitmask. A debug build always gets 2,
     * and a mask of 0 fails with -6. A set modeType must be a subset of the mask, and a null one
     * fails: 2 with mask 3 gives 2 & 3 = 2 and is used, while 4 with mask 3 gives 0 and fails. A
     * modeType of 0 falls through. A mask of exactly 1, 2 or 4 is then used directly, and any
     * other, such as 3 or 6, is put to the user in the mode dialog.
     */
    private static Observable checkSupportMode(Context context, OptionalValue<KServer> it) {
        KServer server = it.get();

        int support_mode = server.getSupportMode();

        if (DisplayConfig.DEBUG) {
            return Observable.just(2);
        }

        if (support_mode == 0) {
            return Observable.error(new KommanderError(-6, context.getString(R.string.warning_not_support_mode)));
        }

        if (server.getType() != null) {
            Integer curMode = server.getModeType();
            if (curMode == null || (curMode & support_mode) != curMode) {
                return Observable.error(new KommanderError(-6, context.getString(2131689890)));
            }
            if (curMode != 0) {
                return Observable.just(curMode);
            }
        }

        if (support_mode == 1 || support_mode == 2
                || support_mode == 4) {
            return Observable.just(support_mode);
        }

        Logger.info(Thread.currentThread().getName());
        return Observable.create(emitter -> showModeDialog(context, support_mode, (ObservableEmitter<? super Integer>) emitter))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io());
    }

    /**
     * Parses the asset as ProjectInfo. When the asset cannot be opened or read, the error is
     * printed, the stream is closed, and a RuntimeException is thrown.
     */
    public static ProjectInfo loadProjectFromAssets(String assets_path) {
        InputStream is = null;
        try {
            is = MyApp.getInstance().getAssets().open(assets_path);
            return JsonUtils.fromStream(is, ProjectInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        throw new RuntimeException("演示模式异常");
    }

    /**
     * OK on the role dialog: sends roleChange(true) without waiting for a reply, then lets the
     * chain continue with the same server.
     */
    private static void onRoleChangeConfirmed(
            WSClient client,
            ObservableEmitter<? super OptionalValue<KServer>> emitter,
            OptionalValue<KServer> it,
            DialogInterface dialog,
            int which
    ) {
        client.sendMessage(KommanderMsg.roleChange(true));
        dialog.dismiss();
        emitter.onNext(it);
        emitter.onComplete();
    }

    /**
     * Dismissal without OK fails the chain with -4; after OK the emitter is already complete and
     * the check skips it.
     */
    private static void onRoleDialogDismissed(ObservableEmitter<? super OptionalValue<KServer>> emitter, DialogInterface dialog) {
        if (!emitter.isDisposed()) {
            emitter.onError(new KommanderError(-4));
        }
    }

    /**
     * The dismiss listener is attached after show(); the flow stays pending until OK or a
     * dismissal.
     */
    private static void showRoleChangeDialog(Context context, WSClient client, OptionalValue<KServer> it, ObservableEmitter<? super OptionalValue<KServer>> emitter) {
        Dialog dialog = new AlertDialog(context).setMessageText(context.getString(R.string.warning_role_change))
                .setOkButtonText(context.getString(R.string.btn_role_change), (d, w) -> onRoleChangeConfirmed(client, emitter, it, d, w))
                .setCancelButton(android.R.string.cancel, null);
        dialog.show();
        dialog.setOnDismissListener(d -> onRoleDialogDismissed(emitter, d));
    }

    /**
     * Returns null only to satisfy the listener's Void result, and logs the thread the choice
     * arrives on.
     */
    private static Void emitModeChosen(ObservableEmitter<? super Integer> emitter, Integer mode) {
        Logger.info(Thread.currentThread().getName());
        emitter.onNext(mode);
        emitter.onComplete();
        return null;
    }

    private static void onModeDialogDismissed(ObservableEmitter<? super Integer> emitter, DialogInterface dialog) {
        if (!emitter.isDisposed()) {
            emitter.onError(new KommanderError(-4));
        }
    }

    /**
     * Mode picker for a multi-mode mask: a choice emits that mode and completes, and a dismissal
     * before any choice fails with -4.
     */
    private static void showModeDialog(Context context, int support_mode, ObservableEmitter<? super Integer> emitter) {
        new KommandModeDialog(context, support_mode)
                .setModeListener(it -> emitModeChosen(emitter, (Integer) it))
                .setOnDismissListener(d -> onModeDialogDismissed(emitter, d));
    }

    /**
     * Resolves the base64 thumbnail text and decodes it. A thumb already cached on the media is
     * used as is, a local client reads the asset, and a remote client asks the server and takes
     * the image field. The text is stored on the media, so later calls skip the lookup.
     */
    private void loadThumbnail(Media media, ObservableEmitter<? super Bitmap> emitter) {
        String base64 = media.getThumb();
        if (base64 != null) {
            emitter.onNext(ImageCache.decodeBitmap(base64));
            return;
        }
        if (local) {
            base64 = resolveThumbnailPath(media);
        } else {
            JSONObject resp = (JSONObject) sendSync(KommanderMsg.thumb(media.getId()));
            base64 = resp.optString("image");
        }
        media.setThumb(base64);
        emitter.onNext(ImageCache.decodeBitmap(base64));
    }

    /**
     * The tag check drops a result whose ImageView has since been bound to another media. The
     * bitmap goes on the background, and the foreground drawable is cleared.
     */
    private static void applyBitmapIfSameMedia(Media media, ImageView imageView, Bitmap it) {
        if (media.getId().equals(imageView.getTag())) {
            imageView.setImageDrawable(null);
            imageView.setBackground(new BitmapDrawable(imageView.getResources(), it));
        }
    }

    /**
     * Under the same view check, failures go to onFailed when it is given; otherwise the view
     * shows the default picture.
     */
    private static void applyFallbackIfSameMedia(Media media, ImageView imageView, ErrorCallback onFailed, Throwable it) throws IOException, JSONException {
        if (!media.getId().equals(imageView.getTag())) {
            return;
        }
        if (onFailed == null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundResource(R.drawable.picture_default2);
        } else {
            onFailed.onError(it);
        }
    }

    /**
     * Null-address path of connectWithCallback: emits a local client marked offline, wrapped in a
     * server record with type 0 and mode type 1, without connecting.
     */
    private static void emitOfflineServer(int port, ObservableEmitter<? super OptionalValue<KServer>> emitter) {
        KServer server_ = new KServer();
        server_.setType(0);
        server_.setModeType(1);
        WSClient client = new WSClient(null, port);
        client.offline = true;
        server_.setObj(client);
        emitter.onNext(OptionalValue.of(server_));
    }

    /**
     * Only a server role of 4 needs a role change. With DisplayConfig.DEBUG off, a dialog asks the
     * user. In a debug build, roleChange is sent directly when promptFirst is set. Otherwise the
     * step fails with code 3, which no later step recovers, so the client is closed.
     */
    private static ObservableSource handleRoleCheck(boolean promptFirst, CallState call, Context context, OptionalValue<KServer> it) {
        if (it.get().getRole() != 4) {
            return Observable.just(it);
        }

        if (DisplayConfig.DEBUG) {
            if (promptFirst) {
                ((WSClient) call.result).sendMessage(KommanderMsg.roleChange(true));
                return Observable.just(it);
            }
            return Observable.error(new KommanderError(3));
        }

        return applyConnectFlowMain(context, (WSClient) call.result, it);
    }

    /**
     * Applies the chosen mode: mode 1 sends nothing, any other mode sends loginMode, and a failure
     * to send is ignored. The server record then gets type 0, the mode, and the live client as its
     * obj; this is how the subscriber receives the connection.
     */
    private static ObservableSource applyLoginMode(CallState call, OptionalValue<KServer> it, Integer it_) {
        try {
            if (it_.intValue() != 1) {
                ((WSClient) call.result).sendMessage(KommanderMsg.loginMode(it_));
            }
        }
        catch (Exception ignored) {
        }

        it.get().setType(0);

        it.get().setModeType(it_);

        it.get().setObj(((Closeable) call.result));

        return Observable.just(it);
    }

    /**
     * Runs the mode choice, which may wait on a dialog, then applies the chosen mode.
     */
    private static ObservableSource checkAndApplyMode(Context context, CallState call, OptionalValue<KServer> it) {
        return checkSupportMode(context, it).flatMap(it_ -> applyLoginMode(call, it, (Integer) it_));
    }

    /**
     * Shows the error text. An outside touch cannot close the dialog, and its dismissal always
     * fails the emitter with -4, so it never emits an item.
     */
    private static void showErrorDialog(Context context, KommanderError it, ObservableEmitter<? super OptionalValue<Object>> emitter) {
        Dialog dialog = new AlertDialog(context)
                .setMessageText(it.toString())
                .setOkButton(R.string.btn_ok, null);
        dialog.setOnDismissListener(new ErrorDismissListener(emitter));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Only -6 errors, from the version and mode checks, are shown to the user; others pass through
     * unchanged. It subscribes on the main thread for the dialog.
     */
    private static ObservableSource handleOfflineError(Context context, Throwable it) {
        if (!(it instanceof KommanderError)) {
            return Observable.error(it);
        }
        KommanderError error_ = (KommanderError) it;
        if (error_.code != -6) {
            return Observable.error(it);
        }

        return Observable.create(emitter -> showErrorDialog(context, error_, (ObservableEmitter<? super OptionalValue<Object>>) emitter))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private static ObservableSource wrapErrorHandling(Context context, Observable it) {
        return it.flatMap(it_ -> handleOfflineError(context, (Throwable) it_));
    }

    /**
     * On failure the view shows the default picture.
     */
    public void displayThumbnail(Media media, ImageView imageView) {
        displayThumbnailWithCallback(media, imageView, null);
    }

    /**
     * The tag is set at once, before the load, so whichever media was bound last wins when results
     * come back. The load runs on io. Success and failure are applied on the main thread, and only
     * if the tag still matches.
     */
    public void displayThumbnailWithCallback(Media media, ImageView imageView, ErrorCallback onFailed) {
        imageView.setTag(media.getId());
        Observable.create(emitter -> this.loadThumbnail(media, (ObservableEmitter<? super Bitmap>) emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(it -> applyBitmapIfSameMedia(media, imageView, (Bitmap) it), it -> applyFallbackIfSameMedia(media, imageView, onFailed, it));
    }

    /** A client with no server behind it, as the connect flow makes for a null address. */
    public static WSClient createOffline() {
        // A null ip also makes it local, so project info and thumbnails come from assets while
        // sendSync refuses requests.
        WSClient client = new WSClient(null, KollDEFAULT_PORT);
        client.offline = true;
        return client;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Builds the project on io and delivers it on the main thread.
     */
    public Observable requestProjectInfo() {
        return Observable.create(emitter -> emitProjectInfo(emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Sends msg and emits the reply converted by sendSyncAs, wrapped in an OptionalValue; it runs
     * on io and delivers on the main thread.
     */
    public Observable requestAs(KommanderMsg msg, Class<?> type) {
        return Observable.create(emitter -> emitResponseAs(msg, type, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable requestAsType(KommanderMsg msg, Type type) {
        return Observable.create(emitter -> emitTypedResponse(msg, type, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The central-control server's module (function tab) list. */
    public Observable<List<com.jalrotro.kommander.model.FunctionTab>> fetchModuleList() {
        // The token's type is List<FunctionTab>, so Gson parses the reply array; map unwraps the
        // OptionalValue.
        return requestAsType(KommanderMsg.getFunTab(), new FunctionTabListToken(this).getType())
                .map(result -> ((OptionalValue) result).get());
    }

    /**
     * Serializes msg with Gson and sends the text. If the socket is not connected, it posts a
     * ConnectionChangedEvent with true, then throws a KommanderError carrying a localized message.
     */
    public void sendMessage(KommanderMsg msg) {
        try {
            String s = JsonUtils.getGson().toJson(msg);
            Logger.debug("send", s);
            send(s);
        } catch (NotYetConnectedException | WebsocketNotConnectedException e) {
            EventBus.getDefault().post(ConnectionChangedEvent.create(legacyPort, true, null));
            throw new KommanderError(MyApp.getInstance().getString(R.string.err_send_failed_due_to_connection_issues));
        }
    }

    /**
     * Sends msg and blocks up to msg.timeout seconds for the reply with the same identificationID.
     * A reply with code 1, or with code 0 for the thumbnail command, is returned. Any other code,
     * or a disconnect broadcast, is thrown as a KommanderError. No reply in time, or an
     * interrupted wait, throws -2. Before anything is sent, an offline client throws -4 and a
     * closing or closed socket throws -1. For example,
     * {"code":1,"identificationID":"a","data":{...}} returns that data object.
     */
    Object sendSync(final KommanderMsg msg) {
        if (isOffline()) {
            Logger.info(msg);
            throw new KommanderError(-4);
        }

        if (isClosing() || isClosed()) {
            throw new KommanderError(-1);
        }

        final CountDownLatch latch = new CountDownLatch(1);
        final CallState call = new CallState();
        // Runs on the socket's thread. It fills call and then releases the latch, so the waiting
        // thread reads call only after countDown.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public boolean onResponse(int code, Object data) {
                if (code == 1 || (code == 0
                        && "KommanderMsg_GetThumbnailImage".equals(msg.getCmd()))) {
                    call.result = data;
                }
                else {
                    // A disconnect broadcast passes its KommanderError as data, and that error is
                    // used as is; otherwise the error is built from the code, the command and the
                    // data object.
                    if (data instanceof KommanderError) {
                        call.error = (KommanderError) data;
                    }
                    else {
                        call.error = new KommanderError(code, msg.getCmd(), (JSONObject) data);
                    }
                }
                call.pending = false;
                latch.countDown();
                return true;
            }
        };
        // Registered before sending, so a fast reply cannot arrive before its callback exists.
        pendingCallbacks.put(msg.getIdentificationID(), callback);
        try {
            sendMessage(msg);
            latch.await(msg.timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Removed on every exit, including a send failure, so a late reply finds no callback
            // and onMessage drops it.
            pendingCallbacks.remove(msg.getIdentificationID());
        }

        // The error check comes first, because a failed reply also clears pending.
        if (call.error != null) {
            throw call.error;
        }

        if (call.pending) {
            throw new KommanderError(-2);
        }

        return call.result;
    }

    /**
     * Like sendSyncTyped, but for a Class. Object, String, JSONObject and JSONArray get the raw
     * reply; other classes are parsed from its JSON text, e.g. KServer from the authentication
     * reply.
     */
    Object sendSyncAs(KommanderMsg msg, Class type) {
        Object lists = sendSync(msg);
        if (lists == null) {
            return null;
        }
        if (type == Object.class || type == String.class || type == JSONObject.class || type == JSONArray.class) {
            return lists;
        }
        return JsonUtils.getGson().fromJson(lists.toString(), type);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Reports closes on EventBus. A remote close with 1006, the abnormal-closure code of RFC 6455,
     * posts true, and other remote closes post false. A local close posts true unless it used
     * 1000, the normal code, in which case nothing is posted.
     */
    @Override
    public void onClose(int i, String reason, boolean remote) {
        if (remote) {
            if (i == 1006) {
                EventBus.getDefault().post(ConnectionChangedEvent.create(legacyPort, true, null));
            } else {
                EventBus.getDefault().post(ConnectionChangedEvent.create(legacyPort, false, null));
            }
        } else {
            if (i != 1000) {
                EventBus.getDefault().post(ConnectionChangedEvent.create(legacyPort, true, null));
            }
        }
    }

    /**
     * Only logs the exception. It posts no event and fails no pending sendSync, so those calls end
     * by timeout unless a reply still arrives.
     */
    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        Logger.debug("onError", e);
    }

    /**
     * Dispatches one text frame. The command name comes from the first command field, or the
     * second one when the first is empty, and it selects the payload key; code defaults to 0 when
     * missing. A frame with an identificationID goes to the matching pending sendSync, or is
     * dropped if none is waiting. Frames without one are disconnect notices or pushed updates
     * posted on EventBus. Malformed JSON is printed and ignored.
     */
    @Override
    public void onMessage(String msg) {
        Logger.debug("onMessage", msg);

        try {
            JSONObject jObject = new JSONObject(msg);
            int code = jObject.optInt("code", 0);
            String action = jObject.optString("KommanderMsg");
            if (TextUtils.isEmpty(action)) action = jObject.optString("KapolloMsg");
            String dataKey = (String) dataKeyByCommand.get(action);
            if (dataKey == null) {
                // discover the key carrying the payload and remember it for this command
                dataKey = "data";
                // Order matters: the first key present wins and is remembered, e.g. a reply
                // carrying MediaLibs stores MediaLibs for its command. If none is present, data is
                // used without being remembered, so the search runs again next time.
                String[] keys = new String[]{"data","MediaLibs","ModuleList", "DevList"};
                for (String key: keys) {
                    if (jObject.has(key)) {
                        dataKeyByCommand.put(action, key);
                        dataKey = key;
                        break;
                    }
                }
            }

            Object data = jObject.opt(dataKey);
            String identificationID = jObject.optString("identificationID", null);

            if (identificationID != null) {
                ResponseCallback callback = (ResponseCallback) pendingCallbacks.get(identificationID);
                if (callback != null) {
                    callback.onResponse(code, data);
                    return;
                }
            }
            else {
                // Disconnect notice: every waiting sendSync fails with the same KommanderError,
                // built with code 0, and then a ConnectionChangedEvent with false and the payload
                // is posted.
                if ("KommanderMsg_DisconnectWebSocket".equals(action)) {
                    KommanderError error = new KommanderError(0, action, (JSONObject)data);
                    Collection<ResponseCallback> values = pendingCallbacks.values();
                    for (ResponseCallback callback : values) {
                        callback.onResponse(0, error);
                    }
                    EventBus.getDefault().post(ConnectionChangedEvent.create(legacyPort, false, data));
                    return;
                }
                else if ( "KapolloMsg_DisconnectWebSocket".equals( action ) ) {
                    KommanderError error = new KommanderError( 0, action, (JSONObject)data );
                    Collection<ResponseCallback> values = pendingCallbacks.values();
                    for ( ResponseCallback callback : values ) {
                        callback.onResponse( 0, error );
                    }
                    EventBus.getDefault().post( ConnectionChangedEvent.create( legacyPort, false, data ) );
                    return;
                }
                switch (action) {
                    case "KommanderMsg_filePositionChanged":
                        // Each program file in the list is posted as its own event.
                        List<ProgramFile> playing = (List<ProgramFile>) JsonUtils.getGson().fromJson(data.toString(), new TypeToken<List<ProgramFile>>() {
                        }.getType());
                        for (ProgramFile file : playing) {
                            EventBus.getDefault().post(file);
                        }
                        break;
                    case "KommanderMsg_UpdateViewCanvasInfo":
                        EventBus.getDefault().post(JsonUtils.getGson().fromJson(data.toString(), CanvasPosition.class));
                        break;
                    case "KommanderMsg_UpdateProgFileList":
                        // A null payload still posts an update, with a null list.
                        if (data == null) {
                            EventBus.getDefault().post(new KommanderUpdateProgFileAction(null));
                        } else {
                            EventBus.getDefault().post(new KommanderUpdateProgFileAction((List) JsonUtils.getGson().fromJson(data.toString(), new TypeToken<List<ProgramFile>>() {
                            }.getType())));
                        }
                        break;
                    case "KommanderMsg_UpdateMediaLibs":
                        // 媒体库更新
                        if (data == null) {
                            EventBus.getDefault().post(new KommanderAction(action, (Object) null));
                        } else {
                            EventBus.getDefault().post(new KommanderAction(action, JsonUtils.getGson().fromJson(data.toString(), new TypeToken<List<MediaLib>>() {
                            }.getType())));
                        }
                        break;


                    // The payload key is FeatureInfoList, from the seeded map. The list becomes a
                    // map from guid to the entry's array, and a repeated guid keeps the later
                    // entry; a null payload posts nothing.
                    case "KapolloMsg_UpdateDeviceListFeatureInfo":
                        if ( data != null ) {
                            List<TempBox> tmpList = (List<TempBox>) JsonUtils.getGson().fromJson( data.toString(), new TypeToken<List<TempBox>>() {}.getType() );
                            Map temp = new HashMap<>();
                            for ( TempBox tmp : tmpList ) {
                                temp.put( tmp.getGuid(), tmp.toArray() );
                            }
                            EventBus.getDefault().post( new KommanderAction( action, temp ) );
                        }
                        break;

                    // Other commands are posted as a generic action. A JSONObject payload uses the
                    // JSONObject constructor; arrays, plain values and null use the Object one.
                    default:
                        if (data instanceof JSONObject) {
                            EventBus.getDefault().post(new KommanderAction(action, (JSONObject) data));
                        } else {
                            EventBus.getDefault().post(new KommanderAction(action, data));
                        }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A successful open clears the offline flag, so sendSync sends again, and posts the handshake.
     */
    @Override
    public void onOpen(ServerHandshake handshake) {
        offline = false;
        EventBus.getDefault().post(handshake);
    }
}
