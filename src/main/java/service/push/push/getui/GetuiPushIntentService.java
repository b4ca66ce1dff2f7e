/*
 * Receives Getui SDK callbacks and turns them into MagiHandsManager broadcasts. A new client id
 * becomes a bind event, transmitted JSON payloads become message or click events, and a
 * notification arrival becomes a statistic. Service pid, online state, command results and
 * notification clicks are not handled.
 */
package service.push.push.getui;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

import service.push.MagiHandsManager;

public class GetuiPushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        MagiHandsManager.getInstance().sendBindReceiver(context, "getui", clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        message.getAppid();
        message.getTaskId();
        message.getMessageId();
        byte[] payload = message.getPayload();
        message.getPkgName();
        message.getClientId();
        //发送统计数据
        if (payload != null) {
            // The bytes are decoded with the platform default charset.
            String data = new String(payload);
            try {
                JSONObject json = new JSONObject(data);
                // A payload without action_type, or with it null, sends nothing; invalid JSON is
                // only printed.
                if (json != null && !json.isNull("action_type")) {
                    // optInt gives 0 for a non-numeric value. So {"action_type":1} sends a
                    // statistic and then the message, while {"action_type":2} or
                    // {"action_type":"x"} is sent as a click of type Getui.
                    if (json.optInt("action_type") == 1) {
                        MagiHandsManager.getInstance().sendStatistic(context, "getui", "touchuan");
                        MagiHandsManager.getInstance().sendMessage(context, data);
                    } else {
                        MagiHandsManager.getInstance().clickMessage(context, data, "Getui");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        //通知到达统计
        MagiHandsManager.getInstance().sendStatistic(context, "getui", "tongzhi");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }
}
