/*
 * Handles the tap and dismiss broadcasts that PushNotificationHelper attaches to each
 * notification. Both carry the push id in push_extra_id, and the id is looked up in PushManager.
 * The push is marked not visible and the list saved; then a tap opens the app and logs a click
 * event, while a dismiss clears the launcher badge.
 */
package com.baidu.yuedupro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.yuedupro.push.pushcenter.manager.PushManager;

import service.extension.ctj.CtjUtil;

public class PushNotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String receiveAction = intent.getAction();
        if (TextUtils.isEmpty(receiveAction)) {
            return;
        }

        if ("push_content_action".equals(receiveAction)) {
            final int id = readExtraId(intent);
            handleContentClick(context, id);
        } else if ("push_delete_action".equals(receiveAction)) {
            final int id = readExtraId(intent);
            handleDeleteAction(context, id);
        }
    }

    /**
     * A missing extra yields 0; -1 is returned only if reading the extra throws.
     */
    private int readExtraId(Intent data) {
        int id = -1;
        try {
            id = data.getIntExtra("push_extra_id", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    private void handleContentClick(Context context, int id) {
        // findById searches the pushes kept by addPush (stored ones are read back when the list is
        // empty). A push not among them is ignored: nothing opens and nothing is logged.
        PushModel model = PushManager.getInstance().findById(id);
        if (model != null) {
            // Setting visible to 0 stops the push counting toward the badge number, and savePushes
            // writes that change to storage.
            model.visible = 0;
            PushManager.getInstance().savePushes();
            PushManager.getInstance().openPushActivity(context, model);
            CtjUtil.getInstance().logEvent("push_clicked", "item_id", Integer.valueOf(model.id));
        }
    }

    private void handleDeleteAction(Context context, int id) {
        PushModel model = PushManager.getInstance().findById(id);
        if (model != null) {
            model.visible = 0;
            PushManager.getInstance().savePushes();
            // The badge is set to 0 outright rather than recounted, so other still-visible pushes
            // no longer show on it.
            PushManager.getInstance().clearBadge(context);
        }
    }
}
