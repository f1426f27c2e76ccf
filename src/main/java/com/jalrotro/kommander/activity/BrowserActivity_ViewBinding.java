/*
 * Wires the browser's close button to BrowserActivity.onClose through ButterKnife with a
 * debouncing click listener, and undoes that wiring in unbind, which may run only once.
 */
package com.jalrotro.kommander.activity;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class BrowserActivity_ViewBinding implements Unbinder {
    private BrowserActivity target;

    private View viewClose;

    public BrowserActivity_ViewBinding(final BrowserActivity target, View source) {
        this.target = target;

        View view;
        // Fails at bind time if the layout has no btn_close view.
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClose();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because the first one nulled the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        viewClose.setOnClickListener(null);
        viewClose = null;
    }
}
