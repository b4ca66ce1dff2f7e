// Stand-in for the Baidu passport SDK (com.baidu.sapi2) user info result.
package com.baidu.sapi2.result;

public class GetUserInfoResult extends SapiResult {
    /** Portrait image URL. */
    public String portrait;

    public GetUserInfoResult(int resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }
}
