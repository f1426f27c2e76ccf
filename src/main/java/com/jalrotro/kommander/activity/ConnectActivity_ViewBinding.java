/*
 * Binds ConnectActivity's views and click handlers through ButterKnife. The constructor looks up
 * each required view by id, stores it in the activity's package-private fields, and attaches a
 * debouncing listener that calls the matching activity method. The device id, select-all, delete
 * and cancel views are both field and click target, while wake-on-LAN and settings are click-only.
 * unbind reverses every step once, nulling the activity fields and detaching each listener.
 */
package com.jalrotro.kommander.activity;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class ConnectActivity_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind; a second call finds it null and throws.
     */
    private ConnectActivity target;

    /**
     * Kept only so unbind can detach the listeners; the activity's view fields are cleared
     * separately.
     */
    private View viewDeviceId;

    private View viewSelectAll;

    private View viewDelete;

    private View viewCancel;

    private View viewWakeOnLan;

    private View viewSettings;

    public ConnectActivity_ViewBinding(final ConnectActivity target, View source) {
        this.target = target;

        View view;
        // If an id is missing from the layout, each required lookup fails at bind time with the
        // quoted field or method description, so a renamed layout id breaks binding instead of
        // leaving a null field.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mAppVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'mAppVersion'", TextView.class);
        // One lookup serves both the mDeviceId field and the changeDeviceId click, so the same
        // TextView is both shown and edited.
        view = Utils.findRequiredView(source, R.id.device_id, "field 'mDeviceId' and method 'changeDeviceId'");
        target.mDeviceId = Utils.castView(view, R.id.device_id, "field 'mDeviceId'", TextView.class);
        viewDeviceId = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // castParam passes the clicked view to changeDeviceId as a TextView, which is the
                // label that method then rewrites.
                target.changeDeviceId(Utils.castParam(v, "doClick", 0, "changeDeviceId", 0, TextView.class));
            }
        });
        // Stored as a plain View because the activity only toggles its visibility.
        target.layoutEditBar = Utils.findRequiredView(source, R.id.layout_edit_bar, "field 'layoutEditBar'");
        view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'btnSelectAll' and method 'setBtnSelectAll'");
        target.btnSelectAll = Utils.castView(view, R.id.btn_select_all, "field 'btnSelectAll'", TextView.class);
        viewSelectAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setBtnSelectAll();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'btnDelete'");
        target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", TextView.class);
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnDelete();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'btnCancel'");
        target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", TextView.class);
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnCancel();
            }
        });
        // Click-only bindings set no activity field; only the stored view is kept, for unbind.
        view = Utils.findRequiredView(source, R.id.wake_on_lan, "method 'wakeOnLan'");
        viewWakeOnLan = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.wakeOnLan();
            }
        });
        view = Utils.findRequiredView(source, R.id.settings, "method 'onSettings'");
        viewSettings = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSettings();
            }
        });
    }

    @Override
    public void unbind() {
        // Reads the target into a local before nulling the field, so the activity's view fields
        // can still be cleared.
        ConnectActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mAppVersion = null;
        target.mDeviceId = null;
        target.layoutEditBar = null;
        target.btnSelectAll = null;
        target.btnDelete = null;
        target.btnCancel = null;

        viewDeviceId.setOnClickListener(null);
        viewDeviceId = null;
        viewSelectAll.setOnClickListener(null);
        viewSelectAll = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewWakeOnLan.setOnClickListener(null);
        viewWakeOnLan = null;
        viewSettings.setOnClickListener(null);
        viewSettings = null;
    }
}
