package com.ralvero.gorurabiotech.utils;

import android.app.DatePickerDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting, and a date picker that hands the chosen date back through SetDateTime.
 */
public class DateTimeUtils {

    public interface SetDateTime {
        void setDate(String date);

        void setTime(String time);
    }

    private final Context context;
    private final SetDateTime setDateTime;

    public DateTimeUtils(Context context, SetDateTime setDateTime) {
        this.context = context;
        this.setDateTime = setDateTime;
    }

    /**
     * Default locale, as ActHome formats the date it compares with the stored attend_date.
     */
    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String getFormattedDatetime(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * The last millisecond of the day that holds the punch-in time; location tracking ends there.
     */
    public static long getInPunchDateWithMidNightTime(long punchInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(punchInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * Shows a date picker that opens at minDate and allows no day before it, nor after maxDate
     * when one is given. Both are in the pattern; the chosen date goes to SetDateTime.setDate in
     * the same pattern.
     */
    public void getDate(final String pattern, String minDate, String maxDate) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern);
        final Calendar calendar = Calendar.getInstance();
        Date min = parse(format, minDate);
        Date max = parse(format, maxDate);
        if (min != null) {
            calendar.setTime(min);
        }
        DatePickerDialog picker = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            setDateTime.setDate(format.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (min != null) {
            picker.getDatePicker().setMinDate(min.getTime());
        }
        if (max != null) {
            picker.getDatePicker().setMaxDate(max.getTime());
        }
        picker.show();
    }

    private static Date parse(SimpleDateFormat format, String date) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
