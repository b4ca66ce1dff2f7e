// Stand-in for the Baidu passport SDK (com.baidu.sapi2) web login result.
package com.baidu.sapi2.shell.result;

import com.baidu.sapi2.result.SapiResult;

public class WebAuthResult extends SapiResult {
    /** The user left the login page. */
    public static final int ERROR_CODE_CANCEL = -301;

    public WebAuthResult(int resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }
}
