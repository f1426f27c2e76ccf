/*
 * Draws each cell of a calendar month view: onDrawText puts a background drawable behind the text
 * of calendar.d() when calendar.o() is true or the cell has a scheme, then draws that text.
 * onDrawScheme and onDrawSelected draw nothing. The constructor turns off fake bold on c, m and d.
 */
package com.jalrotro.kommander.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import annotations.ExposeField;

import com.haibin.calendarview.MonthView;
import com.haibin.calendarview.Calendar;

public class MMonthView extends MonthView {

    int normalTextColor = 0xFF333333;
    int selectedTextColor = 0xFFFFFFFF;

    Drawable selectedBackground;
    Drawable holidayBackground;
    @ExposeField
    public MMonthView(Context context) {
        super(context);
        c.setFakeBoldText(false);
        m.setFakeBoldText(false);
        d.setFakeBoldText(false);
        selectedBackground = getResources().getDrawable(2131230903);
        holidayBackground = getResources().getDrawable(2131230900);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        final float baselineY = y + r;
        final float left = x + q / 2.0F;
        final float top = y + p / 2.0F;
        Rect rect = new Rect();
        if (calendar.o()) {
            // The background is a square centred on (left, top), with a half-side of half the
            // smaller of q and p: with x = y = 0, q = 100 and p = 80, left = 50, top = 40 and the
            // half-side is 40, so rect is (10, 0, 90, 80).
            float r = Math.min(q, p) / 2;
            rect.set((int)(left - r), (int)(top - r), (int)(left + r), (int)(top +r));
            selectedBackground.setBounds(rect);
            // Alpha is set before every draw because the drawable keeps its last value from one
            // cell to the next: 0xff (opaque) when calendar.p() is true, 128 otherwise.
            if (calendar.p()) selectedBackground.setAlpha(0xff);
            else selectedBackground.setAlpha(128);
            selectedBackground.draw(canvas);
        } else if (hasScheme) {
            float r = Math.min(q, p) / 2;
            rect.set((int)(left - r), (int)(top - r), (int)(left + r), (int)(top +r));
            holidayBackground.setBounds(rect);
            if (calendar.p()) holidayBackground.setAlpha(0xff);
            else holidayBackground.setAlpha(128);
            holidayBackground.draw(canvas);
        }
        String text = String.valueOf(calendar.d());
        // The text is drawn after the background so that it sits on top.
        canvas.drawText(text, left,
                baselineY,
                (calendar.o() || hasScheme) ? m : (calendar.p() ? c : d));
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return true;
    }
}
