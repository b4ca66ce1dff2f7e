/*
 * Fetches share data as a use case. onExecute asks the ShareDataRepository for the data and turns
 * the repository's success or error callback into the base UseCase callback. A successful
 * ShareDataResult is wrapped in a ResponseValue. The request carries no fields, so every execution
 * makes the same request.
 */
package eldara.business.usercenter.myinfo.domain;

import service.struct.executor.UseCase;

import eldara.business.usercenter.myinfo.data.model.ShareDataResult;
import eldara.business.usercenter.myinfo.data.repository.ShareDataRepository;
import eldara.business.usercenter.myinfo.data.repository.ShareDataSource;

/**
 * 远程请求的分享数据信息
 */
public class ShareDataCase extends UseCase<ShareDataCase.RequestValues, ShareDataCase.ResponseValue> {

    private final ShareDataRepository repository;

    public ShareDataCase(ShareDataRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(final RequestValues values) {

        // The incoming values are not read; the anonymous callback relays the outcome once the
        // repository answers.
        repository.getShareData(new ShareDataSource.GetShareDataCallback() {
            @Override
            public void onSuccess(ShareDataResult shareDataResult) {
                ResponseValue value = new ResponseValue(shareDataResult);
                // The result reaches the caller only through getCallback(), so the callback held
                // by the base UseCase must be in place before the repository responds.
                getCallback().onSuccess(value);
            }

            @Override
            public void onError(Exception e) {
                getCallback().onError(e);
            }
        });

    }

    public static final class RequestValues implements UseCase.RequestValues {

    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        /**
         * Holds the repository's result exactly as it was passed to onSuccess.
         */
        public ShareDataResult result;

        public ResponseValue(ShareDataResult result) {
            this.result = result;
        }
    }

}
