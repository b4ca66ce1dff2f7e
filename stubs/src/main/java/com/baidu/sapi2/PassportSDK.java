// Stand-in for the Baidu passport SDK (com.baidu.sapi2) login entry: the login page is SapiLoginActivity,
// where a user name signs in (kept by SapiAccountManager) or leaving the page cancels.
package com.baidu.sapi2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.sapi2.dto.AccountCenterDTO;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

import java.nio.charset.Charset;
import java.util.UUID;

public class PassportSDK {

    private static final PassportSDK INSTANCE = new PassportSDK();

    /** Listener of the login in progress; a new login replaces it. */
    private WebAuthListener pendingLogin;

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the login page. Fails at once when SapiAccountManager was not initialised.
     */
    public void startLogin(WebAuthListener listener, WebLoginDTO loginDTO) {
        SapiConfiguration config = SapiAccountManager.getInstance().getSapiConfiguration();
        if (config == null) {
            listener.onFailure(new WebAuthResult(-1, "SDK未初始化"));
            return;
        }
        synchronized (this) {
            pendingLogin = listener;
        }
        open(config.context, new Intent(config.context, SapiLoginActivity.class));
    }

    /**
     * Opens the account page for the account of accountCenterDTO.bduss. The stand-in reports nothing
     * back, so callback may be null.
     */
    public void loadAccountCenter(Object callback, AccountCenterDTO accountCenterDTO) {
        SapiConfiguration config = SapiAccountManager.getInstance().getSapiConfiguration();
        if (config != null) {
            open(config.context, new Intent(config.context, SapiLoginActivity.class)
                    .putExtra(SapiLoginActivity.EXTRA_ACCOUNT_BDUSS, accountCenterDTO.bduss));
        }
    }

    /**
     * Ends the login in progress with WeChat's answer: errCode 0 signs in, -2 (user cancel) cancels,
     * others fail.
     */
    public void handleWXLoginResp(Activity activity, String state, String code, int errCode) {
        if (errCode == 0) {
            completeLogin("wx_" + code);
        } else if (errCode == -2) {
            cancelLogin();
        } else {
            WebAuthListener listener = takePendingLogin();
            if (listener != null) {
                listener.onFailure(new WebAuthResult(errCode, "微信登录失败"));
            }
        }
    }

    /**
     * Signs name in: the uid follows from the name, the bduss is new for each login.
     */
    void completeLogin(String name) {
        SapiAccount account = new SapiAccount();
        account.username = name;
        account.displayname = name;
        account.uid = String.valueOf(UUID.nameUUIDFromBytes(name.getBytes(Charset.forName("UTF-8")))
                .getMostSignificantBits() & Long.MAX_VALUE);
        account.bduss = UUID.randomUUID().toString().replace("-", "");
        SapiAccountManager.getInstance().keepSession(account);
        WebAuthListener listener = takePendingLogin();
        if (listener != null) {
            listener.beforeSuccess(account);
            listener.onSuccess(new WebAuthResult(0, "登录成功"));
        }
    }

    void cancelLogin() {
        WebAuthListener listener = takePendingLogin();
        if (listener != null) {
            listener.onFailure(new WebAuthResult(WebAuthResult.ERROR_CODE_CANCEL, "登录取消"));
        }
    }

    private synchronized WebAuthListener takePendingLogin() {
        WebAuthListener listener = pendingLogin;
        pendingLogin = null;
        return listener;
    }

    private static void open(Context context, Intent intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
