package uniform.custom.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon colour.
 */
public class StatusBarUtil {

    /**
     * Paints the status bar in the given colour.
     */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * Dark status bar icons (for a light bar) when dark is true, light icons otherwise. From
     * Android 6.0 on; earlier versions are left as they are.
     */
    public static void setDarkStatusIcon(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Same as setDarkStatusIcon.
     */
    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        setDarkStatusIcon(activity, dark);
    }

    /**
     * A light status bar has dark icons: same as setDarkStatusIcon.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        setDarkStatusIcon(activity, light);
    }
}
