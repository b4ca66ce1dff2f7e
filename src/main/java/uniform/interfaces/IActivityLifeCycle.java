package uniform.interfaces;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/**
 * ComponentTransfer creates implementations by reflection under the key "activityLifeCycle". Each
 * callback takes the Activity whose lifecycle event occurred.
 */
public interface IActivityLifeCycle extends Serializable{

    void onCreate(Activity activity);
    void onResume(final Activity activity);
    void onPause(final Activity activity);
    void onRestart(Activity activity);
    void onStop(final Activity activity);
    void onDestroy(final Activity activity);
    Activity getCurrentActivity();
    /**
     *  Called when an activity launched by the dispatcher activity exits.
     *
     *  @param activity The dispatcher activity
     *  @param requestCode The request code originally supplied to
     *                startActivityForResult().
     *  @param resultCode The result code returned by the child activity.
     *  @param data An Intent carrying the result data.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
