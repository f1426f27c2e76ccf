/*
 * Binds a ResolutionAdvanceDialog to its inflated layout: the constructor looks up each timing
 * TextView by id and stores it on the dialog, then wires both close views and the OK view to the
 * dialog's close() and ok() through debouncing click listeners. unbind() reverses this by clearing
 * the dialog's view fields and detaching the three click listeners, so it relies on the
 * constructor having completed.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class ResolutionSettingDialog$ResolutionAdvanceDialog_ViewBinding implements Unbinder {
    private ResolutionSettingDialog.ResolutionAdvanceDialog target;

    /**
     * The clicked views are kept here so unbind() can remove their listeners; the dialog's own
     * fields hold only the timing text views.
     */
    private View closeView;
    private View closeBackView;
    private View okView;

    public ResolutionSettingDialog$ResolutionAdvanceDialog_ViewBinding(final ResolutionSettingDialog.ResolutionAdvanceDialog target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from source or the view is not a TextView, and
        // the quoted text names the field in that error.
        target.clock = Utils.findRequiredViewAsType(source, R.id.resolution_clock, "field 'clock'", TextView.class);
        target.rate = Utils.findRequiredViewAsType(source, R.id.resolution_rate, "field 'rate'", TextView.class);
        target.width = Utils.findRequiredViewAsType(source, R.id.dialog_resolution_width, "field 'width'", TextView.class);
        target.height = Utils.findRequiredViewAsType(source, R.id.dialog_resolution_height, "field 'height'", TextView.class);
        target.hfp = Utils.findRequiredViewAsType(source, R.id.dialog_resolution_hfp, "field 'hfp'", TextView.class);
        target.vfp = Utils.findRequiredViewAsType(source, R.id.dialog_resolution_vfp, "field 'vfp'", TextView.class);
        target.hst = Utils.findRequiredViewAsType(source, R.id.dialog_resolution_hst, "field 'hst'", TextView.class);
        target.vst = Utils.findRequiredViewAsType(source, R.id.dialog_resolution_vst, "field 'vst'", TextView.class);
        target.hbp = Utils.findRequiredViewAsType(source, R.id.dialog_resolution_hbp, "field 'hbp'", TextView.class);
        target.vbp = Utils.findRequiredViewAsType(source, R.id.dialog_resolution_vbp, "field 'vbp'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.right_close, "method 'close'");
        closeView = view;
        // DebouncingOnClickListener keeps a rapid double tap from running close() or ok() twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
        // The close view and the close button route to the same close(), which dismisses without
        // writing anything back to the timing.
        view = Utils.findRequiredView(source, R.id.right_close_btn, "method 'close'");
        closeBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });

        okView = Utils.findRequiredView(source, R.id.right_ok_btn, "method 'ok'");
        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ok();
            }
        });
    }

    public void unbind() {
        ResolutionSettingDialog.ResolutionAdvanceDialog target = this.target;
        if (target == null) {
            return;
        }
        target.clock = null;
        target.rate = null;
        target.width = null;
        target.height = null;
        target.hfp = null;
        target.vfp = null;
        target.hst = null;
        target.vst = null;
        target.hbp = null;
        target.vbp = null;

        // Listeners are cleared before the views are dropped, so the views stop holding the dialog
        // through the anonymous click handlers.
        closeView.setOnClickListener(null);
        closeView = null;
        closeBackView.setOnClickListener(null);
        closeBackView = null;
        okView.setOnClickListener(null);
        okView = null;
    }
}
