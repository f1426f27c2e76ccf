/*
 * Connects an InputLiteDialog to its layout. The edit field, OK button and title are looked up in
 * the source view and stored in the dialog's fields. Both the close and btn_close buttons get
 * debounced listeners that call close(). unbind may run only once; it nulls the three fields and
 * detaches both listeners.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;

public class InputLiteDialog_ViewBinding implements Unbinder {
  private InputLiteDialog target;

  private View view2131296376;

  private View view2131296374;

  public InputLiteDialog_ViewBinding(InputLiteDialog target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    // Only stored here; the dialog's constructor attaches OK's click listener.
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.ok, "field 'btnOk'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    view2131296376 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
      });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
    view2131296374 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
      });
  }

  @Override
  public void unbind() {
    InputLiteDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.btnOk = null;
    target.mTitle = null;

    // Detaching the listeners drops the dialog reference each one holds, since they call through
    // the constructor's target parameter.
    view2131296376.setOnClickListener(null);
    view2131296376 = null;
    view2131296374.setOnClickListener(null);
    view2131296374 = null;
  }
}
