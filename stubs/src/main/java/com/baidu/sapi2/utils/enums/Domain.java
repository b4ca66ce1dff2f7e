// Stand-in for the Baidu passport SDK (com.baidu.sapi2) server environment.
package com.baidu.sapi2.utils.enums;

public enum Domain {
    DOMAIN_ONLINE;

    /**
     * The stand-in talks to no server, so the scheme changes nothing.
     */
    public Domain forceHttps(boolean forceHttps) {
        return this;
    }
}
