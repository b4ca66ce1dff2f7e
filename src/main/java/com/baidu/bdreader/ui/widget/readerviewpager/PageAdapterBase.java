package com.baidu.bdreader.ui.widget.readerviewpager;

import com.baidu.bdreader.ui.BDReaderRootViewBase;

/**
 * 自定义ViewPager 的 Adapter.
 * <p>
 * 1. 根据位置创建ReaderRootViewBase
 */

public abstract class PageAdapterBase {
    /**
     * @return 总的页面数量.
     */
    public abstract int getPageCount();

    /**
     * @return 获得预加载的页面数量.
     */
    public abstract int getPreloadCount();

    /**
     * 根据页面位置与移动的方向，返回具体的页面.
     *
     * @param position  页面的位置
     * @param direction 移动的方向
     * @return 页面对应的Root View
     */
    public abstract BDReaderRootViewBase obtainPage(int position, MoveDirection direction);

    /**
     * 预备展示广告页
     *
     * 1.  refresh     刷新广告数据
     * 2.  load        加载广告
     *
     * @param position
     * @param direction
     * @return BDReaderRootView 如果是广告页，则返回 null, Pager Adapted 将响应创建 广告页
     */
    public abstract BDReaderRootViewBase prepareAdPage(int position, MoveDirection direction);

    /**
     * 根据位置创建页面
     *
     * @param position
     */
    public abstract BDReaderRootViewBase createPage(int position);

    /**
     * 重新绑定，并展示具体的页面，或者广告页
     *
     * @param rootViewBase
     * @param position
     */
    public abstract void bindPage(BDReaderRootViewBase rootViewBase, int position);

    /**
     * 翻页的方向
     */
    public enum MoveDirection {
        /**
         * BDReaderPagerAdapter passes the direction unchanged to the ad manager's onPageMove and
         * shouldShowAd, so adding or reordering values changes when ads are refreshed or shown.
         */
        INIT,
        FLIP_LEFT,
        FLIP_RIGHT
    }
}
