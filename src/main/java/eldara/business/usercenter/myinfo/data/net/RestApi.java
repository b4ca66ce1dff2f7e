/*
 * Asynchronous network calls for user info and share data. getShareData reuses the ShareDataSource
 * callback type instead of declaring its own.
 */
package eldara.business.usercenter.myinfo.data.net;

import eldara.business.usercenter.myinfo.data.model.UserInfoResult;
import eldara.business.usercenter.myinfo.data.repository.ShareDataSource;

public interface RestApi {

    void getUserInfo(RestApi.GetUserInfoCallback callback);

    void getShareData(ShareDataSource.GetShareDataCallback callback);

    interface GetUserInfoCallback {
        void onSuccess(UserInfoResult result);

        void onError(Exception e);
    }
}
