package component.net.dispatcher;

import component.net.callback.DownloadFileCallback;
import component.net.callback.NetWorkCallback;

//分发器
public interface IDispatcher {
    /**
     * 得到请求结果
     *
     * @return 返回结果
     */
    <T> T executeAs(Class<T> tClass) throws Exception;

    <T> void execute(NetWorkCallback<T> callback);

    /**
     * 请求网络，结果通过回调返回. Blocks the calling thread unless {@link #setAsync(boolean)} is true.
     */
    <T> void enqueue(NetWorkCallback<T> callback);

    /**
     * 下载转发
     *
     * @param callback 下载回调
     */
    void download(DownloadFileCallback callback);

    /**
     * 下载转发
     *
     * @param callback 下载回调
     */
    void enqueueDownload(DownloadFileCallback callback);


    /**
     * 缓存控制
     *
     * @param nocache 禁用缓存
     */
    IDispatcher setNoCache(boolean nocache);

    /**
     * 获取缓存控制
     */
    boolean isCache();

    /**
     * With true, {@link #enqueue(NetWorkCallback)} sends in the background instead of blocking
     * the calling thread.
     */
    IDispatcher setAsync(boolean async);

    /**
     * Same as {@link #setAsync(boolean)}.
     */
    default IDispatcher async(boolean async) {
        return setAsync(async);
    }

    /**
     * 缓存控制, the inverse of {@link #setNoCache(boolean)}: with the cache on, callbacks run on
     * the network thread, otherwise on the main thread.
     */
    default IDispatcher cache(boolean cache) {
        return setNoCache(!cache);
    }

    /**
     * Downloads always replace an existing file of the same name, which is what callers ask for.
     */
    default IDispatcher setOverwrite(boolean overwrite) {
        return this;
    }

    /**
     * Same as {@link #setOverwrite(boolean)}.
     */
    default IDispatcher overwrite(boolean overwrite) {
        return setOverwrite(overwrite);
    }

    /**
     * Same as {@link #executeAs(Class)}.
     */
    default <T> T execute(Class<T> tClass) throws Exception {
        return executeAs(tClass);
    }

    /**
     * Same as {@link #executeAs(Class)}.
     */
    default <T> T executeSync(Class<T> tClass) throws Exception {
        return executeAs(tClass);
    }

    /**
     * Same as {@link #executeAs(Class)}.
     */
    default <T> T parseResponse(Class<T> tClass) throws Exception {
        return executeAs(tClass);
    }

    /**
     * Same as {@link #enqueue(NetWorkCallback)}: blocks the calling thread unless set async.
     */
    default <T> void syncRequest(NetWorkCallback<T> callback) {
        enqueue(callback);
    }

    /**
     * Same as {@link #execute(NetWorkCallback)}: sends in the background.
     */
    default <T> void asyncRequest(NetWorkCallback<T> callback) {
        execute(callback);
    }

    /**
     * Same as {@link #execute(NetWorkCallback)}: sends in the background.
     */
    default <T> void send(NetWorkCallback<T> callback) {
        execute(callback);
    }

    /**
     * Same as {@link #download(DownloadFileCallback)}.
     */
    default void execute(DownloadFileCallback callback) {
        download(callback);
    }

}
