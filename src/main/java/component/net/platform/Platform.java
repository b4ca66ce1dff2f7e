/*
 * Creates GET, POST and download request builders and sets a header shared across requests.
 */
package component.net.platform;

import component.net.request.IRequestBuild;

public interface Platform {
    void setCommonHeader(String key, String value);
    IRequestBuild newGetRequest();

    IRequestBuild newPostRequest();

    IRequestBuild newDownloadRequest();

}
