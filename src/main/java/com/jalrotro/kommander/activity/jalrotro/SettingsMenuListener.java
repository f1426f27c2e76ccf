/*
 * Handles clicks in the settings popups of the main device screen and of the two ks screens,
 * dispatching on the item position. The constructor sets exactly one of activity and ks, and that
 * decides which switch runs. Its actions open dialogs, start the screen manager activity, or send
 * commands through the activity's UDP client or ks.serverClient. The brightness and version
 * entries act on device state and replies.
 */
package com.jalrotro.kommander.activity.jalrotro;

import adapter.MenuItem;
import adapter.OnItemClickListener2;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.AutoRefreshDialog;
import com.jalrotro.kommander.widget.NetChangeDialog;
import com.jalrotro.kommander.widget.ProgressDialog;
import com.jalrotro.kommander.widget.SystemSettingDialog;
import com.jalrotro.kommander.widget.ToastUtil;
import com.jalrotro.kommander.widget.VersionDialog;

import app.frame.ProtocolCommands;
import app.frame.ScheduleFrame;

import app.result.ServiceLocator;

import java.util.Arrays;

/**
 * Settings menu of MainKexActivity (activity set), of MainKs9800Activity and of MainKs8Activity
 * (ks set).
 */
class SettingsMenuListener extends OnItemClickListener2 {
    /**
     * Set only by the first constructor; it is null whenever ks is set.
     */
    final MainKexActivity activity;
    final KsBaseActivity ks;

    SettingsMenuListener(MainKexActivity main) {
        this.activity = main;
        this.ks = null;
    }

    SettingsMenuListener(KsBaseActivity ks) {
        this.activity = null;
        this.ks = ks;
    }

    /**
     * The KS menus go to onKs8Item / onKsItem; for MainKexActivity, positions follow the entry order
     * built in MainKexActivity.showSettingsMenu.
     */
    @Override
    public void onItemClick(MenuItem item, View view, int position) {
        // The MainKs8Activity menu is tested before the general ks menu, so its own entry order is
        // used for that screen.
        if (ks instanceof MainKs8Activity) {
            onKs8Item(position);
            return;
        }
        if (ks != null) {
            onKsItem(position);
            return;
        }
        switch (position) {
            case 0:
                // net mode
                new NetChangeDialog(activity, MainKexActivity.getApi(activity)).show();
                break;
            case 1:
                // screen mode
                final AlertDialog dialog1 = new AlertDialog(activity);
                dialog1.setImage(R.drawable.dialog_info_icon);
                dialog1.setTitle(activity.getString(R.string.screen_mode));
                dialog1.setMessageText(activity.getString(R.string.screen_mode));
                // Full-list mode sits in the cancel slot with ModeOkListener, and spinner mode in
                // the OK slot with ModeCancelListener. When full-list mode is active the OK button
                // turns red and the cancel button blue; otherwise both buttons keep their default
                // look.
                dialog1.setCancelButtonText(activity.getString(R.string.mode_a), new ModeOkListener(SettingsMenuListener.this));
                dialog1.setOkButtonText(activity.getString(R.string.mode_b), new ModeCancelListener(SettingsMenuListener.this));
                if (activity.currentMode == MainKexActivity.getModeA()) {
                    dialog1.getOkButton().setBackgroundResource(R.drawable.red_button);
                    dialog1.getCancelButton().setBackgroundResource(R.drawable.blue_button);
                }
                dialog1.show();

                break;
            case 2:
                // auto refresh
                AutoRefreshDialog autoRefreshDialog = new AutoRefreshDialog(activity);
                // Whenever the dialog closes, the dismiss listener reapplies the stored interval
                // and restarts the countdown.
                autoRefreshDialog.setOnDismissListener(new AutoRefreshDismissListener(this));
                autoRefreshDialog.show();
                break;
            case 3:
                final AlertDialog dialog = new AlertDialog(activity);
                dialog.setImage(R.drawable.dialog_info_icon);
                dialog.setTitle(R.string.reset_device);
                dialog.setMessage(R.string.reset_device_desc);
                dialog.setCancelButton(R.string.btn_cancel, null);
                // Only the reset button starts the factory reset; cancel just closes the dialog.
                dialog.setOkButton(R.string.btn_reset, new ResetDeviceListener(this));
                dialog.show();
                break;
        }
    }

