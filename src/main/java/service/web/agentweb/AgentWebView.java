/*
 * Wraps an Android WebView: configures its settings, installs the page and chrome clients, and
 * offers helpers for loading URLs with cookies, calling page JavaScript callbacks, and teardown.
 * The cookie list and JS handler map are static, so setCookieList and setJsHandlers affect every
 * instance and all later loads. The lifecycle and bridge setters only pass their arguments on to
 * the two clients. destroy nulls every field; afterwards the null-checked methods do nothing,
 * while setBridge2View and setWebViewLifecycle must not be called.
 */
package service.web.agentweb;

import android.annotation.SuppressLint;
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

import org.json.JSONObject;

import service.web.bridge.view.IBaseBridgeView;
import service.web.bridge.view.IBusinessBridgeViewManager;

public class AgentWebView {

    private WebView mWebView;

    private AgentWebViewClient mWebViewClient;
    private AgentWebChromeClient mChromeClient;
    private final static String JAVASCRIPT = "javascript:";
    private static final String DEFAULT_CALLBACK_FUNCTION = "callbackFunction";

    /**
     * Appended to by setCookieList and never cleared here. Every non-javascript loadUrl writes all
     * of these cookies for the URL being loaded.
     */
    private static final List<String> cookies = new ArrayList<>();


    public AgentWebView(WebView webView) {
        init(webView, new AgentWebViewClient(), new AgentWebChromeClient());
    }

    /**
     * Lets callers supply client subclasses; the same setup runs as with the default constructor.
     */
    public AgentWebView(WebView webView, AgentWebViewClient agentWebViewClient, AgentWebChromeClient agentWebChromeClient) {
        init(webView, agentWebViewClient, agentWebChromeClient);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(WebView webView, AgentWebViewClient agentWebViewClient, AgentWebChromeClient agentWebChromeClient) {
        mWebView = webView;
        mWebViewClient = agentWebViewClient;
        mChromeClient = agentWebChromeClient;

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mChromeClient);

        //设置不显示滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        //滚动条风格，滚动条不占用空间，直接覆盖在网页上
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The default layer type. For the two device model strings checked next, software
        // rendering replaces it.
        mWebView.setLayerType(View.LAYER_TYPE_NONE, null);

        if (DeviceUtils.getModel().equalsIgnoreCase("Xiaomi_MI PAD") || DeviceUtils.getModel().equalsIgnoreCase("MI PAD")) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //设置焦点
        mWebView.requestFocus();
        //触摸时获取焦点
        mWebView.requestFocusFromTouch();

        // Removes these named JavaScript interfaces from the WebView, so page script cannot reach
        // them under those names.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        //设置WebSettings
        WebSettings webSettings = mWebView.getSettings();

        // If enabling JavaScript fails, setup continues. The prompt bridge in the chrome client
        // depends on JavaScript running.
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebView在Android 5.0以上，http和https混合时仅兼容图片等被动内容，不加载http脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //允许访问文件
        webSettings.setAllowFileAccess(true);

        // These two setters exist only from API 16, so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //不允许通过file url加载的Javascript读取其他的本地文件
            webSettings.setAllowFileAccessFromFileURLs(false);
            //不允许通过file url加载的Javascript访问其他的源，包括其他的文件和http，https等其他的源
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        //关闭密码保存
        webSettings.setSavePassword(false);
        //是否显示缩放按钮
        webSettings.setBuiltInZoomControls(false);
        //允许访问 Content Provider
        webSettings.setAllowContentAccess(true);
        //设置是否开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //开启数据库存储 API
        webSettings.setDatabaseEnabled(true);
        //设置内容显示模式，是否自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        //不支持缩放
        webSettings.setSupportZoom(false);
        //启用网页画面适合屏幕
        webSettings.setUseWideViewPort(true);
        //固定文字缩放比例为100%
        webSettings.setTextZoom(100);

        // Runs after every setting so the user agent read inside it is the configured one.
        expandUA();
    }

    /**
     * Does nothing for a null or empty list. Before Lollipop a CookieSyncManager is created before
     * the CookieManager is used and synced afterwards; newer versions flush instead, so the
     * cookies are persisted before the page loads.
     */
    public static void setCookie(Context context, String url, List<String> cookies) {
        //写入所需要的cookie
        if (cookies != null && cookies.size() > 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }

            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            for (String cookie : cookies) {
                manager.setCookie(url, cookie);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }
    }

    /**
     * Appends without removing duplicates, so adding the same list twice writes each cookie twice
     * on every load.
     */
    public static void setCookieList(List<String> cookieList) {
        cookies.addAll(cookieList);
    }

