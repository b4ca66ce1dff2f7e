package business.interfaces;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import uniform.ydcustom.callback.ICallback;

/**
 * 广告SDK接口
 */
public interface IAdManager {
    /**
     * 阅读器底部广告
     */
    String AD_POSITION_READER_BOTTOM = "0";

    /**
     * 阅读器播放页底部广告。
     */
    String AD_POSITION_PLAYER_VIEW = "1";

    /**
     * 悬浮窗广告
     */
    String AD_POSITION_FLOAT_WINDOW = "2";

    /**
     * 锁屏页广告
     */
    String AD_POSITION_LOCK_VIEW = "3";

    /**
     * <p>
     * 调用广告
     * </p>
     */
    boolean showAdView(String adId, /** 广告对应的广告ID */
    ViewGroup parent, /** 广告父布局viewgroup */
    View.OnClickListener onClickListener /** 点击事件监听器 */
    );

    /**
     * <p>
     * 调用广告，手动指定退出动画。
     *
     * @see AnimType
     * </p>
     */
    boolean showAdView(AnimType animType,
            /**
             * 指定动画的类型。
             */
            String adId, /** 广告对应的广告ID */
            ViewGroup parent, /** 广告父布局viewgroup */
            View.OnClickListener onClickListener /** 点击事件监听器 */
    );

    /**
     * <p>
     * 构造一个广告View，不会直接显示，若要显示需要手动调用 <code>showAdView</code>。
     *
     * @see #showAdView
     *      </p>
     */
    void constructAdView(Context context, /** 上下文 */
    String adId, /** 广告对应的广告ID */
    int screenW, /** 屏宽 */
    String screenH,
    final ICallback call /** 相关结果回调 */
    );

    /**
     * 释放广告，用于广告的关闭
     *
     * @param adView 要释放的广告View
     */
    void releaseAdView(View adView);

    /**
     * 动画类型
     */
    enum AnimType {
        /**
         * Passed only to the showAdView overload that takes AnimType. The shorter overload has no
         * animation argument. NONE means the ad leaves without an exit animation. Each doc comment
         * sits after its constant's name, so it describes the constant on its own line.
         */
        EXIT_TO_RIGHT /** 向右划出 */
        , EXIT_TO_DOWN
        /** 向下划出 */
        , NONE /** 无动画 */
    }
}
