/*
 * Fetches the user's info as a use case. onExecute calls UserCenterRepository.getUserInfo and
 * wraps a successful result in a ResponseValue. A failure's exception is passed on untouched to
 * the base UseCase callback. RequestValues is an empty marker, so the request has no parameters.
 */
package eldara.business.usercenter.myinfo.domain;

import service.struct.executor.UseCase;

import eldara.business.usercenter.myinfo.data.model.UserInfoResult;
import eldara.business.usercenter.myinfo.data.repository.UserCenterDataSource;
import eldara.business.usercenter.myinfo.data.repository.UserCenterRepository;

/**
 * 远程请求的用户信息
 */
public class UserCenterCase extends UseCase<UserCenterCase.RequestValues, UserCenterCase.ResponseValue> {

    private final UserCenterRepository repository;

    public UserCenterCase(UserCenterRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(final RequestValues values) {

        // The repository's callback names (onGetUserInfoSuccess and onGetUserInfoFail) differ from
        // the use-case callback's onSuccess and onError; this adapter maps one onto the other.
        repository.getUserInfo(new UserCenterDataSource.GetUserInfoCallback() {
            @Override
            public void onGetUserInfoSuccess(UserInfoResult userInfoResult) {
                ResponseValue value = new ResponseValue(userInfoResult);
                getCallback().onSuccess(value);
            }

            @Override
            public void onGetUserInfoFail(Exception e) {
                getCallback().onError(e);
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues {

    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        /**
         * Public and mutable; the presenter reads it directly to hand it to the view.
         */
        public UserInfoResult result;

        public ResponseValue(UserInfoResult result) {
            this.result = result;
        }
    }
}
