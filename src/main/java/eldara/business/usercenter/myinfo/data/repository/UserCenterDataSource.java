/*
 * Contract for fetching user info asynchronously. Its success and failure callbacks are named for
 * this source rather than matching RestApi's.
 */
package eldara.business.usercenter.myinfo.data.repository;

import eldara.business.usercenter.myinfo.data.model.UserInfoResult;

public interface UserCenterDataSource {

    interface GetUserInfoCallback {
        void onGetUserInfoSuccess(UserInfoResult userInfoResult);

        void onGetUserInfoFail(Exception e);
    }

    void getUserInfo(GetUserInfoCallback callback);
}
