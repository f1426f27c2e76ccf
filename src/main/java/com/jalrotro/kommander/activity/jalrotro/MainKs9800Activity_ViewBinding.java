/*
 * Connects views of the layout to handlers on MainKs9800Activity. Check changes on the aux switch
 * go to auxChangedListener, and four layer buttons call layerBottom, layerTop, layerClose and
 * layerCloseAll. The base binding runs first, then each view is looked up by id, kept in a field
 * and given its listener.
 */
package com.jalrotro.kommander.activity.jalrotro;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;

public class MainKs9800Activity_ViewBinding extends KsBaseActivity_ViewBinding {
    /**
     * Activity whose handlers the listeners call.
     */
    private MainKs9800Activity target5;

    private View auxSwitchView;
    private View layerBottomView;
    private View layerTopView;
    private View layerCloseView;
    private View layerCloseAllView;

    public MainKs9800Activity_ViewBinding(final MainKs9800Activity target, View source) {
        super(target, source);

        this.target5 = target;

        View view;
        // findRequiredView fails with an error that includes this description when the id is
        // missing from the layout.
        this.auxSwitchView = view = Utils.findRequiredView(source, R.id.auxSwitch, "method 'auxChangedListener'");
        ((CompoundButton)view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The checked flag is not passed on; auxChangedListener reads isChecked from the
            // button itself.
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                target.auxChangedListener(button);
            }
        });
        this.layerBottomView = view = Utils.findRequiredView(source, R.id.btn_layer_bottom, "method 'layerBottom'");
        // DebouncingOnClickListener ignores further clicks until the main thread has moved past
        // the first, so a fast double tap calls layerBottom once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.layerBottom();
            }
        });
        this.layerTopView = view = Utils.findRequiredView(source, R.id.btn_layer_top, "method 'layerTop'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.layerTop();
            }
        });
        this.layerCloseView = view = Utils.findRequiredView(source, R.id.btn_layer_close, "method 'layerClose'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.layerClose();
            }
        });
        this.layerCloseAllView = view = Utils.findRequiredView(source, R.id.btn_layer_close_all, "method 'layerCloseAll'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.layerCloseAll();
            }
        });
    }
}
