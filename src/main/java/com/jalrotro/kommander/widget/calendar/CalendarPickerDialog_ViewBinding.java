/*
 * Looks up the view with id R.id.calendarView inside the passed view through ViewFinder, as a
 * CalendarView, with a description string; unbind does nothing.
 */
package com.jalrotro.kommander.widget.calendar;

import binding.ViewFinder;

import android.view.View;

import butterknife.Unbinder;

import com.haibin.calendarview.CalendarView;
import com.jalrotro.kommander.R;

public class CalendarPickerDialog_ViewBinding implements Unbinder {

    public CalendarPickerDialog_ViewBinding(CalendarPickerDialog calendarPickerDialog, View view) {
        CalendarView calendarView = ViewFinder.findViewAsType(view, R.id.calendarView, "field 'calendarView'", CalendarView.class);
        throw null;
    }

    public void unbind() {}
}
