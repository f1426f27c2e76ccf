package com.jalrotro.kommander.http;

import android.app.Dialog;
import android.content.Context;

import com.jalrotro.kommander.activity.zk.CommonFragment;
import com.jalrotro.kommander.model.CommandPackages;
import com.jalrotro.kommander.model.CommonCommand;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Action;

/**
 * Runs a command package in device mode (AppConfig.isDeviceMode): the app sends each command of
 * the package itself, one after the other, each followed by its delay.
 */
public class CommandExecutor {

    public static Observable<Boolean> executePackages(WSClient client, CommandPackages packages, String tabGuid, String groupGuid, int lineMax) {
        List<Observable<Boolean>> list = new ArrayList<>();
        for (CommonCommand command : packages.getCommands()) {
            list.add(Observable.defer(() -> CommonFragment.sendCommandWithDelay(client, command, command.getCommandBytes(tabGuid, groupGuid, lineMax))));
        }
        return Observable.concat(list);
    }

    public static Observable<Boolean> buildPackagesTask(WSClient client, CommandPackages packages) {
        List<Observable<Boolean>> list = new ArrayList<>();
        for (CommonCommand command : packages.getCommands()) {
            list.add(Observable.defer(() -> CommonFragment.sendCommandWithDelay(client, command, command.getCommandBytes())));
        }
        return Observable.concat(list);
    }

    /** Runs the task under a loading dialog; a failure is shown as a toast, success runs successAction. */
    public static void runTask(Context context, Observable<Boolean> task, Action successAction) {
        Dialog loadingDialog = new CenteredDialog(context);
        loadingDialog.show();
        task.subscribe(result -> {
        }, tr -> {
            ToastUtil.showText(KommanderError.valueOf(tr));
            loadingDialog.dismiss();
        }, () -> {
            if (successAction != null) {
                successAction.run();
            }
            loadingDialog.dismiss();
        });
    }
}