    /**
     * Delegates to the chrome client's static map, so the handlers apply to every AgentWebView.
     */
    public static void setJsHandlers(Map<String, Method> handlers) {
        AgentWebChromeClient.setJsHandlers(handlers);
    }

    public void setBridge2View(IBaseBridgeView baseBridgeView, IBusinessBridgeViewManager businessBridgeViewManager) {
        mChromeClient.setBridge2View(baseBridgeView, businessBridgeViewManager);
    }

    /**
     * The same listener goes to both clients: the page client reports start, finish and timeout,
     * and the chrome client reports progress.
     */
    public void setWebViewLifecycle(IWebViewLifecycle webViewLifecycle) {
        mWebViewClient.setWebViewLifecycle(webViewLifecycle);
        mChromeClient.setWebViewLifecycle(webViewLifecycle);
    }

    private void expandUA() {
        WebSettings settings = mWebView.getSettings();

        String ua = settings.getUserAgentString();

        // The marker check keeps the suffix from being appended twice when the user agent already
        // carries it.
        if (ua == null || !ua.contains("-HadesCore-")) {
            int whidth = ScreenUtils.getWidthPixels();
            int height = ScreenUtils.getHeightPixels();
            String ver = AppUtils.getCurrentVersionName();
            String pkg = mWebView.getContext().getPackageName();
            String protocol = "1.0.1";

            // For a 1080x1920 screen this appends " -HadesCore- 1080_1920_" followed by the app
            // version, OS release, device model, package name and "1.0.1", joined by underscores.
            String append = " -HadesCore- " + whidth + "_" + height + "_" + ver + "_" + Build.VERSION.RELEASE + "_" + Build.MODEL + "_" + pkg + "_" + protocol;
            settings.setUserAgentString(ua + append);
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Also false once destroy has nulled the view.
     */
    public boolean isWebViewTop() {
        return mWebView != null && mWebView.getScrollY() == 0;
    }

    public void loadUrl(String url) {
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            // javascript: URLs run script in the current page, so no cookies are written for them.
            if (!url.startsWith(JAVASCRIPT)) {
                setCookie(mWebView.getContext(), url, cookies);
            }
            mWebView.loadUrl(url);
        }
    }

    /**
     * An empty callbackFunction makes this a no-op, so getJsFun's default name is never reached
     * from here. The data is escaped and then run as callbackFunction('url','data'). If
     * evaluateJavascript throws, the same call is sent through loadUrl with the data URI-encoded.
     */
    public void evaluateJavascript(String url, String callbackFunction, String data, ValueCallback<String> resultCallback) {
        if (mWebView != null && !TextUtils.isEmpty(callbackFunction)) {
            String json = parse(data);
            try {
                String jsFun = getJsFun(url, callbackFunction, json);
                mWebView.evaluateJavascript(jsFun, resultCallback);
            } catch (Exception e) {
                String jsFun = getJsFun(url, callbackFunction, Uri.encode(json));
                mWebView.loadUrl(jsFun);
            }
        }
    }

    private String getJsFun(String url, String callbackFunction, String json) {
        callbackFunction = TextUtils.isEmpty(callbackFunction) ? DEFAULT_CALLBACK_FUNCTION : callbackFunction;
        json = TextUtils.isEmpty(json) ? new JSONObject().toString() : json;
        // For url "page", callback "cb" and empty json this gives javascript:cb('page','{}');.
        return JAVASCRIPT + callbackFunction + "('" + url + "','" + json + "');";
    }

    /**
     * Makes text safe to place inside the single-quoted JavaScript string that getJsFun builds.
     * Backslashes are escaped first so the backslashes added later are not doubled. U+2028 and
     * U+2029 also count as line terminators inside JS strings. For example, a"b becomes a\"b, and
     * null becomes "".
     */
    private String parse(String json) {
        json = TextUtils.isEmpty(json) ? "" : json;
        String parsed = json.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\'", "\\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\f", "\\f")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        return parsed;
    }

    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Cancels the pending load-timeout callback so it does not fire for a load the caller no
     * longer cares about.
     */
    public void removeTimeoutHandler() {
        if (mWebViewClient != null) {
            mWebViewClient.removeTimeoutHandler();
        }
    }


    /**
     * Order matters here. The timeout is cancelled first so it cannot fire on a destroyed view.
     * The view is then hidden, emptied and detached from its parent before WebView.destroy runs.
     * Finally the fields are nulled.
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

    /**
     * Clears every child of the parent, not only the WebView, so siblings in that parent are
     * removed as well.
     */
    private void fixedStillAttached() {
        if (mWebView != null) {
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeAllViewsInLayout();
            }
        }
    }
}
