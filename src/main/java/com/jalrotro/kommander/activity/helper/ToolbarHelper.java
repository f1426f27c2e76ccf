/*
 * Drives the toolbar of a device screen: it shows the current server's IP, spins the refresh
 * button around a caller-supplied refresh action, and lets the user switch servers from a popup
 * list. A chosen server goes through connect, which shows a loading dialog and builds a connection
 * Observable through createConnection by server type. On success it registers the connection and
 * replaces the activity with the screen getMainIntent picks; on failure onConnectError decides
 * what the user sees. connectTo and probeServer are public static and use no instance state. Views
 * and click handlers are wired by the generated binding class when the constructor calls
 * ButterKnife.bind.
 */
package com.jalrotro.kommander.activity.helper;

import adapter.MenuItem;
import adapter.OnItemClickListener2;
import adapter.ServerAdapter;

import app.result.OptionalValue;
import app.result.NetworkReachability;
import app.result.ServiceLocator;
import app.result.ViewUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.activity.FaqActivity;
import com.jalrotro.kommander.activity.MainActivity;
import com.jalrotro.kommander.activity.MainLiteActivity;
import com.jalrotro.kommander.activity.PdfActivity;
import com.jalrotro.kommander.activity.jalrotro.MainKexActivity;
import com.jalrotro.kommander.activity.jalrotro.MainKs5000Activity;
import com.jalrotro.kommander.activity.jalrotro.MainKs9000Activity;
import com.jalrotro.kommander.activity.jalrotro.MainKs9800Activity;
import com.jalrotro.kommander.activity.jalrotro.MainKs9sActivity;
import com.jalrotro.kommander.activity.jalrotro.MainKsLiteActivity;
import com.jalrotro.kommander.activity.jalrotro.MainKsv8pActivity;
import com.jalrotro.kommander.activity.jalrotro.MainSv16Activity;
import com.jalrotro.kommander.http.DeviceConnection;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.http.UdpConnection;
import com.jalrotro.kommander.http.UdpCommandClient;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.ToastUtil;
import com.jalrotro.kommander.widget.CenteredDialog;

import java.io.Closeable;

public class ToolbarHelper {
    TextView deviceIp;
    public ImageButton btnRefresh;

    AnimationDrawable refreshAnimation;
    Runnable refreshAction;

    private Activity activity;
    private int code;

    /**
     * Binding must run first, because it fills deviceIp and btnRefresh, which the next lines
     * dereference. The refresh button's drawable must be an AnimationDrawable or the cast fails.
     */
    public ToolbarHelper(Activity activity, int code, Runnable refresh) {
        this.activity = activity;
        this.code = code;
        this.refreshAction = refresh;
        ButterKnife.bind(this, activity);
        refreshAnimation = (AnimationDrawable) btnRefresh.getDrawable();
        ViewUtils.setCompoundDrawable(deviceIp, 0, 2131230941);
        deviceIp.setText(KommanderMgr.getInstance().getCurrentServer().getIp());
    }

    /**
     * Both the success and the error path dismiss the loading dialog. The casts are needed because
     * connectTo returns a raw Observable.
     */
    private void connect(KServer pingServer) {
        CenteredDialog dlg = new CenteredDialog(activity);
        dlg.show();
        connectTo(pingServer, activity)
                .subscribe(result -> onConnected(dlg, (OptionalValue) result),
                        error -> onConnectError(dlg, pingServer, (Throwable) error));
    }

    private void stopRefreshAnimation() {
        refreshAnimation.stop();
    }

    private void onConnected(CenteredDialog loadingDlg, OptionalValue server) {
        switchToServer((KServer) server.get());
        loadingDlg.dismiss();
    }

