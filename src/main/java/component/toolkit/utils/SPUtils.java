/*
 * Reads and writes typed values in one private SharedPreferences file, opened by name through the
 * Application context held by App. Each getInstance call builds a new wrapper, but the platform
 * returns one shared SharedPreferences object per name, so all wrappers of a name see the same
 * data. Writes go through apply().
 */
package component.toolkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of one file name, opened through the Application held by App. A missing key
 * reads as "", 0 or false unless a default is given.
 */
public final class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(String name) {
        // MODE_PRIVATE limits the file to this app.
        sp = App.getInstance().context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @param name preferences file name, e.g. "pro_sp_1"
     */
    public static SPUtils getInstance(String name) {
        // Nothing is cached here; each distinct name maps to its own preferences file.
        return new SPUtils(name);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates memory at once and the disk in the background: a read right after sees
        // the value, but no success or failure is reported.
        sp.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /** Same as putInt. */
    public void putInt3(String key, int value) {
        putInt(key, value);
    }

    /** Same as putString. */
    public void putString3(String key, String value) {
        putString(key, value);
    }

    public void remove(String key) {
        // Removing an absent key changes nothing; after removal, reads return the default.
        sp.edit().remove(key).apply();
    }
}
