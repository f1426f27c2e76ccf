package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.gridlayout.widget.GridLayout;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.jalrotro.kommander2.R;

/**
 * Fills the three view fields that initView and renderTab use. The ids must exist in the
 * fragment's layout.
 */
public class CommonFragment_ViewBinding implements Unbinder {
    public CommonFragment_ViewBinding(CommonFragment target, View source) {
        target.mScrollView = c_2.b(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
        target.mHorizontalScrollView = c_2.b(source, R.id.scroll_view_parent, "field 'mHorizontalScrollView'", HorizontalScrollView.class);
        target.mGridLayout = c_2.b(source, R.id.grid_layout, "field 'mGridLayout'", GridLayout.class);
    }

}
