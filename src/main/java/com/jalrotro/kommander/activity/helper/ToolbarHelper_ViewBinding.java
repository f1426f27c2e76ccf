package com.jalrotro.kommander.activity.helper;

import binding.ClickListener;
import binding.ViewFinder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

/**
 * Wires toolbar views to ToolbarHelper fields and click methods. findRequiredView throws with the
 * given description if a view is missing from the layout.
 */
public class ToolbarHelper_ViewBinding implements Unbinder {
  /**
   * Clicked views are kept so their listeners can be detached when unbinding.
   */
  private ToolbarHelper target;  private View deviceIpView;  private View refreshView;  private View disconnectView;  private View faqView;
  public ToolbarHelper_ViewBinding(ToolbarHelper target, View source) {
    this.target = target;
    View view;
    view = ViewFinder.findRequiredView(source, 2131296830, "field 'deviceIp' and method 'btnTextIp'");
    target.deviceIp = ViewFinder.castView(view, 2131296830, "field 'deviceIp'", TextView.class);
    this.deviceIpView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnTextIp();
      }
    });
    view = ViewFinder.findRequiredView(source, 2131296403, "field 'btnRefresh' and method 'btnRefresh'");
    target.btnRefresh = ViewFinder.castView(view, 2131296403, "field 'btnRefresh'", ImageButton.class);
    this.refreshView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnRefresh();
      }
    });
    // Disconnect and FAQ have click handlers only. No ToolbarHelper field receives these views.
    view = ViewFinder.findRequiredView(source, 2131296382, "method 'btnDisconnect'");
    this.disconnectView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnDisconnect();
      }
    });
    view = ViewFinder.findRequiredView(source, 2131296383, "method 'faq'");
    this.faqView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.faq();
      }
    });
  }
}
