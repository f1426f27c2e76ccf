/*
 * Asks for text like InputDialog but without validation or an error label, and draws its title as
 * a two-colour gradient. The constructor binds the views, then reapplies the layout's title text
 * through setTitle. When no callback is set, OK dismisses the dialog. Otherwise it only calls
 * onConfirm with the current text and leaves the dialog open.
 */
package com.jalrotro.kommander.widget;

import app.result.GradientTextSpan;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;

public class InputLiteDialog extends Dialog {
  @BindView(R.id.editText)
  EditText editText;
  @BindView(R.id.ok)
  TextView btnOk;
  @BindView(R.id.title)
  TextView mTitle;

  private InputLiteConfirmCallback callback;

  public InputLiteDialog(Context context, String text) {
    super(context, R.style.LiteDialog);
    setContentView(R.layout.dialog_input_lite);
    ButterKnife.bind(this);
    // Must follow ButterKnife.bind, since setTitle writes into mTitle.
    setTitle(mTitle.getText());
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    editText.setText(text);
    editText.setSelection(editText.getText().length());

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

  public void setCallback(InputLiteConfirmCallback callback) {
    this.callback = callback;
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    // The title must be non-null, because toString is called on it.
    String titleStr = title.toString();
    CharSequence gradient = GradientTextSpan.applyGradient(titleStr, 0xFF5ED4DB, 0xFF2086B0);
    mTitle.setText(gradient);
  }

  public interface InputLiteConfirmCallback {
    boolean onConfirm(String str);
  }
}
