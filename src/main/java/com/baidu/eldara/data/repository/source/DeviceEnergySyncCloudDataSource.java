/*
 * Adapts RestApi's energy sync to DeviceEnergySyncDataSource, turning the API's success or error
 * callback into the data-source callback of the same shape. A null callback makes the sync run
 * with its outcome ignored.
 */
package com.baidu.eldara.data.repository.source;

import com.baidu.eldara.data.net.RestApi;
import com.baidu.eldara.data.repository.DeviceEnergySyncDataSource;

/**
 * 能量值同步
 */

public class DeviceEnergySyncCloudDataSource implements DeviceEnergySyncDataSource {

    /**
     * Fixed at construction; all syncs from this source use this client.
     */
    private final RestApi restApi;

    public DeviceEnergySyncCloudDataSource(RestApi restApi) {
        this.restApi = restApi;
    }

    @Override
    public void syncEnergy(final OnEnergySyncCallBack callBack) {
        restApi.syncEnergy(new RestApi.OnEnergySyncCallBack() {
            @Override
            public void onSuccess() {
                // The API gives no payload on success, so only completion is passed on.
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onError(Exception e) {
                if (callBack != null) {
                    callBack.onError(e);
                }
            }
        });
    }
}
