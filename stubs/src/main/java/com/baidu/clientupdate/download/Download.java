// Stand-in for the Baidu client update SDK (com.baidu.clientupdate): a package download, sent as the
// "download" extra of the SDK's download broadcasts.
package com.baidu.clientupdate.download;

import java.io.Serializable;

/**
 * One package download and its state.
 */
public class Download implements Serializable {

    /** Name of the package file. */
    public String mFileName;

    private final DownloadState state;

    public Download(String fileName, DownloadState state) {
        this.mFileName = fileName;
        this.state = state;
    }

    public DownloadState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "Download{" + mFileName + ", " + state + "}";
    }
}
