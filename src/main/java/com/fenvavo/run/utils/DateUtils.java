/*
 * Computes week and month boundaries for statistics by parsing a yyyyMMdd date into a Calendar,
 * moving it to a Monday or a month's first day, shifting by whole weeks or months, and formatting
 * it back as yyyy-MM-dd. The private helpers parse, monday, firstOfMonth and lastOfMonth hold all
 * the shared arithmetic, and the public methods combine them. formatDate, getCurrentMonth and
 * getCurrentWeekEndDayMills instead take yyyy-MM-dd input. Any unparsable text turns into an
 * IllegalArgumentException that carries the text.
 */
package com.fenvavo.run.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 统计用的日期计算。传入的日期为 "yyyyMMdd"，返回的日期为 "yyyy-MM-dd"（DbService.queryStatistic 的区间格式）。
 * 一周从周一开始，到周日结束。
 */
public class DateUtils {

    private static final String INPUT = "yyyyMMdd";
    private static final String OUTPUT = "yyyy-MM-dd";

    /**
     * A new SimpleDateFormat is built on each call rather than shared, and a ParseException is
     * rethrown unchecked so that callers need no try block.
     */
    private static Calendar parse(String date, String pattern) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(pattern).parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
        return calendar;
    }

    private static String format(Calendar calendar) {
        return new SimpleDateFormat(OUTPUT).format(calendar.getTime());
    }

    /**
     * 移到所在周的周一，weeks 为向前或向后的周数
     */
    private static Calendar monday(String date, int weeks) {
        Calendar calendar = parse(date, INPUT);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d+5)%7 gives the days since Monday:
        // Monday 2 gives 0, Saturday 7 gives 5, and Sunday 1 gives 6, which keeps Sunday at the
        // end of the week.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // For example, Wednesday with weeks=-1 gives an offset of 2, so it moves back 2+7 = 9 days
        // to the previous week's Monday.
        calendar.add(Calendar.DAY_OF_MONTH, -offset + weeks * 7);
        return calendar;
    }

    /**
     * 移到所在月的第一天，months 为向前或向后的月数
     */
    private static Calendar firstOfMonth(String date, int months) {
        Calendar calendar = parse(date, INPUT);
        // The day is set to 1 before adding months, because adding a month to a day such as 31
        // would otherwise clamp to a shorter month's last day.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        return calendar;
    }

    private static String lastOfMonth(String date, int months) {
        Calendar calendar = firstOfMonth(date, months);
        // getActualMaximum respects the target month's length, including 29 in a leap-year
        // February.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(calendar);
    }

    public static String getCurrentWeekFirstDayByDate(String date) {
        return format(monday(date, 0));
    }

    public static String getCurrentWeekEndDayByDate(String date) {
        // The current week's Sunday is its Monday plus 6 days.
        Calendar calendar = monday(date, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return format(calendar);
    }

    public static String previousWeekByDate(String date) {
        return format(monday(date, -1));
    }

    public static String previousWeekEndDayByDate(String date) {
        // The previous week ends on the Sunday one day before this week's Monday.
        Calendar calendar = monday(date, 0);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format(calendar);
    }

    public static String getCurrentMonthFirstDayByDate(String date) {
        return format(firstOfMonth(date, 0));
    }

    public static String getCurrentMonthEndDayByDate(String date) {
        return lastOfMonth(date, 0);
    }

    public static String previousMonthByDate(String date) {
        return format(firstOfMonth(date, -1));
    }

    public static String previousMonthEndDayByDate(String date) {
        return lastOfMonth(date, -1);
    }

    /**
     * "yyyy-MM-dd" 转为显示用的 "M月d日"
     */
    public static String formatDate(String date) {
        return new SimpleDateFormat("M月d日").format(parse(date, OUTPUT).getTime());
    }

    /**
     * "yyyy-MM-dd" 所在的月份（1-12）
     */
    public static int getCurrentMonth(String date) {
        return parse(date, OUTPUT).get(Calendar.MONTH) + 1;
    }

    /**
     * "yyyy-MM-dd" 所在周的周日零点的毫秒数
     */
    public static long getCurrentWeekEndDayMills(String date) {
        // The date has no time part, so the result is midnight local time of that week's Sunday.
        Calendar calendar = parse(date, OUTPUT);
        // This uses the same Monday-based offset as monday(), so 6 - offset is the day count
        // forward to Sunday; Sunday itself gives 0.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, 6 - offset);
        return calendar.getTimeInMillis();
    }

    /**
     * 按 pattern 格式化的当前时间
     */
    public static String getCurDateStr(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
