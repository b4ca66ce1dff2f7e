/*
 * Passes a popup request to the data source given at construction and relays the resulting
 * PopModel or exception to the caller's callback. The type and tag go through unchanged, and a
 * null caller callback only suppresses delivery.
 */
package com.baidu.eldara.data.repository;

import com.baidu.eldara.data.model.PopModel;

/**
 * 首页弹窗 Api
 */

public class MainRepository implements MainDataSource {

    /**
     * The source that serves the request; Injection supplies a MainCloudDataSource over
     * RestApiImpl.
     */
    private MainDataSource dataSource;

    public MainRepository(MainDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void getPop(int type, String tag, final OnGetPopCallback callback) {
        // Both arguments are forwarded as given, so any check on type or tag happens further down.
        dataSource.getPop(type, tag, new OnGetPopCallback() {
            @Override
            public void onSuccess(PopModel popModel) {
                if (callback != null) {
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
