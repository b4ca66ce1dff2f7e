package component.toolkit.utils.logger;

import android.util.Log;

import component.toolkit.utils.logger.printer.LoggerPrinter;

/**
 * Static facade over one LoggerPrinter.
 */
public final class Logger {

    private static final LoggerPrinter printer = new LoggerPrinter();

    /** Logs at debug priority. */
    public static void log(String tag, String subTag, String message) {
        printer.log(Log.DEBUG, tag, subTag, message);
    }
}
