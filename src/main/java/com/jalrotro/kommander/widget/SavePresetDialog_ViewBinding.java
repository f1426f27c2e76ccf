/*
 * Binds SavePresetDialog's slot input, name field and Ok button from its layout, and wires clicks.
 * btnOk calls ok, and both btnClose and btnColse2 call close. Each required lookup throws at bind
 * time if its id is missing from the layout. unbind undoes the binding once, and a second call
 * throws IllegalStateException.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class SavePresetDialog_ViewBinding implements Unbinder {
    private SavePresetDialog target;

    private View closeView;

    private View okView;

    private View closeView2;

    public SavePresetDialog_ViewBinding(final SavePresetDialog target, View source) {
        this.target = target;

        View view;
        target.modeId = Utils.findRequiredViewAsType(source, R.id.presetIdInput, "field 'modeId'", NumberInputView.class);
        target.modeName = Utils.findRequiredViewAsType(source, R.id.presetNameInput, "field 'modeName'", EditText.class);
        // The same view backs the btnOk field and the ok click, and okView keeps it so unbind can
        // remove the listener.
        view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'ok'");
        target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
        okView = view;
        // A debouncing listener ignores further clicks until the first one has been handled, which
        // keeps a double tap from starting two saves.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ok();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnClose, "method 'close'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnColse2, "method 'close'");
        closeView2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        SavePresetDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before the views are cleared, so a second unbind throws instead of
        // clearing fields again.
        this.target = null;

        target.modeId = null;
        target.modeName = null;
        target.btnOk = null;

        okView.setOnClickListener(null);
        okView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        closeView2.setOnClickListener(null);
        closeView2 = null;
    }
}
