/*
 * Looks up the spinner and the auto-login switch by id into the dialog's fields and routes clicks
 * on btn_close to close(). unbind clears the fields and detaches the click listener, and it throws
 * if called a second time.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class AppSettingsDialog_ViewBinding implements Unbinder {
    private AppSettingsDialog target;

    private View closeView;

    public AppSettingsDialog_ViewBinding(final AppSettingsDialog target, View view) {
        this.target = target;

        target.spinner = Utils.findRequiredViewAsType(view, 2131296569, "field 'spinner'", Spinner.class);
        target.autoLogin = Utils.findRequiredViewAsType(view, R.id.auto_login, "field 'autoLogin'", SwitchCompat.class);
        closeView = Utils.findRequiredView(view, R.id.btn_close, "method 'close'");
        // The debouncing listener ignores a click that arrives right after one it has just
        // handled, so a double tap does not call close() twice.
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        AppSettingsDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.spinner = null;
        target.autoLogin = null;

        closeView.setOnClickListener(null);
        closeView = null;
    }
}
