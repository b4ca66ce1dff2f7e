// Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat): records nothing.
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class StatService {

    /**
     * The SDK puts its own tracking client in front of the page's one; the stand-in keeps the page's one.
     */
    public static void trackWebView(Context context, WebView webView, WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public static void autoTrace(Context context) {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    /** Keeps the user's consent to statistics, as the SDK does, in its own preferences file "mobstat". */
    public static void setAuthorizedState(Context context, boolean authorized) {
        context.getSharedPreferences("mobstat", Context.MODE_PRIVATE).edit()
                .putBoolean("authorized", authorized).apply();
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
