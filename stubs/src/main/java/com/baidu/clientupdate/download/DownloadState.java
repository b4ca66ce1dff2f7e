// Stand-in for the Baidu client update SDK (com.baidu.clientupdate): states of a package download.
package com.baidu.clientupdate.download;

/**
 * State of a Download, sent with the SDK's download broadcasts.
 */
public enum DownloadState {
    DOWNLOADING, PAUSE, CANCEL, FAILED, FINISH, MEAGESTART, MEAGEEND
}
