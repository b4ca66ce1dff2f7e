/*
 * Tracks the activity lifecycle. onCreate registers each activity with ScreenManager. onCreate and
 * onRestart record the activity as current in a weak reference and subscribe this handler to event
 * 4. onResume and onPause drive the Mtj and Crab statistics and show or hide the play window, and
 * onDestroy removes that window. onEvent reads the current activity to decide whether to launch
 * the splash screen again.
 */
package com.baidu.yuedupro.base.componentimpl;

import android.app.Activity;
import android.content.Intent;

import business.interfaces.BusinessTransfer;

import com.baidu.yuedupro.main.presentation.view.activity.MainActivity;
import com.baidu.yuedupro.splash.presentation.view.activity.SplashActivity;

import component.crab.CrabStatistics;
import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;
import component.mtj.MtjStatistics;
import component.toolkit.utils.LogUtils;

import java.lang.ref.WeakReference;

import service.extension.ctj.CtjUtil;

import uniform.custom.PlayWindowConfig;
import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.activitystack.ScreenManager;
import uniform.interfaces.IActivityLifeCycle;

public class ActivityLifeCycleImpl implements EventHandler, IActivityLifeCycle {

    /**
     * Weak, so holding the last created or restarted activity does not keep it alive. It is read
     * only through getCurrentActivity, which yields null once the reference is cleared or
     * collected.
     */
    private WeakReference<Activity> activityWeakReference;

    @Override
    public void onCreate(Activity activity) {
        LogUtils.log("onCreate ..: ");
        ScreenManager.getInstance().addActivity(activity);
        activityWeakReference = new WeakReference<Activity>(activity);
        // Subscribes this handler to event type 4 so onEvent runs. It is unsubscribed only in
        // onDestroy of the activity that is current at that moment.
        EventDispatcher.getInstance().subscribe(4,this);
    }

    @Override
    public void onRestart(Activity activity) {
        LogUtils.log("onRestart ..: ");
        // A restarted activity becomes current again, so events target the activity coming back
        // rather than the last one created.
        activityWeakReference = new WeakReference<Activity>(activity);
        EventDispatcher.getInstance().subscribe(4,this);
    }

    @Override
    public void onResume(Activity activity) {
        LogUtils.log("onResume ..: ");
        // 统计相关
        MtjStatistics.onResume(activity);
        CrabStatistics.onResume(activity);

        // Only BaseAppCompatActivity supplies a PlayWindowConfig, so other activities get no play
        // window on resume. onPause still asks to hide the window for every activity.
        if (activity instanceof BaseAppCompatActivity) {
            PlayWindowConfig config = ((BaseAppCompatActivity) activity).getPlayWindowConfig();
            BusinessTransfer.$().getPlayWindow().showPlayWindow(activity, config);
        }
    }

    @Override
    public void onPause(Activity activity) {
        LogUtils.log("onPause ..: ");
        // 统计相关
        MtjStatistics.onPause(activity);
        CrabStatistics.onPause(activity);
        BusinessTransfer.$().getPlayWindow().hidePlayWindow(activity);
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        BusinessTransfer.$().getPlayWindow().removePlayWindow(activity);
        ScreenManager.getInstance().removeActivity(activity);
        // Destroying an activity that is no longer current leaves the reference and the
        // subscription of the newer activity in place.
        if (activity == getCurrentActivity()) {
            activityWeakReference = null;
            EventDispatcher.getInstance().unsubscribe(4,this);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public Activity getCurrentActivity() {
        return activityWeakReference != null ? activityWeakReference.get() : null;
    }

    @Override
    public void onEvent(Event event) {
        // The statistics action is posted for every event, before any check on the current
        // activity.
        CtjUtil.getInstance().postAct("main_eldara_start");
        Activity activity = getCurrentActivity();
        // Outside the main page, show the splash again once the event's time value exceeds one day
        if (activity == null || !(activity instanceof MainActivity)) {
            // The data is divided by 1000 with integer division and must be strictly greater than
            // 86400. For example, 90000000 gives 90000 and opens the splash, while 86400999 gives
            // 86400 and does not.
            if (activity != null && event.getData() != null && event.getData() instanceof Long
                    && ((Long)event.getData()) / 1000 > 24 * 60 * 60) {
                Intent intent = new Intent(activity, SplashActivity.class);
                intent.putExtra("from_flag", "from_middle");
                activity.startActivity(intent);

                // Passing 0 for both animations suppresses the activity transition, so the splash
                // appears without a slide.
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
