/*
 * Wraps an Android WebView. At construction it attaches the agent view and chrome clients, applies
 * a fixed set of settings and adds a tag to the user agent. A static cookie list is written for
 * each non-javascript URL before it loads. Results reach page script through a javascript: call to
 * a named callback with escaped data. setBridge2View and setWebFlow hand the bridge view and load
 * listener to the clients. destroy releases everything, so those two setters must not be called
 * after it.
 */
package service.web.system;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import component.toolkit.utils.AppUtils;
import component.toolkit.utils.DeviceUtils;
import component.toolkit.utils.ScreenUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import service.web.constants.JsBridgeConstants;
import service.web.panel.BasisView;
import service.web.panel.WebFlow;

public class AgentWebView {

    private WebView mWebView;
    private AgentWebViewClient mWebViewClient;
    private AgentWebChromeClient mChromeClient;

    private static final String JAVASCRIPT = "javascript:";

    /**
     * Static, so cookies added with setCookieList apply to every instance. The list only grows.
     */
    private static final List<String> cookies = new ArrayList<>();

    public AgentWebView(WebView webView) {
        initializeDefault(webView, new AgentWebViewClient(), new AgentWebChromeClient());
    }

    public AgentWebView(WebView webView, AgentWebViewClient webViewClient, AgentWebChromeClient webChromeClient) {
        initializeDefault(webView, webViewClient, webChromeClient);
    }

