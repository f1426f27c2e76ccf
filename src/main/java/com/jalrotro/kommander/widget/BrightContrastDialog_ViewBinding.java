/*
 * Connects a BrightContrastDialog to its layout. The constructor looks up two seek bars and three
 * text views in the source view and stores them in the dialog's fields. It then attaches a click
 * listener to each of six buttons (close, ok, add, sub, add2, sub2), and each listener calls the
 * dialog method of the same name. The six view fields keep those buttons so that unbind can detach
 * the listeners later. Construction comes first and unbind may run only once; after unbind the
 * dialog's view fields are null.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;

public class BrightContrastDialog_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here marks the bindings as already released, so a second unbind
   * throws.
   */
  private BrightContrastDialog target;

  private View view2131296376;

  private View view2131296395;

  private View view2131296329;

  private View view2131296793;

  private View view2131296330;

  private View view2131296794;

  public BrightContrastDialog_ViewBinding(BrightContrastDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the id is absent from source or the view has another type; the quoted
    // text names the field or method in that failure.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mSeekBar2 = Utils.findRequiredViewAsType(source, R.id.seek_bar2, "field 'mSeekBar2'", SeekBar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
    target.info2 = Utils.findRequiredViewAsType(source, R.id.info2, "field 'info2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    view2131296376 = view;
    // Debouncing listeners drop a click that follows another too quickly, so a fast double tap
    // calls close only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The listeners call through the constructor's target parameter, not the field. They
        // therefore keep reaching the dialog after unbind nulls the field, until they are removed
        // below.
        target.close();
      }
      });
    view = Utils.findRequiredView(source, R.id.ok, "method 'ok'");
    view2131296395 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ok();
      }
      });
    view = Utils.findRequiredView(source, R.id.add, "method 'add'");
    view2131296329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.add();
      }
      });
    view = Utils.findRequiredView(source, R.id.sub, "method 'sub'");
    view2131296793 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sub();
      }
      });
    view = Utils.findRequiredView(source, R.id.add2, "method 'add2'");
    view2131296330 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.add2();
      }
      });
    view = Utils.findRequiredView(source, R.id.sub2, "method 'sub2'");
    view2131296794 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sub2();
      }
      });
  }

  @Override
  public void unbind() {
    BrightContrastDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSeekBar = null;
    target.mSeekBar2 = null;
    target.mTitle = null;
    target.info = null;
    target.info2 = null;

    // Detaching each listener breaks the button's reference to the dialog through the captured
    // target; each view field is nulled straight after.
    view2131296376.setOnClickListener(null);
    view2131296376 = null;
    view2131296395.setOnClickListener(null);
    view2131296395 = null;
    view2131296329.setOnClickListener(null);
    view2131296329 = null;
    view2131296793.setOnClickListener(null);
    view2131296793 = null;
    view2131296330.setOnClickListener(null);
    view2131296330 = null;
    view2131296794.setOnClickListener(null);
    view2131296794 = null;
  }
}
