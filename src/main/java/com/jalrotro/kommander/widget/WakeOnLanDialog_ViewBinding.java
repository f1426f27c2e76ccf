/*
 * Connects WakeOnLanDialog to its layout. The IP field, MAC field and OK button are looked up by
 * id and assigned to the dialog's fields, throwing if any is missing or of the wrong type. The OK
 * button calls ok(), and both the close button and the background view call close(). Each click
 * goes through a DebouncingOnClickListener, which drops rapid repeat clicks. The three clicked
 * views are kept so that unbind() can detach their listeners.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class WakeOnLanDialog_ViewBinding implements Unbinder {
    private WakeOnLanDialog target;
    private View okView;

    private View closeView;

    private View backgroundView;

    public WakeOnLanDialog_ViewBinding(WakeOnLanDialog target, View source) {
        this.target = target;

        View view;
        target.deviceIp = Utils.findRequiredViewAsType(source, R.id.device_ip, "field 'deviceIp'", IpInputEditText.class);
        target.macAddress = Utils.findRequiredViewAsType(source, R.id.mac_address, "field 'macAddress'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'ok'");
        // The same view serves both as the btnOk field and as the click source that calls ok().
        target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", TextView.class);
        this.okView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.ok();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
        this.closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
        view = Utils.findRequiredView(source, R.id.background, "method 'close'");
        this.backgroundView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        WakeOnLanDialog target = this.target;
        // Clearing target first makes a second unbind() throw instead of clearing everything
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.deviceIp = null;
        target.macAddress = null;
        target.btnOk = null;

        // Removing the listeners drops the references they hold to the dialog.
        okView.setOnClickListener(null);
        okView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        backgroundView.setOnClickListener(null);
        backgroundView = null;
    }
}
