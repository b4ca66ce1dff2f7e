/*
 * Opens a private SharedPreferences by name through the application context.
 */
package service.config.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * description：获取SharePreferences 的工具类
 *
 */

class ConfigUtil {

    public static SharedPreferences getSharedPrefs(Context context,String xml) {
        return context.getApplicationContext().getSharedPreferences(xml, Context.MODE_PRIVATE);
    }
}
