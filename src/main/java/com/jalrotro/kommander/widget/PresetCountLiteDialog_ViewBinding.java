/*
 * Binds PresetCountLiteDialog's edit text, OK button and title, and routes both the close and
 * cancel views to close() through debounced listeners. OK gets no listener here; the dialog
 * attaches its own in its constructor. unbind() nulls the three fields and detaches the two
 * listeners. Calling it twice throws IllegalStateException.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class PresetCountLiteDialog_ViewBinding implements Unbinder {
    private PresetCountLiteDialog target;

    private View closeView;

    private View cancelView;

    public PresetCountLiteDialog_ViewBinding(PresetCountLiteDialog target, View source) {
        this.target = target;

        View view;
        target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
        target.btnOk = Utils.findRequiredViewAsType(source, R.id.btnOk, "field 'btnOk'", TextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.close, "method 'close'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
        // cancel has no field on the dialog, so its view is held here only for unbind.
        view = Utils.findRequiredView(source, R.id.cancel, "method 'close'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        PresetCountLiteDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editText = null;
        target.btnOk = null;
        target.mTitle = null;

        closeView.setOnClickListener(null);
        closeView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
