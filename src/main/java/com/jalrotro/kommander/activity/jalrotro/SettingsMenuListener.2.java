package com.jalrotro.kommander.activity.jalrotro;

import app.frame.ProtocolCommands;
import adapter.MenuItem;
import adapter.OnItemClickListener2;
import app.result.ServiceLocator;

import android.content.Intent;
import android.view.View;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.ProgressDialog;
import com.jalrotro.kommander.widget.SystemSettingDialog;
import com.jalrotro.kommander.widget.ToastUtil;

import java.util.Arrays;

/**
 * Settings menu for MainKs8Activity. Entries are Setting, Brightness, Reset and Status reset.
 */
class SettingsMenuListener extends OnItemClickListener2 {

    final MainKs8Activity activity;

    SettingsMenuListener(MainKs8Activity act) {
        activity = act;
    }

    private void applyName(String oldName, String newName) {
        activity.device.setName(newName);
    }

    private void applyBrightness(int value) {
        // Values 0 to 255 are stored as signed bytes, so 200 becomes -56. The brightness menu
        // reads it back with & 0xFF, giving 200.
        byte v = (byte) value;
        for (GridConfig screen : activity.screens) {
            // Every row of every screen gets the same three-byte array, with all channels set to
            // v. One array instance is shared by all rows.
            Arrays.fill(screen.rowMap, new byte[]{v, v, v});
        }
        activity.api.sendRequest(ProtocolCommands.buildHold(value)).execute();
    }

    @Override
    public void onItemClick(MenuItem item, View anchor, int pos) {
        // Positions are shifted by one, so pos 0 (Setting) lands on case 1 and pos 3 (Status
        // reset) on case 4.
        switch (pos + 1) {
            case 0: {
                ServiceLocator.pause(activity.api);
                new SystemSettingDialog(activity.context, this::applyName).show();
                break;
            }
            case 1: {
                ServiceLocator.pause(activity.api);
                activity.startActivityForResult(new Intent(activity.context, Screen9800ManagerActivity.class), 101);
                break;
            }
            case 2: {
                // brightness
                ProgressDialog dialog = new ProgressDialog(
                        activity.context,
                        activity.screens.get(0).rowMap[0][0] & 0xFF, 255,
                        this::applyBrightness);
                dialog.setTitle(MyApp.getInstance().getString( R.string.brightness));
                dialog.show();
                return;
            }
            case 3: {
                // The Reset entry shows only a notice.
                ToastUtil.showRes(R.string.function_developing);
                return;
            }
            case 4: {
                // reset
                AlertDialog dialog = new AlertDialog(activity.context);
                dialog.setImage(R.drawable.shut);
                dialog.setTitle(R.string.status_reset);
                dialog.setMessage(R.string.reset_warning);
                dialog.setCancelButton(MyApp.getInstance().getString(R.string.cancel), null);
                dialog.setOkButton(MyApp.getInstance().getString(R.string.confirm),new ConfirmClickListener(this));
                dialog.show();
            }
        }
    }

}