    /**
     * MainKs9800Activity: positions follow the entry order in showSettingsMenu: calibrate, settings,
     * brightness, faq, reset, version info.
     */
    private void onKsItem(int position) {
        switch (position) {
            case 0:
                // The client is registered with ServiceLocator before the dialog opens. The
                // dialog's callback reopens the preview stream at the address it returns.
                ServiceLocator.register(ks.serverClient);
                new SystemSettingDialog(ks, this::setRtspUrl).show();
                break;
            case 1:
                ServiceLocator.register(ks.serverClient);
                // Request code 101 marks the result coming back from the screen manager activity.
                ks.startActivityForResult(new Intent(ks, Screen9800ManagerActivity.class), 101);
                break;
            case 2:
                // The slider starts at the first byte of the first row of the first screen's
                // rowMap, read unsigned, so a stored byte of -56 starts it at 200 of 255. At least
                // one screen must exist.
                Dialog dialog = new ProgressDialog(ks, ks.screens.get(0).rowMap[0][0] & 0xff, 255, this::applyBrightness);
                dialog.setTitle(R.string.brightness);
                dialog.show();
                break;
            case 3:
                ToastUtil.showRes(R.string.faq_message);
                break;
            case 4:
                AlertDialog alertDialog = new AlertDialog(ks);
                alertDialog.setImage(R.drawable.day1);
                alertDialog.setTitle(R.string.reset);
                alertDialog.setMessage(R.string.reset_hint);
                alertDialog.setCancelButton(R.string.cancel, null);
                ResetClickListener listener = new ResetClickListener(this);
                alertDialog.setOkButton(R.string.ok, listener);
                alertDialog.show();
                break;
            case 5:
                // Asks the device for a ScheduleFrame and shows the versions it lists; a failure
                // shows the connection timeout toast.
                ks.serverClient.sendRequest(ScheduleFrame.create())
                        .subscribe(scheduleFrame -> showVersionInfo((ScheduleFrame) scheduleFrame),
                                error -> showError((Throwable) error));
        }
    }

    /**
     * MainKs8Activity: entries are Calibrate, Setting, Brightness, Reset and Status reset.
     */
    private void onKs8Item(int pos) {
        // Positions 0 to 2 match the other ks menu; position 3 only reports that the function is
        // in development, and 4 is the status reset.
        switch (pos) {
            case 0: {
                ServiceLocator.register(ks.serverClient);
                new SystemSettingDialog(ks, this::setRtspUrl).show();
                break;
            }
            case 1: {
                ServiceLocator.register(ks.serverClient);
                ks.startActivityForResult(new Intent(ks, Screen9800ManagerActivity.class), 101);
                break;
            }
            case 2: {
                // brightness
                ProgressDialog dialog = new ProgressDialog(
                        ks,
                        ks.screens.get(0).rowMap[0][0] & 0xFF, 255,
                        this::applyBrightness);
                dialog.setTitle(MyApp.getInstance().getString( R.string.brightness));
                dialog.show();
                return;
            }
            case 3: {
                ToastUtil.showRes(R.string.function_developing);
                return;
            }
            case 4: {
                // reset
                AlertDialog dialog = new AlertDialog(ks);
                // The status reset confirmation; ConfirmClickListener does the work when confirm
                // is pressed.
                dialog.setImage(R.drawable.shut);
                dialog.setTitle(R.string.status_reset);
                dialog.setMessage(R.string.reset_warning);
                dialog.setCancelButtonText(MyApp.getInstance().getString(R.string.cancel), null);
                dialog.setOkButtonText(MyApp.getInstance().getString(R.string.confirm),new ConfirmClickListener(this));
                dialog.show();
            }
        }
    }

    /**
     * The first argument is ignored. The stream URL uses the given ip with port 8554 on the rtsp
     * scheme.
     */
    private void setRtspUrl(String ignored, String ip) {
        ks.presenter.openPath(String.format("rtsp://%s:8554", ip));
    }

    /**
     * The progress is cast to a byte, so 200 becomes -56, which the unsigned mask reads back as
     * 200 when the dialog next opens. Arrays.fill puts one shared three-byte array into every row
     * of each rowMap, so all rows refer to the same object. The hold command then carries the
     * progress, and its success is ignored.
     */
    private void applyBrightness(int progress) {
        byte color = (byte) progress;
        for (GridConfig screen : ks.screens) {
            Arrays.fill(screen.rowMap, new byte[]{color, color, color});
        }
        ks.serverClient.sendRequest(ProtocolCommands.buildHold(progress))
                .subscribe(result -> { }, error -> showError((Throwable) error));
    }

    private void showVersionInfo(ScheduleFrame scheduleFrame) {
        VersionDialog versionDialog = new VersionDialog(ks);
        versionDialog.showVersions(scheduleFrame.getSchedules());
    }

    /**
     * Every request error here prints its stack trace and gives the same connection timeout toast.
     */
    private static void showError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showRes(R.string.str_info_connect_device_timeout);
    }
}
