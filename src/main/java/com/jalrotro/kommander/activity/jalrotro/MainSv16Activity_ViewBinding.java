/*
 * Connects MainSv16Activity to its layout after the base class has bound the shared views. Each
 * button is looked up as a required view by id, and its click is forwarded to the matching
 * activity method through a DebouncingOnClickListener. Only blackScreen is also stored into an
 * activity field. The target and every bound view are held in fields.
 */
package com.jalrotro.kommander.activity.jalrotro;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;

public class MainSv16Activity_ViewBinding extends KsBaseActivity_ViewBinding {
  /**
   * The activity whose field and handler methods receive the bindings.
   */
  private MainSv16Activity target;

  /**
   * The bound views are kept here after their listeners are attached.
   */
  private View blackScreenView;

  private View layerBottomView;

  private View layerTopView;

  private View layerCloseView;

  private View layerCloseAllView;

  private View createLayerView;

  private View saveUserModeView;

  public MainSv16Activity_ViewBinding(final MainSv16Activity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description names the field and
    // method in that error. This is the only view that is both a field and a click target.
    view = Utils.findRequiredView(source, R.id.btn_black_screen, "field 'blackScreen' and method 'blackScreen'");
    target.blackScreen = view;
    blackScreenView = view;
    // The debouncing listener ignores rapid repeat taps, so one tap gives one call on the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.blackScreen(clickedView);
      }
    });
    // The remaining buttons are bound only to methods, so no activity field is set for them.
    view = Utils.findRequiredView(source, R.id.btn_layer_bottom, "method 'layerBottom'");
    layerBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.layerBottom();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_layer_top, "method 'layerTop'");
    layerTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.layerTop();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_layer_close, "method 'layerClose'");
    layerCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.layerClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_layer_close_all, "method 'layerCloseAll'");
    layerCloseAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.layerCloseAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_create_layer, "method 'createLayer'");
    createLayerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.createLayer();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save_user_mode, "method 'saveUserMode'");
    saveUserModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveUserMode();
      }
    });
  }
}
