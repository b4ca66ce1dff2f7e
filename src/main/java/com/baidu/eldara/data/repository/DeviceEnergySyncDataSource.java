/*
 * Declares an asynchronous energy sync that reports only completion or an exception through a
 * nested callback.
 */
package com.baidu.eldara.data.repository;

/**
 * 能量值同步
 */

public interface DeviceEnergySyncDataSource {

    interface OnEnergySyncCallBack {
        void onSuccess();

        void onError(Exception e);
    }

    void syncEnergy(OnEnergySyncCallBack callBack);

}
