// Stand-in for the Baidu passport SDK (com.baidu.sapi2) web login listener.
package com.baidu.sapi2.shell.listener;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.result.SapiResult;

public abstract class WebAuthListener {
    /**
     * Called with the new account after it is kept as the session, just before onSuccess.
     */
    public void beforeSuccess(SapiAccount account) {
    }

    public abstract void onSuccess(SapiResult result);

    public abstract void onFailure(SapiResult result);
}
