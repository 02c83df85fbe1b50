/*
 * Formats dates with SimpleDateFormat under the Chinese locale and measures the span between two
 * formatted dates. Each call builds its own formatter from the given pattern and shares no state.
 */
package com.lormevio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式化与间隔计算。
 */
public class DateTimeUtil {

    public static String formatDate(Date date, String pattern) {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Locale.CHINA fixes the language of month and weekday names.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 按pattern格式化的当前时间
     */
    public static String getCurrentTime(String pattern) {
        return formatDate(new Date(), pattern);
    }

    /**
     * 两个按pattern格式的日期之间的间隔（endDate - startDate），单位毫秒；调用方再除以一天的毫秒数得到天数。
     * 任一日期解析失败时返回0。
     */
    public static long betweenDays(String pattern, String startDate, String endDate) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            // Negative when endDate is earlier than startDate. Two dates a day apart give
            // 86400000.
            return format.parse(endDate).getTime() - format.parse(startDate).getTime();
        } catch (ParseException e) {
            // A parse failure in either argument returns 0, the same as two equal dates.
            return 0;
        }
    }
}
