/*
 * Adapts RestApi's new-user check to CheckNewUserDataSource, mapping the API's onResult to
 * onSuccess and passing exceptions through unchanged. This is the layer where the repository's
 * requests leave for the network client.
 */
package com.baidu.eldara.data.repository.source;

import com.baidu.eldara.data.net.RestApi;
import com.baidu.eldara.data.repository.CheckNewUserDataSource;

/**
 * 检查是否新用户
 */

public class CheckNewUserCloudDataSource implements CheckNewUserDataSource {

    /**
     * Fixed at construction; every check made by this source goes through this one client.
     */
    private final RestApi restApi;

    public CheckNewUserCloudDataSource(RestApi restApi) {
        this.restApi = restApi;
    }

    @Override
    public void checkNewUser(final OnCheckNewUserCallBack callBack) {
            restApi.checkNewUser(new RestApi.OnCheckNewUserCallBack() {
                @Override
                public void onResult(boolean isNewUser) {
                    if (callBack != null) {
                        callBack.onSuccess(isNewUser);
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
