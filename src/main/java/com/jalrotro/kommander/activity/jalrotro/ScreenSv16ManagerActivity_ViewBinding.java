/*
 * Binds ScreenSv16ManagerActivity's fields and click handlers to its layout. Required views are
 * looked up and cast by id, and the resolution label, back image and ok button get debouncing
 * click listeners. Those three views are kept so that unbind can remove the listeners, null the
 * fields and clear the target, after which another unbind throws.
 */
package com.jalrotro.kommander.activity.jalrotro;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.ScreenEditView;

public class ScreenSv16ManagerActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the guard in unbind relies on it.
   */
  private ScreenSv16ManagerActivity target;

  private View resolutionView;

  private View backView;

  private View okView;

  public ScreenSv16ManagerActivity_ViewBinding(ScreenSv16ManagerActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.resolution, "field 'mResolution' and method 'resolutionChoose'");
    // One lookup supplies both the field and the resolution click target.
    target.mResolution = Utils.castView(view, R.id.resolution, "field 'mResolution'", TextView.class);
    resolutionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.resolutionChoose();
      }
    });
    target.mHz = Utils.findRequiredViewAsType(source, R.id.hz, "field 'mHz'", Spinner.class);
    target.mScreenEditView = Utils.findRequiredViewAsType(source, R.id.screenView, "field 'mScreenEditView'", ScreenEditView.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_screen_directions, "field 'mRadioGroup'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.back_image, "method 'onBackPressed'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok, "method 'ok'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is forwarded to ok, whose signature takes it.
        target.ok(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ScreenSv16ManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the activity holds no views after unbinding.
    target.mResolution = null;
    target.mHz = null;
    target.mScreenEditView = null;
    target.mRadioGroup = null;

    resolutionView.setOnClickListener(null);
    resolutionView = null;
    backView.setOnClickListener(null);
    backView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
