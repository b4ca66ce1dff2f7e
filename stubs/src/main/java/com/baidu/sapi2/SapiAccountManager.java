// Stand-in for the Baidu passport SDK (com.baidu.sapi2) account manager: the signed-in account is kept in
// SharedPreferences, so the session survives restarts until logout.
package com.baidu.sapi2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SapiAccountManager {

    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    private final SapiAccountService accountService = new SapiAccountService();
    private volatile SapiConfiguration configuration;

    /**
     * Told when another app shares its signed-in account.
     */
    public interface SilentShareListener {
        void onSilentShare();
    }

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * No other app shares an account with the stand-in, so the listener is never called.
     */
    public static void registerSilentShareListener(SilentShareListener listener) {
    }

    public void init(SapiConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Null before init.
     */
    public SapiConfiguration getSapiConfiguration() {
        return configuration;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    /**
     * One value of the kept account (keys uid, bduss, displayname, username); null before init or when
     * signed out.
     */
    public String getSession(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    /**
     * The kept account, or null when signed out.
     */
    public SapiAccount getSession() {
        String bduss = getSession("bduss");
        if (TextUtils.isEmpty(bduss)) {
            return null;
        }
        SapiAccount account = new SapiAccount();
        account.uid = getSession("uid");
        account.bduss = bduss;
        account.displayname = getSession("displayname");
        account.username = getSession("username");
        return account;
    }

    public boolean isLogin() {
        return getSession() != null;
    }

    /**
     * Drops the kept account.
     */
    public void logout() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().clear().commit();
        }
    }

    void keepSession(SapiAccount account) {
        prefs().edit().putString("uid", account.uid).putString("bduss", account.bduss)
                .putString("displayname", account.displayname).putString("username", account.username).commit();
    }

    private SharedPreferences prefs() {
        SapiConfiguration config = configuration;
        return config == null ? null : config.context.getSharedPreferences("sapi_account", Context.MODE_PRIVATE);
    }
}
