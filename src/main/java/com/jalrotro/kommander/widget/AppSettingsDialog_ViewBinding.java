package com.jalrotro.kommander.widget;

import binding.ClickListener;
import binding.ViewFinder;

import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

/**
 * Binds spinner and autoLogin, and routes clicks on the close button to the dialog's close().
 */
public class AppSettingsDialog_ViewBinding implements Unbinder {
    private AppSettingsDialog target;

    private View closeView;

    public AppSettingsDialog_ViewBinding(final AppSettingsDialog target, View view) {
        this.target = target;

        target.spinner = ViewFinder.findViewAsType(view, 2131296569, "field 'spinner'", Spinner.class);
        target.autoLogin = ViewFinder.findViewAsType(view, R.id.auto_login, "field 'autoLogin'", SwitchCompat.class);
        closeView = ViewFinder.findView(view, R.id.btn_close, "method 'close'");
        // target is final so this anonymous listener can capture it.
        closeView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }

}
