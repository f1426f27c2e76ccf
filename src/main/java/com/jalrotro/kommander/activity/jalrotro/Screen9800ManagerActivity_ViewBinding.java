/*
 * Finds the activity's views in the inflated layout, assigns them to its fields, and wires six
 * clickable views to its handler methods through debouncing listeners. unbind detaches those six
 * listeners and drops this object's references, but it does not clear the fields it set on the
 * activity.
 */
package com.jalrotro.kommander.activity.jalrotro;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.NumberInputView;
import com.jalrotro.kommander.widget.ScreenEditView;

public class Screen9800ManagerActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity is kept only until unbind.
     */
    private Screen9800ManagerActivity target;

    private View addScreenView;
    private View resolutionView;
    private View subScreenView;
    private View okView;
    private View outoMapView;
    private View backView;

    /**
     * ButterKnife's required lookups throw at once if an id is missing from the layout, so the
     * activity never runs with a null bound field.
     */
    public Screen9800ManagerActivity_ViewBinding(final Screen9800ManagerActivity activity, View source) {
        target = activity;

        activity.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // This one view serves both as the mResolution field and as the trigger for
        // resolutionChoose. It is looked up once and then cast.
        View resolutionChoose1 = Utils.findRequiredView(source, R.id.resolutionChoose, "field 'mResolution' and method 'resolutionChoose'");
        activity.mResolution = Utils.castView(resolutionChoose1, R.id.resolutionChoose, "field 'mResolution'", TextView.class);
        resolutionView = resolutionChoose1;
        // Each click goes through ButterKnife's debouncing listener, which drops rapid repeat
        // clicks before they reach the activity.
        resolutionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.resolutionChoose();
            }
        });
        activity.rowNumberInput = Utils.findRequiredViewAsType(source, R.id.rowNumberInput, "field 'rowNumberInput'", NumberInputView.class);
        activity.colNumberInput = Utils.findRequiredViewAsType(source, R.id.colNumberInput, "field 'colNumberInput'", NumberInputView.class);
        activity.mScreenEditView = Utils.findRequiredViewAsType(source, R.id.screen_matrix, "field 'mScreenEditView'", ScreenEditView.class);
        activity.outputScreens = Utils.findRequiredViewAsType(source, R.id.outputScreens, "field 'outputScreens'", LinearLayout.class);
        activity.lcdMode = Utils.findRequiredViewAsType(source, R.id.lcdMode, "field 'lcdMode'", CheckBox.class);
        activity.mResolutionHz = Utils.findRequiredViewAsType(source, R.id.resolutionHz, "field 'mResolutionHz'", Spinner.class);

        addScreenView = Utils.findRequiredView(source, R.id.addScreen, "method 'addScreen'");
        addScreenView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.addScreen();
            }
        });
        subScreenView = Utils.findRequiredView(source, R.id.subScreen, "method 'subScreen'");
        subScreenView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.subScreen();
            }
        });
        // The auto-map control calls outoMap, which hands out free cells to every output in order.
        outoMapView = Utils.findRequiredView(source, R.id.ID_AUTO_MAP, "method 'outoMap'");
        outoMapView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.outoMap();
            }
        });
        // The exit control goes through the activity's normal back handling.
        backView = Utils.findRequiredView(source, R.id.ID_EXIT, "method 'onBackPressed'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onBackPressed();
            }
        });
        // The clicked view is passed on to ok, which uses it to post the delayed save and exit.
        okView = Utils.findRequiredView(source, R.id.ID_OK, "method 'ok'");
        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.ok(view);
            }
        });
    }

    /**
     * Each of the six listeners is cleared, and each stored view and the target are set to null.
     * This drops the references this object holds to them.
     */
    @Override
    public void unbind() {
        resolutionView.setOnClickListener(null);
        resolutionView = null;

        addScreenView.setOnClickListener(null);
        addScreenView = null;

        subScreenView.setOnClickListener(null);
        subScreenView = null;

        okView.setOnClickListener(null);
        okView = null;

        outoMapView.setOnClickListener(null);
        outoMapView = null;


        backView.setOnClickListener(null);
        backView = null;


        target = null;
    }
}
