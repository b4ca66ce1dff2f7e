/*
 * Share data source backed by RestApi. It wraps the caller's callback in its own and relays
 * success and failure unchanged.
 */
package eldara.business.usercenter.myinfo.data.repository.source;

import eldara.business.usercenter.myinfo.data.model.ShareDataResult;
import eldara.business.usercenter.myinfo.data.net.RestApi;
import eldara.business.usercenter.myinfo.data.repository.ShareDataSource;

public class ShareDataCloudDataSource implements ShareDataSource {
    private final RestApi restApi;

    public ShareDataCloudDataSource(RestApi restApi) {
        this.restApi = restApi;
    }

    @Override
    public void getShareData(final GetShareDataCallback callback) {
        // The wrapper checks the caller's callback for null on each outcome, so a null callback is
        // tolerated here. RestApi still receives a non-null wrapper and therefore sends its
        // request.
        this.restApi.getShareData(new GetShareDataCallback() {
            @Override
            public void onSuccess(ShareDataResult result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }
}
