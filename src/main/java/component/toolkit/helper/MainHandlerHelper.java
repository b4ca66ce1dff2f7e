/*
 * Posts runnables, either at once or after a delay, to one Handler bound to the main looper; the
 * Handler is created on first use and then shared by both post methods.
 */
package component.toolkit.helper;

import android.os.Handler;
import android.os.Looper;

public class MainHandlerHelper {


    private static Handler handler = null;

    public static void post(Runnable runnable) {
        initHandler();
        handler.post(runnable);
    }

    private static void initHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        initHandler();
        handler.postDelayed(runnable, delayMillis);
    }
}
