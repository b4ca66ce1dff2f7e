/*
 * Tracks main-page loads for a lifecycle listener. A page start arms a 6000 ms timeout, main-frame
 * errors are recorded, and page finish reports whether an error occurred; javascript: URLs are
 * ignored throughout. new Handler() binds to the constructing thread's looper, so the client must
 * be built on a thread that has one.
 */
package service.web.agentweb;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWebViewClient extends WebViewClient {

    private static final String JAVASCRIPT = "javascript:";
    private static final long LOAD_TIME_OUT = 6000;

    /**
     * Reset at each page start and set only by main-frame errors, so a failed image does not mark
     * the page as failed.
     */
    private boolean receivedError;
    private Handler mHandler;

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (webViewLifecycle != null) {
                webViewLifecycle.onWebLoadTimeout();
            }
        }
    };

    protected IWebViewLifecycle webViewLifecycle;

    public AgentWebViewClient() {
        mHandler = new Handler();
    }

    public AgentWebViewClient setWebViewLifecycle(IWebViewLifecycle webViewLifecycle) {
        this.webViewLifecycle = webViewLifecycle;
        return this;
    }


    public void removeTimeoutHandler() {
        mHandler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        receivedError = false;
        if (!url.startsWith(JAVASCRIPT)) {

            // Removing before posting keeps at most one timeout pending, so each new load restarts
            // the 6000 ms clock.
            mHandler.removeCallbacks(timeoutRunnable);
            mHandler.postDelayed(timeoutRunnable, LOAD_TIME_OUT);

            if (webViewLifecycle != null) {
                webViewLifecycle.onWebLoadStart(url);
            }
        }
    }

    /**
     * This overload exists only from API 23, so on older versions receivedError stays false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            receivedError = true;
        }
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!url.startsWith(JAVASCRIPT)) {
            // Only a failed load cancels the timeout here. After a successful finish the timeout
            // stays pending until removeTimeoutHandler runs or another load starts.
            if (receivedError) {
                mHandler.removeCallbacks(timeoutRunnable);
            }
            if (webViewLifecycle != null) {
                webViewLifecycle.onWebLoadFinish(receivedError, url);
            }
        }
        super.onPageFinished(view, url);
    }

}
