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
     * 请求网络，结果通过回调返回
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


}
