/*
 * Holds a built OkHttp Request together with cache and async flags, and forwards sending to the
 * OkHttpUtil singleton, passing itself so OkHttpUtil gets the request and flags in one object.
 */
package component.net.dispatcher;

import component.net.callback.DownloadFileCallback;
import component.net.callback.NetWorkCallback;
import component.net.util.OkHttpUtil;

import okhttp3.Request;

public class CommonDispatcher implements IDispatcher {
    //是否使用缓存
    private boolean cache = true;
    //enqueue是否在后台发送
    private boolean async = false;

    public Request request;

    public CommonDispatcher(Request request) {
        this.request = request;
    }

    /**
     * Always goes through OkHttpUtil.enqueue whatever the async flag holds; only enqueue below
     * consults that flag.
     */
    @Override
    public <T> void execute(NetWorkCallback<T> callback) {
        OkHttpUtil.getInstance().enqueue(this, callback);
    }

    @Override
    public <T> T executeAs(Class<T> clazz) throws Exception {
        return OkHttpUtil.getInstance().executeSync(this, clazz);
    }

    @Override
    public <T> void enqueue(NetWorkCallback<T> callback) {
        // Blocks the calling thread (callers run it on a worker thread) unless setAsync(true).
        if (async) OkHttpUtil.getInstance().enqueue(this, callback);
        else OkHttpUtil.getInstance().executeAndDeliver(this, callback);
    }

    @Override
    public void download(DownloadFileCallback callback) {

    }

    @Override
    public void enqueueDownload(DownloadFileCallback callback) {

    }

    /**
     * Stores the inverse, so setNoCache(true) makes isCache() false; returns this so calls can be
     * chained.
     */
    @Override
    public IDispatcher setNoCache(boolean noCache) {
        this.cache = !noCache;
        return this;
    }

    @Override
    public boolean isCache() {
        return cache;
    }

    @Override
    public IDispatcher setAsync(boolean async) {
        this.async = async;
        return this;
    }

}
