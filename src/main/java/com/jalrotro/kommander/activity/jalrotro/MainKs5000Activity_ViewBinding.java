/*
 * Binds MainKs5000Activity's views once the base KsBaseActivity binding has run. It looks up six
 * views by id, assigns the black screen view to the activity's field, and attaches debouncing
 * click listeners that call the matching activity methods. Each looked-up view is kept in a field
 * along with the target. Utils.findRequiredView gets a text naming the field and method, which it
 * uses in the exception it throws when an id is missing from the layout.
 */
package com.jalrotro.kommander.activity.jalrotro;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import com.jalrotro.kommander.R;

public class MainKs5000Activity_ViewBinding extends KsBaseActivity_ViewBinding {
    private MainKs5000Activity target;

    private View view2131296405;

    private View view2131296371;

    private View view2131296412;

    private View view2131296376;

    private View view2131296377;

    private View view2131296380;

    public MainKs5000Activity_ViewBinding(final MainKs5000Activity target, View source) {
        // The base class binds its own views first, so KsBaseActivity's fields are set before
        // these listeners are attached.
        super(target, source);

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_black_screen, "field 'blackScreen' and method 'blackScreen'");
        // The same view serves as both the field and the click source, and the clicked view is
        // passed on so blackScreen toggles its selection.
        target.blackScreen = view;
        view2131296405 = view;
        // DebouncingOnClickListener drops a second click that arrives before the first one has
        // been handled, so quick double taps do not send two toggles.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.blackScreen(v);
            }
        });
        // Each of the four layer buttons only calls its handler; the handler decides whether
        // anything is sent.
        view = Utils.findRequiredView(source, R.id.btn_layer_bottom, "method 'layerBottom'");
        view2131296371 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.layerBottom();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_layer_top, "method 'layerTop'");
        view2131296412 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.layerTop();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_layer_close, "method 'layerClose'");
        view2131296376 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.layerClose();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_layer_close_all, "method 'layerCloseAll'");
        view2131296377 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.layerCloseAll();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_create_layer, "method 'createLayer'");
        view2131296380 = view;
        // Creating a layer sends nothing directly; the send follows from the fragment's
        // layer-created callback.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.createLayer();
            }
        });
    }
}
