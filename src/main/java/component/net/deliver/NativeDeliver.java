/*
 * Implements IDeliver by calling each callback method directly on the calling thread, with no
 * thread switch or queueing, so an exception thrown by a callback propagates back to whoever
 * delivered it.
 */
package component.net.deliver;

import component.net.callback.BaseCallback;
import component.net.callback.DownloadProgressCallback;
import component.net.callback.NetWorkCallback;

public class NativeDeliver implements IDeliver {
    @Override
    public void deliverStart(BaseCallback callback) {
        callback.onStart();
    }

    @Override
    public <T> void deliverSuccess(NetWorkCallback<T> callback, T t) {
        callback.onSuccess(t);
    }

    @Override
    public void deliverComplete(BaseCallback callback) {
        callback.onComplete();
    }

    @Override
    public void deliverCancel(BaseCallback callback) {
        callback.onCancel();
    }

    @Override
    public void deliverFail(BaseCallback callback, Exception e) {
        callback.onFail(e);
    }

    /**
     * kbPerSecond is widened from int to the long speed parameter of onProgress.
     */
    @Override
    public void deliverProgress(DownloadProgressCallback callback, long progress, long total, int kbPerSecond) {
        callback.onProgress(progress, total, kbPerSecond);
    }
}
