/*
 * Wires the browser activity's views and clicks: the constructor finds each required view in the
 * source view, assigns the annotated fields and attaches debouncing listeners that call the
 * matching activity methods. It keeps each clickable view so unbind can detach its listener and
 * clear the fields. The description strings passed to findRequiredView name the field and method
 * each view serves.
 */
package com.jalrotro.kommander.activity;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class WebBrowserActivity_ViewBinding implements Unbinder {
    private WebBrowserActivity target;
    /**
     * These fields hold the clickable views only so unbind can remove their listeners.
     */
    private View view2131296518;
    private View view2131296519;
    private View view2131296375;
    private View view2131296386;
    private View view2131296376;

    public WebBrowserActivity_ViewBinding(final WebBrowserActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.goBack, "field 'goBack' and method 'goBack'");
        target.goBack = view;
        view2131296518 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.goForward, "field 'goForward' and method 'goForward'");
        target.goForward = view;
        view2131296519 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goForward();
            }
        });
        // The edit text is type-checked as an EditText and gets no listener, so no view is kept
        // for it.
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_edittext, "field 'mEditText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_clear, "field 'btnClear' and method 'clearText'");
        target.btnClear = view;
        view2131296375 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearText();
            }
        });
        // History and close have no field, only a method; history receives the clicked view p0 as
        // its popup anchor.
        view = Utils.findRequiredView(source, R.id.btn_history, "method 'history'");
        view2131296386 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.history(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
        view2131296376 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
    }

    public void unbind() {
        WebBrowserActivity target = this.target;

        // The target is cleared before the views are released, and the local copy is used to null
        // the activity's fields.
        this.target = null;

        view2131296518.setOnClickListener(null);
        target.goBack = null;
        view2131296518 = null;
        view2131296519.setOnClickListener(null);
        target.goForward = null;
        view2131296519 = null;
        target.mEditText = null;
        view2131296375.setOnClickListener(null);
        target.btnClear = null;
        view2131296375 = null;
        view2131296386.setOnClickListener(null);
        view2131296386 = null;
        view2131296376.setOnClickListener(null);
        view2131296376 = null;

    }
}
