/*
 * Adapts RestApi's popup fetch to MainDataSource by passing type and tag straight to the API and
 * relaying the PopModel or exception. Apart from the null-callback guard it adds no logic, so the
 * request's behaviour is the API's.
 */
package com.baidu.eldara.data.repository.source;

import com.baidu.eldara.data.model.PopModel;
import com.baidu.eldara.data.net.RestApi;
import com.baidu.eldara.data.repository.MainDataSource;

/**
 * 首页弹窗 Api
 */

public class MainCloudDataSource implements MainDataSource {

    /**
     * Fixed at construction; every popup request from this source uses this client.
     */
    private final RestApi restApi;

    public MainCloudDataSource(RestApi restApi) {
        this.restApi = restApi;
    }

    @Override
    public void getPop(int type, String tag, final OnGetPopCallback callback) {
        restApi.getPop(type, tag, new RestApi.OnGetPopCallback() {
            @Override
            public void onSuccess(PopModel popModel) {
                if (callback != null) {
                    // The PopModel is handed on as received, so a null model from the API reaches
                    // the caller as a success.
                    callback.onSuccess(popModel);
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
