/*
 * Binds the dialog's spinner by id and routes clicks on btn_close to close() and clicks on btn_ok
 * to ok() through debouncing listeners. Both button views are kept so unbind can detach their
 * listeners. unbind works once, and a second call throws because the target has already been
 * cleared.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class AutoRefreshDialog_ViewBinding implements Unbinder {
    private AutoRefreshDialog target;

    private View closeView;
    private View okView;

    public AutoRefreshDialog_ViewBinding(final AutoRefreshDialog target, View view) {
        this.target = target;

        target.spinner = Utils.findRequiredViewAsType(view, 2131296465, "field 'spinner'", Spinner.class);
        closeView = Utils.findRequiredView(view, R.id.btn_close, "method 'close'");
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
        okView = Utils.findRequiredView(view, R.id.btn_ok, "method 'ok'");
        // The debouncing listener keeps a double tap from saving and dismissing twice.
        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ok();
            }
        });
    }

    @Override
    public void unbind() {
        AutoRefreshDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.spinner = null;

        closeView.setOnClickListener(null);
        closeView = null;
        okView.setOnClickListener(null);
        okView = null;
    }
}
