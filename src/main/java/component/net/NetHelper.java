/*
 * Lazily created singleton that hands every request-builder call and the common-header setting to
 * one OkHttpPlatform instance, so callers get builders without knowing which platform makes them.
 * newRequest and post are shorter names for the GET and POST builders.
 */
package component.net;

import component.net.platform.OkHttpPlatform;
import component.net.platform.Platform;
import component.net.request.IRequestBuild;

public class NetHelper implements Platform {
    private static volatile NetHelper instance;
    private Platform platform = new OkHttpPlatform();


    private NetHelper() {
    }


    public static NetHelper getInstance() {

        // Double-checked locking: the volatile field lets the second null check inside the lock
        // see a fully built instance, so only one NetHelper is created even when first calls race.
        if (instance == null) {
            synchronized (NetHelper.class) {
                if (instance == null) {
                    instance = new NetHelper();
                }
            }

        }
        return instance;
    }


    @Override
    public IRequestBuild newGetRequest() {
        return platform.newGetRequest();
    }

    @Override
    public IRequestBuild newPostRequest() {
        return platform.newPostRequest();
    }

    @Override
    public IRequestBuild newDownloadRequest() {
        return platform.newDownloadRequest();
    }

    /**
     * Same as {@link #newGetRequest()}.
     */
    public IRequestBuild newRequest() {
        return newGetRequest();
    }

    /**
     * Same as {@link #newPostRequest()}.
     */
    public IRequestBuild post() {
        return newPostRequest();
    }

    @Override
    public void setCommonHeader(String key, String value) {
        platform.setCommonHeader(key, value);
    }
}
