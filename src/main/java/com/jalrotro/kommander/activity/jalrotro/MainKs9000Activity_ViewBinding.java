/*
 * Binds MainKs9000Activity's views for ButterKnife on top of the bindings that the base class sets
 * up. It looks up the black-screen field and the four layer buttons by id, and it wires each
 * button to the matching activity method through a debouncing click listener. The four button
 * views are kept in fields.
 */
package com.jalrotro.kommander.activity.jalrotro;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import com.jalrotro.kommander.R;

public class MainKs9000Activity_ViewBinding extends KsBaseActivity_ViewBinding {
    /**
     * Reference to the activity being bound, kept alongside the base binding's own reference.
     */
    private MainKs9000Activity target4;
    private View layerBottomView;
    private View layerTopView;
    private View layerCloseView;
    private View layerCloseAllView;

    public MainKs9000Activity_ViewBinding(MainKs9000Activity activity, View view) {
        super(activity, view);
        target4 = activity;
        // findRequiredView throws if the id is absent from the layout, and the text names the
        // field in that error.
        activity.blackScreen = Utils.findRequiredView(view, R.id.btn_black_screen, "field 'blackScreen'");

        layerBottomView = Utils.findRequiredView(view, R.id.btn_layer_bottom, "method 'layerBottom'");
        // The debouncing listener drops a click that arrives while an earlier debounced click is
        // still being handled, so a double tap does not send two requests.
        layerBottomView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.layerBottom();
            }
        });
        layerTopView = Utils.findRequiredView(view, R.id.btn_layer_top, "method 'layerTop'");
        layerTopView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.layerTop();
            }
        });
        layerCloseView = Utils.findRequiredView(view, R.id.btn_layer_close, "method 'layerClose'");
        layerCloseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.layerClose();
            }
        });
        layerCloseAllView = Utils.findRequiredView(view, R.id.btn_layer_close_all, "method 'layerCloseAll'");
        layerCloseAllView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.layerCloseAll();
            }
        });
    }
}
