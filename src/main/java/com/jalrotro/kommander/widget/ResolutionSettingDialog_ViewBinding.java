/*
 * Connects a ResolutionSettingDialog to its layout: the constructor finds the two size EditTexts
 * and stores them on the dialog, binds the OK and advance views both as fields and as click
 * targets for ok() and clickResolutionAdvance(), and routes both close views to close(). unbind()
 * clears those fields and detaches every listener the constructor set.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class ResolutionSettingDialog_ViewBinding implements Unbinder {
    private ResolutionSettingDialog target;

    private View closeView;
    private View closeBackView;
    private View btnOkView;
    private View resolutionAdvanceView;

    public ResolutionSettingDialog_ViewBinding(final ResolutionSettingDialog target, View source) {
        this.target = target;

        target.etWidth = Utils.findRequiredViewAsType(source, R.id.set_window_width, "field 'etWidth'", EditText.class);
        target.etHeight = Utils.findRequiredViewAsType(source, R.id.set_window_height, "field 'etHeight'", EditText.class);

        View view;
        // The OK view is looked up once, then castView checks it is a TextView before storing it
        // as btnOk; the same view object receives the click listener.
        view = Utils.findRequiredView(source, R.id.right_ok_btn, "field 'btnOk' and method 'ok'");
        target.btnOk = Utils.castView(view, R.id.right_ok_btn, "field 'btnOk'", TextView.class);
        btnOkView = view;
        btnOkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ok();
            }
        });

        // The same pattern applies here, so enabling or disabling resolutionAdvance in the dialog
        // also governs whether clickResolutionAdvance can be reached.
        view = Utils.findRequiredView(source, R.id.resolution_advance, "field 'resolutionAdvance' and method 'clickResolutionAdvance'");
        target.resolutionAdvance = Utils.castView(view, R.id.resolution_advance, "field 'resolutionAdvance'", TextView.class);
        resolutionAdvanceView = view;
        resolutionAdvanceView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickResolutionAdvance();
            }
        });

        view = Utils.findRequiredView(source, R.id.right_close, "method 'close'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
        // Both close views call the same close(), which only dismisses the dialog.
        view = Utils.findRequiredView(source, R.id.right_close_btn, "method 'close'");
        closeBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
    }

    public void unbind() {
        ResolutionSettingDialog target = this.target;
        if (target == null)
            return;

        target.etWidth = null;
        target.etHeight = null;
        target.btnOk = null;
        target.resolutionAdvance = null;

        // Each stored view has its listener cleared before being dropped, so the views stop
        // referencing the dialog.
        closeView.setOnClickListener(null);
        closeView = null;
        closeBackView.setOnClickListener(null);
        closeBackView = null;
        btnOkView.setOnClickListener(null);
        btnOkView = null;
        resolutionAdvanceView.setOnClickListener(null);
        resolutionAdvanceView = null;
    }
}
