package com.jalrotro.kommander.widget.calendar;

import android.app.Dialog;
import android.content.Context;

/**
 * Abstract, so only subclasses construct it, passing the Context on to Dialog.
 */
public abstract class CalendarPickerDialog extends Dialog {
    protected CalendarPickerDialog(Context context) {
        super(context);
    }
}
