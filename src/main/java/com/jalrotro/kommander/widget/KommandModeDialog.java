/*
 * Shows a dialog that cannot be cancelled by back or by an outside touch, offering up to three
 * mode buttons chosen by bit flags in mode. It reports the tapped button's flag value to a
 * ModeCallback and then closes. ButterKnife routes the buttons' clicks to click and another view's
 * click to dismiss.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;

import listener.ModeCallback;

public class KommandModeDialog extends Dialog {
    @BindView(R.id.btn_kommander_mode_default) View btnKommanderModeDefault;
    @BindView(R.id.btn_kommander_mode_zk) View btnKommanderModeZK;
    @BindView(R.id.btn_kommander_mode_lite) View btnKommanderModeLite;
    protected Context context;
    ModeCallback modeListener;

    public KommandModeDialog(Context context, int mode) {
        super(context, 2131755709);
        setContentView(2131492934);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        this.context = context;

        // Bit 1 shows the default button, bit 2 the ZK button and bit 4 the lite button. For
        // example, mode 5 (binary 101) shows default and lite and hides ZK.
        btnKommanderModeDefault.setVisibility((mode & 1) == 1 ? View.VISIBLE : View.GONE);
        btnKommanderModeZK.setVisibility((mode & 2) == 2 ? View.VISIBLE : View.GONE);
        btnKommanderModeLite.setVisibility((mode & 4) == 4 ? View.VISIBLE : View.GONE);
        // The dialog shows itself during construction, so setModeListener runs after it is already
        // visible. A click before a listener is set only dismisses the dialog.
        show();
    }

    public KommandModeDialog setModeListener(ModeCallback modeListener) {
        this.modeListener = modeListener;
        return this;
    }

    @OnClick
    public void click(View view) {
        if (modeListener == null) {
            dismiss();
            return;
        }
        // The values passed back are the same bits the constructor tests for visibility. Any other
        // id reports nothing but still dismisses.
        switch (view.getId()) {
            case R.id.btn_kommander_mode_zk:
                modeListener.onModeSelected(2);
                break;
            case R.id.btn_kommander_mode_lite:
                modeListener.onModeSelected(4);
                break;
            case R.id.btn_kommander_mode_default:
                modeListener.onModeSelected(1);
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
