/*
 * A dialog the user cannot cancel, for choosing one of the modes 0 to 3 of a GridConfig through a
 * RadioGroup. The constructor enlarges each button's icons, selects the button for config.mode,
 * and only then attaches the change listener. Each later selection sends
 * ConfigCommands.buildMode(mode) through the Transport from ServiceLocator and stores the mode in
 * config. The close button dismisses the dialog.
 */
package com.jalrotro.kommander.widget;

import app.frame.ConfigCommands;

import app.result.DisplayUtils;
import app.result.ServiceLocator;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.http.Transport;

public class YujianDialog extends Dialog {
    @BindView(R.id.rg)
    RadioGroup mRadioGroup;
    Transport apiService;

    public YujianDialog(Context context, GridConfig config) {
        super(context, 2131755709);
        setContentView(2131492960);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        apiService = (Transport) ServiceLocator.get();
        ButterKnife.bind(this);

        int childCount = mRadioGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RadioButton child = (RadioButton) mRadioGroup.getChildAt(i);
            child.setCompoundDrawablePadding(DisplayUtils.dpToPx(10));
            Drawable[] compoundDrawables = child.getCompoundDrawables();
            for (Drawable e : compoundDrawables) {
                if (e == null) {
                    continue;
                }
                // Bounds are doubled from the intrinsic size, so a 24x24 icon is drawn at 48x48.
                e.setBounds(0, 0, e.getIntrinsicWidth() * 2, e.getIntrinsicHeight() * 2);
            }
            // setCompoundDrawables uses each drawable's own bounds, so passing them back applies
            // the doubled size. The array order is left, top, right, bottom.
            child.setCompoundDrawables(
                    compoundDrawables[0],
                    compoundDrawables[1],
                    compoundDrawables[2],
                    compoundDrawables[3]);
        }
        int checkId;
        switch (config.mode) {
            case 1:
                checkId = R.id.m1;
                break;
            case 2:
                checkId = R.id.m2;
                break;
            case 3:
                checkId = R.id.m3;
                break;
            case 0:
                checkId = R.id.m0;
                break;
            default:
                // Any other mode checks -1, which clears the selection.
                checkId = -1;
        }
        // The button is checked before the listener is set, so showing the current mode sends no
        // request.
        mRadioGroup.check(checkId);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown id matches no case and keeps mode 0.
                int mode = 0;
                switch (checkedId) {
                    case R.id.m0:
                        mode = 0;
                        break;
                    case R.id.m1:
                        mode = 1;
                        break;
                    case R.id.m2:
                        mode = 2;
                        break;
                    case R.id.m3:
                        mode = 3;
                        break;
                }
                // Both the request's result and its error are ignored, and config.mode is updated
                // at once without waiting for the response.
                apiService.sendRequest(ConfigCommands.buildMode(mode)).subscribe(result -> { }, error -> { });
                config.mode = mode;
            }
        });
    }

    @OnClick
    void close() {
        dismiss();
    }
}
