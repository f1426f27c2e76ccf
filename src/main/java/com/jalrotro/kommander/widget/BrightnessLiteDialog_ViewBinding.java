/*
 * Connects a BrightnessLiteDialog to its layout. The seek bar, its description label and the title
 * are looked up in the source view and stored in the dialog. The btn_add and btn_sub buttons get
 * debounced click listeners that call the dialog's add and sub. unbind may run only once; it nulls
 * those three fields and detaches both listeners.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;

public class BrightnessLiteDialog_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a second unbind finds null here and throws.
   */
  private BrightnessLiteDialog target;

  private View view2131296370;

  private View view2131296411;

  public BrightnessLiteDialog_ViewBinding(BrightnessLiteDialog target, View source) {
    this.target = target;

    View view;
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    target.seekBarDesc = Utils.findRequiredViewAsType(source, R.id.seek_bar_desc, "field 'seekBarDesc'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_add, "method 'add'");
    view2131296370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Calls through the captured constructor parameter, so the dialog stays reachable from the
        // button until unbind removes this listener.
        target.add();
      }
      });
    view = Utils.findRequiredView(source, R.id.btn_sub, "method 'sub'");
    view2131296411 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sub();
      }
      });
  }

  @Override
  public void unbind() {
    BrightnessLiteDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBar = null;
    target.seekBarDesc = null;
    target.mTitle = null;

    view2131296370.setOnClickListener(null);
    view2131296370 = null;
    view2131296411.setOnClickListener(null);
    view2131296411 = null;
  }
}
