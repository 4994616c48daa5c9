/*
 * Formats epoch times and durations as text, mostly in Chinese. Every pattern-based method ends in
 * longToString, which builds a new SimpleDateFormat per call, so no formatter instance is shared
 * between threads. Relative texts come from getTimeFormatText, and duration texts come from
 * integer division by the MINUTE, HOUR and DAY constants.
 */
package com.melnelix.z92waiyu.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration texts. Times are epoch milliseconds, durations milliseconds.
 */
public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String longToString(long time, String pattern) {
        // Formats in the device's default time zone, and Locale.CHINA only affects names such as
        // months and weekdays.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String long2Str(long time, String pattern) {
        return longToString(time, pattern);
    }

    public static String format2(long time, String pattern) {
        return longToString(time, pattern);
    }

    public static String format3(long time, String pattern) {
        return longToString(time, pattern);
    }

    public static String format(Date date) {
        return getTimeFormatText(date.getTime());
    }

    public static String parseDate(long time) {
        return getTimeFormatText(time);
    }

    /** 刚刚 / N分钟前 / N小时前 / N天前 (under a month), then the date. */
    public static String getTimeFormatText(long time) {
        // Divisions truncate, so 90 minutes gives "1小时前" and 29.9 days gives "29天前". A time in the
        // future has a negative diff and reads "刚刚".
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) return "刚刚";
        if (diff < HOUR) return diff / MINUTE + "分钟前";
        if (diff < DAY) return diff / HOUR + "小时前";
        if (diff < 30 * DAY) return diff / DAY + "天前";
        return longToString(time, "yyyy-MM-dd");
    }

    /** pattern within this year, the year in front otherwise. */
    public static String getTimeFormatForYearText(long time, String pattern) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Both years come from Calendar in the default time zone, the same zone longToString
        // formats in.
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return longToString(time, thisYear ? pattern : "yyyy/" + pattern);
    }

    public static String formatToEn(long time) {
        return new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.ENGLISH).format(new Date(time));
    }

    /** Time left as N天 / N小时 / N分钟. */
    public static String formatDays(long duration) {
        if (duration >= DAY) return duration / DAY + "天";
        if (duration >= HOUR) return duration / HOUR + "小时";
        // Anything below one minute, including zero or negative durations, reads "1分钟", and 25
        // hours reads "1天".
        return Math.max(1, duration / MINUTE) + "分钟";
    }

    public static int howDay(long duration) {
        return (int) (duration / DAY);
    }

    public static long toMonths(long duration) {
        // Counts 30-day months, so 59 days gives 1.
        return duration / (30 * DAY);
    }

    public static boolean isSameDayOfMillis(long time1, long time2) {
        // True for the same calendar day in the default time zone, not for two times within 24
        // hours of each other.
        return longToString(time1, "yyyyMMdd").equals(longToString(time2, "yyyyMMdd"));
    }

    /** "d:HH:mm:ss" */
    public static String secondsformatDays(long duration) {
        long s = Math.max(0, duration) / 1000;
        // Negative durations are clamped to zero, and 90,061,000 ms is 90,061 s, which gives
        // "1:01:01:01".
        return String.format(Locale.CHINA, "%d:%02d:%02d:%02d", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60);
    }

    /** "HH:mm:ss" */
    public static String secondsformatHours(long duration) {
        long s = Math.max(0, duration) / 1000;
        // Hours are not wrapped at 24, so 90,061,000 ms gives "25:01:01".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** "mm:ss" */
    public static String secondsformatTime(long duration) {
        long s = Math.max(0, duration) / 1000;
        // Minutes are not wrapped at 60, so 3,725,000 ms gives "62:05".
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }

    /** "mm:ss.S" (tenths of a second) */
    public static String secondsformatTime2(long duration) {
        // The digit after the dot is the tenths of the leftover milliseconds, so 65,432 ms gives
        // "01:05.4".
        return secondsformatTime(duration) + "." + Math.max(0, duration) % 1000 / 100;
    }

    /** "yyyy-MM-dd" (with " HH:mm" when withTime) to epoch milliseconds, 0 when unreadable. */
    public static long str2Long(String date, boolean withTime) {
        try {
            return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
        } catch (Exception e) {
            // Any exception, including a null text or one that does not match the pattern, returns
            // 0.
            return 0;
        }
    }
}
