/*
 * Builds a SwipeToLoadLayout inside a Robolectric activity and feeds it a hand-made touch gesture
 * from y 10 to y 410. It then lets the main looper run for a second and checks that the layout is
 * refreshing and that its listener ran exactly once.
 */
package uniform.custom.widget.swiperefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeToLoadLayoutTest {

    @Test
    public void pullingDownFarEnoughTellsTheRefreshListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeToLoadLayout layout = new SwipeToLoadLayout(activity);
        layout.addView(new View(activity));
        activity.setContentView(layout);
        // A one-element array lets the anonymous listener count calls while the variable itself
        // stays final.
        final int[] refreshes = {0};
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        // Runs the tasks already queued on the paused main looper before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();

        // The user's pull: down at the top, drag 400 px down, let go.
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Sends ten moves, at y 50, 90, ... 410, each stamped y ms after the down event.
        for (int y = 50; y <= 410; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 100, 410, 0));
        // Advances the clock by a second so that delayed work queued after the release runs before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(layout.isRefreshing());
        assertEquals(1, refreshes[0]);
    }
}
