/*
 * Base broadcast receiver for push events. Senders set one of the action constants here, and
 * onReceive maps each action to one abstract callback along with the extras it carries, so
 * subclasses implement only the callbacks. Subclasses also implement initParams, which
 * PushCenterReceiver uses to store its class name in MAG_CLASS_NAME for explicit addressing.
 */
package service.push.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class MagiHandsPushReceiver extends BroadcastReceiver {
    private static final String TAG = "MagiHandsPushReceiver";
    /**
     * action
     */
    public static final String MSG_BIND_ACTION = "service.baidu.magihands.push.intent.BIND";
    public static final String MSG_UNBIND_ACTION = "service.baidu.magihands.push.intent.UNBIND";
    public static final String MSG_ACTION = "service.baidu.magihands.push.intent.RECEIVE";
    public static final String MSG_SAVE_ACTION = "service.baidu.magihands.push.intent.RECEIVE_SAVE";
    public static final String MSG_CLICK_ACTION = "service.baidu.magihands.push.intent.RECEIVE_CLICK";
    public static final String MSG_NET_RESULT = "service.baidu.magihands.push.intent.RECEIVE_NET_RESULT";
    public static final String MSG_STATISTIC = "service.baidu.magihands.push.intent.RECEIVE_MSG_STATISTIC";

    /**
     * Mutable static shared across the process; when it is empty, senders do not name a receiver
     * class.
     */
    public static String MAG_CLASS_NAME = "";

    /**
     * 实现BroadcastReceiver抽象类，按action分发到对应的回调
     *
     * @param context
     * @param intent
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        try {
            // Actions are compared with equals, so matching is exact and case-sensitive; an action
            // not listed here calls nothing.
            if (intent.getAction().equals(MSG_ACTION)) {
                // Missing string extras are passed to callbacks as null.
                onMessage(context, intent.getStringExtra("msg"));
            } else if (intent.getAction().equals(MSG_SAVE_ACTION)) {
                // The save action goes to onNotification, not onMessage, which handles only the
                // plain receive action.
                onNotification(context, intent.getStringExtra("msg"));
            } else if (intent.getAction().equals(MSG_BIND_ACTION)) {
                onBindDevice(context, intent.getStringExtra("thirdType"), intent.getStringExtra("thirdId"));
            } else if (intent.getAction().equals(MSG_UNBIND_ACTION)) {
                onUnBindDevice(context, intent.getStringExtra("thirdType"), intent.getStringExtra("thirdId"));
            } else if (intent.getAction().equals(MSG_NET_RESULT)) {
                // A missing code extra arrives as -1.
                onSuccess(context, intent.getIntExtra("code", -1));
            } else if (intent.getAction().equals(MSG_STATISTIC)) {
                onStatistics(context, intent.getStringExtra("pushtype"), intent.getStringExtra("method"));
            } else if (intent.getAction().equals(MSG_CLICK_ACTION)) {
                String type = intent.getStringExtra("type");
                onNotificationClick(context, intent.getStringExtra("msg"), type);
            }
        } catch (Exception e) {
            // Exceptions thrown by a subclass callback are logged here with the action and do not
            // escape onReceive.
            Log.e(TAG, "Push callback failed for action " + intent.getAction(), e);
        }
    }

    public abstract void initParams();

    /**
     * @param source   推送渠道，如 getui
     * @param deviceId 对应的ID
     */
    public abstract void onBindDevice(Context context, String source, String deviceId);

    /**
     * @param source   推送渠道，如 getui
     * @param deviceId 对应的ID
     */
    public abstract void onUnBindDevice(Context context, String source, String deviceId);

    public abstract void onMessage(Context context, String message);

    public abstract void onNotification(Context context, String message);

    public abstract void onNotificationClick(Context context, String message, String type);

    /**
     * 收到网络结果后回调
     */
    public abstract void onSuccess(Context context, int code);

    /**
     * @param pushType    推送渠道，如 getui
     * @param method 回调事件
     */
    public abstract void onStatistics(Context context, String pushType, String method);
}
