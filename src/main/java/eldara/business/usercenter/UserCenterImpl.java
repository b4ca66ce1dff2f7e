package eldara.business.usercenter;

import business.interfaces.IUserCenter;

import component.toolkit.utils.SPUtils;

/**
 * IUserCenter registered under "userCenter". Holds the user's energy ("power", free reading and
 * listening time in seconds) and summed read time as last reported by the server, kept in the
 * "pro_sp_1" preferences so they survive a restart; action states live there too.
 */
public class UserCenterImpl implements IUserCenter {

    private static final String SP_NAME = "pro_sp_1";
    private static final String KEY_POWER = "user_center_power";
    private static final String KEY_SUM_READ_TIME = "user_center_sum_read_time";
    private static final String KEY_ACTION_PREFIX = "user_center_action_";

    private boolean loaded;
    private int power;
    private int sumReadTime;

    /**
     * Loads the stored energy and read time.
     */
    @Override
    public synchronized void init() {
        SPUtils sp = SPUtils.getInstance(SP_NAME);
        power = sp.getInt(KEY_POWER, 0);
        sumReadTime = sp.getInt(KEY_SUM_READ_TIME, 0);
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
    public synchronized int getPower() {
        ensureLoaded();
        return power;
    }

    @Override
    public synchronized void updatePower(int power) {
        ensureLoaded();
        this.power = power;
        SPUtils.getInstance(SP_NAME).putInt(KEY_POWER, power);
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
        power = 0;
        sumReadTime = 0;
        loaded = true;
        SPUtils sp = SPUtils.getInstance(SP_NAME);
        sp.putInt(KEY_POWER, 0);
        sp.putInt(KEY_SUM_READ_TIME, 0);
    }

    /**
     * Nothing to release: the values stay stored.
     */
    @Override
    public void onDestory() {
    }

    private void ensureLoaded() {
        if (!loaded) {
            init();
        }
    }
}
