/*
 * Binds MainKs9sActivity's views for ButterKnife, after the base class has bound its own. The
 * black-screen view is stored in the activity's field. Six buttons, that one included, get
 * debounced click listeners that call the matching activity methods. Each bound view is also kept
 * in a field of this binding.
 */
package com.jalrotro.kommander.activity.jalrotro;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import com.jalrotro.kommander.R;

public class MainKs9sActivity_ViewBinding extends KsBaseActivity_ViewBinding {
    private MainKs9sActivity target6;

    private View blackScreenView;

    private View layerBottomView;
    private View layerTopView;
    private View layerCloseView;
    private View layerCloseAllView;
    private View createLayerView3;

    public MainKs9sActivity_ViewBinding(MainKs9sActivity target, View source) {
        super(target, source);
        this.target6 = target;

        View view;
        // findRequiredView throws if the id is missing from the layout; the description names the
        // field and method in that error.
        target.blackScreen = Utils.findRequiredView(source, R.id.btn_black_screen, "field 'blackScreen' and method 'blackScreen'");
        // The same view serves as the field value and as the click source, so blackScreen(view)
        // flips the selection of the field's own view.
        view = target.blackScreen;
        blackScreenView = view;
        // ButterKnife's DebouncingOnClickListener drops repeat clicks that arrive before the
        // previous one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.blackScreen(view);
            }
        });

        // The five layer buttons have no activity field; only their listeners and the views kept
        // here refer to them.
        view = Utils.findRequiredView(source, R.id.btn_layer_bottom, "method 'layerBottom'");
        layerBottomView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.layerBottom();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_layer_top, "method 'layerTop'");
        layerTopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.layerTop();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_layer_close, "method 'layerClose'");
        layerCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.layerClose();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_layer_close_all, "method 'layerCloseAll'");
        layerCloseAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.layerCloseAll();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_create_layer, "method 'createLayer'");
        createLayerView3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.createLayer();
            }
        });

    }
}
