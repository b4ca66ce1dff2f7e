/*
 * Runs the energy sync as a UseCase. onExecute starts the sync through the repository and reports
 * an empty ResponseValue on completion or passes the exception to the base class's callback.
 * Neither value type holds any data, so success itself is the whole result.
 */
package com.baidu.eldara.domain;

import com.baidu.eldara.data.repository.DeviceEnergySyncDataSource;
import com.baidu.eldara.data.repository.DeviceEnergySyncRepository;

import service.struct.executor.UseCase;

/**
 * 能量值同步
 */

public class DeviceEnergySyncCase extends UseCase<DeviceEnergySyncCase.RequestValues, DeviceEnergySyncCase.ResponseValue> {

    private DeviceEnergySyncRepository repository;

    public DeviceEnergySyncCase(DeviceEnergySyncRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(RequestValues requestValues) {
        repository.syncEnergy(new DeviceEnergySyncDataSource.OnEnergySyncCallBack() {
            @Override
            public void onSuccess() {
                // A new, empty ResponseValue signals completion, since there is nothing to return.
                getCallback().onSuccess(new ResponseValue());
            }

            @Override
            public void onError(Exception e) {
                getCallback().onError(e);
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues{
        public RequestValues() {
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue{
        public ResponseValue() {
        }
    }
}
