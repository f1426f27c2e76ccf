/*
 * Finds the scroll view, its horizontal parent and the grid in the inflated view and stores them
 * in CommonFragment's package-visible fields, which initViews and renderTab then use. Each lookup
 * throws if the id is missing or the view has another type. unbind nulls the three fields and can
 * run only once; a second call throws IllegalStateException.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.gridlayout.widget.GridLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;

public class CommonFragment_ViewBinding implements Unbinder {
    private CommonFragment target;

    public CommonFragment_ViewBinding(CommonFragment target, View source) {
        this.target = target;
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
        target.mHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view_parent, "field 'mHorizontalScrollView'", HorizontalScrollView.class);
        target.mGridLayout = Utils.findRequiredViewAsType(source, R.id.grid_layout, "field 'mGridLayout'", GridLayout.class);
    }

    @Override
    public void unbind() {
        CommonFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mScrollView = null;
        target.mHorizontalScrollView = null;
        target.mGridLayout = null;
    }

}