    /**
     * Prefills the connect screen with this server's IP and username, then finishes the current
     * activity so it is replaced rather than stacked.
     */
    private void openConnectScreen(KServer pingServer, DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, ConnectActivity.class);
        intent.putExtra("ip", pingServer.getIp());
        intent.putExtra("username", pingServer.getUsername());
        activity.startActivity(intent);
        activity.finish();
    }

    private void onConnectError(CenteredDialog loadingDlg, KServer pingServer, Throwable e) {
        loadingDlg.dismiss();
        // Code 1 offers to reopen the connect screen for this server. Code -4 is dropped without
        // feedback. Every other error, including the -2 built by mapError and any
        // non-KommanderError, is shown as a toast.
        if (e instanceof KommanderError) {
            KommanderError error = (KommanderError) e;
            if (error.code == 1) {
                new AlertDialog(activity)
                        .setMessageText(activity.getString(2131689779, error.toString()))
                        .setOkButton(2131689741, (dialog, which) -> openConnectScreen(pingServer, dialog, which))
                        .setCancelButton(2131689521, null)
                        .show();
            } else if (error.code == -4) {
                // ignore error
            } else {
                showError(e);
            }
        } else {
            showError(e);
        }
    }

    /**
     * modeType 4 takes precedence over type: type 0 maps to MainLiteActivity and any other type to
     * MainKsLiteActivity. Otherwise type alone selects the screen, with 3 and 4 sharing one; for
     * example, modeType 2 with type 5 yields MainKs5000Activity. Types outside the listed cases,
     * such as 8, throw a KommanderError.
     */
    public static Intent getMainIntent(Context activity, KServer server) {
        if (server.getModeType() == 4) {
            if(server.getType() == 0){
                return new Intent(activity, MainLiteActivity.class);
            }
            return new Intent(activity, MainKsLiteActivity.class);
        }
        switch (server.getType()) {
            case 0:
                return new Intent(activity, MainActivity.class);
            case 1:
                return new Intent(activity, MainKs9sActivity.class);
            case 2:
                return new Intent(activity, MainKs9800Activity.class);
            case 3:
                return new Intent(activity, MainKs9000Activity.class);
            case 4:
                return new Intent(activity, MainKs9000Activity.class);
            case 5:
                return new Intent(activity, MainKs5000Activity.class);
            case 6:
                return new Intent(activity, MainSv16Activity.class);
            case 7:
                return new Intent(activity, MainKsv8pActivity.class);
            case 10:
                return new Intent(activity, MainKexActivity.class);
            default: {
                throw new KommanderError(MyApp.getInstance().getString(2131689572));
            }
        }
    }

    /**
     * Delegates unchanged to prepareConnection.
     */
    public static Observable connectTo(KServer pingServer, Context activity) {
        return prepareConnection(pingServer, activity);
    }

    /**
     * Copies the pinged entry's display name onto the connected server for every non-zero type.
     * Type 0 keeps the name the connection produced, and an empty result passes through untouched.
     */
    public static Observable prepareConnection(KServer pingServer, Context activity) {
        return createConnection(pingServer, activity)
                .map(result -> {
                    KServer connectedServer = (KServer) ((OptionalValue) result).get();
                    if (connectedServer != null && connectedServer.getType() != 0) {
                        connectedServer.setServerName(pingServer.getServerName());
                    }
                    return result;
                });
    }

    /**
     * Picks the transport by type: 0 uses WSClient with the stored credentials, 6 and 7 use
     * DeviceConnection, and 10 uses UdpCommandClient. Every other non-null type uses
     * UdpConnection. A null type becomes an error Observable rather than a thrown exception, so
     * subscribers see it in their error callback.
     */
    private static Observable createConnection(KServer server, Context context) {
        Integer type = server.getType();
        if (type == null) {
            return Observable.error(new KommanderError(context.getString(2131689573)));
        }
        if (type == 0) {
            return WSClient.connectDefault(server.getIp(), server.getUsername(), server.getPassword(), server.getModeType(), context);
        }
        if (type == 6 || type == 7) {
            return DeviceConnection.openConnection(context, server.getIp(), server.getModeType());
        }
        if (type == 10) {
            return UdpCommandClient.connectAndFetch(context, server.getIp(), server.getModeType());
        }
        return UdpConnection.openConnection(context, server.getIp(), server.getModeType());
    }

    /**
     * A null or all-zero IP skips probing and opens UdpConnection with no address. Otherwise a
     * type is chosen on an io thread: a non-empty username gives 0, and a reachable port 1702
     * gives 10. Anything else gives 255, which subscribes to three transports at once.
     */
    public static Observable probeServer(final String ip, final String username, final String password, Context context) {
        if (ip == null || "0.0.0.0".equals(ip)) {
            return UdpConnection.openConnection(context, null, null);
        }
        return Observable.create((ObservableEmitter<Integer> emitter) -> {
            if (!TextUtils.isEmpty(username)) {
                emitter.onNext(0);
            } else if (NetworkReachability.isHostReachable(ip, 1702)) {
                emitter.onNext(10);
            } else {
                emitter.onNext(255);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .flatMap(type -> {
                    if (type == 0) {
                        return WSClient.connectDefault(ip, username, password, null, context);
                    }
                    if (type == 10) {
                        return UdpCommandClient.connectAndFetch(context,ip, null);
                    }
                    // mergeDelayError forwards each source's results and holds errors until all
                    // three finish. Errors from two or three sources arrive as a
                    // CompositeException, which mapError turns into KommanderError(-2). A single
                    // error arrives bare and is replaced by an empty completion, so results
                    // already emitted still stand.
                    return Observable.mergeDelayError(
                            DeviceConnection.openConnection(context, ip, null),
                            UdpConnection.openConnection(context, ip, null),
                            UdpCommandClient.connectAndFetch(context,ip, null)
                    ).onErrorResumeNext((Function<Throwable, ObservableSource>) ToolbarHelper::mapError);
                });
    }

    private static ObservableSource mapError(Throwable e) {
        if (e instanceof CompositeException) {
            return Observable.error(new KommanderError(-2));
        }
        return Observable.empty();
    }

    /**
     * Hands the server's connection to the next main screen before selecting it. The current activity is
     * replaced only when a main intent exists.
     */
    private void switchToServer(KServer s) {
        // The connection object carried by the server must be Closeable or this cast throws.
        ServiceLocator.register((Closeable) s.getObj());
        KommanderMgr.getInstance().selectServer(s);
        Intent intent = getMainIntent(activity, s);
        if (intent == null) return;
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * Leaves for the connect screen with no extras, unlike openConnectScreen, so nothing is
     * prefilled.
     */
    public void btnDisconnect() {
        activity.startActivity(new Intent(activity, ConnectActivity.class));
        activity.finish();
    }

    /**
     * Only runs the caller's action; starting and stopping the spin is left to startRefresh and
     * stopRefreshDelayed.
     */
    public void btnRefresh() {
        refreshAction.run();
    }

    /**
     * Lists servers from ServerAdapter in a popup anchored below the IP label. The popup is
     * dismissed before the similarity check, so it closes on every tap. Choosing a server similar
     * to the current one does nothing else, while any other server starts connect.
     */
    void btnTextIp() {
        View v = View.inflate(activity, 2131493029, null);
        RecyclerView view = v.findViewById(R.id.recycler_view);
        PopupWindow dialog = ViewUtils.createPopup(v);
        view.setLayoutManager(new LinearLayoutManager(activity));
        final ServerAdapter adapter = new ServerAdapter(activity);
        view.setAdapter(adapter);
        view.addOnItemTouchListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(MenuItem baseAdapter, View view, int i) {
                dialog.dismiss();
                KServer server = (KServer) adapter.getItem(i);
                if (server.isSimilar(KommanderMgr.getInstance().getCurrentServer())) {
                    return;
                }
                reconnect(ToolbarHelper.this, server);
            }
        });
        ViewUtils.showBelow(dialog, deviceIp);
    }

    static void reconnect(ToolbarHelper that, KServer server) {
        that.connect(server);
    }

    void faq() {
        // An empty value in that string resource selects the built-in FAQ screen; any text selects
        // the PDF viewer.
        if (TextUtils.isEmpty(activity.getResources().getString(2131689587))) {
            activity.startActivity(new Intent(activity, FaqActivity.class));
        } else {
            activity.startActivity(new Intent(activity, PdfActivity.class));
        }
    }

    void showError(Throwable e) {
        ToastUtil.showText(KommanderError.valueOf(e));
    }

    public void startRefresh() {
        refreshAnimation.start();
    }

    public void stopRefreshDelayed() {
        // The stop runs 50 ms later on the button's message queue rather than immediately.
        btnRefresh.postDelayed(this::stopRefreshAnimation, 50);
    }
}
