/*
 * Launch screen that decides where the user goes first. If the privacy dialog is enabled and not
 * yet accepted, it blocks until the user agrees. Declining leads to a confirm prompt that only
 * reopens the agreement. Otherwise it waits one second. It then either connects automatically to
 * the most recent saved server, when auto-login is on, or opens ConnectActivity. A successful
 * connection registers the server's resource with ServiceLocator, where CloseableActivity later
 * gets it, records the server as current and opens the main screen.
 */
package com.jalrotro.kommander;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import util.DialogHelper;
import app.result.OptionalValue;
import app.result.ServiceLocator;
import app.result.Settings;

import io.reactivex.disposables.Disposable;

import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.activity.helper.ToolbarHelper;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.UpdateCheckModel;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.ToastUtil;

import java.io.Closeable;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity {
    private void showExitConfirm() {
        DialogHelper.showConfirm(
                getString(R.string.tip),
                getString(R.string.policyViewTip, getString(R.string.appName)),
                this, new DialogHelper.Callback() {
                    @Override
                    public void onConfirm(String... strings) {
                        // Confirming the tip reopens the agreement, so the user cannot go past it
                        // without agreeing.
                        showPolicyDialog();
                    }
                });
    }

    private void checkPolicyAndProceed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean enablePrivacyDialog = getResources().getBoolean(R.bool.enable_privacy_dialog);
        // When the resource flag turns the dialog off, the stored agreement is never checked.
        if (enablePrivacyDialog && !prefs.getBoolean("agree_policy", false)) {
            showPolicyDialog();
        } else {
            scheduleProceed();
        }
    }

    private void showPolicyDialog() {
        DialogHelper.showAgreement(this, new DialogHelper.Callback() {
            @Override
            public void onConfirm(String... strings) {
                // The agreement is stored before leaving, so the next launch takes the delayed
                // path instead.
                PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this)
                        .edit().putBoolean("agree_policy", true).apply();
                proceedWithoutUpdate();
            }

            @Override
            public void onCancel() {
                showExitConfirm();
            }
        });
    }

    private void proceedWithoutUpdate() {
        proceedToMain(null);
    }

    private void scheduleProceed() {
        PreferenceManager.getDefaultSharedPreferences(this).getLong("checkFeq", 0L);
        System.currentTimeMillis();
        // The one-second delay keeps the welcome layout on screen before moving on.
        new Handler().postDelayed(this::proceedWithoutUpdate, 1000);
    }

    private void proceedToMain(UpdateCheckModel updateCheckModel) {
        List<KServer> list = KommanderMgr.getInstance().getServerList();
        // Index 0 is the server recorded most recently, because recordServer puts entries first.
        if (!list.isEmpty() && Settings.getInstance().isAutoLogin()) {
            KServer kServer = list.get(0);
            connectToServer(kServer);
        } else {
            Intent intent = new Intent(getApplicationContext(), ConnectActivity.class);
            intent.putExtra("from_welcome", true);
            // proceedWithoutUpdate passes null, so on that path no "data" extra is added.
            if (updateCheckModel != null) {
                intent.putExtra("data", updateCheckModel);
            }
            finish();
            startActivity(intent);
        }
    }

    private void connectToServer(KServer kserver) {
        CenteredDialog dialog = new CenteredDialog(this);
        dialog.show();
        // The completion callback only dismisses the dialog. Navigation happens in the success and
        // failure handlers.
        Disposable cancel = ToolbarHelper.prepareConnection(kserver, this).subscribe(
                result -> onServerConnected(dialog, (OptionalValue) result),
                error -> onConnectFailed(dialog, (Throwable) error),
                dialog::dismiss);
        // Dismissing the dialog for any reason disposes the subscription, which stops a connection
        // still in progress.
        dialog.setOnDismissListener(d -> onDialogDismissed(cancel, d));
    }

    private void onServerConnected(CenteredDialog dialog, OptionalValue result) {
        dialog.dismiss();
        KServer server = (KServer) result.get();
        // The server's object is registered so CloseableActivity can get it through
        // ServiceLocator.get when the main screen is created.
        ServiceLocator.register((Closeable) server.getObj());
        KommanderMgr.getInstance().selectServer(server);
        Intent intent = ToolbarHelper.getMainIntent(this, server);
        // With no main intent, the activity stays open on the welcome screen.
        if (intent == null) {
            return;
        }
        startActivity(intent);
        finish();
    }

    private void onConnectFailed(CenteredDialog dialog, Throwable t) {
        dialog.dismiss();
        // The error is mapped through KommanderError before it is shown. The user then goes to the
        // manual connect screen.
        ToastUtil.showText(KommanderError.valueOf(t));
        Intent intent = new Intent(getApplicationContext(), ConnectActivity.class);
        finish();
        startActivity(intent);
    }

    private static void onDialogDismissed(Disposable cancel, DialogInterface d) {
        // The check skips disposing again when the stream has already ended or been cancelled.
        if (!cancel.isDisposed()) cancel.dispose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        checkPolicyAndProceed();
    }
}
