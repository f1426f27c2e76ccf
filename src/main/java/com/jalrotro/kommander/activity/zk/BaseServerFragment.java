package com.jalrotro.kommander.activity.zk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.LocalDate;
import com.jalrotro.kommander.model.LocalTime;
import com.jalrotro.kommander.model.Schedule;

import app.result.OptionalValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

/**
 * Base of the central-control media-server tab (KommanderFragment): the server fragment base of
 * this app plus the schedule list of the day. The schedules are loaded from the server, kept to
 * those in force today (date and weekday limits as in KommandScheduleDialog2) in time order, and
 * onScheduleChanged runs when the next one's time is reached.
 */
public abstract class BaseServerFragment extends BaseKommanderFragment {
    private final Handler scheduleHandler = new Handler(Looper.getMainLooper());

    public void loadSchedules() {
        wsClient.requestAsType(KommanderMsg.getSchedules(), new TypeToken<List<Schedule>>() {
        }.getType()).subscribe(result -> updateSchedule((List<Schedule>) ((OptionalValue) result).get()),
                error -> showError((Throwable) error));
    }

    public Observable<List<Schedule>> filterSchedules(List<Schedule> schedules) {
        return Observable.fromCallable(() -> {
            LocalDate today = LocalDate.now();
            // week-limit bit for each day of week, index 0 first
            int[] weekBits = new int[]{64, 1, 2, 4, 8, 16, 32};
            long day = today.toEpochDay();
            List<Schedule> list = new ArrayList<>();
            for (Schedule sc : schedules) {
                if (sc.isbHaveDateLimite() && (day < sc.getStartDate().toEpochDay() || day > sc.getEndDate().toEpochDay()))
                    continue;
                if (sc.isbHaveWeekLimite() && (sc.getSpecifiedWeek() & weekBits[today.getDayOfWeek()]) == 0)
                    continue;
                list.add(sc);
            }
            Collections.sort(list, (a, b) -> a.getExectime().compareTo(b.getExectime()));
            return list;
        });
    }

    /** Waits for the first schedule still to come today and then calls onScheduleChanged with it. */
    public void showSchedules(List<Schedule> schedules) {
        scheduleHandler.removeCallbacksAndMessages(null);
        LocalTime now = LocalTime.now();
        for (Schedule schedule : schedules) {
            if (schedule.getExectime().compareTo(now) > 0) {
                long delay = (schedule.getExectime().toSecondOfDay() - now.toSecondOfDay()) * 1000L;
                scheduleHandler.postDelayed(() -> {
                    onScheduleChanged(schedule);
                    showSchedules(schedules);
                }, delay);
                return;
            }
        }
    }

    public void onScheduleChanged(Schedule schedule) {
    }

    @Override
    public void onDestroyView() {
        scheduleHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
