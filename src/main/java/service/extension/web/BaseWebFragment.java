/*
 * Shows a web page inside a fragment, with this fragment serving as both the bridge view and the
 * web flow of an AgentWebView. The host gives the page URL through setBundleArg;
 * onSaveInstanceState and onCreate carry those values across recreation, and handleArguments later
 * builds the WebView and loads the URL. Load events switch the padding view between loading, error
 * and hidden. Page state such as the login callback ids and the event function name is kept in
 * mArgs through putArg and getArg. Resume, pause and pull-to-refresh are passed on to that page
 * function through eventDispatch.
 */
package service.extension.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;

import component.passport.PassUtil;
import component.passport.PassportManager;
import component.toolkit.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import service.extension.interfaces.IRouter;
import service.extension.interfaces.IShareAction;
import service.extension.web.cache.CacheWebViewClient;
import service.interfaces.ServiceTransfer;
import service.web.panel.BasisView;
import service.web.panel.WebFlow;
import service.web.system.AgentWebChromeClient;
import service.web.system.AgentWebView;

import uniform.custom.activity.BaseFragment;
import uniform.custom.widget.CommonPaddingView;
import uniform.custom.widget.swiperefresh.OnRefreshListener;
import uniform.custom.widget.swiperefresh.SwipeRefreshContainer;

/**
 * Fragment form of {@link BaseWebActivity}: a WebView with the JS bridge, pull-to-refresh and the
 * loading/error padding view, without a header. The page URL is given with
 * {@code setBundleArg("url", url)}.
 */
