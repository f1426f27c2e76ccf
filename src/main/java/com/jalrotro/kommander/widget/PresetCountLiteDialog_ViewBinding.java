package com.jalrotro.kommander.widget;

import binding.ClickListener;
import binding.ViewFinder;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

/**
 * Attaches the input, OK and title as fields only; the OK click is set in the dialog's
 * constructor.
 */
public class PresetCountLiteDialog_ViewBinding implements Unbinder {
    private PresetCountLiteDialog target;

    private View closeView;

    private View cancelView;

    public PresetCountLiteDialog_ViewBinding(PresetCountLiteDialog target, View source) {
        this.target = target;

        View view;
        target.editText = ViewFinder.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
        target.btnOk = ViewFinder.findRequiredViewAsType(source, R.id.btnOk, "field 'btnOk'", TextView.class);
        target.mTitle = ViewFinder.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        // close and cancel both call close(), so either button just dismisses the dialog.
        view = ViewFinder.findRequiredView(source, R.id.close, "method 'close'");
        closeView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.cancel, "method 'close'");
        cancelView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }
}
