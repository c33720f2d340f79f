/*
 * Formats dates as strings in the fixed patterns used by database columns and task times. It
 * offers shared static formatters, plus methods that build a new formatter per call around the
 * current time or a Calendar offset from it. Every pattern is zero-padded with the largest unit
 * first, so strings of one pattern sort and compare correctly as plain text.
 */
package net.telvonix.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化工具。库中的时间列(CHK_DTM, ADATE ...)按 yyyy-MM-dd HH:mm:ss 保存，
 * 任务时间(TSK_DTM)与时段(begDtm/endDtm)为 yyyy-MM-dd HH:mm
 */
public class DateFormatTools {

    /** 日期 2016-05-20 */
    public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /** 到分钟的24小时制时间 2016-05-20 14:30 */
    public static SimpleDateFormat formath24 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /** 月日 05-20 */
    public static SimpleDateFormat formatmd = new SimpleDateFormat("MM-dd");
    /** 列表中的短日期 05-20 */
    public static SimpleDateFormat formats = new SimpleDateFormat("MM-dd");
    /** 时间分钟 14:30 */
    public static SimpleDateFormat formatsjfz = new SimpleDateFormat("HH:mm");

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String getNowDateHString() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getNowTimeString() {
        return new SimpleDateFormat(TIME_PATTERN).format(new Date());
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getNowTimeHString() {
        // Gives the same result as getNowTimeString, since both use TIME_PATTERN.
        return new SimpleDateFormat(TIME_PATTERN).format(new Date());
    }

    /**
     * 当前时间，24小时制到分钟 yyyy-MM-dd HH:mm
     */
    public static String getNowTimeH24String() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /**
     * 当前时间到分钟 yyyy-MM-dd HH:mm，可与任务时间按字符串比较
     */
    public static String getDateHourMinute() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /**
     * 带毫秒的当前时间，记录设备命令的发送时刻
     */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    /**
     * 今天加 days 天的日期 yyyy-MM-dd，负数为之前
     */
    public static String getDaysLaterEn(int days) {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries across month and year ends; for example, 31 December plus 1 day
        // gives 01-01 of the next year.
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * 今天加 months 个月的日期 yyyy-MM-dd，负数为之前
     */
    public static String getMonthLaterEn(int months) {
        Calendar c = Calendar.getInstance();
        // When the target month is shorter, Calendar clamps the day; for example, 31 January plus
        // 1 month gives the last day of February.
        c.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
