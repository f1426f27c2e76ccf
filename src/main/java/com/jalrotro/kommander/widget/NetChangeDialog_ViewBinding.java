package com.jalrotro.kommander.widget;

import binding.ClickListener;
import binding.ViewFinder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

/**
 * Attaches the dialog's views and clicks. btnOk is both a field and the trigger for ok().
 */
public class NetChangeDialog_ViewBinding implements Unbinder {
    private NetChangeDialog target;

    private View okView;

    private View closeView;

    private View cancelView;

    /**
     * All views are found in source before any listener is attached, so the handlers can use ip,
     * mask, gateWay and btnOk.
     */
    public NetChangeDialog_ViewBinding(NetChangeDialog target, View source) {
        this.target = target;

        View view;
        target.ip = ViewFinder.findRequiredViewAsType(source, R.id.ip, "field 'ip'", IpInputEditText.class);
        target.mask = ViewFinder.findRequiredViewAsType(source, R.id.mask, "field 'mask'", IpInputEditText.class);
        target.gateWay = ViewFinder.findRequiredViewAsType(source, R.id.gateWay, "field 'gateWay'", IpInputEditText.class);
        view = ViewFinder.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'ok'");
        target.btnOk = ViewFinder.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
        okView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.ok();
            }
        });
        // close and cancel both call close(), so the two buttons behave the same.
        view = ViewFinder.findRequiredView(source, R.id.close, "method 'close'");
        closeView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.cancel, "method 'close'");
        cancelView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }
}
