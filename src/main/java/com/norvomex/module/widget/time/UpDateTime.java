/*
 * Formats the current moment into the strings the time widgets show, using a new SimpleDateFormat
 * in the default locale and time zone on each call.
 */
package com.norvomex.module.widget.time;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 取时间工具类
 * @package com.norvomex.module.widget.time
 */
public class UpDateTime {

    /** 格式化时间
     */
    public static String formatTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm"); // "HH"是24小时制的
        Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
        return formatter.format(curDate);
    }

    /** 格式化日期
     */
    public static String formatDate() {
        // Two-digit month and day plus the short weekday, e.g. "03/07 Thu" in an English locale.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd E");
        Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
        return formatter.format(curDate);
    }

    /** 格式化详细日期
     */
    public static String formatFullDate() {
        // Weekday, day and full month name, e.g. "Thu.07 March".
        SimpleDateFormat formatter = new SimpleDateFormat("E.dd MMMM");
        Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
        return formatter.format(curDate);
    }
}
