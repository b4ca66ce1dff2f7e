/*
 * Lazily created process-wide singleton, built under the class lock in getInstance. Its
 * isEyeProtectMode reads the eye-protect flag from preferences.
 */
package com.baidu.bdreader.eyeprotect;

import android.content.Context;
import android.database.Observable;

import com.baidu.bdreader.helper.BDReaderEyeProtectPreferenceHelper;

public class BDReaderEyeProtectManager extends Observable {

    private boolean enabled = false;
    private static BDReaderEyeProtectManager instance;

    public static BDReaderEyeProtectManager getInstance() {
        synchronized (BDReaderEyeProtectManager.class) {
            if (instance == null) {
                instance = new BDReaderEyeProtectManager();
            }
            return instance;
        }
    }


    /**
     * Reads the preference on every call with nothing cached, and returns false when the key was
     * never stored.
     */
    public boolean isEyeProtectMode(Context ctx) {
        return BDReaderEyeProtectPreferenceHelper.getInstance(ctx).getBoolean(
                "bdreader_eye_protect_mode", false);

    }

}
