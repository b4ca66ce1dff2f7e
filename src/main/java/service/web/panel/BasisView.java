package service.web.panel;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

/**
 * The page holder the JS bridges act on: answers to the page, page state and the native UI around
 * the WebView.
 */
public interface BasisView {

    /**
     * Answers a JS call: runs callbackFunction(callbackId, json) in the page.
     */
    void onJsCallback(String callbackId, String callbackFunction, String json);

    /**
     * A handler no bridge knows; returns the answer for a sync call, or null.
     */
    String onExtraBridge(String handler, String action, boolean sync, String callbackId, String callbackFunction, JSONObject params);

    <T> void putArg(String key, T value);

    <T> T getArg(String key, T defaultValue);

    void removeArg(String key);

    Object getTarget();

    WebView getWebView();

    void closeView();

    void onRefreshFinish();

    void enableRefresh();

    void setTitle(String title);

    void showTitleRightButtons(String callbackId, String callbackFunction, JSONObject params);

    void exeRoute(String url, String callbackId, String callbackFunction);

    void tryLogin();

    void showLoginDialog();

    void showLoading(boolean show);

    void showLoadFail(boolean show);

    void openPicture(String url, int x, int y, int width, int height);

    void doShare(String title, String desc, String iconUrl, String shareUrl);
}
