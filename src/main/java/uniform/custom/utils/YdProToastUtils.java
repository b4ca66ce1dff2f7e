package uniform.custom.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import component.toolkit.utils.App;
import component.toolkit.utils.ToastUtils;

/**
 * Short toasts on the application context. Callers on other threads are posted to the main thread.
 */
public class YdProToastUtils {

    /**
     * Shows the text; null or empty text shows nothing.
     */
    public static void showToast(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtils.show(App.getInstance().app, text);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(App.getInstance().app, text);
                }
            });
        }
    }

    /**
     * Shows the string resource resId.
     */
    public static void showToast(int resId) {
        showToast(App.getInstance().app.getString(resId));
    }

    /**
     * Same as showToast(int).
     */
    public static void showToastResId(int resId) {
        showToast(resId);
    }

    /**
     * Same as showToast(String).
     */
    public static void show(String text) {
        showToast(text);
    }
}
