/*
 * A Dialog that reports its own show and dismiss to the ChangeListener held by ActivityUtil, and
 * turns type 6 touch events into auto-click records. During construction it creates a
 * LocalDialogWindowCallback for itself and registers itself as that callback's click listener.
 * Events are labelled with the custom tag when one is set and non-empty, or otherwise with the
 * name ObjectNameUtil gives this dialog.
 */
package com.baidu.activityutil.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.activityutil.ActivityUtil;
import com.baidu.activityutil.entity.AutoClickInfo;
import com.baidu.activityutil.entity.LocalMotionEvent;
import com.baidu.activityutil.entity.LocalViewInfo;
import com.baidu.activityutil.listener.ChangeListener;
import com.baidu.activityutil.listener.DialogClickInfoListener;
import com.baidu.activityutil.listener.LocalDialogWindowCallback;
import com.baidu.activityutil.util.ObjectNameUtil;
import com.baidu.activityutil.util.ViewUtil;

public class BaseDialog extends Dialog implements DialogClickInfoListener {

    private ChangeListener changeListener;
    /**
     * Static, so a single tag applies to every BaseDialog instance until it is set to null or
     * empty.
     */
    private static String customTag = null;


    public BaseDialog(Context context) {
        super(context);
        init();
    }

    private void init(){
        // The listener is read once here, so if ActivityUtil has none at construction, this dialog
        // never reports events.
        changeListener = ActivityUtil.getInstance().getChangeListener();
        LocalDialogWindowCallback callback = new LocalDialogWindowCallback(this);
        callback.setClickListener(this);
    }

    public static void setCustomTag(String tag){
        customTag = tag;
    }

    @Override
    public void show() {
        // Event code 1 is sent after the dialog has been shown, stamped with the current
        // wall-clock time.
        super.show();
        if (null != changeListener) {
            if (!TextUtils.isEmpty(customTag)) {
                changeListener.onViewEvent(customTag, 1, System.currentTimeMillis());
            } else {
                changeListener.onViewEvent(ObjectNameUtil.getObjectName(this), 1, System.currentTimeMillis());
            }
        }
    }

    @Override
    public void dismiss() {
        // Event code 2 is sent after dismissal.
        super.dismiss();
        if (null != changeListener) {
            if (!TextUtils.isEmpty(customTag)) {
                changeListener.onViewEvent(customTag, 2, System.currentTimeMillis());
            } else {
                changeListener.onViewEvent(ObjectNameUtil.getObjectName(this), 2, System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onClickInfo(LocalMotionEvent motionEvent) {
        // Only type 6 events are handled. When no target view is found, createAutoClickInfo
        // returns null and nothing is reported.
        switch (motionEvent.type) {
            case 6:
                LocalViewInfo target = ViewUtil.findViewInfoAt(this, motionEvent);
                AutoClickInfo autoClickInfo = ViewUtil.createAutoClickInfo(target, customTag);
                if (null != autoClickInfo) {
                    if (null != changeListener) {
                       changeListener.onAutoClick(autoClickInfo);
                    }
                }
                break;
            default:
                break;
        }
    }
}
