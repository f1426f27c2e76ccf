/*
 * Binds ProgressDialog's seek bar, title and value text, and routes the close, add and sub views
 * to close(), add() and sub() through debounced listeners. Those three views are kept only so
 * unbind() can detach them. unbind() nulls the dialog's three fields and clears its own
 * references. It throws IllegalStateException if called after the first time.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class ProgressDialog_ViewBinding implements Unbinder {
    private ProgressDialog target;

    private View closeView;

    private View addView;

    private View subView;

    public ProgressDialog_ViewBinding(ProgressDialog target, View source) {
        this.target = target;

        View view;
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.mSeekBar, "field 'mSeekBar'", SeekBar.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
        // A missing close, add or sub view makes findRequiredView throw during binding, with the
        // method name in the message.
        view = Utils.findRequiredView(source, R.id.close, "method 'close'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
        view = Utils.findRequiredView(source, R.id.add, "method 'add'");
        addView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.add();
            }
        });
        view = Utils.findRequiredView(source, R.id.sub, "method 'sub'");
        subView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sub();
            }
        });
    }

    @Override
    public void unbind() {
        ProgressDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSeekBar = null;
        target.mTitle = null;
        target.info = null;

        closeView.setOnClickListener(null);
        closeView = null;
        addView.setOnClickListener(null);
        addView = null;
        subView.setOnClickListener(null);
        subView = null;
    }
}
