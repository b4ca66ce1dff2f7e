/*
 * Fetches force-update info from the server through RestApi and adapts RestApi's callback to the
 * data-source callback.
 */
package eldara.business.update.force.data.repository.source;

import eldara.business.update.force.data.model.ForceUpdateEntity;
import eldara.business.update.force.data.net.RestApi;
import eldara.business.update.force.data.repository.ForceUpdateDataSource;

/**
 * Description:
 *      从服务器获取更新信息的数据源
 */

public class ForceUpdateCloudDataSource implements ForceUpdateDataSource {

    private final RestApi restApi;

    public ForceUpdateCloudDataSource(RestApi restApi) {
        this.restApi = restApi;
    }

    @Override
    public void getForceUpdateInfo(final GetForceUpdateInfoCallback callback) {
        // The anonymous adapter maps onSuccess to onSuccess and onFail to onError, passing the
        // entity or exception through unchanged; nothing is cached here.
        restApi.getForceUpdate(new RestApi.GetForceUpdateCallback() {
            @Override
            public void onSuccess(ForceUpdateEntity entity) {
                callback.onSuccess(entity);
            }

            @Override
            public void onFail(Exception e) {
                callback.onError(e);
            }
        });
    }

}
