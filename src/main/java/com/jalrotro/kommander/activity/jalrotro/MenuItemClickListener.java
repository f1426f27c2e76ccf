/*
 * Handles a choice from the settings popup that MainSv16Activity.showSettingsMenu builds, where
 * the index is the item's position in that label list. Items 0, 1 and 3 register the activity's
 * socket client in ServiceLocator before opening the screen manager, the brightness/contrast
 * dialog or the source backup dialog. Item 2 only asks for confirmation, and ResetClickListener
 * acts on OK. Any other index does nothing.
 */
package com.jalrotro.kommander.activity.jalrotro;

import adapter.MenuItem;
import adapter.OnItemClickListener2;

import app.result.ServiceLocator;

import android.content.Intent;
import android.view.View;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.BrightContrastDialog;
import com.jalrotro.kommander.widget.SourceBackupSv16Dialog;

class MenuItemClickListener extends OnItemClickListener2 {
    /**
     * Supplies both the context for the new screens and the socket client they use.
     */
    final MainSv16Activity activity;

    MenuItemClickListener(MainSv16Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(MenuItem adapter, View view, int index) {
        switch (index) {
            case 0: {
                ServiceLocator.register(activity.socketClient);
                Intent intent = new Intent(activity, ScreenSv16ManagerActivity.class);
                // 101 is the code that MainSv16Activity.onActivityResult checks to refresh after
                // the manager returns OK.
                activity.startActivityForResult(intent, 101);
                break;
            }
            case 1: {
                ServiceLocator.register(activity.socketClient);
                new BrightContrastDialog(activity).show();
                break;
            }
            case 2: {
                final AlertDialog dialog = new AlertDialog(activity);
                dialog.setImage(R.drawable.alert_warn);
                dialog.setTitle(R.string.reset);
                dialog.setMessage(R.string.after_reset_please_reconnect_the_computer);
                dialog.setCancelButton(R.string.cancel, null);
                // Nothing is reset here; the reset runs only if ResetClickListener is triggered by
                // OK.
                dialog.setOkButton(R.string.ok, new ResetClickListener(this));
                dialog.show();
                break;
            }
            case 3: {
                ServiceLocator.register(activity.socketClient);
                // The backup dialog works on the first screen grid of the activity.
                new SourceBackupSv16Dialog(activity, activity.screens.get(0)).show();
                break;
            }
        }
    }
}
