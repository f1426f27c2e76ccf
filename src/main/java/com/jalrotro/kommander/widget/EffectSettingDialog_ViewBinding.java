/*
 * Connects an EffectSettingDialog to its layout. The title and the two spinners are looked up in
 * the source view and stored in the dialog's fields. The close button gets a debounced listener
 * that calls close(). unbind may run only once; it nulls the three fields and detaches that
 * listener, which otherwise keeps the dialog reachable from the button.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;

public class EffectSettingDialog_ViewBinding implements Unbinder {
  private EffectSettingDialog target;

  private View view2131296376;

  public EffectSettingDialog_ViewBinding(EffectSettingDialog target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSpinnerEffect = Utils.findRequiredViewAsType(source, R.id.spinner_effect, "field 'mSpinnerEffect'", Spinner.class);
    target.mSpinnerTime = Utils.findRequiredViewAsType(source, R.id.spinner_time, "field 'mSpinnerTime'", Spinner.class);
    // Only the close button is wired here; the spinners' selection listeners are set in the
    // dialog's constructor.
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    view2131296376 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
      });
  }

  @Override
  public void unbind() {
    EffectSettingDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSpinnerEffect = null;
    target.mSpinnerTime = null;

    view2131296376.setOnClickListener(null);
    view2131296376 = null;
  }
}
