/*
 * Handles the choices in MainKs9000Activity's settings popup by menu index. It opens a
 * system-settings dialog, launches the screen manager for a result, shows a brightness slider, or
 * asks for confirmation before powering off all screens. Brightness changes are written into every
 * screen's rowMap before the request is sent, so the stored value seeds the slider the next time
 * it opens.
 */
package com.jalrotro.kommander.activity.jalrotro;

import adapter.MenuItem;
import adapter.OnItemClickListener2;

import app.frame.ProtocolCommands;

import app.result.ServiceLocator;

import android.content.Intent;
import android.view.View;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.ProgressDialog;
import com.jalrotro.kommander.widget.SystemSettingDialog;
import com.jalrotro.kommander.widget.ToastUtil;

import java.util.Arrays;

class SettingsMenuHandler extends OnItemClickListener2 {
    /**
     * All actions read state such as serverClient, screens and presenter from this activity.
     */
    final MainKs9000Activity activity;

    SettingsMenuHandler(MainKs9000Activity activity) {
        this.activity = activity;
    }

    private void onSystemSettingChanged(String settings, String value) {
        // The value from the settings dialog is used as the host in an RTSP URL on port 8554.
        activity.presenter.openPath("rtsp://" + value + ":8554");
    }

    private void setBrightness(int level) {
        byte bl = (byte) level;
        for (GridConfig gridConfig : activity.screens) {
            // Arrays.fill puts the same three-byte array object into every row of rowMap.
            Arrays.fill(gridConfig.rowMap, new byte[]{bl, bl, bl});
        }
        activity.serverClient.sendRequest(ProtocolCommands.buildHold(level)).subscribe(result -> { }, error -> { });
    }

    @Override
    public void onItemClick(MenuItem item, View view, int id) {
        switch (id) {
            case 0: {
                // The client is registered before the dialog or activity opens so that they can
                // look it up.
                ServiceLocator.register(activity.serverClient);
                SystemSettingDialog settingDialog = new SystemSettingDialog(activity,
                        this::onSystemSettingChanged);
                settingDialog.show();
            }
            break;
            case 1: {
                ServiceLocator.register(activity.serverClient);
                activity.startActivityForResult(new Intent(activity, Screen9000ManagerActivity.class), 101);
            }
            break;
            case 2: {
                // At least one screen is required, because get(0) throws on an empty list. The
                // first screen's first byte is the starting slider value, in the range 0 to 255.
                GridConfig gridConfig = activity.screens.get(0);
                int initialBright = gridConfig.rowMap[0][0] & 0xFF;
                ProgressDialog dialog = new ProgressDialog(activity, initialBright, 255,
                        this::setBrightness);
                dialog.setTitle(R.string.Screen_Brightness);
                dialog.show();
            }
            break;
            case 4: {
                ToastUtil.showRes(R.string.clicks_on_the_text);
            }
            break;
            // The order of cases does not matter. Index 3 asks for confirmation, and only the OK
            // button acts, through ConfirmClickListener.
            case 3: {
                AlertDialog alertDialog = new AlertDialog(activity);
                alertDialog.setImage(R.drawable.aquestionmark);
                alertDialog.setTitle(R.string.Power_off_all_screens);
                alertDialog.setMessage(R.string.Is_confirmed_to_turn_off_all_screens);
                alertDialog.setCancelButton(R.string.cancel, null);
                alertDialog.setOkButton(R.string.ensure, new ConfirmClickListener(this));
                alertDialog.show();
            }
            break;
        }
    }
}
