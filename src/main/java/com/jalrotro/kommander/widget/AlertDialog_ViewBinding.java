/*
 * Copies the dialog's six views from the root view into its fields by id, and every lookup is
 * required. unbind clears those fields again. The target reference is dropped first, so a binding
 * can be unbound only once and a second call throws.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class AlertDialog_ViewBinding implements Unbinder {
    private AlertDialog target;

    public AlertDialog_ViewBinding(AlertDialog target, View view) {
        this.target = target;

        // The quoted text names the field in the failure message when the id is missing or the
        // view has another type.
        target.mTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitle'", TextView.class);
        target.mMessage = Utils.findRequiredViewAsType(view, R.id.message, "field 'mMessage'", TextView.class);
        target.btnOk = Utils.findRequiredViewAsType(view, R.id.btn_ok, "field 'btnOk'", TextView.class);
        target.btnCancel = Utils.findRequiredViewAsType(view, R.id.btn_cancel, "field 'btnCancel'", TextView.class);
        // btnClose is declared as a plain View, so its lookup needs no type check.
        target.btnClose = Utils.findRequiredView(view, R.id.btn_close, "field 'btnClose'");
        target.mImageView = Utils.findRequiredViewAsType(view, R.id.imageView, "field 'mImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        AlertDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mMessage = null;
        target.btnOk = null;
        target.btnCancel = null;
        target.btnClose = null;
        target.mImageView = null;
    }

}
