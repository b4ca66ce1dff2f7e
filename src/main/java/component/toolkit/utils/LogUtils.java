/*
 * Forwards log calls to android.util.Log at debug, info, warning or error priority. The alias
 * methods debug, log, info and error each pass through to the short-named method of the same
 * priority. Every message goes through String.valueOf, so a null message is logged as the text
 * "null".
 */
package component.toolkit.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; the one-argument forms log under the tag "LogUtils".
 */
public final class LogUtils {

    private static final String TAG = "LogUtils";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
