package com.jalrotro.kommander.widget.calendar;

import android.app.Dialog;

/**
 * Abstract, so only subclasses construct it, and none of them can pass a Context through: the null
 * always goes to Dialog.
 */
public abstract class CalendarPickerDialog extends Dialog {
    protected CalendarPickerDialog() {
        super(null);
    }
}
