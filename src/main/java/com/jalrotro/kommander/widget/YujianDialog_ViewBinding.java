/*
 * Assigns YujianDialog's RadioGroup field from the view with id rg, and routes clicks on the close
 * button to close() through a DebouncingOnClickListener. unbind() clears the field and the
 * listener.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class YujianDialog_ViewBinding implements Unbinder {
    private YujianDialog target;
    private View closeView;

    public YujianDialog_ViewBinding(final YujianDialog target, View source) {
        this.target = target;

        View view;
        target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg, "field 'mRadioGroup'", RadioGroup.class);
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
        this.closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        YujianDialog target = this.target;
        // Setting target to null first makes a repeated unbind() throw instead of touching the
        // dialog again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRadioGroup = null;

        // Removing the listener releases the anonymous listener's reference to the dialog.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