public class BaseWebFragment extends BaseFragment implements BasisView, WebFlow,
        PassUtil.OnLoginListener, CommonPaddingView.PaddingViewListener, OnRefreshListener {
    /**
     * Created in handleArguments and destroyed in onDestroyView; getWebView and the runnable in
     * onJsCallback check it for null.
     */
    protected AgentWebView mAgentWeb;
    protected SwipeRefreshContainer mSwipeRefreshContainer;
    protected CommonPaddingView mPaddingView;
    /**
     * Page state keyed by name, as in BaseWebActivity.
     */
    protected Map<String, Object> mArgs = new HashMap<>();
    /**
     * Values given by the host. Kept apart from getArguments(), which the host may replace after.
     */
    private final Map<String, String> mBundleArgs = new HashMap<>();

    /**
     * Stores a value ("url": the page to load) and returns this fragment.
     */
    public BaseWebFragment setBundleArg(String key, String value) {
        mBundleArgs.put(key, value);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment gets its URL back here, so handleArguments loads the same page
        // again.
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            HashMap<String, String> saved = (HashMap<String, String>) savedInstanceState.getSerializable("web_bundle_args");
            if (saved != null) {
                mBundleArgs.putAll(saved);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into a HashMap so the values can be stored as a Serializable.
        outState.putSerializable("web_bundle_args", new HashMap<>(mBundleArgs));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    /**
     * Builds the WebView in the inflated layout and loads the URL; getWebView() works afterwards.
     */
    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        // The views are looked up in rootView, so the layout from getLayoutId must already be
        // inflated.
        mSwipeRefreshContainer = (SwipeRefreshContainer) rootView.findViewById(R.id.swipe_container);
        mPaddingView = (CommonPaddingView) rootView.findViewById(R.id.common_padding_view);
        mPaddingView.setPaddingViewListener(this);
        // The WebView is created in code with the activity as its context, not taken from the
        // layout.
        mAgentWeb = new AgentWebView(new WebView(getActivity()), new CacheWebViewClient(), new AgentWebChromeClient());
        mAgentWeb.setBridge2View(this);
        mAgentWeb.setWebFlow(this);
        mAgentWeb.getWebView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Refresh and load-more start disabled; enableRefresh turns refresh on later.
        mSwipeRefreshContainer.setTargetView(mAgentWeb.getWebView());
        mSwipeRefreshContainer.setRefreshEnabled(false);
        mSwipeRefreshContainer.setLoadMoreEnabled(false);
        mSwipeRefreshContainer.setOnRefreshListener(this);
        // The URL comes from setBundleArg or from the saved state restored in onCreate.
        mAgentWeb.loadUrl(mBundleArgs.get("url"));
    }

    @Override
    public void onLoadStart(String url) {
        // Puts the padding view in the same state that showLoading(true) uses.
        mPaddingView.setViewState(2);
    }

    /**
     * failed true (or no network) shows the error state, else the padding view is hidden.
     */
    @Override
    public void onLoadFinish(boolean failed, String url) {
        // Without a network the error state is shown even when the load itself reported success.
        if (!NetworkUtils.isNetworkAvailable() || failed) {
            mPaddingView.setViewState(1);
        } else {
            // The timeout handler is removed only on the success path.
            mAgentWeb.removeTimeoutHandler();
            mPaddingView.setViewState(3);
        }
    }

    @Override
    public void onProgressChanged(int progress, String url) {
    }

    @Override
    public void onTimeOut() {
        mPaddingView.setViewState(1);
    }

    @Override
    public void onJsCallback(final String callbackId, final String callbackFunction, final String json) {
        // A callback that arrives after the fragment has left its activity is dropped.
        if (getActivity() == null) {
            return;
        }
        // The script runs on the UI thread, because WebView calls must be made there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAgentWeb != null) {
                    mAgentWeb.evaluateJavascript(callbackId, callbackFunction, json, null);
                }
            }
        });
    }

    @Override
    public String onExtraBridge(String handler, String action, boolean sync, String callbackId, String callbackFunction, JSONObject params) {
        // Returning null answers no extra bridge handler.
        return null;
    }

    @Override
    public <T> void putArg(String key, T value) {
        mArgs.put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getArg(String key, T defaultValue) {
        Object value = mArgs.get(key);
        // A stored null gives defaultValue. The cast is unchecked, so a value of another type
        // fails with ClassCastException where the caller assigns it.
        return value != null ? (T) value : defaultValue;
    }

    @Override
    public void removeArg(String key) {
        mArgs.remove(key);
    }

    @Override
    public Object getTarget() {
        return this;
    }

    /**
     * Null before the view is created and after it is destroyed.
     */
    @Override
    public WebView getWebView() {
        return mAgentWeb != null ? mAgentWeb.getWebView() : null;
    }

    @Override
    public void closeView() {
        // Finishes the whole host activity, not only this fragment.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onRefreshFinish() {
        mSwipeRefreshContainer.setRefreshing(false);
    }

    @Override
    public void enableRefresh() {
        mSwipeRefreshContainer.setRefreshEnabled(true);
    }

    /**
     * The fragment has no header of its own.
     */
    @Override
    public void setTitle(String title) {
    }

    @Override
    public void showTitleRightButtons(String callbackId, String callbackFunction, JSONObject params) {
    }

    @Override
    public void exeRoute(String url, String callbackId, String callbackFunction) {
        // The router is looked up through ServiceTransfer on each call.
        IRouter router = (IRouter) ServiceTransfer.$().getImplClass(IRouter.SERVICE_IMPL_ROUTER);
        router.route(getActivity(), url);
    }

    @Override
    public void tryLogin() {
        // Passing this as the listener is what routes the result to onLoginSuccess.
        PassportManager.getInstance().login(this);
    }

    @Override
    public void showLoginDialog() {
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            mPaddingView.setViewState(2);
        } else {
            // Hiding also clears the timeout, so a page hidden this way does not later switch to
            // the error state through onTimeOut.
            mAgentWeb.removeTimeoutHandler();
            mPaddingView.hide();
        }
    }

    @Override
    public void showLoadFail(boolean show) {
        if (show && mPaddingView != null) {
            mPaddingView.setViewState(1);
        }
    }

    @Override
    public void openPicture(String url, int x, int y, int width, int height) {
    }

    @Override
    public void doShare(String title, String desc, String iconUrl, String shareUrl) {
        IShareAction share = (IShareAction) ServiceTransfer.$().getImplClass(IShareAction.SERVICE_IMPL_SHARE);
        share.shareMessage(getActivity(), title, desc, iconUrl, shareUrl);
    }

    /**
     * A login started by the bridge answers the page with {"status":1}.
     */
    @Override
    public void onLoginSuccess() {
        // Both ids are read and then removed, so a later login does not answer the same page call
        // twice. For example, with callbackId "7" stored, the page gets {"status":1} for "7" once.
        String callbackId = getArg("callbackId", null);
        String callbackFunction = getArg("callbackFunction", null);
        removeArg("callbackId");
        removeArg("callbackFunction");
        if (callbackId != null) {
            JSONObject response = new JSONObject();
            response.put("status", 1);
            onJsCallback(callbackId, callbackFunction, response.toString());
        }
    }

    @Override
    public void onLoginFailure(int errorCode, String errorMsg) {
    }

    @Override
    public void onDisableNetViewClicked(View view) {
        // Retrying from the error view reloads the original URL, not the last page shown.
        mAgentWeb.loadUrl(mBundleArgs.get("url"));
    }

    @Override
    public void onNewStyleBtnClicked(View view) {
        mAgentWeb.loadUrl(mBundleArgs.get("url"));
    }

    @Override
    public void onRefresh() {
        // The spinner stays visible until onRefreshFinish is called.
        eventDispatch("trigerPullRefresh");
    }

    @Override
    public void onResume() {
        super.onResume();
        eventDispatch("webviewAppear");
    }

    @Override
    public void onPause() {
        super.onPause();
        eventDispatch("webviewDisappear");
    }

    @Override
    public void onDestroyView() {
        if (mAgentWeb != null) {
            // The WebView is destroyed before the fragment view goes.
            mAgentWeb.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Tells the page an event through the function it registered under "eventDispatchFunction".
     */
    private void eventDispatch(String event) {
        String functionName = getArg("eventDispatchFunction", "");
        if (!TextUtils.isEmpty(functionName) && getWebView() != null) {
            // With functionName "onEvt" and event "webviewAppear", this runs
            // javascript:onEvt('webviewAppear');.
            getWebView().evaluateJavascript("javascript:" + functionName + "('" + event + "');", null);
        }
    }
}
