/*
 * Returns density and pixel sizes from the display metrics of the Application context held by App,
 * fetched again on each call rather than cached.
 */
package component.toolkit.utils;

import android.util.DisplayMetrics;

/**
 * Display metrics of the Application held by App.
 */
public final class ScreenUtils {

    private static DisplayMetrics getMetrics() {
        return App.getInstance().context.getResources().getDisplayMetrics();
    }

    /**
     * Scale from dp to px: at 2.0, 100 dp spans 200 px.
     */
    public static float getDensity() {
        return getMetrics().density;
    }

    /**
     * Dots per inch, e.g. 320 when density is 2.0.
     */
    public static int getDensityDpi() {
        return getMetrics().densityDpi;
    }

    public static int getWidthPixels() {
        return getMetrics().widthPixels;
    }

    public static int getHeightPixels() {
        return getMetrics().heightPixels;
    }

    /** Same as getWidthPixels(). */
    public static int getScreenWidth() {
        return getWidthPixels();
    }

    /** Same as getHeightPixels(). */
    public static int getScreenHeight() {
        return getHeightPixels();
    }
}
