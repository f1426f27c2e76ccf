package com.jalrotro.kommander.widget;

import binding.ClickListener;
import binding.ViewFinder;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

/**
 * Binds the spinner and routes the close and OK buttons to close() and ok(). The quoted strings
 * name the field or method each lookup serves.
 */
public class AutoRefreshDialog_ViewBinding implements Unbinder {
    private AutoRefreshDialog target;

    private View closeView;
    private View okView;

    public AutoRefreshDialog_ViewBinding(final AutoRefreshDialog target, View view) {
        this.target = target;

        target.spinner = ViewFinder.findViewAsType(view, 2131296465, "field 'spinner'", Spinner.class);
        closeView = ViewFinder.findView(view, R.id.btn_close, "method 'close'");
        closeView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
        okView = ViewFinder.findView(view, R.id.btn_ok, "method 'ok'");
        okView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.ok();
            }
        });
    }

}
