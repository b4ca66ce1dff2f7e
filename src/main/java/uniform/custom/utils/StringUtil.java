package uniform.custom.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.List;
import java.util.Locale;

import component.toolkit.utils.encrypt.MD5;

/**
 * String helpers: emptiness checks, time formats, hashing and joining.
 */
public class StringUtil {

    /**
     * True when any of the values is null, empty or only blanks.
     */
    public static boolean anyEmpty(String... values) {
        for (String value : values) {
            if (value == null || value.trim().length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text is a usable web address (not empty, matching the URL pattern).
     */
    public static boolean isWebUrl(String text) {
        return !anyEmpty(text) && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    /**
     * Seconds as "HH:mm:ss", e.g. 36000 gives "10:00:00". Negative values count as 0.
     */
    public static String formatDuration(int seconds) {
        seconds = Math.max(seconds, 0);
        return String.format(Locale.US, "%02d:%02d:%02d",
                seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The energy time (seconds), formatted as formatDuration.
     */
    public static String formatPowerTime(int seconds) {
        return formatDuration(seconds);
    }

    /**
     * Minutes as hours with one decimal, e.g. 90 gives "1.5".
     */
    public static String formatDurationFromMinutes(int minutes) {
        return String.format(Locale.US, "%.1f", Math.max(minutes, 0) / 60f);
    }

    /**
     * Play time in seconds as "mm:ss", or "H:mm:ss" from one hour on.
     */
    public static String formatPlayTime(int seconds) {
        seconds = Math.max(seconds, 0);
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d",
                    seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * MD5 of the text as a hex string.
     */
    public static String hashToHex(String text) {
        return MD5.encode(text);
    }

    /**
     * The items joined by the separator; null gives "".
     */
    public static String join(List<String> items, String separator) {
        return items == null ? "" : TextUtils.join(separator, items);
    }

    /**
     * The text reversed; null stays null.
     */
    public static String reverse(String text) {
        return text == null ? null : new StringBuilder(text).reverse().toString();
    }
}
