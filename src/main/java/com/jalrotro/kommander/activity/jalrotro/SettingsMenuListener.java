package com.jalrotro.kommander.activity.jalrotro;

import adapter.MenuItem;
import adapter.OnItemClickListener2;

import android.view.View;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.AutoRefreshDialog;
import com.jalrotro.kommander.widget.NetChangeDialog;

class SettingsMenuListener extends OnItemClickListener2 {
    final MainKexActivity activity;

    SettingsMenuListener(MainKexActivity main) {
        this.activity = main;
    }

    /**
     * Positions follow the entry order built in MainKexActivity.showSettingsMenu.
     */
    @Override
    public void onItemClick(MenuItem item, View view, int position) {
        switch (position) {
            case 0:
                // net mode
                new NetChangeDialog(activity.context, MainKexActivity.getApi(activity)).show();
                break;
            case 1:
                // screen mode
                final AlertDialog dialog1 = new AlertDialog(activity.context);
                dialog1.setImage(R.drawable.dialog_info_icon);
                dialog1.setTitle(activity.getString(R.string.screen_mode));
                dialog1.setMessageText(activity.getString(R.string.screen_mode));
                // mode_a sits on the cancel button and selects full-list mode; mode_b sits on the
                // OK button and selects spinner mode.
                dialog1.setCancelButtonText(activity.getString(R.string.mode_a), new ModeOkListener(SettingsMenuListener.this));
                dialog1.setOkButtonText(activity.getString(R.string.mode_b), new ModeCancelListener(SettingsMenuListener.this));
                // When full-list mode is current, the button backgrounds change: OK becomes red
                // and cancel becomes blue.
                if (activity.currentMode == MainKexActivity.getModeA()) {
                    dialog1.getOkButton().setBackgroundResource(R.drawable.red_button);
                    dialog1.getCancelButton().setBackgroundResource(R.drawable.blue_button);
                }
                dialog1.show();

                break;
            case 2:
                // auto refresh
                AutoRefreshDialog autoRefreshDialog = new AutoRefreshDialog(activity.context);
                autoRefreshDialog.setOnDismissListener(new AutoRefreshDismissListener(this));
                autoRefreshDialog.show();
                break;
            case 3:
                // A factory reset needs a second confirmation, handled by ResetDeviceListener.
                final AlertDialog dialog = new AlertDialog(activity.context);
                dialog.setImage(R.drawable.dialog_info_icon);
                dialog.setTitle(R.string.reset_device);
                dialog.setMessage(R.string.reset_device_desc);
                dialog.setCancelButton(R.string.btn_cancel, null);
                dialog.setOkButton(R.string.btn_reset, new ResetDeviceListener(this));
                dialog.show();
                break;
        }
    }

}
