package com.ralbedor.burgerking.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day and time helpers for the schedule tables. Day codes follow Calendar.DAY_OF_WEEK (1 = Sunday
 * .. 7 = Saturday); times are zero-padded 24-hour text ("HH:mm:ss"), so the SQL in the
 * datasources can compare them as text.
 */
public class DateTimeUtils {

    public static int getCurrentDayIndex() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static String getCurrentTime() {
        // Locale.US keeps ASCII digits, so the text compares correctly in SQL under any device
        // locale.
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * "2024-05-01T10:20:30+02:00" gives "2024-05-01".
     */
    public static String getSimpleDate(String isoDateTime) {
        // Needs at least 10 characters; a shorter string throws StringIndexOutOfBoundsException.
        return isoDateTime.substring(0, 10);
    }

    /**
     * The day after the given "yyyy-MM-dd" date, in the same layout.
     */
    public static String increamentDay(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            // An unreadable date leaves the calendar at now, so the result is tomorrow's date.
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return format.format(calendar.getTime());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd HH:mm") in local time as epoch milliseconds; 0 when the
     * text cannot be read.
     */
    public static long getTimeInMiliSecond(String dateTime) {
        // The longer pattern is tried first; "22:30" without seconds fails it and matches the
        // shorter one.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(dateTime).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }

    /**
     * Now as epoch milliseconds, for a window that crosses midnight and ends at endTime: a time of
     * day before endTime is past midnight, so it is dated tomorrow, otherwise today.
     */
    public static long getOvernightCurrentTimeInMiliSecond(String endTime) {
        String today = getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO());
        // With endTime "02:00": at 01:30 tomorrow's date is used; at 23:00 today's.
        return getTimeInMiliSecond((compareTwoTimes(getCurrentTime(), endTime) < 0 ? increamentDay(today) : today) + " " + getCurrentTime());
    }

    /**
     * Compares two times of day: positive when start is later than end (the window crosses
     * midnight), negative when earlier, 0 when equal or when either is missing.
     */
    public static int compareTwoTimes(String startTime, String endTime) {
        if (startTime == null || endTime == null) {
            return 0;
        }
        // Missing seconds count as 0, so "22:30" and "22:30:00" compare equal.
        return Integer.compare(secondsOfDay(startTime), secondsOfDay(endTime));
    }

    /**
     * "22:30" or "22:30:00" gives "10:30 PM".
     */
    public static String generate12HoursTime(String time) {
        if (time == null) {
            return "";
        }
        int seconds = secondsOfDay(time);
        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are set; seconds and the date stay from now and the format drops
        // them.
        calendar.set(Calendar.HOUR_OF_DAY, seconds / 3600);
        calendar.set(Calendar.MINUTE, seconds / 60 % 60);
        return new SimpleDateFormat("hh:mm a", Locale.US).format(calendar.getTime());
    }

    private static int secondsOfDay(String time) {
        // "22:30" gives 22*3600 + 30*60 = 81000; parts after the third are ignored, a non-numeric
        // part throws NumberFormatException.
        String[] parts = time.trim().split(":");
        int seconds = 0;
        for (int i = 0; i < 3; i++) {
            seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
        }
        return seconds;
    }
}
