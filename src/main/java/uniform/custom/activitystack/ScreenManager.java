package uniform.custom.activitystack;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, oldest first. Base activities are added and removed by the activity
 * lifecycle; the reader adds and removes itself.
 */
public class ScreenManager {

    private static final ScreenManager INSTANCE = new ScreenManager();

    private final List<Activity> activities = new ArrayList<>();

    private ScreenManager() {
    }

    public static ScreenManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Same as addActivity.
     */
    public void pushActivity(Activity activity) {
        addActivity(activity);
    }

    /**
     * Same as removeActivity.
     */
    public void popActivity(Activity activity) {
        removeActivity(activity);
    }

    /**
     * Finishes every activity held and forgets them.
     */
    public synchronized void popAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * Finishes every held activity of exactly this class.
     */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Called before a new activity of this class sets itself up: the earlier ones are finished, so
     * only one stays open.
     */
    public void onActivityCreate(Class<?> cls) {
        finishActivity(cls);
    }
}
