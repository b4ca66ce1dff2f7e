/*
 * Platform backed by GetRequest, PostRequest and DownLoadRequest, returning a fresh builder on
 * every call so no builder state is shared between requests.
 */
package component.net.platform;

import component.net.request.DownLoadRequest;
import component.net.request.GetRequest;
import component.net.request.IRequestBuild;
import component.net.request.PostRequest;
import component.net.util.OkHttpUtil;

public class OkHttpPlatform implements Platform{
    @Override
    public IRequestBuild newGetRequest() {
        return createGetRequest();
    }

    @Override
    public IRequestBuild newPostRequest() {
        return createPostRequest();
    }

    @Override
    public IRequestBuild newDownloadRequest() {
        return createDownloadRequest();
    }

    public GetRequest createGetRequest() {
        return new GetRequest();
    }

    public PostRequest createPostRequest() {
        return new PostRequest();
    }
    
    public DownLoadRequest createDownloadRequest() {
        return new DownLoadRequest();
    }

    /**
     * Common headers are handed to OkHttpUtil.addCookie rather than to any request builder.
     */
    @Override
    public void setCommonHeader(String key, String value) {
        OkHttpUtil.getInstance().addCookie(key, value);
    }
}
