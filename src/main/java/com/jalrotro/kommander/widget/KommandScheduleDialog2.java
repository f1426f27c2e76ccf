/*
 * Shows a dialog that cannot be cancelled by back or by an outside touch, listing the schedules
 * that apply to one selected date, starting with today. On construction it asks the WSClient for
 * all schedules as List<Schedule>; when they arrive it stores them and renders the current date.
 * The left and right day buttons move the date by one day and filter the stored list again. Only
 * schedules whose date range includes that day and whose weekday mask has that day's bit set are
 * kept.
 */
package com.jalrotro.kommander.widget;

import app.result.OptionalValue;

import com.chad.library.adapter.base.BaseQuickAdapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.LocalDate;
import com.jalrotro.kommander.model.LocalTime;
import com.jalrotro.kommander.model.Schedule;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class KommandScheduleDialog2 extends Dialog {
    @BindView(R.id.kommand_schedule2_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.kommand_schedule_date)
    TextView scheduleDate;
    BaseQuickAdapter adapter;
    LocalDate selectedDate = LocalDate.now();
    /**
     * Null until the request answers; showSchedulesForDate does nothing before then.
     */
    List schedules;

    public KommandScheduleDialog2(Context context, WSClient client) {
        super(context, 2131755709);
        setContentView(2131492936);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);

        // The dialog is visible before the adapter is attached, so the list is empty until the
        // schedules load.
        show();
        LocalTime instance = LocalTime.now();

        BaseQuickAdapter listAdapter = new BaseQuickAdapter(2131492979) {
            // Each row shows the description, then "start-end", or only the start time when there
            // is no end. The top view is hidden on the first row and the bottom view on the last
            // row.
            protected void bindSchedule(BaseViewHolder holder, Schedule schedule) {
                holder.setText(R.id.kommand_schedule2_desc, schedule.desc());
                if (schedule.getEndTime() != null) {
                    BaseViewHolder baseViewHolder2 = holder;
                    StringBuilder sb = new StringBuilder();
                    sb.append(schedule.getExectime().toString());
                    sb.append("-");
                    sb.append(schedule.getEndTime());
                    baseViewHolder2.setText(R.id.kommand_schedule2_time, sb.toString());
                } else {
                    holder.setText(R.id.kommand_schedule2_time, schedule.getExectime().toString());
                }
                int adapterPosition = holder.getAdapterPosition();
                holder.setVisible(R.id.kommand_schedule2_top, adapterPosition != 0);
                holder.setVisible(R.id.kommand_schedule2_bottom, adapterPosition != getDefItemCount() - 1);
            }

            @Override
            protected void convert(BaseViewHolder baseViewHolder, Object obj) {
                bindSchedule(baseViewHolder, (Schedule) obj);
            }
        };
        adapter = listAdapter;
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The anonymous TypeToken keeps List<Schedule> available at runtime for parsing the reply.
        // A failed request is only logged, so schedules stays null and the list stays empty.
        client.requestAsType(KommanderMsg.getSchedules(), new TypeToken<List<Schedule>>() {
        }.getType()).subscribe(value -> onSchedulesLoaded((OptionalValue) value),
                error -> logError((Throwable) error));
    }

    private void onSchedulesLoaded(OptionalValue schedules3) {
        schedules = (List) schedules3.get();
        updateDateView();
    }

    private static void logError(Throwable th) {
        Logger.log(th);
    }

    private void updateDateView() {
        scheduleDate.setText(selectedDate.toString(""));
        showSchedulesForDate(selectedDate);
    }

    private void showSchedulesForDate(LocalDate localDate) {
        if (schedules == null) return;
        // week-limit bit for each day of week, index 0 first
        int[] iArr = new int[]{64, 1, 2, 4, 8, 16, 32};
        long day = localDate.toEpochDay();
        ArrayList arrayList = new ArrayList();
        for (Schedule sc : (List<Schedule>) schedules) {
            // Both ends of the date range are included: a schedule running from epoch day 100 to
            // 105 shows on days 100 and 105 but not on day 106.
            if (sc.isbHaveDateLimite() && (day < sc.getStartDate().toEpochDay() || day > sc.getEndDate().toEpochDay()))
                continue;
            // A schedule must pass both checks; one with neither limit is always shown.
            if (sc.isbHaveWeekLimite() && (sc.getSpecifiedWeek() & iArr[localDate.getDayOfWeek()]) == 0)
                continue;
            arrayList.add(sc);
        }
        adapter.setList(arrayList);
    }

    @OnClick
    public void click(View view) {
        long day = selectedDate.toEpochDay();
        // Any view other than the left-day button counts as moving forward one day.
        if (view.getId() == R.id.kommand_schedule_date_left_day) day--;
        else day++;
        selectedDate = LocalDate.ofEpochDay(day);
        updateDateView();
    }

    @Override
    @OnClick
    public void dismiss() {
        super.dismiss();
    }
}
