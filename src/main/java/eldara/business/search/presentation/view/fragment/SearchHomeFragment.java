/*
 * Hosts the search home page in a web view and ties it to the search screen. Scrolling the page
 * past a small offset hides the soft keyboard, only the first page load start is passed to the
 * base class, and every finished load is reported to an optional callback. Routes from the page
 * with one specific scheme, host and path become a native search through the hosting activity; all
 * other routes go to the base class.
 */
package eldara.business.search.presentation.view.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import component.toolkit.utils.LogUtils;

import service.extension.web.BaseWebFragment;

import eldara.business.search.presentation.view.activity.SearchActivity;

public class SearchHomeFragment extends BaseWebFragment {
    /**
     * Cleared after the first onLoadStart, so later loads skip the base class's start handling.
     */
    private boolean firstLoad = true;
    private WebLoadFinishCallBack callBack;

    public interface WebLoadFinishCallBack{
         void  onLoadFinish();
    }

    /**
     * 初始化布局
     *
     * @param bundle
     */
    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        final WebView webView=getWebView();
        if (webView!=null){
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the web view still scroll; the keyboard is hidden only
                    // on a move once the page is scrolled more than 50 pixels down.
                    if (event.getAction()==MotionEvent.ACTION_MOVE && webView != null && webView.getScrollY() > 50) {
                        //隐藏键盘
                        hideKeyboard();
                    }
                    return false;
                }
            });
        }

    }

    @Override
    public void onLoadStart(String url) {
        if (firstLoad) {
            super.onLoadStart(url);
            firstLoad = false;
        }
    }

    public void setCallBack(WebLoadFinishCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onLoadFinish(boolean failed, String url) {
        super.onLoadFinish(failed, url);
        if (callBack!=null){
            callBack.onLoadFinish();
        }
    }


    @Override
    public void exeRoute(String url, String param, String callback) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        // The keyword query parameter is passed on as is; an empty or absent one causes no search.
        if ("eldara".equals(scheme) && "app.example".equals(host) && path.equals("/action/search/page")) {
            search(uri.getQueryParameter("keyword"));
        } else {
            super.exeRoute(url, param, callback);
        }
    }

    private void search(String keyword) {
        // If the host activity is not a SearchActivity or is absent, the exception is printed and
        // nothing happens.
        try {
            if (!TextUtils.isEmpty(keyword)) {
                ((SearchActivity) getActivity()).search(keyword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 隐藏键盘
     */

    public void hideKeyboard() {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any exception here, such as when no view holds focus, is logged rather than
                // thrown.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            LogUtils.error("Search activity", e.getMessage());
        }
    }

}
