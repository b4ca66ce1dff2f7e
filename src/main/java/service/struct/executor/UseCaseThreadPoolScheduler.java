/*
 * Runs use case work on a background thread through FunctionalThread and posts both results and
 * errors back to the main thread, so callbacks may touch UI.
 */
package service.struct.executor;

import component.thread.FunctionalThread;

/**
 *用例调度实现
 */
public class UseCaseThreadPoolScheduler implements UseCaseScheduler {
    @Override
    public void schedule(Runnable runnable) {
        FunctionalThread.getInstance().plan(runnable).onBackground().execute();
    }

    @Override
    public <V extends UseCase.ResponseValue> void scheduleError(final Exception e, final UseCase.UseCaseCallback<V> callback) {
        // The exception and callback are captured as final and delivered later on the main thread,
        // after this method has returned.
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        }).onMainThread().execute();
    }

    @Override
    public <V extends UseCase.ResponseValue> void scheduleResult(final V response, final UseCase.UseCaseCallback<V> callback) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        }).onMainThread().execute();
    }
}
