/*
 * Throttles repeated calls within one second, using a single static timestamp shared by all
 * callers.
 */
package component.toolkit.utils;

public class CommonFunctionUtils {
    private static long lastCallTime = 0;

    /**
     * 距上次记录的调用不足 1 秒时返回 true，且不更新记录时间
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean isFast = false;
        // Example: the stored time is 5000, so a call at 5600 is fast and 5000 is kept. A call at
        // 6000 differs by exactly 1000, so it is not fast and the stored time becomes 6000. A
        // difference of zero or less also resets the stored time.
        if (0 < (time - lastCallTime) && (time - lastCallTime) < 1000) {
            isFast = true;
        } else {
            lastCallTime = time;
        }
        return isFast;
    }

    /** Same as isFastClick(). */
    public static boolean isFastDoubleClick() {
        return isFastClick();
    }
}
