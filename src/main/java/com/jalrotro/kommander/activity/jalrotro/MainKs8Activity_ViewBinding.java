/*
 * Binds MainKs8Activity's views after the base binding has run. It assigns the black screen view
 * to its field and wires four layer buttons (bottom, top, close and close all) to the activity's
 * handlers through debouncing listeners. Each wired view is kept in a field along with the target.
 */
package com.jalrotro.kommander.activity.jalrotro;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import com.jalrotro.kommander.R;

public class MainKs8Activity_ViewBinding extends KsBaseActivity_ViewBinding {
  private MainKs8Activity target;

  private View view2131296371;

  private View view2131296412;

  private View view2131296376;

  private View view2131296377;

  public MainKs8Activity_ViewBinding(final MainKs8Activity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Only the field is bound here, so clicks on this view reach no handler from this class.
    target.blackScreen = Utils.findRequiredView(source, R.id.btn_black_screen, "field 'blackScreen'");
    view = Utils.findRequiredView(source, R.id.btn_layer_bottom, "method 'layerBottom'");
    view2131296371 = view;
    // The debouncing listener drops a second tap that arrives before the first one has been
    // handled, so a double tap sends the command only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
              View v) {
        target.layerBottom();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_layer_top, "method 'layerTop'");
    view2131296412 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
              View v) {
        target.layerTop();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_layer_close, "method 'layerClose'");
    view2131296376 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
              View v) {
        target.layerClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_layer_close_all, "method 'layerCloseAll'");
    view2131296377 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
              View v) {
        target.layerCloseAll();
      }
    });
  }
}
