/*
 * Wires the activity's views from a root view into its fields and sends clicks on the resolution
 * label, Back and Ok to resolutionChoose, onBackPressed and ok. All lookups and listeners are set
 * in the constructor, and unbind clears them, which is allowed once per binding.
 */
package com.jalrotro.kommander.activity.jalrotro;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.NumberInputView;
import com.jalrotro.kommander.widget.ScreenEditView;

public class Screen9000ManagerActivity_ViewBinding implements Unbinder {
  private Screen9000ManagerActivity target;

  /**
   * These are held only so unbind can remove their click listeners, because Back and Ok are never
   * stored on the activity.
   */
  private View viewResolution;

  private View viewBack;

  private View viewOk;

  public Screen9000ManagerActivity_ViewBinding(final Screen9000ManagerActivity target,
      View source) {
    this.target = target;

    View view;
    target.rowNumberInput = Utils.findRequiredViewAsType(source, R.id.RowNumberInput, "field 'rowNumberInput'", NumberInputView.class);
    target.colNumberInput = Utils.findRequiredViewAsType(source, R.id.ColNumberInput, "field 'colNumberInput'", NumberInputView.class);
    // A single lookup both fills mResolution and becomes a click target, so its description
    // mentions the field and the method.
    view = Utils.findRequiredView(source, R.id.mResolution, "field 'mResolution' and method 'resolutionChoose'");
    target.mResolution = Utils.castView(view, R.id.mResolution, "field 'mResolution'", TextView.class);
    viewResolution = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resolutionChoose();
      }
    });
    target.mScreenEditView = Utils.findRequiredViewAsType(source, R.id.mScreenEditView, "field 'mScreenEditView'", ScreenEditView.class);
    view = Utils.findRequiredView(source, R.id.Back, "method 'onBackPressed'");
    viewBack = view;
    // The debouncing listener drops a click that arrives before the previous one is handled, so a
    // quick double tap on Back acts once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.Ok, "method 'ok'");
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ok(v);
      }
    });
  }

  @Override
  public void unbind() {
    Screen9000ManagerActivity target = this.target;
    // The target is nulled by the first unbind, so calling it again throws rather than failing on
    // cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rowNumberInput = null;
    target.colNumberInput = null;
    target.mResolution = null;
    target.mScreenEditView = null;

    viewResolution.setOnClickListener(null);
    viewResolution = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewOk.setOnClickListener(null);
    viewOk = null;
  }
}
