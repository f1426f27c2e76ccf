/*
 * Binds ScreenBrightContrastSettingDialog's close button, two seek bars and two labels, and wires
 * the four step buttons to add, sub, add1 and sub1. btnClose is bound here only as a field; the
 * dialog sets its click handler itself. unbind clears the fields and the step buttons' listeners
 * once, and a second call throws IllegalStateException.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class ScreenBrightContrastSettingDialog_ViewBinding implements Unbinder {
    private ScreenBrightContrastSettingDialog target;

    private View sub1View;

    private View addView;

    private View subView;

    private View add1View;

    public ScreenBrightContrastSettingDialog_ViewBinding(final ScreenBrightContrastSettingDialog target,
            View source) {
        this.target = target;

        View view;
        // Each required lookup throws at bind time if its id is missing, and the message names the
        // field or method.
        target.btnClose = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose'");
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBarBright, "field 'mSeekBar'", SeekBar.class);
        target.mSeekBar2 = Utils.findRequiredViewAsType(source, R.id.seekBarContrast, "field 'mSeekBar2'", SeekBar.class);
        target.info = Utils.findRequiredViewAsType(source, R.id.seekBarBrightText, "field 'info'", TextView.class);
        target.info2 = Utils.findRequiredViewAsType(source, R.id.seekBarContrastText, "field 'info2'", TextView.class);
        // The brightness steps act on mSeekBar; the contrast steps, add1 and sub1, act on
        // mSeekBar2.
        view = Utils.findRequiredView(source, R.id.btnBrightAdd, "method 'add'");
        addView = view;
        // A debouncing listener ignores further taps until the first is handled, so each tap moves
        // the bar by at most one step.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.add();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnBrightSub, "method 'sub'");
        subView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sub();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnContrastAdd, "method 'add1'");
        add1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.add1();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnContrastadSub, "method 'sub1'");
        // Each step view is kept in its own field so unbind can remove its listener.
        sub1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sub1();
            }
        });
    }

    @Override
    public void unbind() {
        ScreenBrightContrastSettingDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled first, so a repeated unbind throws instead of touching cleared fields.
        this.target = null;

        target.btnClose = null;
        target.mSeekBar = null;
        target.mSeekBar2 = null;
        target.info = null;
        target.info2 = null;

        // Only the four step buttons' listeners are removed here, because btnClose's listener is
        // set by the dialog and not by this binding.
        addView.setOnClickListener(null);
        addView = null;
        subView.setOnClickListener(null);
        subView = null;
        add1View.setOnClickListener(null);
        add1View = null;
        sub1View.setOnClickListener(null);
        sub1View = null;
    }
}
