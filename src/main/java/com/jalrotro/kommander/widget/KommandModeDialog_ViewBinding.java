/*
 * Binds KommandModeDialog's three mode buttons and a closing view from the inflated content. Their
 * clicks go through DebouncingOnClickListener to the dialog's click and dismiss methods. unbind
 * removes every listener and clears the fields, and may run only once.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class KommandModeDialog_ViewBinding implements Unbinder {
    private KommandModeDialog target;

    /**
     * The views are kept here so that unbind can remove their listeners after it has nulled the
     * dialog's fields.
     */
    private View defaultModeView;

    private View zkModeView;

    private View liteModeView;

    private View dismissView;

    public KommandModeDialog_ViewBinding(KommandModeDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout; the text names the field
        // and method in that error.
        view = Utils.findRequiredView(source, R.id.btn_kommander_mode_default, "field 'btnKommanderModeDefault' and method 'click'");
        target.btnKommanderModeDefault = view;
        defaultModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.click(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_kommander_mode_zk, "field 'btnKommanderModeZK' and method 'click'");
        target.btnKommanderModeZK = view;
        zkModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.click(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_kommander_mode_lite, "field 'btnKommanderModeLite' and method 'click'");
        target.btnKommanderModeLite = view;
        liteModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.click(clicked);
            }
        });
        // This view only triggers dismiss and has no field on the dialog.
        view = Utils.findRequiredView(source, R.id.btn_create_entry_ok, "method 'dismiss'");
        dismissView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.dismiss();
            }
        });
    }

    @Override
    public void unbind() {
        KommandModeDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first so that the null check above rejects a second unbind.
        this.target = null;

        target.btnKommanderModeDefault = null;
        target.btnKommanderModeZK = null;
        target.btnKommanderModeLite = null;

        defaultModeView.setOnClickListener(null);
        defaultModeView = null;
        zkModeView.setOnClickListener(null);
        zkModeView = null;
        liteModeView.setOnClickListener(null);
        liteModeView = null;
        dismissView.setOnClickListener(null);
        dismissView = null;
    }
}
