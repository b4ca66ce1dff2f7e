/*
 * Hosts a web page in an activity that a subclass configures through the getRouter* methods.
 * initViews builds the WebView and wraps it in an AgentWebView registered with this activity as
 * bridge view and web flow. initData then adds the header and either starts login or loads the
 * URL. A SwipeRefreshContainer around the WebView and a CommonPaddingView show refresh and load
 * states. The mArgs map carries state between bridge calls, the login flow and the lifecycle
 * events forwarded to the page.
 */
package service.extension.web;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.tencent.tauth.Tencent;

import component.mtj.MtjStatistics;
import component.passport.PassUtil;
import component.passport.PassportManager;
import component.toolkit.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import service.extension.interfaces.IRouter;
import service.extension.interfaces.IShareAction;
import service.extension.web.cache.CacheWebViewClient;
import service.extension.web.panel.EldaRaBridge2View;
import service.interfaces.ServiceTransfer;
import service.share.ShareWrapper;
import service.web.system.AgentWebChromeClient;
import service.web.system.AgentWebView;

import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.StatusBarUtil;
import uniform.custom.widget.CommonPaddingView;
import uniform.custom.widget.CustomHeaderView;
import uniform.custom.widget.swiperefresh.OnRefreshListener;
import uniform.custom.widget.swiperefresh.SwipeRefreshContainer;

/**
 * webview基类，这里支持swiperefresh和commonpaddingview
 */
