/*
 * Receives each gesture LocalDialogWindowCallback classifies from a dialog's touches.
 */
package com.baidu.activityutil.listener;

import com.baidu.activityutil.entity.LocalMotionEvent;

public interface DialogClickInfoListener {
    public void onClickInfo(LocalMotionEvent motionEvent);
}
