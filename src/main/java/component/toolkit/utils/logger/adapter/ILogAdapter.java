package component.toolkit.utils.logger.adapter;

/**
 * Output of LoggerPrinter: decides per priority whether to print and prints.
 */
public interface ILogAdapter {

    /**
     * @param priority an android.util.Log priority, e.g. Log.INFO
     */
    boolean isLoggable(int priority);

    void log(int priority, String tag, String subTag, String message);
}
