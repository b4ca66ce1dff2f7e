/*
 * Forwards the energy sync to the data source given at construction and relays completion or the
 * exception to the caller's callback. A null caller callback is tolerated, so the sync still runs
 * and its outcome is silently dropped.
 */
package com.baidu.eldara.data.repository;

/**
 * 能量值同步
 */

public class DeviceEnergySyncRepository implements DeviceEnergySyncDataSource{

    /**
     * The source that performs the sync; Injection wires in a cloud source over RestApiImpl.
     */
    private DeviceEnergySyncDataSource dataSource;

    public DeviceEnergySyncRepository(DeviceEnergySyncDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void syncEnergy(final OnEnergySyncCallBack callBack) {
        dataSource.syncEnergy(new OnEnergySyncCallBack() {
            @Override
            public void onSuccess() {
                // The null check lets a caller start a sync without caring about its outcome.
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
