package com.jalrotro.kommander.widget;

import binding.ViewFinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

/**
 * Fills the dialog's view fields by resource id. Each quoted string names the field that lookup
 * fills.
 */
public class AlertDialog_ViewBinding implements Unbinder {
    private AlertDialog target;

    public AlertDialog_ViewBinding(AlertDialog target, View view) {
        this.target = target;

        target.mTitle = ViewFinder.findViewAsType(view, R.id.title, "field 'mTitle'", TextView.class);
        target.mMessage = ViewFinder.findViewAsType(view, R.id.message, "field 'mMessage'", TextView.class);
        target.btnOk = ViewFinder.findViewAsType(view, R.id.btn_ok, "field 'btnOk'", TextView.class);
        target.btnCancel = ViewFinder.findViewAsType(view, R.id.btn_cancel, "field 'btnCancel'", TextView.class);
        // btnClose is declared as a plain View, so no cast type is passed.
        target.btnClose = ViewFinder.findView(view, R.id.btn_close, "field 'btnClose'");
        target.mImageView = ViewFinder.findViewAsType(view, R.id.imageView, "field 'mImageView'", ImageView.class);
    }

}
