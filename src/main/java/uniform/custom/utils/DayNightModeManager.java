package uniform.custom.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import component.toolkit.utils.SPUtils;

/**
 * Night mode outside the reader: a dim overlay on top of the activity's content frame, shown while
 * "read_night_mode" in "pro_sp_1" is true.
 */
public class DayNightModeManager {

    /**
     * Tag of the overlay view, so it is found again and added only once.
     */
    private static final String OVERLAY_TAG = "day_night_mode_overlay";

    private static final int OVERLAY_COLOR = Color.argb(0x80, 0, 0, 0);

    /**
     * Applies the saved mode when the activity's window is attached.
     */
    public static void applyNightMode(Activity activity) {
        refreshNightMode(activity);
    }

    /**
     * Adds or removes the overlay to match the saved mode.
     */
    public static void refreshNightMode(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            return;
        }
        if (SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode", false)) {
            switchToNight((FrameLayout) content);
        } else {
            switchToDay((FrameLayout) content);
        }
    }

    /**
     * Puts the overlay on top of the frame's children. It takes no touches.
     */
    public static void switchToNight(FrameLayout content) {
        if (content == null) {
            return;
        }
        View overlay = content.findViewWithTag(OVERLAY_TAG);
        if (overlay == null) {
            overlay = new View(content.getContext());
            overlay.setTag(OVERLAY_TAG);
            overlay.setBackgroundColor(OVERLAY_COLOR);
            overlay.setClickable(false);
            overlay.setFocusable(false);
            content.addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            overlay.bringToFront();
        }
    }

    /**
     * Removes the overlay, if any.
     */
    public static void switchToDay(FrameLayout content) {
        if (content == null) {
            return;
        }
        View overlay = content.findViewWithTag(OVERLAY_TAG);
        if (overlay != null) {
            content.removeView(overlay);
        }
    }
}
