/*
 * Adapts the RestApi callback to DevelopDataSource's callback, passing success text and failures
 * through unchanged. RestApiImpl always receives this non-null adapter, so it still sends the
 * request when the caller's callback is null. The result is then dropped here.
 */
package eldara.business.usercenter.develop.data.repository.source;

import eldara.business.usercenter.develop.data.net.RestApi;
import eldara.business.usercenter.develop.data.repository.DevelopDataSource;

public class DevelopCloudDataSource implements DevelopDataSource {

    private final RestApi restApi;

    public DevelopCloudDataSource(RestApi restApi) {
        this.restApi = restApi;
    }

    @Override
    public void clearUserInfo(boolean clearUid, boolean clearCuid, final ClearInfoCallback callback) {
        restApi.clearUserInfo(clearUid, clearCuid, new RestApi.ClearPopUserInfoCallback() {
            @Override
            public void onSuccess(String resp) {
                if (callback != null){
                    callback.onSuccess(resp);
                }
            }

            @Override
            public void onFail(Exception e) {
                if (callback != null){
                    callback.onFail(e);
                }
            }
        });

    }
}
