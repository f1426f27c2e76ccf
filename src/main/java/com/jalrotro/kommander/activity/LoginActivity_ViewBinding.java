/*
 * Binds LoginActivity's views by id into its fields and attaches click listeners that call its
 * handlers. Views that have a handler are kept in the view2131296397-style fields so unbind can
 * remove their listeners. unbind clears every bound field and listener and may be called only
 * once; a second call throws IllegalStateException. Each listener is a ButterKnife
 * DebouncingOnClickListener, which filters rapid repeated clicks.
 */
package com.jalrotro.kommander.activity;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.IpInputEditText;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private LoginActivity target;

  private View view2131296397;

  private View view2131296396;

  private View view2131296389;

  private View view2131296386;

  private View view2131296401;

  private View view2131296415;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the layout lacks the id or the view is not of the given
    // class; the quoted text names the field in that error.
    target.inputIp = Utils.findRequiredViewAsType(source, R.id.input_ip, "field 'inputIp'", IpInputEditText.class);
    target.inputUsername = Utils.findRequiredViewAsType(source, R.id.input_username, "field 'inputUsername'", EditText.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'inputPassword'", EditText.class);
    // The view is looked up once and then both cast into the field and given a click listener.
    view = Utils.findRequiredView(source, R.id.btn_password_hide, "field 'btnPasswordHide' and method 'onPasswordVisible'");
    target.btnPasswordHide = Utils.castView(view, R.id.btn_password_hide, "field 'btnPasswordHide'", ImageButton.class);
    view2131296397 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on because onPasswordVisible reads and flips its selected
        // state.
        target.onPasswordVisible(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_password_clear, "field 'btnPasswordClear' and method 'onPasswordClear'");
    target.btnPasswordClear = Utils.castView(view, R.id.btn_password_clear, "field 'btnPasswordClear'", ImageButton.class);
    view2131296396 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPasswordClear();
      }
    });
    target.inputError = Utils.findRequiredViewAsType(source, R.id.input_error, "field 'inputError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'login'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", TextView.class);
    view2131296389 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_history, "field 'btnHistory' and method 'onHistory'");
    // btnHistory is a plain View, so no cast is needed.
    target.btnHistory = view;
    view2131296386 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHistory();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_privacy, "field 'btnPrivacy' and method 'onPrivacy'");
    target.btnPrivacy = Utils.castView(view, R.id.btn_privacy, "field 'btnPrivacy'", TextView.class);
    view2131296401 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacy();
      }
    });
    target.mDeviceId = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'mDeviceId'", TextView.class);
    // wake_on_lan has only a click handler and no field, so only its listener is kept.
    view = Utils.findRequiredView(source, R.id.wake_on_lan, "method 'wakeOnLan'");
    view2131296415 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wakeOnLan();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A null target means bindings were already cleared, so the second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from keeping references to views it no longer uses.
    target.inputIp = null;
    target.inputUsername = null;
    target.inputPassword = null;
    target.btnPasswordHide = null;
    target.btnPasswordClear = null;
    target.inputError = null;
    target.btnLogin = null;
    target.btnHistory = null;
    target.btnPrivacy = null;
    target.mDeviceId = null;

    // Listeners are removed so the views stop holding the anonymous listener that refers back to
    // the target.
    view2131296397.setOnClickListener(null);
    view2131296397 = null;
    view2131296396.setOnClickListener(null);
    view2131296396 = null;
    view2131296389.setOnClickListener(null);
    view2131296389 = null;
    view2131296386.setOnClickListener(null);
    view2131296386 = null;
    view2131296401.setOnClickListener(null);
    view2131296401 = null;
    view2131296415.setOnClickListener(null);
    view2131296415 = null;
  }
}
