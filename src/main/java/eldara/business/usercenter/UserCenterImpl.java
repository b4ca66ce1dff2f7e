package eldara.business.usercenter;

import business.interfaces.IUserCenter;

import component.toolkit.utils.SPUtils;

import service.extension.interfaces.IPassport;
import service.interfaces.ServiceTransfer;

/**
 * IUserCenter registered under "userCenter". Holds the user's energy ("power", free reading and
 * listening time in seconds) and summed read time as last reported by the server, kept in the
 * "pro_sp_1" preferences so they survive a restart; action states live there too. The energy is
 * kept per user where the task rewards store it (UserTaskManager), uid "0" for the device.
 */
public class UserCenterImpl implements IUserCenter {

    private static final String SP_NAME = "pro_sp_1";
    private static final String KEY_POWER = "user_info_energy";
    private static final String KEY_SUM_READ_TIME = "user_center_sum_read_time";
    private static final String KEY_ACTION_PREFIX = "user_center_action_";

    private boolean loaded;
    private int sumReadTime;

    /**
     * Loads the stored energy and read time.
     */
    @Override
    public synchronized void init() {
        sumReadTime = SPUtils.getInstance(SP_NAME).getInt(KEY_SUM_READ_TIME, 0);
        loaded = true;
    }

    @Override
    public synchronized int getSumReadTime() {
        ensureLoaded();
        return sumReadTime;
    }

    @Override
    public synchronized void updateSumReadTime(int readTime) {
        ensureLoaded();
        sumReadTime = readTime;
        SPUtils.getInstance(SP_NAME).putInt(KEY_SUM_READ_TIME, readTime);
    }

    @Override
    public int getPower() {
        return SPUtils.getInstance(SP_NAME).getInt(powerKey(), 0);
    }

    @Override
    public void updatePower(int power) {
        SPUtils.getInstance(SP_NAME).putInt(powerKey(), power);
    }

    @Override
    public int getActionState(int actionType) {
        return SPUtils.getInstance(SP_NAME).getInt(KEY_ACTION_PREFIX + actionType, 0);
    }

    @Override
    public void delAction(int actionType) {
        SPUtils.getInstance(SP_NAME).remove(KEY_ACTION_PREFIX + actionType);
    }

    @Override
    public void onAction(int actionType, int retain) {
        SPUtils.getInstance(SP_NAME).putInt(KEY_ACTION_PREFIX + actionType, retain);
    }

    /**
     * Clears the device's energy and read time (they moved to the account at login).
     */
    @Override
    public synchronized void cleanDevicePower() {
        sumReadTime = 0;
        loaded = true;
        SPUtils sp = SPUtils.getInstance(SP_NAME);
        sp.putInt(KEY_POWER + "0", 0);
        sp.putInt(KEY_SUM_READ_TIME, 0);
    }

    /**
     * Nothing to release: the values stay stored.
     */
    @Override
    public void onDestory() {
    }

    /**
     * The energy's key of the signed-in user, or of the device ("0") when none is signed in.
     */
    private static String powerKey() {
        IPassport passport = (IPassport) ServiceTransfer.$().getImplClass("passport");
        return KEY_POWER + (passport.isLogin() ? passport.getUid() : "0");
    }

    private void ensureLoaded() {
        if (!loaded) {
            init();
        }
    }
}
