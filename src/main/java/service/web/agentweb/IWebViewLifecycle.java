package service.web.agentweb;

/**
 * Load steps of a page, told by this package's WebView clients.
 */
public interface IWebViewLifecycle {

    /**
     * A page (not a javascript: URL) starts loading.
     */
    void onWebLoadStart(String url);

    /**
     * The page finished; receivedError is true when an error was received while loading it.
     */
    void onWebLoadFinish(boolean receivedError, String url);

    /**
     * The page did not finish within the load time-out.
     */
    void onWebLoadTimeout();

    void onWebProgressChanged(int progress, String url);
}
