/*
 * User info source backed by RestApi. It adapts RestApi's GetUserInfoCallback to the callback
 * names of UserCenterDataSource.
 */
package eldara.business.usercenter.myinfo.data.repository.source;

import eldara.business.usercenter.myinfo.data.model.UserInfoResult;
import eldara.business.usercenter.myinfo.data.net.RestApi;
import eldara.business.usercenter.myinfo.data.repository.UserCenterDataSource;

public class UserCenterCloudDataSource implements UserCenterDataSource {
    private final RestApi restApi;

    public UserCenterCloudDataSource(RestApi restApi) {
        this.restApi = restApi;
    }

    @Override
    public void getUserInfo(final GetUserInfoCallback callback) {
        // A wrapper is needed because the two callback interfaces differ. onSuccess maps to
        // onGetUserInfoSuccess and onError maps to onGetUserInfoFail, with the result and the
        // exception passed through as they are.
        this.restApi.getUserInfo(new RestApi.GetUserInfoCallback() {
            @Override
            public void onSuccess(UserInfoResult userInfoResult) {
                if (callback != null) {
                    callback.onGetUserInfoSuccess(userInfoResult);
                }
            }

            @Override
            public void onError(Exception e) {
                // When the caller's callback is null, the outcome is dropped without notice.
                if (callback != null) {
                    callback.onGetUserInfoFail(e);
                }
            }
        });
    }
}
