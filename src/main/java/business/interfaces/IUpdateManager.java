package business.interfaces;

import android.app.Activity;

import java.io.Serializable;

/**
 * 升级接口
 */
public interface IUpdateManager extends Serializable {
    /**
     * A true status only says the check finished, not that an update exists. False means the check
     * did not complete.
     */
    public interface LcUpdateManagerCallBack {
        /**
         * @param status true:检查完成;<br>
         *            false检查未完成
         */
        void lcUpdateCallBack(boolean status);
    }

    /**
     * 检查客户端更新
     * 
     * @param callBack
     */
    void checkLcUpdate(LcUpdateManagerCallBack callBack);

    /**
     * 获取客户端更新文本说明 非强制升级没有
     * 
     * @return 文本说明
     */
    String getLcUpdateDescription();

    /**
     * 跳转到客户端升级页
     */
    void goToLcUpdate(Activity activity);

    /**
     * 是否需要xpage 更新
     * 
     * @return true:需要强制升级;<br>
     *         false:不需要拥有;
     */
    boolean isNeedXPageUpdate();

    /**
     * 获取XPage 更新文本说明 非强制升级没有
     * 
     * @return 文本说明
     */
    String getXPageUpdateDescription();

    /**
     * 跳转到xpage升级页
     */
    void goToXPageUpdate(Activity activity);
}
