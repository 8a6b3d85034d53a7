/*
 * Formats millisecond durations as minutes and seconds, and parses date text to Unix seconds.
 */
package com.drarovik.burn.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateUtil {

    /**
     * 毫秒转 "分:秒"，如 90000 得 "01:30"
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        // Fractions of a second are dropped and minutes do not wrap into hours: 1999 gives "00:01"
        // and 3600000 gives "60:00".
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatTime(int millis) {
        return formatTime((long) millis);
    }

    /**
     * 按格式解析日期，返回秒级时间戳；解析失败返回 0
     */
    public static long toTimestamp(String date, String pattern) {
        try {
            // Parsed in the device's default time zone; a null date also ends in the catch.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime() / 1000;
        } catch (Exception e) {
            Logger.logError("日期解析异常:" + date, e);
            return 0;
        }
    }
}
