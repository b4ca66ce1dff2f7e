/*
 * Process-wide helper over the private "bdreader_eye_protect" preferences file that reads boolean
 * values.
 */
package com.baidu.bdreader.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class BDReaderEyeProtectPreferenceHelper {

    private static final String PREFERENCE_NAME = "bdreader_eye_protect";

    private static BDReaderEyeProtectPreferenceHelper instance;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public static synchronized BDReaderEyeProtectPreferenceHelper
            getInstance(Context context) {
        if (null == instance) {
            // Built once, so the first caller's context picks the preferences; later contexts are
            // ignored.
            instance = new BDReaderEyeProtectPreferenceHelper(context);
        }

        return instance;
    }

    private BDReaderEyeProtectPreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Returns value when key is absent.
     */
    public boolean getBoolean(String key, boolean value) {
        return preferences.getBoolean(key, value);
    }
}
