/*
 * Runs a clear request. onExecute passes the two flags from RequestValues to the repository and
 * maps its callback onto the UseCase callback. Success becomes a ResponseValue holding the
 * message, and failure goes to onError.
 */
package eldara.business.usercenter.develop.domain;

import service.struct.executor.UseCase;

import eldara.business.usercenter.develop.data.repository.DevelopDataSource;
import eldara.business.usercenter.develop.data.repository.DevelopRepository;

/**
 * 开发者Case
 */

public class DevelopCase extends UseCase<DevelopCase.RequestValues, DevelopCase.ResponseValue> {

    private final DevelopRepository repository;

    public DevelopCase(DevelopRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(RequestValues requestValues) {

        repository.clearUserInfo(requestValues.clearUid, requestValues.clearCuid, new DevelopDataSource.ClearInfoCallback() {
            @Override
            public void onSuccess(String message) {
                // getCallback() is read when the repository answers, not when onExecute starts.
                getCallback().onSuccess(new ResponseValue(message));
            }

            @Override
            public void onFail(Exception e) {
                getCallback().onError(e);
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues {

        boolean clearUid;
        boolean clearCuid;

        public RequestValues(boolean clearUid, boolean clearCuid) {
            this.clearUid = clearUid;
            this.clearCuid = clearCuid;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        /**
         * Holds the text built by RestApiImpl, e.g. " cuid 清理成功," when only cuid was cleared.
         */
        public String message;

        public ResponseValue(String message) {
            this.message = message;
        }
    }
}
