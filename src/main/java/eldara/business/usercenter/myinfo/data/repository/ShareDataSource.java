/*
 * Contract for fetching share data asynchronously. The result or the failure arrives on
 * GetShareDataCallback.
 */
package eldara.business.usercenter.myinfo.data.repository;

import eldara.business.usercenter.myinfo.data.model.ShareDataResult;

public interface ShareDataSource {

    interface GetShareDataCallback {
        void onSuccess(ShareDataResult result);

        void onError(Exception e);
    }

    void getShareData(GetShareDataCallback callback);
}
