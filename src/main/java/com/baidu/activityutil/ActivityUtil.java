/*
 * Central singleton that links page tracking to the app's AutoClickListener. It registers itself
 * with PageChangeUtil as the ChangeListener, shortens and forwards component, click and view
 * events, and turns layout changes into a single refresh on the main looper. setActivity marks a
 * page change as pending and posts that refresh. The refresh tracks fragments for the current
 * activity and, only while the flag is set, reports the page state and wraps drawer layouts.
 */
package com.baidu.activityutil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.activityutil.entity.AutoClickInfo;
import com.baidu.activityutil.listener.AutoClickListener;
import com.baidu.activityutil.listener.ChangeListener;
import com.baidu.activityutil.util.DrawerLayoutUtil;
import com.baidu.activityutil.util.FragmentUtil;
import com.baidu.activityutil.util.PageChangeUtil;
import com.baidu.activityutil.util.ViewUtil;

public class ActivityUtil implements ChangeListener {

    private static ActivityUtil instance = null;

    public static ActivityUtil getInstance() {
        if (instance == null) {
            instance = new ActivityUtil();
        }
        return instance;
    }

    private AutoClickListener autoClickListener;

    public void setAutoClickListener(AutoClickListener autoClickListener) {
        this.autoClickListener = autoClickListener;
    }

    private Activity activity;
    //布局变化
    private boolean pendingPageChange = false;
    /**
     * Bound to the main looper, so refreshTask runs on the UI thread whichever thread calls
     * onLayoutChanged.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ActivityUtil() {
        // changeListener is already this here, because field initializers run before the
        // constructor body.
        PageChangeUtil.getInstance().setChangeListener(changeListener);
    }

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (activity != null) {
                FragmentUtil.getInstance().trackActivity(activity);
                // Clearing the flag means later refreshes only re-track fragments until
                // setActivity sets it again.
                if (pendingPageChange) {
                    PageChangeUtil.getInstance().updatePageState(true, null, false, null);
                    pendingPageChange = false;
                    DrawerLayoutUtil.wrapDrawerLayouts(ViewUtil.getRootView(activity));
                }
            }
        }
    };



    /**
     * Makes activity the current page: it becomes the activity of PageChangeUtil's current entity,
     * and the refresh that follows tracks its fragments and resolves and reports its page.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        PageChangeUtil.getInstance().getCurrentEntity().activity = activity;
        pendingPageChange = true;
        onLayoutChanged();
    }

    private ChangeListener changeListener = this;
    public ChangeListener getChangeListener() {
        return changeListener;
    }

    //页面改变
    @Override
    public void onComponentChangedDetail(String component, long index, String componentZise, String viewInfos) {
        int idx = 0;
        idx = component.lastIndexOf('-');
        if(idx < 0){
            idx = 0;
        } else {
            idx ++;
        }
        // Keeps the text after the last '-', so a-b-Home gives Home, and a name with no '-' is
        // kept whole.
        String shortComponent = component.substring(idx);
        if (autoClickListener != null) {
            autoClickListener.onComponentChangedDetail(shortComponent,component,index,viewInfos);
        }
    }

    @Override
    public void onComponentChanged(String component, long index) {
        int idx = 0;
        idx = component.lastIndexOf('-');
        if(idx < 0){
            idx = 0;
        } else {
            idx ++;
        }
        // Same shortening as for detailed changes; the full name is passed alongside.
        String shortComponent = component.substring(idx);
        if (autoClickListener != null) {
            autoClickListener.onComponentChanged(shortComponent,component,index);
        }
    }

    //布局改变
    @Override
    public void onLayoutChanged() {
        if (handler!= null) {
            try {
                // Removing before posting collapses a burst of layout changes into one pending
                // run on the main thread.
                handler.removeCallbacks(refreshTask);
                // Any exception from posting is ignored.
                handler.post(refreshTask);
            } catch (Exception e) {

            }
        }
    }

    //上报auto_click
    @Override
    public void onAutoClick(AutoClickInfo info) {
        // Null info is dropped rather than forwarded.
        if (info != null) {
            if (autoClickListener != null) {
                autoClickListener.onAutoClick(info);
            }
        }
    }


    @Override
    public void onViewEvent(String eleid,int index,long timestamp){
        // Forwarded unchanged, with no shortening of the element id.
        if(autoClickListener != null){
            autoClickListener.onViewEvent(eleid,index,timestamp);
        }
    }
}
