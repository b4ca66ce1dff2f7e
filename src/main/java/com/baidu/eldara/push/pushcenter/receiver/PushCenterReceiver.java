/*
 * Receives the push broadcasts dispatched by MagiHandsPushReceiver and hands each one to the app's
 * push managers. A bound device id goes to PushCenterManager together with the statistics id,
 * while message, notification and click payloads go to PushManager.
 */
package com.baidu.eldara.push.pushcenter.receiver;

import android.content.Context;

import com.baidu.yuedupro.push.pushcenter.manager.PushCenterManager;
import com.baidu.yuedupro.push.pushcenter.manager.PushManager;

import component.mtj.MtjStatistics;

import service.extension.ctj.CtjUtil;
import service.push.common.MagiHandsPushReceiver;

public class PushCenterReceiver extends MagiHandsPushReceiver {
    private static final String RECEIVER_CLASS_NAME = PushCenterReceiver.class
            .getName();

    @Override
    public void initParams() {
        // Stores this class's name in the shared static so MagiHandsManager addresses its
        // broadcasts explicitly to this receiver; until this runs, those broadcasts carry only an
        // action and the package.
        MagiHandsPushReceiver.MAG_CLASS_NAME = RECEIVER_CLASS_NAME;
    }

    @Override
    public void onBindDevice(Context context, String source, String deviceId) {
        PushCenterManager.getInstance().registerThirdPartyId(context, source, deviceId, MtjStatistics.getStatisticsId(context));
    }

    @Override
    public void onUnBindDevice(Context context, String source, String deviceId) {
    }

    @Override
    public void onMessage(Context context, String message) {
        PushManager.getInstance().addPush(context, message);
    }

    @Override
    public void onNotification(Context context, String message) {
        PushManager.getInstance().onPushReceived(context, message);
    }

    @Override
    public void onNotificationClick(Context context, String message, String type) {
        // The click type from the intent is not passed on; only the raw message reaches
        // PushManager.
        PushManager.getInstance().onPushClicked(context, message);
    }

    @Override
    public void onSuccess(Context context, int code) {
    }

    @Override
    public void onStatistics(Context context, String pushType, String method) {
        // Logs the same arrival event whatever channel or method is passed in.
        CtjUtil.getInstance().logEvent("push_arrived", "item_id", "");
    }

}
