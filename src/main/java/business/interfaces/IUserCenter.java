/*
 * Holds per-user counters for total voice play time and power, plus integer-coded action states,
 * with init at startup and onDestory at teardown.
 */
package business.interfaces;

import java.io.Serializable;

/**
 * 用户中心接口
 */
public interface IUserCenter extends Serializable {
    /**
     * 初始化，在应用启动时调用。
     */
    public void init();

    /**
     * 获取语音播放总时间
     */
    public int getSumReadTime();

    /**
     * 设置/更新总时间
     */
    public void updateSumReadTime(int readTime);

    /**
     * 获取电量
     */
    public int getPower();

    /**
     * 更新/同步电量
     */
    public void updatePower(int power);

    /**
     * actionType is one int code shared with delAction and onAction; the implementation defines
     * its values and the meaning of onAction's retain.
     */
    public int getActionState(int actionType);

    public void delAction(int actionType);

    public void onAction(int actionType, int retain);

    /**
     * 清掉电量、总时间信息
     */
    public void cleanDevicePower();


    /**
     * 销毁
     */
    public void onDestory();
}
