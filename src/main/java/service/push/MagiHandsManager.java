/*
 * Sets up the Getui push SDK once from an IConfiguration and turns SDK events into package-local
 * broadcasts for the app's MagiHandsPushReceiver subclass. The configuration is held in a static
 * field: init fills it only when it is empty, and stop or clear empty it again, so a second init
 * without one of them is ignored. Each send method builds an Intent with one of the receiver's
 * action constants and its extras, addresses it to MagiHandsPushReceiver.MAG_CLASS_NAME when that
 * is set, limits it to this app's package, and broadcasts it. The class also keeps an append-only
 * string list and forwards tags to the SDK.
 */
package service.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import component.toolkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import service.push.common.MagiHandsPushReceiver;
import service.push.common.ModelConfig;
import service.push.common.protocol.IConfiguration;
import service.push.msgduprv.manager.MsgManager;
import service.push.msgduprv.model.MsgModel;
import service.push.push.getui.GetuiPushIntentService;
import service.push.push.getui.GetuiPushManagerService;
import service.push.push.getui.thread.HandlerTaskExecutor;

public class MagiHandsManager {
    private static final String TAG = "MagiHandsManager";
    /**
     * Filled only through setWriteList and returned as the same list object by getWriteList, so
     * callers share it and can modify it.
     */
    private List<String> theWriteList = new ArrayList<String>();
    /**
     * Static, so it is shared by the single instance; null means not initialized.
     */
    private static IConfiguration cofiguration;

    public static MagiHandsManager getInstance() {
        return SingletonLoader.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation happen once.
     */
    private static class SingletonLoader {
        private static final MagiHandsManager INSTANCE = new MagiHandsManager();
    }

    public void init(IConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException(getClass().getSimpleName()
                    + " initialized failed: MagiHandsConfiguration can't be null");
        }
        // A second init while a configuration is held keeps the first one and skips SDK setup.
        if (cofiguration != null) {
            LogUtils.log(TAG, "had already been initialized ");
            return;
        }
        cofiguration = configuration;
        if (configuration.isGetuiEnable()) {
            Context context = configuration.getContext();
            // Initializes the SDK with the push service class, then registers
            // GetuiPushIntentService to receive its callbacks; both calls get the application
            // context.
            PushManager.getInstance().initialize(context.getApplicationContext(),
                    GetuiPushManagerService.class);
            PushManager.getInstance().registerPushIntentService(context.getApplicationContext(),
                    GetuiPushIntentService.class);
        }
        ModelConfig.IS_DEBUG = configuration.getDebugState();
    }

    public void stop() {
        if (cofiguration == null) {
            LogUtils.log(TAG, "had already been stop ");
            return;
        }
        // The task executor and SDK service are shut down only when Getui was enabled at init.
        if (cofiguration.isGetuiEnable()) {
            HandlerTaskExecutor.shutdown();
            PushManager.getInstance().stopService(cofiguration.getContext().getApplicationContext());
        }
        ModelConfig.IS_DEBUG = cofiguration.getDebugState();
        // Clearing the field lets init accept a new configuration.
        cofiguration = null;
    }

    /**
     * Works like stop but leaves the SDK service running; the context argument is not used.
     */
    public void clear(Context context) {
        if (cofiguration == null) {
            LogUtils.log(TAG, "had already been clear ");
            return;
        }
        if (cofiguration.isGetuiEnable()) {
            HandlerTaskExecutor.shutdown();
        }
        cofiguration = null;
    }

