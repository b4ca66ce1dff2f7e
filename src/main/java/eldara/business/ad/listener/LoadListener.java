/*
 * Callback pair an ad view uses to report that its ad loaded or failed.
 */
package eldara.business.ad.listener;

/**
 * 广告加载监听
 */
public interface LoadListener {

    void onSuccess();

    void onFail();
}
