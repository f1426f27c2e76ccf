/*
 * Connects the activity's layout to its field and click handlers: the black-screen button is
 * stored in the blackScreen field, and it and the five layer and create buttons each get a
 * DebouncingOnClickListener that forwards the tap to the matching activity method. Superclass
 * binding runs first, and each view is looked up with findRequiredView, whose description string
 * names the field and method in the error raised when the view is not found.
 */
package com.jalrotro.kommander.activity.jalrotro;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import com.jalrotro.kommander.R;

public class MainKsv8pActivity_ViewBinding extends KsBaseActivity_ViewBinding {
    private MainKsv8pActivity target;

    /**
     * Each of these fields keeps one bound button after construction.
     */
    private View view2131296405;

    private View view2131296371;

    private View view2131296412;

    private View view2131296376;

    private View view2131296377;

    private View view2131296380;

    public MainKsv8pActivity_ViewBinding(final MainKsv8pActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // This one view is both stored in the activity field and given a click handler.
        view = Utils.findRequiredView(source, R.id.btn_black_screen, "field 'blackScreen' and method 'blackScreen'");
        target.blackScreen = view;
        view2131296405 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Passes the clicked view, so blackScreen can toggle that view's selected state.
                target.blackScreen(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_layer_bottom, "method 'layerBottom'");
        view2131296371 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.layerBottom();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_layer_top, "method 'layerTop'");
        view2131296412 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.layerTop();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_layer_close, "method 'layerClose'");
        view2131296376 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.layerClose();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_layer_close_all, "method 'layerCloseAll'");
        view2131296377 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.layerCloseAll();
            }
        });
        // The create button calls createLayer, which adds a default layer in the edit fragment.
        view = Utils.findRequiredView(source, R.id.btn_create_layer, "method 'createLayer'");
        view2131296380 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.createLayer();
            }
        });
    }
}
