/*
 * Binds the schedule fragment's KommandScheduleView, its close button and two seven-element arrays
 * of day-title and date labels. The close button's debounced click goes to onClick. unbind clears
 * the fields and the listener, and throws if it is called a second time.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class KommandScheduleDialog$KomandSceduleFragment_ViewBinding implements Unbinder {
    private KommandScheduleDialog.KomandSceduleFragment target;

    private View closeView;

    public KommandScheduleDialog$KomandSceduleFragment_ViewBinding(final KommandScheduleDialog.KomandSceduleFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the view is missing or is of another class.
        target.kommandScheduleView = Utils.findRequiredViewAsType(source, R.id.kommand_schedule_view, "field 'kommandScheduleView'", KommandScheduleView.class);
        view = Utils.findRequiredView(source, R.id.btn_kommand_dialog_close, "method 'onClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick();
            }
        });
        // arrayFilteringNull drops null entries, but every view here is required, so the array
        // holds seven TextViews in day0 to day6 order. initViews indexes them 0 to 6 in step with
        // the week's dates.
        target.weekTitles = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.kommand_schedule_day0_week, "field 'weekTitles'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.kommand_schedule_day1_week, "field 'weekTitles'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.kommand_schedule_day2_week, "field 'weekTitles'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.kommand_schedule_day3_week, "field 'weekTitles'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.kommand_schedule_day4_week, "field 'weekTitles'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.kommand_schedule_day5_week, "field 'weekTitles'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.kommand_schedule_day6_week, "field 'weekTitles'", TextView.class));
        // Same day0 to day6 order as weekTitles, so index i of both arrays refers to the same day.
        target.weekDescs = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.kommand_schedule_day0, "field 'weekDescs'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.kommand_schedule_day1, "field 'weekDescs'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.kommand_schedule_day2, "field 'weekDescs'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.kommand_schedule_day3, "field 'weekDescs'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.kommand_schedule_day4, "field 'weekDescs'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.kommand_schedule_day5, "field 'weekDescs'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.kommand_schedule_day6, "field 'weekDescs'", TextView.class));
    }

    @Override
    public void unbind() {
        KommandScheduleDialog.KomandSceduleFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields are nulled before the listener is removed; closeView keeps its own reference,
        // so the order does not matter here.
        target.kommandScheduleView = null;
        target.weekTitles = null;
        target.weekDescs = null;

        closeView.setOnClickListener(null);
        closeView = null;
    }
}
