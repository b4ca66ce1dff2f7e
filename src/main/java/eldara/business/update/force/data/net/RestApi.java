/*
 * Contract for fetching update information asynchronously, with success or failure delivered
 * through the nested callback interface.
 */
package eldara.business.update.force.data.net;

import eldara.business.update.force.data.model.ForceUpdateEntity;

/**
 * api
 *
 */

public interface RestApi {
    public interface GetForceUpdateCallback {
        void onSuccess(ForceUpdateEntity entity);

        void onFail(Exception error);
    }

    void getForceUpdate(GetForceUpdateCallback callback);
}
