/*
 * Implements IDeliver by wrapping each callback invocation in a Runnable and posting it to the
 * given Handler, so callbacks run on the Handler's Looper thread rather than the caller's thread.
 * Runnables posted to one Handler run in the order they were posted, so start, success or fail,
 * and complete reach the callback in the order they were delivered.
 */
package component.net.deliver;

import android.os.Handler;

import component.net.callback.BaseCallback;
import component.net.callback.DownloadProgressCallback;
import component.net.callback.NetWorkCallback;

import java.util.concurrent.Executor;

/**
 * 通过Handler将回调信息抛到主线程执行
 */
public class MainThreadDeliver implements IDeliver {
    private final Handler handler;
    private Executor executor;

    public MainThreadDeliver(Handler handler) {
        this.handler = handler;
        // The Executor adapter keeps each deliver method a single execute call; this field is the
        // one place that decides where every callback runs.
        this.executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    @Override
    public void deliverStart(final BaseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
    }

    /**
     * callback and t are captured when posting, but onSuccess runs later on the Handler thread, so
     * the caller returns before the callback has seen the result.
     */
    @Override
    public <T> void deliverSuccess(final NetWorkCallback<T> callback, final T t) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(t);
            }
        });
    }

    @Override
    public void deliverComplete(final BaseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void deliverCancel(final BaseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }

    @Override
    public void deliverFail(final BaseCallback callback, final Exception e) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onFail(e);
            }
        });
    }

    /**
     * The int speed is widened to the long parameter of onProgress; a null callback fails only
     * later inside the posted Runnable, not in this method.
     */
    @Override
    public void deliverProgress(final DownloadProgressCallback callback, final long progress, final long total, final int speed) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(progress, total, speed);
            }
        });
    }
}