public abstract class BaseWebActivity extends BaseAppCompatActivity implements
        View.OnClickListener, PassUtil.OnLoginListener, EldaRaBridge2View,
        CommonPaddingView.PaddingViewListener, OnRefreshListener {
    protected RelativeLayout mContainer;
    protected CustomHeaderView mHeaderView; //自定义返回头, toolbar的压缩版
    private ImageView mShareIv;
    /**
     * Null when fitWebView fails; in that case the activity finishes before the setup code uses
     * it.
     */
    protected AgentWebView mAgentWeb;
    protected WebView mWebView;
    protected SwipeRefreshContainer mSwipeRefreshContainer; //容器 包裹这WebView
    protected CommonPaddingView mPaddingView; //loading和加载失败的时候显示
    /**
     * Holds state by key. "url" is the page to load after login, "callbackId" and
     * "callbackFunction" are a bridge call waiting on login, and "eventDispatchFunction" is the
     * page function that receives lifecycle and refresh events.
     */
    protected Map<String, Object> mArgs = new HashMap<>();
    /**
     * Set by enableRefresh; initData also reads it when deciding whether pull-to-refresh starts
     * enabled.
     */
    private boolean mWebNeedRefresh = false; //web是否需要刷新


    @Override
    protected Object getLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews(Intent intent) {
        setStatusBar();
        super.initViews(intent);
        mContainer = (RelativeLayout) findViewById(R.id.container);
        mSwipeRefreshContainer = (SwipeRefreshContainer) findViewById(R.id.swipe_container);
        mPaddingView = (CommonPaddingView) findViewById(R.id.common_padding_view);
        mPaddingView.setPaddingViewListener(this);
        // Without a WebView the activity closes at once and nothing below runs, so mAgentWeb stays
        // null.
        WebView webView = fitWebView();
        if (webView == null) {
            finish();
            return;
        }
        mAgentWeb = new AgentWebView(webView, new CacheWebViewClient(), getChromeClient());
        mAgentWeb.setBridge2View(this);
        mAgentWeb.setWebFlow(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mAgentWeb.getWebView().setLayoutParams(layoutParams);
        mSwipeRefreshContainer.setTargetView(mAgentWeb.getWebView());

        // Pull-to-refresh and load-more start off; initData turns refresh on when the route or
        // enableRefresh asks for it.
        mSwipeRefreshContainer.setRefreshEnabled(false);
        mSwipeRefreshContainer.setLoadMoreEnabled(false);
        mSwipeRefreshContainer.setOnRefreshListener(this);

        MtjStatistics.trackWebView(this, mAgentWeb.getWebView(), mAgentWeb.getWebChromeClient());

        // Runs last because it loads the page into mAgentWeb and changes the refresh container set
        // up above.
        initData();
    }

    /**
     * Any exception while creating the WebView makes this return null, which closes the activity.
     * The stack is printed only when the trace matches one of the three listed messages about the
     * WebView provider. Subclasses may override this to supply their own WebView.
     */
    protected WebView fitWebView() {
        try {
            mWebView = new WebView(this);
        } catch (Exception e) {
            String errorStack = Log.getStackTraceString(e);
            if (errorStack.contains("android.content.pm.PackageManager$NameNotFoundException")
                    || errorStack.contains("java.lang.RuntimeException: Cannot load WebView")
                    || errorStack.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed"))
                e.printStackTrace();
            return null;
        }

        return mWebView;
    }

    protected AgentWebChromeClient getChromeClient() {
        return new AgentWebChromeClient();
    }

    /**
     * Adds a CustomHeaderView to mContainer and places the refresh container and the padding view
     * below it using its generated id. Both views must already have RelativeLayout parameters.
     */
    private void createCommonHeaderView() {
        mHeaderView = new CustomHeaderView(this);
        int headerId = View.generateViewId();
        mHeaderView.setId(headerId); //为了refresh容器和paddingView添加依赖
        mHeaderView.backView.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mContainer.addView(mHeaderView, layoutParams);
        RelativeLayout.LayoutParams refreshLayoutParams = (RelativeLayout.LayoutParams) mSwipeRefreshContainer.getLayoutParams();
        refreshLayoutParams.addRule(RelativeLayout.BELOW, headerId);
        RelativeLayout.LayoutParams paddingLayoutParams = (RelativeLayout.LayoutParams) mPaddingView.getLayoutParams();
        paddingLayoutParams.addRule(RelativeLayout.BELOW, headerId);
    }

    private void initData() {
        if (getRouterNeedRefresh() || mWebNeedRefresh) {
            mSwipeRefreshContainer.setRefreshEnabled(true);
        }

        if (!getRouterHideHeader()) {
            createCommonHeaderView();
            mShareIv = (ImageView) findViewById(R.id.iv_share);
        }

        // The title is shown only when a header was created, since setTitle ignores calls without
        // one.
        if (!TextUtils.isEmpty(getRouterTitle())) {
            setTitle(getRouterTitle());
        }

        // When login is required and the user is signed out, the URL is not loaded yet but saved
        // under "url" for onLoginSuccess. Otherwise a null URL closes the activity.
        if (getRouterNeedLogin() && !PassportManager.getInstance().isLogin()) {
            PassportManager.getInstance().login(this);
            putArg("url", getRouterUrl());
        } else {
            if (getRouterUrl() != null) {
                mAgentWeb.loadUrl(getRouterUrl());
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (mHeaderView != null) {
            if (view == mHeaderView.backView) {
                finish();
            }
        }
    }

    @Override
    public void onLoadStart(String url) {
        // State 2 is the same one showLoading(true) sets.
        mPaddingView.setViewState(2);
    }

    @Override
    public void onLoadFinish(boolean success, String url) {
        if (!NetworkUtils.isNetworkAvailable()) { //无网络
            mPaddingView.setViewState(1);
        } else {
            if (success) {
                mPaddingView.setViewState(1);
            } else {
                mAgentWeb.removeTimeoutHandler();
                mPaddingView.setViewState(3);
            }
        }
    }

    @Override
    public void onProgressChanged(int newProgress, String title) {

    }

    @Override
    public void onTimeOut() {
        mPaddingView.setViewState(1);
    }

    @Override
    public Object getTarget() {
        return this;
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void isAllowSlide(JSONObject params) {
        if (params != null) {
            try {
                if (params.getBoolean("allowSlide")) {

                    if (mContainer != null) {
                        mContainer.requestDisallowInterceptTouchEvent(false);
                    }
                    // The parent views can intercept touch events
                } else {
                    if (mContainer != null) {
                        mContainer.requestDisallowInterceptTouchEvent(true);
                    }
                    // asking the parent views not to intercept touch events
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public WebView getWebView() {
        return mAgentWeb.getWebView();
    }

    @Override
    public String onExtraBridge(String name, String businessName, boolean result, String callbackId, String functionName, JSONObject param) {
        // The page calls of EldaRaBridge2View, told apart by action whatever the handler name.
        if ("isAllowSlide".equals(businessName)) {
            isAllowSlide(param);
        } else if ("getBookStatusInShelf".equals(businessName)) {
            getBookStatusInShelf(callbackId, functionName, param);
        }
        return null;
    }

    @Override
    public void onJsCallback(final String callbackId, final String functionName, final String obj) {
        // Posted to the UI thread, where WebView calls must run. The null check skips the reply
        // when no AgentWebView was created.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAgentWeb != null) {
                    mAgentWeb.evaluateJavascript(callbackId, functionName, obj, null);
                }
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getArg(String key,
                        T defaultValue) {
        Object value = mArgs.get(key);
        return value != null ? (T) value : defaultValue;
    }

    @Override
    public <T> void putArg(String key,
                           T value) {
        mArgs.put(key, value);
    }

    @Override
    public void removeArg(String key) {
        mArgs.remove(key);
    }

    @Override
    public void onRefreshFinish() {
        mSwipeRefreshContainer.setRefreshing(false);
    }

    @Override
    public void enableRefresh() {
        mSwipeRefreshContainer.setRefreshEnabled(true);
        mWebNeedRefresh = true;
    }

    @Override
    public void setTitle(String title) {
        if (mHeaderView != null) {
            mHeaderView.titleView.setText(title);
        }
    }

    @Override
    public void showTitleRightButtons(String title, String icon, JSONObject params) {

    }

    @Override
    public void exeRoute(String url, String title, String type) {
        IRouter router = (IRouter) ServiceTransfer.$().getImplClass(IRouter.SERVICE_IMPL_ROUTER);
        router.route(this, url);
    }

    @Override
    public void tryLogin() {
        PassportManager.getInstance().login(this);
    }

    @Override
    public void showLoginDialog() {

    }

    @Override
    public void showLoading(boolean is) {
        // Hiding also cancels the AgentWebView timeout handler before the padding view is hidden.
        if (is) {
            mPaddingView.setViewState(2);
        } else {
            mAgentWeb.removeTimeoutHandler();
            mPaddingView.hide();
        }
    }

    @Override
    public void showLoadFail(boolean is) {
        if (is && mPaddingView != null) {
            mPaddingView.setViewState(1);
        }
    }

    @Override
    public void openPicture(String wesheetid, int isAdmin, int pageNum, int sheetType, int sheetNum) {

    }

    @Override
    public void doShare(String title, String content,
                        String url, String imageUrl) {
        IShareAction mShare = (IShareAction) ServiceTransfer.$()
                .getImplClass(IShareAction.SERVICE_IMPL_SHARE);
        mShare.shareMessage(this, title, content, url, imageUrl);
    }

    @Override
    public void onRefresh() {
        eventDispatch(getArg("eventDispatchFunction", ""), "trigerPullRefresh", null);
    }

    @Override
    public void onDisableNetViewClicked(View mNetView) {
        mAgentWeb.loadUrl(getRouterUrl());
    }

    @Override
    public void onNewStyleBtnClicked(View mNetView) {
        mAgentWeb.loadUrl(getRouterUrl());
    }

    @Override
    public void onLoginSuccess() {
        String callbackId = getArg("callbackId", null);
        String functionName = getArg("callbackFunction", null);
        removeArg("callbackId");
        removeArg("callbackFunction");
        if (callbackId != null) {
            onJsCallback(callbackId, functionName, getResponseStatus(true));
        } else {
            final String url = getArg("url", null);
            if (!TextUtils.isEmpty(url)) {
                removeArg("url");
                //延时加载登录前保存的页面
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                mAgentWeb.loadUrl(url);
                            }
                        },
                        300);
            }
        }
    }

    @Override
    public void onLoginFailure(int exCode, String exMsg) {
    }

    /**
     * Calls a page function with one string argument. For example, functionName "onEvent" and
     * param "webviewAppear" give javascript:onEvent('webviewAppear');. Nothing is sent when the
     * name is empty.
     */
    private void eventDispatch(final String functionName,
                               final String param,
                               final ValueCallback<String> callback) {
        if (!TextUtils.isEmpty(functionName) && mAgentWeb != null) {
            final String script = "javascript:" + functionName + "('" + param + "');";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAgentWeb == null || mAgentWeb.getWebView() == null) {
                        return;
                    }
                    try {
                        mAgentWeb.getWebView().evaluateJavascript(script, callback);
                    } catch (Exception e) {
                        mAgentWeb.loadUrl(script);
                    }
                }
            });
        }
    }


    /**
     * Builds the reply sent to the page: {"status":1} for true and {"status":0} for false.
     */
    public String getResponseStatus(boolean status) {
        int i = status ? 1 : 0;
        JSONObject response = new JSONObject();
        try {
            response.put("status", i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    /**
     * Subclasses supply these route settings. initData reads the header, refresh, title, login and
     * URL settings, and the retry handlers read the URL again.
     */
    protected abstract boolean getRouterHideHeader();

    protected abstract boolean getRouterIsShare();

    protected abstract boolean getRouterNeedLogin();

    protected abstract boolean getRouterNeedRefresh();

    protected abstract String getRouterTitle();

    protected abstract String getRouterUrl();

    protected void setStatusBar() {
        // From Lollipop on, the layout extends under a transparent status bar. On KitKat the
        // status bar is made translucent through the window flags. The light status bar style is
        // requested on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
        }
        StatusBarUtil.setLightStatusBar(this, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Tencent SDK together with ShareWrapper's listener, so
        // results of Tencent activities started from this page reach that listener.
        Tencent.onActivityResultData(requestCode, resultCode, data,
                ShareWrapper.getInstance().getUiListener());
    }

    @Override
    protected void onDestroy() {
        if (mAgentWeb != null) {
            mAgentWeb.destroy();
        }
        mArgs.clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle changes go to the page function named under "eventDispatchFunction", as
        // "webviewDisappear" here and "webviewAppear" in onResume.
        eventDispatch(getArg("eventDispatchFunction", ""), "webviewDisappear", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventDispatch(getArg("eventDispatchFunction", ""), "webviewAppear", null);
    }
}
