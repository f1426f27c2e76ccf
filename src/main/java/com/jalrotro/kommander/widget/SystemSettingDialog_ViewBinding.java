/*
 * Binds the system-setting dialog's IP field, name field and OK button, and routes the OK, close
 * and cancel clicks to the dialog's ok() and close(). unbind may run only once: it nulls the three
 * fields and removes the three click listeners.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class SystemSettingDialog_ViewBinding implements Unbinder {
  private SystemSettingDialog target;

  private View okView;

  private View closeView;

  private View cancelView;

  public SystemSettingDialog_ViewBinding(final SystemSettingDialog target, View source) {
    this.target = target;

    View view;
    target.auxAddress = Utils.findRequiredViewAsType(source, R.id.aux_ip_address, "field 'auxAddress'", IpInputEditText.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.deviceName, "field 'deviceName'", EditText.class);
    // One view serves both as the btnOk field and as the ok() click target, so it is looked up
    // once and then cast.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'ok'");
    // castView checks the found view's type and fails with this description if it is not a
    // TextView.
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", TextView.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ok();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    // Close and cancel are separate views that both call close(), so each keeps its own reference
    // for unbind.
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
    SystemSettingDialog target = this.target;
    // A second call finds the target null and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.auxAddress = null;
    target.deviceName = null;
    target.btnOk = null;

    // Listeners are removed from the stored views so they no longer call back into the dialog.
    okView.setOnClickListener(null);
    okView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
