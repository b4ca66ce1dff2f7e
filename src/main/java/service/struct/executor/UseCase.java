/*
 * Base for a unit of work: request values and a callback are stored on it, then execute runs
 * onExecute with the stored values. execute is package-private, so only code in this package can
 * start a use case.
 */
package service.struct.executor;

/**
 * 总的用例类
 */

public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> {

    private Q requestValues;
    private UseCaseCallback<P> callback;

    public void setRequestValues(Q requestValues) {
        this.requestValues = requestValues;
    }

    public UseCaseCallback<P> getCallback() {
        return callback;
    }

    public void setCallback(UseCaseCallback<P> callback) {
        this.callback = callback;
    }

    /**
     * Request values must be set before this call; otherwise onExecute receives null.
     */
    void execute(){
        onExecute(requestValues);
    }

    protected abstract void onExecute(Q requestValues);

    public static interface RequestValues {

    }

    public static interface ResponseValue {
    }

    public static interface UseCaseCallback<R> {
        void onSuccess(R response);

        void onError(Exception e);
    }


}
