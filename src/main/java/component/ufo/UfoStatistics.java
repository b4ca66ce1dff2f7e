/*
 * Thin static wrappers over UfoSDK that forward each call only while the enabled flag is set.
 */
package component.ufo;

import android.content.Context;
import android.content.Intent;

import com.baidu.ufosdk.UfoSDK;

public class UfoStatistics {
    /**
     * Checked by every method; when it is false, each call does nothing.
     */
    private static boolean enabled = true;
    public static void init(Context context){
        if (enabled){
            UfoSDK.init(context);
        }
    }

    public static void setUserName(String userName) {
        if (enabled){
            UfoSDK.setUserName(userName);
        }
    }

    public static void setUserId(String userId) {
        if (enabled){
            UfoSDK.setUserId(userId);
        }
    }

    public static void setBaiduCuid(String baiduCuid) {
        if (enabled){
            UfoSDK.setBaiduCuid(baiduCuid);
        }
    }
    /**
     * 启动FAQ
     */
    public static void startFaq(Context context, int app_id, int sex) {
        if (enabled) {
            Intent intent = UfoSDK.getStartFaqIntent(context, app_id, sex);
            // NEW_TASK lets the FAQ activity start from a non-Activity context such as the
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
