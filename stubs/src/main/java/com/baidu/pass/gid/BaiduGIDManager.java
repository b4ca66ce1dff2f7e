// Stand-in for the Baidu passport GID SDK (com.baidu.pass.gid.BaiduGIDManager), which no registry
// serves. The GID, a device id the passport server hands out, is made here once per process.
package com.baidu.pass.gid;

import java.util.UUID;

public class BaiduGIDManager {

    private static final BaiduGIDManager INSTANCE = new BaiduGIDManager();

    private final String gid = "G" + UUID.randomUUID().toString().replace("-", "").toUpperCase();

    public static BaiduGIDManager getInstance() {
        return INSTANCE;
    }

    public String getGID() {
        return gid;
    }
}
