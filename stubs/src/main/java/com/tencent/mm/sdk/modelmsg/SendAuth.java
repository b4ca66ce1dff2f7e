// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg.SendAuth), which no registry serves.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Resp extends BaseResp {

        public String code;

        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }
}
