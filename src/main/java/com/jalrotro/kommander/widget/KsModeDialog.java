/*
 * Modal, non-cancelable dialog that shows itself from the constructor and reports one of two mode
 * choices. The chosen mode goes to a ModeCallback as 1 or 4, after which the dialog closes.
 * setListener must be called before the user taps, or taps only dismiss.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import listener.ModeCallback;

import com.jalrotro.kommander.R;

public class KsModeDialog extends Dialog {

    protected Context context;

    public KsModeDialog(Context context) {
        super(context, 2131755709);
        setContentView(2131492937);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        this.context = context;
        show();
    }

    ModeCallback listener;

    public KsModeDialog setListener(ModeCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Without a listener it just closes. Otherwise the new-mode button sends 1 and the old-mode
     * button sends 4, other ids send nothing, and the dialog always closes afterwards.
     */
    @OnClick
    public void click(View view) {
        if (listener == null) {
            dismiss();
            return;
        }
        switch (view.getId()) {
            case R.id.btn_new_mode:
                listener.onModeSelected(1);
                break;
            case R.id.btn_old_mode:
                listener.onModeSelected(4);
                break;
            default:
                break;
        }
        dismiss();
    }

    @OnClick
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
