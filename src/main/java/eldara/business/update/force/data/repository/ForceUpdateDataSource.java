/*
 * Defines the asynchronous contract for fetching force-update info: an implementation reports
 * either the entity or an exception to the given callback.
 */
package eldara.business.update.force.data.repository;

import eldara.business.update.force.data.model.ForceUpdateEntity;

/**
 * 强制更新信息的数据源
 */
public interface ForceUpdateDataSource {


    /**
     * 获取APP更新信息的回调
     */
    interface GetForceUpdateInfoCallback {
        void onSuccess(ForceUpdateEntity entity);

        void onError(Exception e);
    }

    /**
     * 获取APP更新信息
     *
     * @param callback
     */
    void getForceUpdateInfo(GetForceUpdateInfoCallback callback);

}
