/*
 * Connects three buttons in a KsModeDialog's layout to its methods. The dismiss button calls
 * dismiss, and both mode buttons call click with the tapped view so that click can switch on its
 * id. Every lookup is required and fails if the id is absent from the layout. The listeners
 * debounce rapid repeat taps, and the views are kept so that unbind can detach them.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class KsModeDialog_ViewBinding implements Unbinder {
  private KsModeDialog target;

  private View view2131296376;

  private View view2131296563;

  private View view2131296564;

  public KsModeDialog_ViewBinding(final KsModeDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_dissmiss, "method 'dismiss'");
    view2131296376 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dismiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_new_mode, "method 'click'");
    view2131296563 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_old_mode, "method 'click'");
    view2131296564 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  /**
   * Clears the target first, so a second call throws. Listeners are then removed so the buttons no
   * longer reach the dialog.
   */
  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296376.setOnClickListener(null);
    view2131296376 = null;
    view2131296563.setOnClickListener(null);
    view2131296563 = null;
    view2131296564.setOnClickListener(null);
    view2131296564 = null;
  }
}