    public void sendBindReceiver(Context context, String pushType, String clientId) {
        Intent intent = new Intent();
        intent.setAction(MagiHandsPushReceiver.MSG_BIND_ACTION);
        intent.putExtra("thirdType", pushType);
        intent.putExtra("thirdId", clientId);
        // MAG_CLASS_NAME stays empty until a receiver's initParams sets it; while it is empty, the
        // intent is delivered only by action within this package.
        if (!TextUtils.isEmpty(MagiHandsPushReceiver.MAG_CLASS_NAME)) {
            intent.setClassName(context, MagiHandsPushReceiver.MAG_CLASS_NAME);
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void sendUnBindReceiver(Context context, String pushType, String clientId) {
        Intent intent = new Intent();
        intent.setAction(MagiHandsPushReceiver.MSG_UNBIND_ACTION);
        if (!TextUtils.isEmpty(MagiHandsPushReceiver.MAG_CLASS_NAME)) {
            intent.setClassName(context, MagiHandsPushReceiver.MAG_CLASS_NAME);
        }
        intent.setPackage(context.getPackageName());
        intent.putExtra("thirdType", pushType);
        intent.putExtra("thirdId", clientId);
        context.sendBroadcast(intent);
    }

    public void sendMessage(Context context, String message) {
        MsgModel msgModel = MsgManager.getInstance().getMsgModel(message);
        // The broadcast goes out only when MsgManager.updateMsg accepts the model parsed from the
        // message; otherwise the message is dropped without notice.
        if (MsgManager.getInstance().updateMsg(context, msgModel)) {
            Intent intent = new Intent();
            intent.putExtra("msg", message);
            if (!TextUtils.isEmpty(MagiHandsPushReceiver.MAG_CLASS_NAME)) {
                intent.setClassName(context, MagiHandsPushReceiver.MAG_CLASS_NAME);
            }
            intent.setPackage(context.getPackageName());
            intent.setAction(MagiHandsPushReceiver.MSG_ACTION);
            context.sendBroadcast(intent);
        }
    }

    public void saveMessage(Context context, String message) {
        MsgModel msgModel = MsgManager.getInstance().getMsgModel(message);
        // Unlike sendMessage, the updateMsg result is ignored and the save broadcast is always
        // sent; the receiver maps it to onNotification.
        MsgManager.getInstance().updateMsg(context, msgModel);
        Intent intent = new Intent();
        intent.putExtra("msg", message);
        if (!TextUtils.isEmpty(MagiHandsPushReceiver.MAG_CLASS_NAME)) {
            intent.setClassName(context, MagiHandsPushReceiver.MAG_CLASS_NAME);
        }
        intent.setPackage(context.getPackageName());
        intent.setAction(MagiHandsPushReceiver.MSG_SAVE_ACTION);
        context.sendBroadcast(intent);
    }

    public void clickMessage(Context context, String message, String type) {
        Intent intent = new Intent();
        intent.putExtra("msg", message);
        intent.putExtra("type", type);
        if (!TextUtils.isEmpty(MagiHandsPushReceiver.MAG_CLASS_NAME)) {
            intent.setClassName(context, MagiHandsPushReceiver.MAG_CLASS_NAME);
        }
        intent.setPackage(context.getPackageName());
        intent.setAction(MagiHandsPushReceiver.MSG_CLICK_ACTION);
        context.sendBroadcast(intent);
    }

    public void sendNetResult(Context context, int code){
        Intent intent = new Intent();
        intent.setAction(MagiHandsPushReceiver.MSG_NET_RESULT);
        intent.putExtra("code", code);
        if (!TextUtils.isEmpty(MagiHandsPushReceiver.MAG_CLASS_NAME)) {
            intent.setClassName(context, MagiHandsPushReceiver.MAG_CLASS_NAME);
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void sendStatistic(Context context, String pushType, String method) {
        Intent intent = new Intent();
        intent.setAction(MagiHandsPushReceiver.MSG_STATISTIC);
        if (!TextUtils.isEmpty(MagiHandsPushReceiver.MAG_CLASS_NAME)) {
            intent.setClassName(context, MagiHandsPushReceiver.MAG_CLASS_NAME);
        }
        intent.putExtra("pushtype", pushType);
        intent.putExtra("method", method);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public List<String> getWriteList() {
        return theWriteList;
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate entries, duplicates included;
     * null is ignored.
     */
    public void setWriteList(ArrayList<String> writeList) {
        if (writeList != null) {
            this.theWriteList.addAll(writeList);
        }
    }

    public void setTagForGT(Context context, List<String> tags) {
        // A null context or a null or empty list sends nothing to the SDK.
        if (context != null && tags != null && tags.size() > 0) {
            // Each string becomes one Tag in the same order, so ["a","b"] yields a two-element
            // array.
            Tag[] ts = new Tag[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                Tag tag = new Tag();
                tag.setName(tags.get(i));
                ts[i] = tag;
            }
            // The current time in milliseconds, turned into a string, is passed as the third
            // argument, giving each call a time-based value.
            PushManager.getInstance().setTag(context, ts, System.currentTimeMillis() + "");
        }
    }
}
