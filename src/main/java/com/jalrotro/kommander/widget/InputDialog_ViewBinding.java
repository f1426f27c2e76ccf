/*
 * Connects an InputDialog to its layout. The edit field, error label, OK button and title are
 * looked up in the source view and stored in the dialog's fields. Two buttons, close and
 * btn_close, both get debounced listeners that call close(). unbind may run only once; it nulls
 * the four fields and detaches both listeners.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;

public class InputDialog_ViewBinding implements Unbinder {
  private InputDialog target;

  private View view2131296376;

  private View view2131296374;

  public InputDialog_ViewBinding(InputDialog target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    target.errorInfo = Utils.findRequiredViewAsType(source, R.id.errorInfo, "field 'errorInfo'", TextView.class);
    // OK is bound only as a field here; its click handling is set in the dialog's constructor.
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
    // A second view leading to the same close() method, so either button dismisses the dialog.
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
    InputDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.errorInfo = null;
    target.btnOk = null;
    target.mTitle = null;

    view2131296376.setOnClickListener(null);
    view2131296376 = null;
    view2131296374.setOnClickListener(null);
    view2131296374 = null;
  }
}
