/*
 * Asks for one line of text, starting from a given value, and hands the confirmed text to an
 * optional callback. Each edit clears any shown error. It also enables OK only for non-empty text,
 * unless empty input is allowed. When no callback is set, OK dismisses the dialog. Otherwise OK
 * only calls onConfirm and leaves the dialog open, which lets the caller use showError and keep it
 * up.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;

public class InputDialog extends Dialog {
  @BindView(R.id.editText)
  EditText editText;
  @BindView(R.id.errorInfo)
  TextView errorInfo;
  @BindView(R.id.ok)
  TextView btnOk;
  @BindView(R.id.title)
  TextView mTitle;

  private boolean allowEmpty = false;

  private InputConfirmCallback callback;

  public InputDialog(Context context, String text) {
    super(context, R.style.LiteDialog);
    setContentView(R.layout.dialog_input);
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    ButterKnife.bind(this);
    editText.setText(text);
    // Places the cursor after the preset text.
    editText.setSelection(editText.getText().length());
    // The watcher is attached after setText, so the OK button keeps its layout state until the
    // first edit, and setAllowEmpty takes effect only at the next change.
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
	showError("");
	btnOk.setEnabled(s.length() != 0 || allowEmpty);
      }
    });

    btnOk.setOnClickListener(v -> {
      if (callback == null) {
	dismiss();
	return;
      }
      callback.onConfirm(editText.getText().toString());
    });
  }

  public EditText getEditText() {
    return editText;
  }

  @OnClick
  void close() {
    dismiss();
  }

  public void setAllowEmpty(boolean allowEmpty) {
    this.allowEmpty = allowEmpty;
  }

  public void showError(String msg) {
    errorInfo.setText(msg);
  }

  public void setCallback(InputConfirmCallback callback) {
    this.callback = callback;
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    mTitle.setText(title);
  }

  public interface InputConfirmCallback {
    boolean onConfirm(String str);
  }
}
