package service.struct.executor;

/**
 * 总的执行器类
 */
public class UseCaseHandler {

    private static  UseCaseHandler instance;
    private final UseCaseScheduler scheduler;

    public UseCaseHandler(UseCaseScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Values and callback are stored on the use case instance, so one instance serves one run at a
     * time. A second call replaces both.
     */
    public <T extends UseCase.RequestValues,R extends UseCase.ResponseValue> void execute(
            final UseCase<T, R> useCase, T values, UseCase.UseCaseCallback<R> callback){
        useCase.setRequestValues(values);
        // The caller's callback is wrapped so that success and error pass through the scheduler
        // instead of reaching the caller on the worker thread.
        useCase.setCallback(new UiCallbackWrapper<R>(callback,this));
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                useCase.execute();
            }
        });
    }

    /**
     * Notifies the front end that the use case has produced a result.
     * @param response the result of the use case.
     * @param callback the callback used to notify the success.
     */
    public <V extends UseCase.ResponseValue> void notifyResult(
            final V response, final UseCase.UseCaseCallback<V> callback){
        scheduler.scheduleResult(response,callback);
    }

    /**
     * Notifies the front end that the use case wasn't able to finish the tasks.
     * @param e the error.
     * @param callback the callback used to notify that an error has occurred.
     * @param <V> the response type.
     */
    private <V extends UseCase.ResponseValue> void notifyError(
            final Exception e, final UseCase.UseCaseCallback<V> callback){
        scheduler.scheduleError(e,callback);
    }

    /**
     * Lazily creates the shared handler, backed by the thread-pool scheduler, on the first call.
     */
    public static UseCaseHandler getInstance() {
        if (instance == null) {
            instance = new UseCaseHandler(new UseCaseThreadPoolScheduler());
        }
        return instance;
    }




    /**
     * Forwards a use case's onSuccess and onError to the handler, which hands them to the
     * scheduler for delivery.
     */
    private static final class UiCallbackWrapper<V extends UseCase.ResponseValue> implements
            UseCase.UseCaseCallback<V> {
        private final UseCase.UseCaseCallback<V> callback;
        private final UseCaseHandler handler;

        public UiCallbackWrapper(UseCase.UseCaseCallback<V> callback, UseCaseHandler handler) {
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void onSuccess(V response) {
            handler.notifyResult(response, callback);
        }

        @Override
        public void onError(Exception e) {
            handler.notifyError(e, callback);
        }
    }

}
