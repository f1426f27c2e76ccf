package com.jalrotro.kommander.activity.jalrotro;

import adapter.MenuItem;
import adapter.OnItemClickListener2;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.ProgressDialog;
import com.jalrotro.kommander.widget.SystemSettingDialog;
import com.jalrotro.kommander.widget.ToastUtil;
import com.jalrotro.kommander.widget.VersionDialog;

import app.frame.ProtocolCommands;
import app.frame.ScheduleFrame;

import app.result.ServiceLocator;

import java.util.Arrays;
import java.util.List;

class SettingsMenuListener extends OnItemClickListener2 {
    final MainKs9800Activity activity;

    SettingsMenuListener(MainKs9800Activity activity) {
        this.activity = activity;
    }

    /**
     * Positions follow the entry order in showSettingsMenu: calibrate, settings, brightness, faq,
     * reset, version info.
     */
    @Override
    public void onItemClick(MenuItem item, View view, int position) {
        switch (position) {
            case 0:
                // serverClient is registered before the dialog or activity opens, so those screens
                // can look it up.
                ServiceLocator.register(activity.serverClient);
                new SystemSettingDialog(activity.context, this::setRtspUrl).show();
                break;
            case 1:
                ServiceLocator.register(activity.serverClient);
                activity.startActivityForResult(new Intent(activity, Screen9800ManagerActivity.class), 101);
                break;
            case 2:
                // Needs at least one screen. The first byte is masked to 0..255, so a stored byte
                // of -56 starts the slider at 200.
                Dialog dialog = new ProgressDialog(activity.context, ((GridConfig) activity.screens.get(0)).rowMap[0][0] & 0xff, 255, this::applyBrightness);
                dialog.setTitle(R.string.brightness);
                dialog.show();
                break;
            case 3:
                ToastUtil.showRes(R.string.faq_message);
                break;
            case 4:
                AlertDialog alertDialog = new AlertDialog(activity.context);
                alertDialog.setImage(R.drawable.day1);
                alertDialog.setTitle(R.string.reset);
                alertDialog.setMessage(R.string.reset_hint);
                alertDialog.setCancelButton(R.string.cancel, null);
                ResetClickListener listener = new ResetClickListener(this);
                alertDialog.setOkButton(R.string.ok, listener);
                alertDialog.show();
                break;
            case 5:
                // Any failure of the version request is reported as a connection timeout.
                activity.serverClient.send(ScheduleFrame.create())
                        .W(scheduleFrame -> showVersionInfo((ScheduleFrame) scheduleFrame),
                                error -> showError((Throwable) error));
        }
    }

    /**
     * Only the ip argument is used.
     */
    private void setRtspUrl(String ignored, String ip) {
        activity.presenter.openPath(String.format("rtsp://%s:8554", ip));
    }

    private void applyBrightness(int progress) {
        // Values from 128 to 255 become negative bytes; reading them back with & 0xff restores the
        // value.
        byte color = (byte) progress;
        for (GridConfig screen : (List<GridConfig>) activity.screens) {
            // Every row of a screen gets the same array instance, so all rows share one three-byte
            // entry.
            Arrays.fill(screen.rowMap, new byte[]{color, color, color});
        }
        activity.serverClient.send(ProtocolCommands.buildHold(progress)).U();
    }

    private void showVersionInfo(ScheduleFrame scheduleFrame) {
        VersionDialog versionDialog = new VersionDialog(activity.context);
        versionDialog.showVersions(scheduleFrame.getSchedules());
    }

    private static void showError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showRes(R.string.str_info_connect_device_timeout);
    }
}
