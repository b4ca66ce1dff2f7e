/*
 * Reports page load start, finish and timeout to a WebFlow. Each non-javascript page start
 * restarts a 15000 ms timer posted on a Handler. A main-frame error marks the load as failed. A
 * failed finish cancels the timer, while a successful finish leaves it running until
 * removeTimeoutHandler is called.
 */
package service.web.system;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import service.web.panel.WebFlow;

public class AgentWebViewClient extends WebViewClient {

    protected long loadTimeOut = 15000;

    protected WebFlow mWebFlow;

    /**
     * Reset on every page start and set only by main-frame errors; its value is passed to
     * onLoadFinish.
     */
    protected boolean conformFailed;

    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWebFlow != null) {
                mWebFlow.onTimeOut();
            }
        }
    };

    /**
     * Handler() binds to the looper of the thread that builds this client, so the client must be
     * created on a thread that has a looper.
     */
    protected Handler mHandler = new Handler();

    public void setWorkFlow(WebFlow workFlow) {
        this.mWebFlow = workFlow;
    }

    public void removeTimeoutHandler() {
        mHandler.removeCallbacks(mTimeOutRunnable);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        conformFailed = false;
        if (!url.startsWith("javascript")) {
            // Removing before posting keeps only one pending timeout, so a second page start, such
            // as a redirect, restarts the 15000 ms count.
            mHandler.removeCallbacks(mTimeOutRunnable);
            mHandler.postDelayed(mTimeOutRunnable, loadTimeOut);
            if (mWebFlow != null) mWebFlow.onLoadStart(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors in subresources such as images do not mark the load as failed.
        if (request.isForMainFrame()) {
            conformFailed = true;
        }
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!url.startsWith("javascript")) {
            if (conformFailed) {
                // After a successful load the timer keeps running; unless removeTimeoutHandler is
                // called, onTimeOut fires 15000 ms after the start.
                mHandler.removeCallbacks(mTimeOutRunnable);
            }
            if (mWebFlow != null) mWebFlow.onLoadFinish(conformFailed, url);
        }
        super.onPageFinished(view, url);
    }
}
