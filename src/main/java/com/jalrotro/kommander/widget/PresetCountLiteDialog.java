/*
 * Dialog for editing a count: the field starts at the given count, and input is filtered to
 * 1..200. OK dismisses when no validator is set, and otherwise only when the validator accepts the
 * text. Close and cancel dismiss in every case. The title is redrawn with a two-colour gradient.
 */
package com.jalrotro.kommander.widget;

import app.result.GradientTextSpan;

import util.RangeInputFilter;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;

public class PresetCountLiteDialog extends Dialog {

    public interface InputValidator {
        boolean validate(String value);
    }

    @BindView(R.id.editText)
    EditText editText;

    @BindView(R.id.btnOk)
    TextView btnOk;

    @BindView(R.id.title)
    TextView mTitle;

    public PresetCountLiteDialog(Context context, int count) {
        super(context, 2131755709);
        setContentView(2131492945);
        ButterKnife.bind(this);
        // Passes the layout's own title text through setTitle so it gets the gradient. This must
        // follow bind because setTitle writes to mTitle.
        setTitle(mTitle.getText());
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        editText.setFilters(new InputFilter[]{new RangeInputFilter(1, 200)});
        editText.setText(String.valueOf(count));
        editText.setSelection(editText.getText().length());

        btnOk.setOnClickListener(this::onOkClicked);
    }

    private void onOkClicked(View v) {
        if (listener == null) {
            dismiss();
        } else {
            String value = editText.getText().toString();
            // Rejected input keeps the dialog open, and the dialog itself shows nothing for it.
            if (listener.validate(value)) {
                dismiss();
            }
        }
    }

    @OnClick(R.id.close)
    void close() {
        dismiss();
    }

    private InputValidator listener;

    public void setListener(InputValidator validator) {
        this.listener = validator;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle.setText(GradientTextSpan.applyGradient(title.toString(), 0xff5ed4db, 0xff2086b0));
    }
}
