/*
 * Picks the auto-refresh interval from a spinner and saves it to Settings when ok is pressed.
 * Spinner positions index the same integer array both for preselecting the stored value and for
 * saving. The spinner's entries must therefore follow that array's order.
 */
package com.jalrotro.kommander.widget;

import app.result.Settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

@SuppressLint("CheckResult")
public class AutoRefreshDialog extends Dialog {

    @BindView(2131296465)
    Spinner spinner;

    public AutoRefreshDialog(Context context) {
        super(context, 2131755709);
        setContentView(2131492954);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);

        int[] autoRefreshes = context.getResources().getIntArray(2130903051);
        int index = -1;
        int autoRefresh = Settings.getInstance().getAutoRefresh();
        for (int i = 0; i < autoRefreshes.length; i++) {
            if (autoRefreshes[i] == autoRefresh) {
                index = i;
                break;
            }
        }
        // If nothing matches, the spinner keeps its initial position, and ok() would save the
        // value at that position.
        if (index >= 0)
            spinner.setSelection(index);
    }

    @OnClick
    void close() {
        dismiss();
    }

    @OnClick
    void ok() {
        int[] autoRefreshes = getContext().getResources().getIntArray(2130903051);
        int i = autoRefreshes[spinner.getSelectedItemPosition()];
        Settings.getInstance().setAutoRefresh(i);

        dismiss();
    }
}
