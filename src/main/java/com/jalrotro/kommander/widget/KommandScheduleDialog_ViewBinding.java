/*
 * Binder for KommandScheduleDialog that looks up a required ViewPager by id, which fails if the
 * layout lacks it; unbind has nothing to release.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.Utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class KommandScheduleDialog_ViewBinding implements Unbinder {
    public KommandScheduleDialog_ViewBinding(KommandScheduleDialog target, View source) {
        ViewPager pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        throw null;
    }

    @Override
    public void unbind() {
    }
}
