/*
 * Defines where use case work runs and where its success or error result is delivered to the
 * callback.
 */
package service.struct.executor;

/**
 * 用例线程调度
 */
public interface UseCaseScheduler {

    void schedule(Runnable runnable);

    <V extends UseCase.ResponseValue> void scheduleError(
            Exception e, UseCase.UseCaseCallback<V> callback);

    <V extends UseCase.ResponseValue> void scheduleResult(
            V response, UseCase.UseCaseCallback<V> callback);

}
