/*
 * Checks that DayNightModeManager.refreshNightMode adds one view to the activity's content frame
 * when the saved read_night_mode flag is true, and takes it away again when the flag is false.
 */
package uniform.custom.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import component.toolkit.utils.App;
import component.toolkit.utils.SPUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DayNightModeManagerTest {

    @Test
    public void overlayFollowsTheSavedNightMode() {
        App.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // The child count before any refresh is the baseline for both checks.
        int children = content.getChildCount();

        SPUtils.getInstance("pro_sp_1").putBoolean("read_night_mode", true);
        DayNightModeManager.refreshNightMode(activity);
        // Called twice: a repeat refresh must not add a second overlay, so the count rises by one
        // only.
        DayNightModeManager.refreshNightMode(activity);
        assertEquals(children + 1, content.getChildCount());

        SPUtils.getInstance("pro_sp_1").putBoolean("read_night_mode", false);
        DayNightModeManager.refreshNightMode(activity);
        assertEquals(children, content.getChildCount());
    }
}
