/*
 * Binds the FAQ list view and routes the close button to FaqActivity.onBackPressed through a
 * debouncing listener; unbind clears both and may run only once.
 */
package com.jalrotro.kommander.activity;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class FaqActivity_ViewBinding implements Unbinder {
    private FaqActivity target;

    private View viewClose;

    public FaqActivity_ViewBinding(final FaqActivity target, View source) {
        this.target = target;

        View view;
        // Both lookups fail at bind time if their id is missing from the layout.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'onBackPressed'");
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackPressed();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local before nulling, so the activity's list field can still be cleared; a
        // second unbind throws.
        FaqActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;

        viewClose.setOnClickListener(null);
        viewClose = null;
    }
}
