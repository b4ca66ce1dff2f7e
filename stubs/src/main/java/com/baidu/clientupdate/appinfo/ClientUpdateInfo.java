// Stand-in for the Baidu client update SDK (com.baidu.clientupdate): result of an update check.
package com.baidu.clientupdate.appinfo;

import java.io.Serializable;

/**
 * What an update check found. mStatus "1" means a newer package is offered.
 */
public class ClientUpdateInfo implements Serializable {

    /** "1": an update is offered; anything else: none. */
    public String mStatus;

    /** Version code of the offered package. */
    public String mVercode;

    /** Change log of the offered package. */
    public String mChangelog;

    /** Address of the offered package. */
    public String mDownloadUrl;
}
