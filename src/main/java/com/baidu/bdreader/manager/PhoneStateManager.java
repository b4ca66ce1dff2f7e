/*
 * Relays chosen system broadcasts (time ticks, battery changes, battery low and okay) to
 * registered listeners as PhoneStateModel values. Actions added with addAction take effect only at
 * the next register, which builds the IntentFilter from them, and the receiver also ignores any
 * action not in that list. Time notifications are throttled to one per distinct hour and minute,
 * and battery changes are converted to a percentage, or to -1 while charging.
 */
package com.baidu.bdreader.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.baidu.bdreader.model.PhoneStateModel;
import com.baidu.bdreader.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneStateManager {
    private Context context;
    private PhoneStateReceiver receiver;
    private List<String> registeredActions;
    private List<OnPhoneStateChangedListener> listeners;

    public String[] actions = {
            Intent.ACTION_TIME_TICK,
            Intent.ACTION_BATTERY_CHANGED,
            Intent.ACTION_BATTERY_LOW,
            Intent.ACTION_BATTERY_OKAY
    };

    public PhoneStateManager(Context context) {
        this.context = context;
        this.receiver = new PhoneStateReceiver();
        this.registeredActions = new ArrayList<String>();
        this.listeners = new ArrayList<OnPhoneStateChangedListener>();
    }

    public void register() {
        // Unregistering first keeps repeated calls from registering the receiver twice; when
        // nothing is registered yet the exception is caught and printed.
        unregister();

        IntentFilter filter = new IntentFilter();
        int size = registeredActions.size();
        for (int i = 0; i < size; i++) {
            // With no actions added, the filter is empty and the receiver receives nothing.
            filter.addAction(registeredActions.get(i));
        }
        try {
            context.registerReceiver((receiver), filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void unregister() {
        try {
            if (context != null) {
                context.unregisterReceiver(receiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean addAction(String action) {
        // Duplicates are kept; the receiver only uses the list for membership checks.
        return registeredActions.add(action);
    }

    public boolean addListener(OnPhoneStateChangedListener listener) {
        return listeners.add(listener);
    }

    private void notifyListeners(String action, PhoneStateModel value) {
        // Listeners run in insertion order on the thread that delivers the broadcast; null entries
        // are skipped.
        if (listeners != null && !listeners.isEmpty()) {
            int size = listeners.size();
            OnPhoneStateChangedListener listener;
            for (int i = 0; i < size; i++) {
                listener = listeners.get(i);
                if (listener != null) {
                    listener.onPhoneStateChanged(action, value);
                }
            }
        }
    }

    private class PhoneStateReceiver extends BroadcastReceiver {
        // 上次tick的时间，一分钟记录一次
        private long lastTickTime;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (registeredActions.contains(action)) {
                if (Intent.ACTION_TIME_TICK.equals(action)) {
                    handleTimeTick(intent);
                } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    // A battery change also runs the clock check, so a time update can arrive
                    // between ticks.
                    handleTimeTick(intent);
                    handleBatteryChanged(intent);
                } else {
                    notifyAction(action);
                }
            }
        }

        private void handleTimeTick(Intent intent) {
            // Comparing hour and minute rather than elapsed time sends at most one time
            // notification per clock minute, whichever broadcast triggers it.
            if (!StringUtils.isSameHourAndMinute(lastTickTime, System.currentTimeMillis())) {
                notifyListeners(Intent.ACTION_TIME_TICK, new PhoneStateModel(0.0f, System.currentTimeMillis()));
                lastTickTime = System.currentTimeMillis();
            }
        }

        private void handleBatteryChanged(Intent intent) {
            float result = -1;
            int level = -1;
            int scale = -1;
            int status = -1;
            try {
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: level 45 with scale 50 gives 90.0; while charging the result is -1; missing
            // extras or a zero scale give 0.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                result = -1;
            } else {
                if (level >= 0 && scale > 0) {
                    result = 100.0f * level / scale;
                } else {
                    result = 0;
                }
            }
            notifyListeners(Intent.ACTION_BATTERY_CHANGED, new PhoneStateModel(result, 0L));
        }

        private void notifyAction(String action) {
            // Low and okay battery broadcasts carry only the action, with a default model.
            notifyListeners(action, new PhoneStateModel());
        }
    }

    public interface OnPhoneStateChangedListener {
        void onPhoneStateChanged(String action, PhoneStateModel phoneStateModel);
    }
}
