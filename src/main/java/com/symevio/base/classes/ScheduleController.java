/*
 * Holds the day selected in a program schedule and formats it for display and for network
 * requests. update sets the day, and next and prev step it by one day; every change notifies the
 * listener, which then reads the formatted strings. update must be called before any other method,
 * because selectedDate starts out null.
 */
package com.symevio.base.classes;

import com.symevio.base.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ScheduleController {

    public interface OnChangeListener {
        void onChangedSelectedDate(ScheduleController schedule);
    }

    /**
     * Changed in place by next and prev; getSelectedDate returns a new Date snapshot each time,
     * not a live view.
     */
    private Calendar selectedDate;

    private final SimpleDateFormat requestDateFormat;
    private final SimpleDateFormat viewDateFormat;
    private final SimpleDateFormat dayDateFormat;

    private final OnChangeListener mListener;

    public ScheduleController(OnChangeListener listener) {
        mListener = listener;
        // Формат даты для запроса
        requestDateFormat = new SimpleDateFormat("ddMMyy", App.LOCALE);
        // Формат вывода дня недели
        viewDateFormat = new SimpleDateFormat("EEE", Locale.getDefault());

        // Day of month uses the app locale, while weekday names follow the device locale.
        dayDateFormat = new SimpleDateFormat("dd", App.LOCALE);
    }

    /**
     * Two-line label, day number over short weekday: the fifth of a month falling on a Monday
     * gives "05\nMon" in an English locale.
     */
    public String getToday() {
        String view = viewDateFormat.format(selectedDate.getTime());
        String day = dayDateFormat.format(selectedDate.getTime());
        return day + "\n" + view;
    }

    /**
     * Six digits, two each for day, month and year, with no separators.
     */
    public String getNetworkSelectedDate() {
        return requestDateFormat.format(selectedDate.getTime());
    }

    public Date getSelectedDate() {
        return selectedDate.getTime();
    }

    /**
     * Works on a copy so the selected day does not move; month and year rollover is handled by
     * Calendar.add.
     */
    public String getYesterday() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate.getTime());
        cal.add(Calendar.DAY_OF_MONTH, -1);

        String view = viewDateFormat.format(cal.getTime());

        String day = dayDateFormat.format(cal.getTime());
        return day + "\n" + view;
    }

    public String getTomorrow() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate.getTime());
        cal.add(Calendar.DAY_OF_MONTH, 1);

        String view = viewDateFormat.format(cal.getTime());
        String day = dayDateFormat.format(cal.getTime());

        return day + "\n" + view;
    }

    /**
     * Copies the date into a new Calendar, so later changes to the passed Date do not affect the
     * selection.
     */
    public void update(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        this.selectedDate = calendar;

        if (mListener != null) {
            mListener.onChangedSelectedDate(this);
        }
    }

    /**
     * Rollover into the next month or year is handled by Calendar.add; the listener is told after
     * the change.
     */
    public void next() {
        selectedDate.add(Calendar.DAY_OF_MONTH, 1);

        if (mListener != null) {
            mListener.onChangedSelectedDate(this);
        }
    }

    public void prev() {
        selectedDate.add(Calendar.DAY_OF_MONTH, -1);

        if (mListener != null) {
            mListener.onChangedSelectedDate(this);
        }
    }
}
