/*
 * Dialog fragment for a weekly schedule. Its inner fragment, during setup, loads schedules off the
 * main thread and fills seven day columns with weekday names and month-day dates for the week at
 * weekOffset. The column equal to the date from getToday gets a fixed title, white text and a
 * background, and its date label is hidden. A static block sets baseWeek from the week value of
 * 2000-01-01.
 */
package com.jalrotro.kommander.widget;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.model.LocalDate;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class KommandScheduleDialog extends DialogFragment {
    private static final int baseWeek;

    static {
        LocalDate base = LocalDate.of(2000, 1, 1);
        baseWeek = -base.weekOfEpochYear();
    }

    static LocalDate getToday(KommandScheduleDialog dialog) {
        throw null;
    }

    public static class KomandSceduleFragment extends BaseFragment {
        @BindView(R.id.kommand_schedule_view) KommandScheduleView kommandScheduleView;
        @BindViews({R.id.kommand_schedule_day0_week, R.id.kommand_schedule_day1_week, R.id.kommand_schedule_day2_week, R.id.kommand_schedule_day3_week, R.id.kommand_schedule_day4_week, R.id.kommand_schedule_day5_week, R.id.kommand_schedule_day6_week}) TextView[] weekTitles;
        @BindViews({R.id.kommand_schedule_day0, R.id.kommand_schedule_day1, R.id.kommand_schedule_day2, R.id.kommand_schedule_day3, R.id.kommand_schedule_day4, R.id.kommand_schedule_day5, R.id.kommand_schedule_day6}) TextView[] weekDescs;
        /**
         * Week index passed to LocalDate.ofWeeks; it starts at 0.
         */
        private int weekOffset;

        private void fetchSchedules(ObservableEmitter emitter) {
            throw null;
        }

        private void showSchedules(List[] list) {
            kommandScheduleView.setSchedules(list);
        }

        private static void logError(Throwable th) {
            Logger.log(th);
        }

        private void loadSchedules() {
            // fetchSchedules runs on the IO scheduler; the cast to List[] and the view update run
            // on the main thread, where views may be touched. Errors are only logged, so the
            // schedule view stays as it was.
            Observable.create(emitter -> fetchSchedules(emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> showSchedules((List[]) value), error -> logError(error));
        }

        @Override
        public int getLayoutId() {
            return 2131492962;
        }

        @Override
        public void initViews() {
            super.initViews();
            loadSchedules();
            // For the Chinese language a fixed list of one-character weekday names is used; any
            // other language uses the platform's short weekday names.
            String[] titles = null;
            if (Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage())) {
                titles = new String[7];
                String[] weeks = new String[]{"日", "一", "二", "三", "四", "五", "六"};
                for (int i = 0; i < 7; i++) titles[i] = weeks[i];
            } else {
                // getShortWeekdays returns 8 entries, with index 0 empty and Sunday at index 1, so
                // copyOfRange(1, 8) gives Sunday to Saturday, the same Sunday-first order as the
                // Chinese list.
                String[] weeks = DateFormatSymbols.getInstance().getShortWeekdays();
                titles = weeks;
                if (weeks.length == 8) titles = Arrays.copyOfRange(weeks, 1, 8);
            }
            // The loop below reads seven entries, so ofWeeks must return at least seven dates.
            LocalDate[] dates = LocalDate.ofWeeks(weekOffset);
            Logger.log(weekOffset);
            for (int i = 0; i < 7; i++) {
                // The matching column gets a string resource as its title and loses its date
                // label; every other column shows its weekday title and the month and day joined
                // by "-".
                if (dates[i].equals(KommandScheduleDialog.getToday(null))) {
                    weekTitles[i].setText(2131689520);
                    weekTitles[i].setTextColor(Color.WHITE);
                    weekTitles[i].setBackgroundResource(2131230898);
                    weekDescs[i].setVisibility(View.GONE);
                } else {
                    weekTitles[i].setText(titles[i]);
                    weekDescs[i].setText(dates[i].getMonth() + "-" + dates[i].getDayOfMonth());
                }
            }
        }

        @OnClick
        void onClick() {
            throw null;
        }
    }

}
