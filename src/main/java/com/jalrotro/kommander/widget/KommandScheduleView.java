/*
 * Draws a week timetable as seven-style day columns of coloured TextView cells, with hour ticks
 * and labels painted in a strip on the left. setSchedules turns each day's list into absolutely
 * positioned children, scaling time of day so that a whole day spans dayHeight pixels. Each child
 * carries a CellLayoutParams rectangle that onMeasure and onLayout apply exactly. setSchedules
 * reads the width captured in onSizeChanged, so it needs a completed size pass first, and the
 * view's direct parent must be a ScrollView.
 */
package com.jalrotro.kommander.widget;

import app.result.DisplayUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrotro.kommander.model.LocalTime;
import com.jalrotro.kommander.model.Schedule;

import java.util.List;

public class KommandScheduleView extends ViewGroup {

    /**
     * Left strip reserved for the hour ticks and labels; day columns start at this x.
     */
    int timeColumnWidth;

    /**
     * Used both as the padding inside each cell and as the horizontal gap between day columns.
     */
    int cellGap;

    /**
     * Fixed content height of 768dp, which is 32dp for each of the 24 hours.
     */
    int dayHeight;

    /**
     * Absolute placement of a child inside this view; width and height are kept in the inherited
     * fields.
     */
    public static class CellLayoutParams extends ViewGroup.LayoutParams {

        int left;
        int top;

        public CellLayoutParams(int left, int top, int width, int height) {
            super(width, height);
            this.left = left;
            this.top = top;
        }
    }

    /**
     * A non-null schedule gives a filled cell showing its time and name. Null gives an outlined
     * free-time cell in the colour for idx.
     */
    private TextView createCell(int idx, Schedule schedule) {
        TextView textView = new TextView(getContext());
        textView.setPadding(cellGap, cellGap, cellGap, cellGap);

        if (schedule != null) {
            textView.setText(schedule.getExectime() + "\n" + schedule.getPreplanName());
            textView.setBackgroundColor(getColor(idx));
        } else { /*空档*/
            GradientDrawable shape = new GradientDrawable();
            int width = DisplayUtils.dpToPx(1);
            shape.setStroke(width, getColor(idx));
            // negative bottom inset lets neighbouring outlines overlap by one stroke
            textView.setBackground(new InsetDrawable(shape, 0, 0, 0, -width));
        }

        textView.setTextColor(0xFFFFFFFF);
        return textView;
    }

    private int[] colors = {
            0xFFC5C9D2,
            0xFF95A5B3,
            0xFFC1ABBB,
            0xFFE2CDD2,
            0xFFB8C6B8,
            0xFF9EA9B8
    };

    /**
     * Cycles through the six colours, so idx 7 gives the second colour. Callers only pass
     * non-negative indexes.
     */
    private int getColor(int idx) {
        return colors[idx % colors.length];
    }

    Paint paint;

    public KommandScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        dayHeight = DisplayUtils.dpToPx(768);

        timeColumnWidth = DisplayUtils.dpToPx(55);
        cellGap = DisplayUtils.dpToPx(5);

        paint = new Paint();
        paint.setColor(0xFF999999);
        paint.setTextSize(DisplayUtils.dpToPx(14));
        paint.setStrokeWidth(DisplayUtils.dpToPx(1));
    }


    /**
     * Measures the child to exactly its stored size, then places it at its stored left/top.
     */
    public void layoutChild(View child, CellLayoutParams layoutParams) {
        child.measure(
                MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY));
        child.layout(
                layoutParams.left,
                layoutParams.top,
                layoutParams.left + layoutParams.width,
                layoutParams.top + layoutParams.height);
    }

    /**
     * Children are drawn first, so ticks and labels sit on top. For example, with dayHeight 1536px
     * and timeColumnWidth 110px, each hour is 64px apart, ticks are 13px long, and labels start at
     * x 19.5. Integer division truncates the per-hour step.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int hourWidth = timeColumnWidth / 8;
        int divider = dayHeight / 24;
        for (int i = 0, y = 1; i < 24; i++, y += divider) {
            canvas.drawLine(0, y + 2, hourWidth, y + 2, paint);

            canvas.drawText(i + ":00", 1.5f * hourWidth, y + (paint.getTextSize() * 0.8f), paint);
        }
    }

    /**
     * Index i of the array is the day column. Seven columns share the width left after the time
     * strip and six gaps: with a 1080px view, 110px strip and 10px gaps, each column is
     * (1080-110-60)/7 = 130px. The ratio converts seconds since midnight into pixels, so
     * LocalTime.MAX maps to dayHeight. Finally the parent, cast to ScrollView, scrolls to the
     * earliest first schedule found.
     */
    public void setSchedules(List<Schedule>[] schedules) {
        removeAllViews();
        int width = (viewWidth - timeColumnWidth - cellGap * 6) / 7;
        float ratio = dayHeight * 1.0f / (LocalTime.MAX.toSecondOfDay());

        int left = timeColumnWidth;

        int firstScrollY = Integer.MAX_VALUE;

        for (int i = 0; i < schedules.length; i++) {
            List<Schedule> daySchedules = schedules[i];
            // A day with no schedules gets one outlined cell covering the full height.
            if (daySchedules.isEmpty()) {
                addView(createCell(i, null),
                        new CellLayoutParams(left, 0, width, dayHeight));
                left += width + cellGap;
                continue;
            }

            Schedule schedule = daySchedules.get(0);
            int top = (int) (schedule.getExectime().toSecondOfDay() * ratio);

            // Tracks the highest first-schedule position across all days as the scroll target.
            firstScrollY = Math.min(firstScrollY, top);

            // A leading free-time cell is added only when the first schedule does not start at the
            // top.
            if (top != 0) {
                addView(createCell(i, null),
                        new CellLayoutParams(left, 0, width, top));
            }

            // Each schedule's cell runs down to the next schedule's top, so cell heights stay
            // positive only while the list is in ascending time order. Colour indexes run i+1,
            // i+2, … so that neighbours in a column differ.
            int j = 1;
            for (; j < daySchedules.size(); j++) {
                Schedule nextSchedule = daySchedules.get(j);
                int nextTop = (int) (nextSchedule.getExectime().toSecondOfDay() * ratio);
                addView(createCell(i + j, schedule),
                        new CellLayoutParams(left, top, width, nextTop - top));
                top = nextTop;
                schedule = nextSchedule;
            }

            // The last schedule fills the rest of the day down to dayHeight.
            addView(createCell(i + j, schedule),
                    new CellLayoutParams(left, top, width, dayHeight - top));

            left += width + cellGap;
        }

        ((ScrollView) getParent()).smoothScrollTo(0, firstScrollY);
    }

    /**
     * Ignores the given bounds and places every child at its CellLayoutParams rectangle. Any child
     * without those params would fail the cast.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            CellLayoutParams layoutParams = (CellLayoutParams) child.getLayoutParams();

            layoutChild(child, layoutParams);
        }
    }

    /**
     * Own height is forced to dayHeight whatever the parent asks, and width follows the default
     * rule. Each child is sized exactly from its params.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dayHeight, MeasureSpec.EXACTLY));

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();

            child.measure(
                    MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Stays 0 until the first size change, and setSchedules derives column width from it.
     */
    int viewWidth;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
    }
}
