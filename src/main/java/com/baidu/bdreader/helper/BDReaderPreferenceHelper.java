/*
 * Process-wide helper over the private "bdreader" preferences file, reading booleans, ints and
 * strings and writing ints and strings.
 */
package com.baidu.bdreader.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class BDReaderPreferenceHelper {

    private static final String PREFERENCE_NAME = "bdreader";

    private static BDReaderPreferenceHelper instance;

    private SharedPreferences preferences;
    /**
     * One editor is reused for every write, each of which commits immediately.
     */
    private SharedPreferences.Editor editor;

    public static synchronized BDReaderPreferenceHelper
            getInstance(Context context) {
        if (null == instance) {
            // Built once, so the first caller's context picks the preferences; later contexts are
            // ignored.
            instance = new BDReaderPreferenceHelper(context);
        }

        return instance;
    }

    private BDReaderPreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public boolean getBoolean(String key, boolean value) {
        return preferences.getBoolean(key, value);
    }

    public int getInt(String key, int value) {
        return preferences.getInt(key, value);
    }

    public String getString(String key, String value) {
        return preferences.getString(key, value);
    }

    public boolean putInt(String key, int value) {
        editor.putInt(key, value);
        // commit writes to disk on the calling thread and returns whether it succeeded.
        return editor.commit();
    }

    public boolean putString(String key, String value) {
        editor.putString(key, value);
        return editor.commit();
    }
}
