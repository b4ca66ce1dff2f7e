// Stand-in for the Baidu passport SDK (com.baidu.sapi2) account service: user info is answered from the
// kept account.
package com.baidu.sapi2;

import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;

public class SapiAccountService {

    /**
     * Answers at once on the caller's thread: success when bduss is the kept session's, else expired.
     */
    public void getUserInfo(GetUserInfoCallback callback, String bduss) {
        callback.onStart();
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        if (account != null && account.bduss.equals(bduss)) {
            GetUserInfoResult result = new GetUserInfoResult(0, "成功");
            result.portrait = "https://cdn.example/portrait/" + account.uid + ".jpg";
            callback.onSuccess(result);
        } else {
            callback.onBdussExpired(new GetUserInfoResult(1, "登录已失效"));
        }
        callback.onFinish();
    }
}