    private void initializeDefault(WebView webView, AgentWebViewClient webViewClient, AgentWebChromeClient webChromeClient) {
        this.mWebView = webView;
        this.mWebViewClient = webViewClient;
        this.mChromeClient = webChromeClient;
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mChromeClient);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Hardware layering is turned off by default; the two model strings below switch to
        // software rendering instead.
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        if (DeviceUtils.getDeviceModel().equalsIgnoreCase("Xiaomi_MI PAD") || DeviceUtils.getDeviceModel().equalsIgnoreCase("MI PAD")) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.requestFocus();
        webView.requestFocusFromTouch();
        // 移出那些insecure的接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        WebSettings webSettings = webView.getSettings();
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, mixed content uses compatibility mode rather than the platform default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Local file loading stays on, but a file: page cannot read other files or
            // cross-origin content.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setSavePassword(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        // Fixing text zoom at 100 keeps page text at its CSS size regardless of the system font
        // scale.
        webSettings.setTextZoom(100);
        // Must run after mWebView is assigned, because expandUA reads its settings and context.
        expandUA();
    }

    /**
     * Does nothing for a null or empty list. Each cookie string is set for the given domain
     * argument; loadUrl passes the full URL there. Before API 21, CookieSyncManager must be
     * created first and synced afterwards; newer versions persist with flush.
     */
    public static void setCookie(Context context, String domain, List<String> cookieList) {
        if (cookieList != null && cookieList.size() > 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (String cookie : cookieList) {
                cookieManager.setCookie(domain, cookie);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
                cookieSyncManager.sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }
    }

    public static void setCookieList(List<String> cookieList) {
        cookies.addAll(cookieList);
    }

    /**
     * Adds to the static handler map shared by all chrome clients, so the entries affect every web
     * view.
     */
    public static void setJsHandlers(Map<String, Method> extraJSHandlers) {
        AgentWebChromeClient.setJsHandlers(extraJSHandlers);
    }


    /**
     * Must be set before the page calls a handler that is not registered, because that fallback
     * goes through this view.
     */
    public void setBridge2View(BasisView bridge2View) {
        this.mChromeClient.setBasisView(bridge2View);
    }

    public void setWebFlow(WebFlow webFlow) {
        this.mWebViewClient.setWorkFlow(webFlow);
        this.mChromeClient.setWorkFlow(webFlow);
    }

    private void expandUA() {
        WebSettings settings = mWebView.getSettings();
        String ua = settings.getUserAgentString();
        // The marker check stops a second tag from being appended. For example, the result is
        // "<base> -HadesCore- 1080_1920_<appVersion>_<release>_<model>_<package>_1.0.1".
        if (ua == null || !ua.contains("-HadesCore-")) {
            int screenWidth = ScreenUtils.getScreenWidth();
            int screenHeight = ScreenUtils.getScreenHeight();
            String version = AppUtils.getVersionName();
            String channelCode = mWebView.getContext().getPackageName();
            settings.setUserAgentString(ua + " " + "-HadesCore-"
                    + " " + screenWidth + "_" + screenHeight
                    + "_" + version + "_" + Build.VERSION.RELEASE + "_"
                    + Build.MODEL + "_" + channelCode + "_"
                    + JsBridgeConstants.HADES_VERSION);
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    public AgentWebChromeClient getWebChromeClient() {
        return mChromeClient;
    }

    public void loadUrl(String url) {
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            // javascript: URLs run script in the current page, so they skip the cookie writing.
            if (!url.startsWith(JAVASCRIPT)) {
                setCookie(mWebView.getContext(), url, cookies);
            }
            mWebView.loadUrl(url);
        }
    }

    /**
     * Call JavaScript
     *
     * @param method
     * @param callbackFunction
     * @param responseData
     */
    public void evaluateJavascript(String method, final String callbackFunction, String responseData, ValueCallback<String> valueCallback) {
        // If the callback name is empty, nothing is sent to the page.
        if (mWebView != null && !TextUtils.isEmpty(callbackFunction)) {
            String data = parse(responseData);
            try {
                String jsFun = getJsFun(method, callbackFunction, data);
                mWebView.evaluateJavascript(jsFun, valueCallback);
            } catch (Exception e) {
                // If evaluateJavascript throws, the escaped data is encoded with Uri.encode and
                // the same call is run through loadUrl in URL form.
                String jsFun = getJsFun(method, callbackFunction, Uri.encode(data));
                mWebView.loadUrl(jsFun);
            }
        }
    }

    private String getJsFun(String method, final String callbackFunction, String data) {
        StringBuilder js = new StringBuilder();
        js.append(JAVASCRIPT);
        // For example, method "getInfo", callback "cb" and escaped data "a\'b" give
        // javascript:cb('getInfo','a\'b');.
        js.append(callbackFunction).append("('").append(method).append("','").append(data).append("');");
        return js.toString();
    }

    private String parse(String data) {
        if (TextUtils.isEmpty(data)) return "";
        // Backslashes are escaped first, so the backslashes added by later replacements are not
        // doubled. For example, it's becomes it\'s. The data is then safe inside the single-quoted
        // argument built by getJsFun.
        data = data.replace("\\", "\\\\");
        data = data.replace("\"", "\\\"");
        data = data.replace("'", "\\'");
        data = data.replace("\n", "\\n");
        data = data.replace("\r", "\\r");
        data = data.replace("\f", "\\f");
        data = data.replace("\u2028", "\\u2028");
        data = data.replace("\u2029", "\\u2029");
        return data;
    }

    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public void removeTimeoutHandler() {
        if (mWebViewClient != null) {
            mWebViewClient.removeTimeoutHandler();
        }
    }

    /**
     * The order matters. The timeout is cancelled so it cannot fire later, children are cleared,
     * the view is detached from its parent, and only then destroyed. Afterwards, loadUrl, reload,
     * evaluateJavascript and removeTimeoutHandler do nothing.
     */
    public void destroy() {
        if (mWebViewClient != null) {
            mWebViewClient.removeTimeoutHandler();
        }
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.removeAllViewsInLayout();
        }
        fixedStillAttached();
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = null;
        mChromeClient = null;
        mWebViewClient = null;
    }

    private void fixedStillAttached() {
        if (mWebView != null) {
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeAllViewsInLayout();
            }
        }
    }
}
