/*
 * Implements IConfig by handing out download builders and by reading typed values from private
 * SharedPreferences opened on the application context. The reads therefore see whatever a save
 * strategy last wrote under that preferences name.
 */
package service.config.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import service.config.manager.ConfigCompat;
import service.interfaces.IConfig;

public class ConfigImpl implements IConfig {

    @Override
    public ConfigCompat.Builder makeDownBuilder(Context context) {
        return new ConfigCompat.Builder(context);
    }

    @Override
    public SharedPreferences getSp(Context context, String xml) {
        return ConfigUtil.getSharedPrefs(context,xml);
    }

    @Override
    public String getString(Context context, String xml, String key) {
        // A missing key yields an empty string here. The int and boolean readers without a default
        // yield -1 and false.
        return ConfigUtil.getSharedPrefs(context, xml).getString(key, "");
    }

    @Override
    public String getString(Context context, String xml, String key, String defaultValue) {
        return ConfigUtil.getSharedPrefs(context, xml).getString(key, defaultValue);
    }

    @Override
    public Integer getInt(Context context, String xml, String key) {
        return ConfigUtil.getSharedPrefs(context, xml).getInt(key, -1);
    }

    @Override
    public Integer getInt(Context context, String xml, String key, int def) {
        return ConfigUtil.getSharedPrefs(context, xml).getInt(key, def);
    }

    @Override
    public Boolean getBoolean(Context context, String xml, String key) {
        return ConfigUtil.getSharedPrefs(context, xml).getBoolean(key, false);
    }

    @Override
    public Boolean getBoolean(Context context, String xml, String key, boolean def) {
        return ConfigUtil.getSharedPrefs(context, xml).getBoolean(key, def);
    }

    @Override
    public List<String> getUpdateFile() {
        // Returns the shared static list itself, which collects the file names from every
        // successful unzip in the process.
        return ConfigCompat.getUpdateFiles();
    }
}
