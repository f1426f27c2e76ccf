/*
 * Binds NetChangeDialog's three IP fields and OK button from the source view and routes clicks: OK
 * goes to ok(), and both close and cancel go to close(). Every listener is a ButterKnife
 * DebouncingOnClickListener. The clicked views are kept so unbind() can detach their listeners.
 * unbind() also nulls the dialog's fields, and a second unbind() throws IllegalStateException.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class NetChangeDialog_ViewBinding implements Unbinder {
    private NetChangeDialog target;

    private View okView;

    private View closeView;

    private View cancelView;

    public NetChangeDialog_ViewBinding(NetChangeDialog target, View source) {
        this.target = target;

        View view;
        target.ip = Utils.findRequiredViewAsType(source, R.id.ip, "field 'ip'", IpInputEditText.class);
        target.mask = Utils.findRequiredViewAsType(source, R.id.mask, "field 'mask'", IpInputEditText.class);
        target.gateWay = Utils.findRequiredViewAsType(source, R.id.gateWay, "field 'gateWay'", IpInputEditText.class);
        // btnOk is fetched as a plain View first because the same view both fills the field and
        // receives the click listener. castView then checks that it is a TextView.
        view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'ok'");
        target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
        okView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ok();
            }
        });
        // close and cancel get separate listeners but run the same close(), so either one
        // dismisses the dialog.
        view = Utils.findRequiredView(source, R.id.close, "method 'close'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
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
        NetChangeDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target here is what makes a repeated unbind fail at the check above.
        this.target = null;

        target.ip = null;
        target.mask = null;
        target.gateWay = null;
        target.btnOk = null;

        okView.setOnClickListener(null);
        okView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
