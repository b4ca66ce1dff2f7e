// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelbase.BaseResp), which no registry serves.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
    }

    public int errCode;

    public String errStr;

    public String transaction;

    /**
     * 1 for a sign-in answer, 2 for a share answer.
     */
    public abstract int getType();
}
