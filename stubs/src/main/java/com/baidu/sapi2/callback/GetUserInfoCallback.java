// Stand-in for the Baidu passport SDK (com.baidu.sapi2) user info callback.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetUserInfoResult;

public interface GetUserInfoCallback {
    void onStart();

    void onSuccess(GetUserInfoResult result);

    void onBdussExpired(GetUserInfoResult result);

    void onFailure(GetUserInfoResult result);

    void onFinish();
}
