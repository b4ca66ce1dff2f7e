/*
 * Defines a mobile-data reminder: init at startup, feed in network changes as NetState values, and
 * release with destroy. Between these, isNeedFlowRemind reports whether a prompt is needed and
 * showFlowRemind displays it.
 */
package business.interfaces;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;

/**
 * 流量提醒接口
 */
public interface IFlowRemind extends Serializable {

    enum NetState {
        /** 无网 **/
        NO_NET,
        /** WIFI **/
        WIFI_NET,
        /** 2g/3g/4g **/
        G_NET
    }

    /**
     * Reports the user's choice from showFlowRemind: one method to go on playing, the other to
     * stop future reminders.
     */
    public interface FlowRemindCallBack {
        /**
         * 点击继续播放
         */
        void onClickAgree();

        /**
         * 点击不再提醒
         */
        void onClickDisagree();
    }

    /**
     * 初始化，在应用启动时调用。
     */
    public void init(Context context);

    /**
     * show FlowRemind
     */
    public void showFlowRemind(Activity context, FlowRemindCallBack callBack);

    /**
     * 设置当前网络状态
     * 
     * @param netState
     */
    public void onNetWorkChange(NetState netState);

    /**
     * 是否需要流量提醒
     * 
     * @return
     */
    public boolean isNeedFlowRemind();

    /**
     * 销毁
     * 
     * @param context
     */
    public void destroy(Context context);
}
