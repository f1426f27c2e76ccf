/*
 * Binds KommandScheduleDialog2's recycler view and date label and wires three debounced clicks.
 * The ok view goes to dismiss, and the left and right day views both go to click, which tells them
 * apart by id. unbind clears the fields and listeners, and throws if it is called a second time.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class KommandScheduleDialog2_ViewBinding implements Unbinder {
    private KommandScheduleDialog2 target;

    private View dismissView;

    private View leftDayView;

    private View rightDayView;

    public KommandScheduleDialog2_ViewBinding(final KommandScheduleDialog2 target, View source) {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.kommand_schedule2_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.scheduleDate = Utils.findRequiredViewAsType(source, R.id.kommand_schedule_date, "field 'scheduleDate'", TextView.class);
        // findRequiredView throws if the id is missing; this view has no field on the dialog and
        // only triggers dismiss.
        view = Utils.findRequiredView(source, R.id.btn_create_entry_ok, "method 'dismiss'");
        dismissView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.dismiss();
            }
        });
        // Both day buttons call the same method, and click moves backward only for this left-day
        // id.
        view = Utils.findRequiredView(source, R.id.kommand_schedule_date_left_day, "method 'click'");
        leftDayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.click(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.kommand_schedule_date_right_day, "method 'click'");
        rightDayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.click(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        KommandScheduleDialog2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first so that the null check above rejects a second unbind.
        this.target = null;

        target.recyclerView = null;
        target.scheduleDate = null;

        dismissView.setOnClickListener(null);
        dismissView = null;
        leftDayView.setOnClickListener(null);
        leftDayView = null;
        rightDayView.setOnClickListener(null);
        rightDayView = null;
    }
}
