/*
 * Binds NewVersionDialog's RecyclerView and wires the skip and update buttons. Each button uses a
 * DebouncingOnClickListener that passes the clicked view on to onNotUpdate or update. unbind()
 * nulls the list field, detaches both listeners and drops its own references. Calling it twice
 * throws IllegalStateException.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class NewVersionDialog_ViewBinding implements Unbinder {
    private NewVersionDialog target;

    private View onNotUpdateView;

    private View updateView;

    public NewVersionDialog_ViewBinding(NewVersionDialog target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        // The skip button has no field on the dialog; its view is kept here only so unbind can
        // remove the listener.
        view = Utils.findRequiredView(source, R.id.notUpdate, "method 'onNotUpdate'");
        onNotUpdateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNotUpdate(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.update, "method 'update'");
        updateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.update(v);
            }
        });
    }

    @Override
    public void unbind() {
        NewVersionDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;

        onNotUpdateView.setOnClickListener(null);
        onNotUpdateView = null;
        updateView.setOnClickListener(null);
        updateView = null;
    }
}
