/*
 * Use case that asks the force-update data source for update info and turns the answer into the
 * UseCase callback contract. onExecute starts the fetch; on success the entity is wrapped in a
 * ResponseValue, and on error the exception is handed on as is, both through getCallback().
 */
package eldara.business.update.force.domain;

import service.struct.executor.UseCase;

import eldara.business.update.force.data.model.ForceUpdateEntity;
import eldara.business.update.force.data.repository.ForceUpdateDataSource;

/**
 * 用于从服务器获取APP的更新信息的UseCase
 *
 * 包含请求参数 和 服务器反馈数据
 *
 */

public class GetForceUpdateInfoResult extends UseCase<GetForceUpdateInfoResult.RequestValues,GetForceUpdateInfoResult.ResponseValue> {

    public ForceUpdateDataSource dataSource;


    public GetForceUpdateInfoResult(ForceUpdateDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected void onExecute(GetForceUpdateInfoResult.RequestValues requestData) {
        dataSource.getForceUpdateInfo(new ForceUpdateDataSource.GetForceUpdateInfoCallback() {
            @Override
            public void onSuccess(ForceUpdateEntity entity) {
                GetForceUpdateInfoResult.ResponseValue responseValue = new ResponseValue(entity);
                getCallback().onSuccess(responseValue);
            }

            @Override
            public void onError(Exception e) {
                getCallback().onError(e);
            }
        });
    }




    /**
     * request data
     */

    public static final class RequestValues implements UseCase.RequestValues{
        // no data so far
    }

    /**
     * response data
     */

    public static final class ResponseValue implements UseCase.ResponseValue{

        public ForceUpdateEntity entity;

        public ResponseValue(ForceUpdateEntity entity) {
            this.entity = entity;
        }
    }

}
