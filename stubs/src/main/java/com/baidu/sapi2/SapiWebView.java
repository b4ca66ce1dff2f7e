// Stand-in for the Baidu passport SDK (com.baidu.sapi2) login web view: only the login option name used.
package com.baidu.sapi2;

public final class SapiWebView {
    /** Login option: offer social logins on the SMS login page. */
    public static final String EXTRA_SMS_LOGIN_SHOW_SOCIAL_LOGIN = "extra_sms_login_show_social_login";

    private SapiWebView() {
    }
}
