package uniform.custom.utils;

import java.util.HashMap;
import java.util.Map;

import component.toolkit.utils.CommonFunctionUtils;

/**
 * Click debounce, globally or per key.
 */
public class WidgetsUtil {

    /**
     * Time of the last accepted click per key.
     */
    private static final Map<String, Long> lastClickTimes = new HashMap<>();

    /**
     * True within one second of the last accepted click.
     */
    public static boolean isFastClick() {
        return CommonFunctionUtils.isFastClick();
    }

    /**
     * True when the last accepted click under key was less than intervalMs ago. Otherwise this
     * click is recorded and false is returned; fast clicks are not recorded.
     */
    public static synchronized boolean isFastClickKey(int intervalMs, String key) {
        long now = System.currentTimeMillis();
        Long last = lastClickTimes.get(key);
        if (last != null && now - last >= 0 && now - last < intervalMs) {
            return true;
        }
        lastClickTimes.put(key, now);
        return false;
    }
}
