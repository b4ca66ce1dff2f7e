/*
 * Defines the view contract that bridge modules call into: page callbacks, loading state,
 * navigation, login, sharing and per-view argument storage.
 */
package service.web.bridge.view;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

public interface IBaseBridgeView {

    /**
     * StorageBridge passes its callbackId and callbackFunction in as the first two arguments,
     * along with the JSON result.
     */
    public void onJsCallback(String callback, String action, String json);

    public void onRefreshFinish();

    public void showLoading(boolean goneTitle);

    public void showLoadFail(boolean goneTitle);

    public void exeRouter(String url);

    public void closeView();

    /**
     * StorageBridge uses this WebView's context to find the app's files directory for its sandbox.
     */
    public WebView getWebView();

    public void openPicture(String callback, int width, int height, int quality, int count);

    public void doShare(String shareTitle, String shareContent, String shareImage, String shareUrl, String sharePlatform, final String callback);

    public void showTitleRightButtons(String template, String propJsons, JSONObject callbackInfo);

    public void enableRefresh();

    public void tryLogin();

    public void showLoginDialog();

    public String onExtraBridge(String action, String url, boolean returnResult, String callbackId, String callbackFunction, JSONObject paramJson);

    public void setWebTitle(String title);

    public <T> void putArg(String key, T target);

    public <T> T getArg(String key, T defValue);

    public void removeArg(String key);

    public Object getTarget();
}
