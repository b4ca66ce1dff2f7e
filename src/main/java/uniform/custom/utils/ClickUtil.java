package uniform.custom.utils;

/**
 * Click debounce shared by all callers.
 */
public class ClickUtil {

    /**
     * True when the last accepted click was less than intervalMs ago; otherwise records this one.
     */
    public static boolean isFastClick(int intervalMs) {
        return WidgetsUtil.isFastClickKey(intervalMs, ClickUtil.class.getName());
    }
}
