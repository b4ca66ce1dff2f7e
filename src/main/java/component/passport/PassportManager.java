/*
 * Wraps the account SDK for the app: it reads uid, bduss, display name and account fields from the
 * current session, fetches user info, logs out, opens the account centre and starts SMS web login.
 * A single lazily created instance is reached through a holder class. Login results flow from the
 * SDK into one shared LoginWebAuthListener, which forwards them to the caller's OnLoginListener.
 * That listener is held only weakly, so the caller must keep a strong reference to it until login
 * finishes.
 */
package component.passport;

import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiAccountService;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.dto.AccountCenterDTO;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

import java.lang.ref.WeakReference;

public class PassportManager {
    /**
     * There is one listener per manager, and each login rebinds it, so only the most recent
     * caller's listener is notified.
     */
    private LoginWebAuthListener webAuthListener = new LoginWebAuthListener();

    public static PassportManager getInstance() {
        return SingletonLoader.INSTANCE;
    }

    /**
     * The JVM initialises this holder class on the first getInstance call and only once, which
     * makes the instance lazy without locking.
     */
    private static class SingletonLoader {
        private static final PassportManager INSTANCE = new PassportManager();
    }

    /**
     * Returns "" if the SDK call throws; otherwise it returns whatever getSession returns.
     */
    public String getUid() {
        String uid = "";
        try {
            uid = SapiAccountManager.getInstance().getSession("uid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    public boolean isLogin() {
        boolean isLogin = false;
        try {
            isLogin = SapiAccountManager.getInstance().isLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLogin;
    }

    public String getBduss() {
        String bduss = "";
        try {
            bduss = SapiAccountManager.getInstance().getSession("bduss");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bduss;
    }

    public String getDisplayName() {
        return SapiAccountManager.getInstance().getSession("displayname");
    }

    /**
     * Returns null when there is no current session; getEmail and getUsername follow the same
     * rule.
     */
    public String getPhone() {
        String phone = null;
        SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
        if (sapiAccount != null) {
            phone = sapiAccount.phone;
        }
        return phone;
    }

    public String getEmail() {
        String email = null;
        SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
        if (sapiAccount != null) {
            email = sapiAccount.email;
        }
        return email;
    }

    public String getUsername() {
        String username = null;
        SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
        if (sapiAccount != null) {
            username = sapiAccount.username;
        }
        return username;
    }

    public void fetchUserInfo(GetUserInfoCallback callback) {
        // When not logged in it returns without calling the callback at all.
        if (!isLogin()) {
            return;
        }
        SapiAccountService accountService = SapiAccountManager.getInstance().getAccountService();
        if (accountService != null) {
            // The current bduss, obtained through getBduss, authenticates the request.
            accountService.getUserInfo(callback, getBduss());
        } else {
            if (callback != null) {
                // Without an account service the callback fails with a null result.
                callback.onFailure(null);
            }
        }
    }

    //退出登录
    public void logout() {
        SapiAccountManager.getInstance().logout();
    }

    //打开账户中心
    public void loadAccountCenter() {
        SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
        AccountCenterDTO accountCenterDTO = new AccountCenterDTO();
        accountCenterDTO.bduss = sapiAccount.bduss;
        PassportSDK.getInstance().loadAccountCenter(null, accountCenterDTO);
    }

    public void login(PassUtil.OnLoginListener listener) {
        PassportSDK instance = PassportSDK.getInstance();
        WebLoginDTO loginDTO = new WebLoginDTO();
        // Requests the SMS login page; the extra param asks it to also show social login options.
        loginDTO.loginType = "extra_login_with_sms";
        loginDTO.extraParams.add(SapiWebView.EXTRA_SMS_LOGIN_SHOW_SOCIAL_LOGIN);
        // The listener is bound before startLogin so that any result can reach it.
        webAuthListener.bindListener(listener);
        instance.startLogin(webAuthListener, loginDTO);
    }

    private class LoginWebAuthListener extends WebAuthListener {
        /**
         * A weak reference, so if the caller's listener is collected, results are dropped
         * silently.
         */
        private WeakReference<PassUtil.OnLoginListener> listenerRef;

        /**
         * The pre-success hook is left empty, so nothing is done before onSuccess.
         */
        @Override
        public void beforeSuccess(SapiAccount sapiAccount) {

        }

        @Override
        public void onSuccess(SapiResult sapiResult) {
            // The result is cast to WebAuthResult before it is forwarded.
            notifySuccess((WebAuthResult) sapiResult);
        }

        @Override
        public void onFailure(SapiResult sapiResult) {
            notifyFailure((WebAuthResult) sapiResult);
        }

        void bindListener(PassUtil.OnLoginListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        public void notifySuccess(WebAuthResult sapiResult) {

            if (listenerRef != null && listenerRef.get() != null) {
                PassUtil.OnLoginListener onLoginListener = listenerRef.get();
                onLoginListener.onLoginSuccess();
            }

        }

        public void notifyFailure(WebAuthResult sapiResult) {
            if (listenerRef != null && listenerRef.get() != null) {
                PassUtil.OnLoginListener onLoginListener = listenerRef.get();
                // A null result is reported as code -1 with a fixed message meaning login failed.
                if (sapiResult != null) {
                    onLoginListener.onLoginFailure(sapiResult.getResultCode(), sapiResult.getResultMsg());
                } else {
                    onLoginListener.onLoginFailure(-1, "登录失败");
                }
            }
        }
    }

}
