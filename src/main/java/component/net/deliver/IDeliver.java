package component.net.deliver;

import component.net.callback.BaseCallback;
import component.net.callback.DownloadProgressCallback;
import component.net.callback.NetWorkCallback;

/**
 * Decides which thread runs the callback hooks: MainThreadDeliver posts them to a Handler,
 * NativeDeliver calls them directly on the caller's thread. In deliverProgress, the int speed is
 * widened to long for onProgress.
 */
public interface IDeliver {

    /**
     * 开始请求前
     *
     * @param callback 回调
     */
    void deliverStart(BaseCallback callback);

    /**
     * 请求成功
     */
    <T> void deliverSuccess(NetWorkCallback<T> callback, T t);

    /**
     * 请求完成
     *
     * @param callback 回调
     */
    void deliverComplete(BaseCallback callback);

    /**
     * 请求取消
     *
     * @param callback 回调
     */
    void deliverCancel(BaseCallback callback);

    /**
     * 请求错误
     *
     * @param e        错误信息
     * @param callback 回调
     */
    void deliverFail(BaseCallback callback, Exception e);

    /**
     * 下载进度
     *
     * @param callback  回调
     * @param progress  进度量
     * @param total     总量
     * @param kbPerSecond 下载速度 kb/s
     */
    void deliverProgress(DownloadProgressCallback callback, long progress, long total, int kbPerSecond);
}
