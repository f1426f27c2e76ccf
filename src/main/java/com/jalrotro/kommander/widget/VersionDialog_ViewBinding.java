/*
 * Assigns VersionDialog's close button and grid fields from views found in the dialog's layout,
 * throwing if either is absent, and clears them again on unbind.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.Utils;

import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class VersionDialog_ViewBinding implements Unbinder {
    private VersionDialog target;

    public VersionDialog_ViewBinding(VersionDialog target, View source) {
        this.target = target;
        target.btnClose = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose'");
        target.mGridLayout = Utils.findRequiredViewAsType(source, R.id.grid_layout, "field 'mGridLayout'", GridLayout.class);
    }

    @Override
    public void unbind() {
        VersionDialog target = this.target;
        // A second unbind() throws, because the first call sets the target reference to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnClose = null;
        target.mGridLayout = null;
    }
}
