package service.web.panel;

/**
 * Load steps of a web page, told by the WebView clients to the page holder.
 */
public interface WebFlow {

    /**
     * A page (not a javascript: URL) starts loading.
     */
    void onLoadStart(String url);

    /**
     * The page finished; failed is true when an error was received while loading it.
     */
    void onLoadFinish(boolean failed, String url);

    void onProgressChanged(int progress, String url);

    /**
     * The page did not finish within the load time-out.
     */
    void onTimeOut();
}
