/*
 * Holds date formatting helpers: shared time formats, an enum of date pattern strings, and
 * formatDate, which renders epoch milliseconds as yyyy-MM-dd.
 */
package component.toolkit.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式转换
 */
public class DateUtils {

    /**
     * These shared formats use the default locale and time zone.
     */
    static DateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");
    static DateFormat monthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    static DateFormat yearMonthDayTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * Each constant carries a SimpleDateFormat pattern string, which callers read through
     * getPattern.
     */
    public static enum DATE_PATTERN {
        //2015-11-11
        pattern1("yyyy-MM-dd"),
        //2015年03月06日
        pattern2("yyyy年MM月dd日"),
        //8月14日
        pattern3("MM月dd日"),
        //20160302
        pattern4("yyyyMMdd"),
        //2016.03.04
        pattern5("yyyy.MM.dd");

        DATE_PATTERN(String pattern) {
            this.pattern = pattern;
        }

        private String pattern;

        public String getPattern() {
            return pattern;
        }
    }

    public static String formatDate(long date) {
        String v = "";
        try {
            Date d = null;
            // A value of zero or less formats the current date instead, so 0 gives today rather
            // than 1970-01-01.
            if (date <= 0) {
                d = new Date();
            } else {
                d = new Date(date);
            }
            // A new formatter is made on each call, so nothing is shared between callers; it uses
            // the default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd");
            v = formatter.format(d);
        } catch (Exception e) {
            LogUtils.log(
                    "ContentValues", e.toString());
            // On any failure the result is an empty string, never null.
            v = "";
        }
        return v;
    }

}
