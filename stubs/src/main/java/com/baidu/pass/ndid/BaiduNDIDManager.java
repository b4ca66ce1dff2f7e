// Stand-in for the Baidu passport NDID SDK (com.baidu.pass.ndid.BaiduNDIDManager), which no
// registry serves. The NDID, a device id the passport server hands out, is made here once per
// process.
package com.baidu.pass.ndid;

import java.util.UUID;

public class BaiduNDIDManager {

    private static final BaiduNDIDManager INSTANCE = new BaiduNDIDManager();

    private final String ndid = UUID.randomUUID().toString().replace("-", "");

    public static BaiduNDIDManager getInstance() {
        return INSTANCE;
    }

    public String getNDID() {
        return ndid;
    }
}
