/*
 * Carries a built download Request with its target directory and file name, and hands itself to
 * the OkHttpUtil singleton. download goes to OkHttpUtil.enqueueDownload and enqueueDownload to
 * resumeDownload; these two are the only methods that send anything, while execute and enqueue do
 * nothing and executeAs returns null.
 */
package component.net.dispatcher;

import component.net.callback.DownloadFileCallback;
import component.net.callback.NetWorkCallback;
import component.net.util.OkHttpUtil;

import okhttp3.Request;

public class DownLoadDispatcher implements IDispatcher {

    //是否使用缓存
    private boolean cache = true;

    /**
     * DownLoadRequest.build rejects an empty savePath or fileName before it constructs this
     * dispatcher.
     */
    public String savePath;

    public String fileName;

    public Request request;

    public DownLoadDispatcher(String savePath, String fileName, Request request) {
        this.savePath = savePath;
        this.fileName = fileName;
        this.request = request;
    }

    @Override
    public <T> void execute(NetWorkCallback<T> callback) {

    }

    @Override
    public <T> T executeAs(Class<T> clazz) throws Exception {
        return null;
    }

    @Override
    public <T> void enqueue(NetWorkCallback<T> callback) {

    }

    @Override
    public void download(DownloadFileCallback callback) {
        OkHttpUtil.getInstance().enqueueDownload(this, callback);
    }

    @Override
    public void enqueueDownload(DownloadFileCallback callback) {
        OkHttpUtil.getInstance().resumeDownload(this, callback);
    }

    /**
     * Same inverse storage as CommonDispatcher: setNoCache(true) leaves isCache() false.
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

    /**
     * Downloads are always sent in the background, so the flag changes nothing here.
     */
    @Override
    public IDispatcher setAsync(boolean async) {
        return this;
    }
}
