package com.jalrotro.kommander.widget;

import binding.ClickListener;
import binding.ViewFinder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

/**
 * Attaches the feature list and routes notUpdate to onNotUpdate and update to update, passing the
 * clicked view to each.
 */
public class NewVersionDialog_ViewBinding implements Unbinder {
    private NewVersionDialog target;

    private View onNotUpdateView;

    private View updateView;

    public NewVersionDialog_ViewBinding(NewVersionDialog target, View source) {
        this.target = target;

        View view;
        // The list is bound before the click listeners, so the constructor can set its adapter
        // right after binding.
        target.mRecyclerView = ViewFinder.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        view = ViewFinder.findRequiredView(source, R.id.notUpdate, "method 'onNotUpdate'");
        onNotUpdateView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onNotUpdate(v);
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.update, "method 'update'");
        updateView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.update(v);
            }
        });
    }
}
