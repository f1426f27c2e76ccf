/*
 * Binds MainKsLiteActivity's views for ButterKnife. The constructor finds the recycler view as a
 * RecyclerView and wires the settings button to settings(view) through a debounced click listener.
 * unbind later clears the recycler view field and the button's listener.
 */
package com.jalrotro.kommander.activity.jalrotro;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class MainKsLiteActivity_ViewBinding implements Unbinder {
    private MainKsLiteActivity target;

    private View settingsView;

    public MainKsLiteActivity_ViewBinding(MainKsLiteActivity target, View source) {
        this.target = target;

        View view;
        // This throws if the view is missing or is not a RecyclerView.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);

        view = Utils.findRequiredView(source, R.id.btn_settings, "method 'settings'");
        settingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.settings(view);
            }
        });
    }

    /**
     * The target field of this binding is left as it is; only the activity's view field and the
     * settings listener are cleared.
     */
    public void unbind() {
        MainKsLiteActivity target = this.target;
        target.recyclerView = null;

        // Clearing the listener drops the click handler's reference to the activity.
        settingsView.setOnClickListener(null);
        settingsView = null;

    }
}
