/*
 * Wires the toolbar views found under a root view to ToolbarHelper. The IP label and refresh
 * button are stored in its fields, and all four views get debounced click listeners that call the
 * matching helper method. unbind undoes this so the helper and the views can be released.
 */
package com.jalrotro.kommander.activity.helper;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

public class ToolbarHelper_ViewBinding implements Unbinder {
  /**
   * Each view is kept so unbind can remove its listener, including the disconnect and FAQ views,
   * which have no field on the target.
   */
  private ToolbarHelper target;  private View deviceIpView;  private View refreshView;  private View disconnectView;  private View faqView;
  public ToolbarHelper_ViewBinding(ToolbarHelper target, View source) {
    this.target = target;
    View view;
    // findRequiredView throws if the id is absent, and castView throws if the view has the wrong
    // type, so a layout missing these views fails at bind time.
    view = Utils.findRequiredView(source, 2131296830, "field 'deviceIp' and method 'btnTextIp'");
    target.deviceIp = Utils.castView(view, 2131296830, "field 'deviceIp'", TextView.class);
    this.deviceIpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnTextIp();
      }
    });
    view = Utils.findRequiredView(source, 2131296403, "field 'btnRefresh' and method 'btnRefresh'");
    target.btnRefresh = Utils.castView(view, 2131296403, "field 'btnRefresh'", ImageButton.class);
    this.refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnRefresh();
      }
    });
    view = Utils.findRequiredView(source, 2131296382, "method 'btnDisconnect'");
    this.disconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnDisconnect();
      }
    });
    view = Utils.findRequiredView(source, 2131296383, "method 'faq'");
    this.faqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.faq();
      }
    });
  }

  @Override
  public void unbind() {
    ToolbarHelper target = this.target;
    // A second unbind throws, because target is cleared to mark the bindings as released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceIp = null;
    target.btnRefresh = null;

    deviceIpView.setOnClickListener(null);
    deviceIpView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
    disconnectView.setOnClickListener(null);
    disconnectView = null;
    faqView.setOnClickListener(null);
    faqView = null;
  }
}
