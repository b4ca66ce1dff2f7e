/*
 * Shows one page of a paged reader. The page is built from an inflated layout with a header, a
 * body, a footer, a highlight layer and an overlay layer called editLayout. handleEvent receives
 * keyed hashtables from page rendering and hands each event to a method that places a view on
 * editLayout: an image, album thumbnail, annotation, code box, link area, linemark point or cover.
 * Each placed view is stored in viewCache under a string built from the page index, the rectangle
 * and the content, so a repeated event adds nothing. setPageIndex moves the slot to another page:
 * it drops the old overlays and tap listeners, then refreshes the body through the single deferred
 * task. The overlay methods ignore events whose page index differs from screenIndex.
 */
package com.baidu.bdreader.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.bdreader.charge.ChargeManeger;
import com.baidu.bdreader.charge.model.ChapterInfoModel;
import com.baidu.bdreader.charge.model.DictFileInfoModel;
import com.baidu.bdreader.glide.LightGlideManager;
import com.baidu.bdreader.helper.BDReaderCloudSyncHelper;
import com.baidu.bdreader.helper.ReaderConfigHelper;
import com.baidu.bdreader.manager.LayoutManager;
import com.baidu.bdreader.model.ContentChapter;
import com.baidu.bdreader.model.WKBook;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.note.ui.BDReaderLinemarkPoint;
import com.baidu.bdreader.parser.CoverImageParser;
import com.baidu.bdreader.theme.BDBookThemeConstants;
import com.baidu.bdreader.theme.BDBookThemeManager;
import com.baidu.bdreader.ui.base.widget.AnnotationCardView;
import com.baidu.bdreader.ui.base.widget.BDReaderHighLightPaintView;
import com.baidu.bdreader.ui.base.widget.BDReaderHightLightButton;
import com.baidu.bdreader.ui.base.widget.BDReaderHrefView;
import com.baidu.bdreader.ui.base.widget.BDReaderImageView;
import com.baidu.bdreader.ui.listener.IReaderGoToBuyPageListener;
import com.baidu.bdreader.ui.widget.YueduText;
import com.baidu.bdreader.ui.widget.pulltorefresh.internal.Utils;
import com.baidu.bdreader.ui.widget.readerviewpager.BDReaderPagerAdapter;
import com.baidu.bdreader.ui.widget.readerviewpager.BDReaderViewPagerHelper;
import com.baidu.bdreader.ui.widget.readerviewpager.SlideFlipViewPager;
import com.baidu.bdreader.utils.AsyncTaskEx;
import com.baidu.bdreader.utils.DeviceUtils;
import com.baidu.bdreader.utils.FileUtil;
import com.baidu.bdreader.utils.StringUtils;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import uniform.ydcustom.utils.manager.FontManager;
import eldara.business.reader.R;

/**
 * One instance per page slot. The child views and collaborators are fixed at construction, while
 * setPageIndex changes the page shown.
 */
public class BDReaderRootView extends BDReaderRootViewBase implements BDBookThemeConstants {

    /**
     * Holds the configured background color string last applied. It stays empty until the first
     * updateBackground call, and after that it is the start color of the next animated change.
     */
    private String lastBackgroundColor;
    private View contentView;
    private BDReaderHeaderView headerView;
    private BDReaderFooterView footerView;
    private BDReaderBodyView bodyView;
    /**
     * Layer that holds one highlight button per row from bindHighlights. updatePadding gives it
     * the same padding as editLayout.
     */
    private BDReaderHighLightPaintView highLightPaintView;

    // 图片、链接等附加view的容器
    private RelativeLayout editLayout;
    /**
     * Passed to each overlay view, together with screenIndex, through setBDReaderViewPager.
     */
    private SlideFlipViewPager viewPager;
    private ArrayList<String> chapterTexts = new ArrayList<String>();
    private ArrayList<ContentChapter> chapters = null;
    private Context context;
    private BDReaderPagerAdapter pagerAdapter;
    private LayoutManager layoutManager;
    /**
     * Page index this slot currently shows. The overlay add methods compare their page argument
     * with it and drop events for other pages. The field is volatile, so a write on one thread is
     * visible to reads on others.
     */
    private volatile int screenIndex = 1;
    /**
     * When true, dispatchTouchEvent reports every touch as unhandled. setPageIndex resets it to
     * false.
     */
    private boolean transparentTouch = false;
    /**
     * Ordered tap listeners. Overlays insert themselves at index 0, so the newest overlay comes
     * first. The list is emptied on each page change.
     */
    private LinkedList<BDReaderViewPagerHelper.OnReaderTapListener> eventList = new LinkedList<BDReaderViewPagerHelper.OnReaderTapListener>();
    /**
     * At most one pending body refresh. See setDelayAsyncTaskEx and runDelayTask.
     */
    private DelayAsyncTaskEx delayTask;
    /**
     * Set by setFullscreen and setCoverPage while the header and footer are hidden for this page.
     * setPageIndex resets it.
     */
    private boolean fullScreen = false;
    /**
     * Every overlay added to editLayout is registered here under a key. clearViews removes from
     * editLayout exactly the views found here. The table is also handed to external listeners in
     * handlePageType and to link highlighting.
     */
    private Hashtable<String, View> viewCache = new Hashtable<String, View>();
    /**
     * Last type given to handlePageType for this page. addImageView reads it to choose overlay
     * mode, so a pagetype event must arrive before image events for the type to matter.
     * setPageIndex does not reset it.
     */
    private int pageType = 0;
    /**
     * First page-frame value last applied by updatePadding. Padding is recomputed only when the
     * new frame's first value differs from this one.
     */
    private int lastPageFrameLeft;

    /**
     * Card shared by the annotations. It may be null, and then annotation taps do nothing.
     */
    private AnnotationCardView annotationCardView;

    /**
     * This constructor does not call initViews, so bodyView, headerView, footerView, editLayout
     * and the collaborators stay null.
     */
    public BDReaderRootView(Context context) {
        super(context);
    }

    /**
     * The collaborators are stored before initViews because setupViews already needs them. It uses
     * layoutManager and screenIndex for the body, and updateFooter uses pagerAdapter.
     */
    public BDReaderRootView(Context context, LayoutManager layoutManager,
                            BDReaderPagerAdapter pagerAdapter, SlideFlipViewPager viewPager, AnnotationCardView annotationCardView, int index) {
        super(context);
        this.context = context;
        this.pagerAdapter = pagerAdapter;
        this.layoutManager = layoutManager;
        this.screenIndex = index;
        this.viewPager = viewPager;
        this.annotationCardView = annotationCardView;
        initViews();
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    /**
     * Only one deferred task is kept. Any earlier task is cancelled before being replaced. The new
     * task is only stored here and does not start until runDelayTask() is called.
     */
    public void setDelayAsyncTaskEx(Runnable task) {
        if (delayTask != null) {
            delayTask.cancel(true);
            delayTask = null;
        }
        delayTask = new DelayAsyncTaskEx(task);
    }

    /**
     * Moves this slot to another page. screenIndex changes first, so later add calls compare
     * against the new page. Then the old overlays and tap listeners are dropped, and the body gets
     * the new index before its refresh is queued and run at once. Finally the view tag and footer
     * switch to the new index.
     */
    @Override
    public void setPageIndex(int pageIndex) {
        // 更新页码
        this.screenIndex = pageIndex;
        // 清空原来的资源
        transparentTouch = false;
        fullScreen = false;
        clearViews();
        clearTapListeners();
        // The body is told the new index and has resetDrawn called before the refresh below runs.
        bodyView.setScreenIndex(screenIndex);
        bodyView.resetDrawn();

        // 刷新正文
        setDelayAsyncTaskEx(new Runnable() {
            @Override
            public void run() {
                bodyView.refreshView();
            }
        });
        runDelayTask();
        // Tags the view with the page index, as setupViews does.
        setTag(screenIndex);

        updateFooter();
    }

    @Override
    public void setTransparentTouch(boolean transparent) {
        // 设置透明触摸区域
        transparentTouch = transparent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (transparentTouch) {
            // 透明区域触摸不拦截
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Runs the pending task. execute() starts the
     * task, its background step does nothing, and the runnable runs in onPostExecute. The field is
     * then cleared, so a second call does nothing until setDelayAsyncTaskEx stores a new task.
     */
    public void runDelayTask() {
        if (delayTask != null) {
            delayTask.execute();
            delayTask = null;
        }
    }

    public RelativeLayout getEditLayout() {
        return editLayout;
    }

    /**
     * Inflates the root layout into this view and then looks up the child views. setupViews must
     * come after the lookups because it uses every one of them. The header gets its hole-screen
     * style only when BDReaderActivity.holeScreenEnabled is set.
     */
    private void initViews() {
        // 加载布局
        contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.bdreader_root_view, this);

        // 获取各controller
        editLayout = (RelativeLayout) contentView
                .findViewById(R.id.bdreader_edit_view);
        bodyView = (BDReaderBodyView) contentView
                .findViewById(R.id.bdreader_body_view);
        headerView = (BDReaderHeaderView) findViewById(R.id.bdreader_header_view);
        footerView = (BDReaderFooterView) findViewById(R.id.bdreader_footer_view);
        highLightPaintView = (BDReaderHighLightPaintView) contentView.findViewById(R.id.bdreader_hight_ligth_view);

        // 设置基本页面UI样式
        setupViews();
        if (headerView != null && BDReaderActivity.holeScreenEnabled) {
            headerView.setHoleScreenStyle();
        }
    }

    /**
     * Uses the page frame's first value as the left and right padding and its second as the top
     * and bottom padding, each passed through dip2px. Both editLayout and the highlight layer get
     * this padding, so overlay coordinates share one origin. Example: frame {20, 30} gives
     * dip2px(20) at the sides and dip2px(30) at the top and bottom. A negative screenIndex or a
     * null frame leaves the padding as it is.
     */
    public void updatePadding() {
        if(screenIndex >= 0) {
            int[] pageFrame = layoutManager.getPageFrame(screenIndex);
            if(pageFrame != null) {
                if(lastPageFrameLeft != pageFrame[0]) {
                    lastPageFrameLeft = pageFrame[0];
                    int padding = (int) DeviceUtils.dip2px(getContext(), pageFrame[0]);
                    int paddingTB = (int) DeviceUtils.dip2px(getContext(), pageFrame[1]);
                    editLayout.setPadding(padding, paddingTB, padding, paddingTB);
                    highLightPaintView.setPadding(padding, paddingTB, padding, paddingTB);
                }
            }
        }
    }

    /**
     * First-time setup, in the same order as setPageIndex: connect the body to the layout manager,
     * index and this root, run its refresh, and tag the view. Then it applies the background,
     * theme, footer and reminder state.
     */
    private void setupViews() {
        // 设置body
        bodyView.setLayoutManager(layoutManager);
        bodyView.setScreenIndex(screenIndex);
        bodyView.setRootView(this);
        setDelayAsyncTaskEx(new Runnable() {
            @Override
            public void run() {
                bodyView.refreshView();
            }
        });
        runDelayTask();
        setTag(screenIndex);

        // 设置页面背景
        updateBackground();
        // 设置主题
        updateTheme();
        // 设置页尾
        updateFooter();
        // 设置阅读提醒类型
        setReaderReminderVisibility();
    }

    /**
     * 设置页头的文章标题<br/>
     * 1、先看是否有章节信息，如果有章节名字，设置为章节名字<br/>
     * 2、如果章节名字没有，设置为书名-副标题
     */
    private void updateTitle() {
        // 设置页头
        if (headerView != null && context != null && context instanceof BDReaderActivity) {
            // Runs only when the host is a BDReaderActivity with a loaded book. Otherwise the
            // header title stays as it was.
            WKBook book = ((BDReaderActivity) context).book;
            if (book != null) {
                // 计算全局页码
                int globelIndex = screenIndex + layoutManager.getPreFilePagingPageCount();
                // The chapter lookup uses the book-wide page number: screenIndex plus the pages
                // counted before this file. Example: screenIndex 4 with 120 earlier pages looks up
                // page 124.
                ChapterInfoModel model = ChargeManeger.getInstance().getChapterOfPage(globelIndex);

                // 设置书名-副标题
                if (model == null || TextUtils.isEmpty(model.title)) {
                    // Falls back to the book title when no chapter is found or its title is empty.
                    // Example: title "A" with subtitle "B" shows "A-B", and with an empty subtitle
                    // it shows "A".
                    headerView.setTitleText(TextUtils.isEmpty(book.mSubTitle) ? book.mTitle : book.mTitle + "-" + book.mSubTitle);
                } else {
                    // 设置为章节名字
                    headerView.setTitleText(model.title);
                }
            }
        }
    }

    /**
     * 设置页脚显示的内容
     */
    public void updateFooter() {
        // Also refreshes the header title, because it depends on the same page. Normally the
        // footer shows the read percentage for screenIndex. While the adapter reports a pending
        // ad, it shows the position within the ready range instead. bringToFront then moves the
        // footer to the end of its parent's drawing order.
        if (footerView != null) {
            updateTitle();
            if (!pagerAdapter.getPendingAd()) {
                float progress = ChargeManeger.getInstance().getReadProgress(screenIndex);
                footerView.setPercentage(progress);
                footerView.updateView();
            } else {
                // Both values count from readyStartIndex as 1. Example: readyStartIndex 5,
                // readyEndIndex 14 and screenIndex 7 show page 3 of 10.
                int scrIndex = screenIndex - BDReaderActivity.readyStartIndex + 1;
                int totalPage = BDReaderActivity.readyEndIndex - BDReaderActivity.readyStartIndex + 1;
                footerView.setProgress(scrIndex, totalPage);
            }
            footerView.bringToFront();
        }
    }

    /**
     * 更新主题<br/>
     * 更新页头，页尾字体颜色
     */
    public void updateTheme() {
        // The header and footer share one text color, the theme's default background color or
        // colorGray in night mode. They also share FontManager's default typeface.
        int defaultColor = BDBookThemeManager
                .getDefaultBackgroundColor(getContext());
        if (BDReaderState.nightMode) {
            defaultColor = colorGray;
        }
        Typeface tf = FontManager.getInstance().getDefaultTypeface();
        // 更新页尾字体颜色
        footerView.setTextColor(defaultColor);
        // 更新页尾字体
        footerView.setTypeface(tf);

        // 更新页头字体颜色
        headerView.setTextColor(defaultColor);
        // 更新页头字体
        headerView.setTypeface(tf);

    }

    /**
     * The first call paints editLayout with the configured color and remembers it. Later calls
     * animate from the remembered color to the current configured color over 500 ms with an ARGB
     * evaluator, so a color switch fades instead of jumping. The color string must be accepted by
     * Color.parseColor, for example "#RRGGBB"; otherwise parseColor throws
     * IllegalArgumentException.
     */
    public void updateBackground() {
        // 更新背景
        if (TextUtils.isEmpty(lastBackgroundColor)) {
            String color = ReaderConfigHelper.getBgColor(context.getApplicationContext());
            lastBackgroundColor = color;
            editLayout.setBackgroundColor(Color.parseColor(ReaderConfigHelper.getBgColor(context.getApplicationContext())));
        } else {
            int fromBg = Color.parseColor(lastBackgroundColor);
            int toBg = Color.parseColor(ReaderConfigHelper.getBgColor(context.getApplicationContext()));
            ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), fromBg, toBg);
            colorAnim.setDuration(500);
            colorAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // The animated value is an Integer, so converting it to a string and back
                    // yields the same int color.
                    int currentColor = Integer.parseInt(String.valueOf(animator.getAnimatedValue()));
                    editLayout.setBackgroundColor(currentColor);
                    // Storing the target color during the animation makes the next call start from
                    // this target rather than from the old color.
                    lastBackgroundColor = ReaderConfigHelper.getBgColor(context.getApplicationContext());
                }
            });

            colorAnim.start();
        }
    }

    /**
     * Removes only the views registered in viewCache, then clears the table whether or not each
     * removal succeeded, because removeViewSafely swallows errors. invalidate asks for a redraw so
     * the removed overlays disappear.
     */
    private void clearViews() {
        // 清空缓存的view
        if (viewCache != null) {
            for (View view : viewCache.values()) {
                removeViewSafely(view, editLayout);
            }
            viewCache.clear();
            invalidate();
        }
    }

    /**
     * A null child or parent does nothing. If the child holds the parent's focus, the focus is
     * cleared first and the child is then removed. Any Throwable, including one from removeView,
     * is swallowed, so clearViews goes on with the next view.
     */
    protected void removeViewSafely(View child, ViewGroup parent) {
        if (child == null || parent == null) {
            return;
        }
        try {
            if (child == parent.findFocus()) {
                parent.clearChildFocus(child);
            }
            parent.removeView(child);
        } catch (Throwable t) {
            // ignore.
        }
    }

    /**
     * 更新正文绘制状态，参数为true时先清空附加的view
     */
    public boolean flipPage(boolean forward) {
        if (forward) {
            clearViews();
        }
        // Returns false when bodyView is missing. Otherwise it returns the body's updateDrawState
        // result for the same direction.
        return bodyView != null ? bodyView.updateDrawState(forward) : false;
    }

    public BDReaderBodyView getReaderBodyView() {
        return bodyView;
    }

    /**
     * Redraws the footer with the values already set, without recomputing the percentage as
     * updateFooter does.
     */
    public void refreshProgress() {
        footerView.updateView();
    }

    public void setTime(long time) {
        // The HH:mm pattern asks for 24-hour time, for example 09:05.
        headerView.setTimeText(StringUtils.formatDate("HH:mm", time));
    }

    public void setBattery(float level) {
        headerView.setBatteryProgress(level);
    }

    public void hideHeader() {
        // INVISIBLE hides the header but keeps its layout space.
        headerView.setVisibility(View.INVISIBLE);
    }

    public void showHeader() {
        headerView.setVisibility(View.VISIBLE);
    }

    public void setReaderReminderVisibility() {
        footerView.setReminderVisibility();
    }

    /**
     * Index 0 puts the listener first and -1 puts it last. Any other value goes to
     * LinkedList.add(index, …), which throws IndexOutOfBoundsException unless 0 ≤ index ≤ size.
     * The overlay add methods all pass 0.
     */
    public void addTapListener(BDReaderViewPagerHelper.OnReaderTapListener object, int index) {
        if (index == 0) {
            eventList.addFirst(object);
        } else if (index == -1) {
            eventList.addLast(object);
        } else {
            eventList.add(index, object);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and clears.
     */
    public LinkedList<BDReaderViewPagerHelper.OnReaderTapListener> getEventList() {
        return eventList;
    }

    public void clearTapListeners() {
        eventList.clear();
    }

    /**
     * 在指定位置添加图片
     *
     * @param pageIndexLocal  页码
     * @param globelPageIndex 获取图片地址时使用的页码
     * @param pos             图片类型
     * @param rect            图片的位置大小
     * @param imageSize       区块占内容的宽度
     * @param text            图片路径
     */
    public void addImageView(final int pageIndexLocal, int globelPageIndex, int pos, Rect rect, int imageSize, String text) {
        String imagePath;
        if (text.indexOf("file://") == 0) {
            imagePath = text;
        } else if (pos == 5) {
            imagePath = text;
        } else if (BDReaderActivity.getReaderListener() != null) {
            imagePath = BDReaderActivity.getReaderListener().getImageUrl(text, globelPageIndex);
        } else {
            imagePath = text;
        }

        // Type 4 boxes may first be widened to at least one sixth of the text width, which needs
        // imageSize > 0 and Utils.getLineCount() > 10. They then grow by 4 units on each side.
        // Example: screen width 1080 gives a text width of 1032 and a minimum of 172. A box from
        // 100 to 150 (width 50) with imageSize 300 grows by (172 − 50) / 2 = 61 per side, to
        // 39–211, and then to 35–215.
        if (pos == 4) {
            int moreThanLine = Utils.getLineCount();
            if (imageSize > 0 && moreThanLine > 10) {
                int imageWidth = rect.right - rect.left;
                // 24 units are taken off each side of the screen width before dividing into six.
                int written_width = DeviceUtils.getScreenWidth(context.getApplicationContext()) - 24 - 24;
                int widthPerWord = written_width / 6;
                if (imageWidth < widthPerWord && imageSize > widthPerWord) {
                    // 向左右两边平均扩大，左边最多扩到0
                    pos = 4;
                    imageWidth = widthPerWord - imageWidth;
                    // The growth is capped at rect.left, so the left edge never goes below 0.
                    imageWidth = imageWidth / 2 > rect.left ? rect.left : imageWidth / 2;
                    rect.left = rect.left - imageWidth;
                    rect.right = rect.right + imageWidth;
                }
            }

            rect.left -= 4;
            rect.top -= 4;
            rect.right += 4;
            rect.bottom += 4;
        }

        // 缓存view的key
        String viewCacheTag = String.format("%s%s%s%s%s_%s",
                pageIndexLocal, rect.left, rect.top, rect.right, rect.bottom,
                imagePath);
        // Tag example: page 3, rect (10, 20, 110, 220) and path a.png give "31020110220_a.png". An
        // image for another page, one already placed, or one with an empty path is skipped.
        if (screenIndex != pageIndexLocal || viewCache.containsKey(viewCacheTag) || TextUtils.isEmpty(imagePath)) {
            return;
        }

        // Width and height in the event's unscaled units. loadImage uses them for its minimum-size
        // check and for the type 4 crop ratio.
        int imageWidth = rect.right
                - rect.left;
        int imageHeight = rect.bottom
                - rect.top;
        boolean isGif = imagePath.toLowerCase(Locale.getDefault()).contains(".gif");
        // An overlay image needs position type 1, the page type last recorded by handlePageType to be
        // 1, and a box not at the left edge.
        boolean isOverlay = pos == 1 && pageType == 1 && rect.left > 0;
        // The view joins the tap listener list before it is sized, placed or attached.
        final BDReaderImageView view = new BDReaderImageView(context, isGif, isOverlay);
        view.setBDReaderViewPager(viewPager, screenIndex);
        addTapListener(view, 0);

        // 图片显示区域不超过editlayout的大小
        Rect itemRect = DeviceUtils.scaleRect(context.getApplicationContext(), rect, null);
        int editLayoutWidth = editLayout.getWidth();
        int editLayoutHeight = editLayout.getHeight();
        int editLayoutPaddingLeft = editLayout.getPaddingLeft();
        int editLayoutPaddingRight = editLayout.getPaddingRight();
        view.setImageSize(itemRect.width() > editLayoutWidth ? editLayoutWidth : itemRect.width(),
                itemRect.height() > editLayoutHeight ? editLayoutHeight : itemRect.height());

        String img = imagePath;
        // A position is set only when the scaled box starts inside the padded area. rightLeft is
        // the space left to the right of the box. Example: width 1080, padding 48 on each side,
        // and a box at left 900 with width 200 give 1032 − 900 − 200 − 48 = −116. The view is then
        // aligned from the right with that offset.
        if (itemRect.left + editLayoutPaddingLeft >= 0 && itemRect.top >= 0) {
            int rightLeft = (editLayoutWidth - editLayoutPaddingRight)
                    - itemRect.left - itemRect.width() - editLayoutPaddingLeft;
            if (rightLeft < 0) {
                // 右边空间不足时，左移
                view.setAlignRightPosition(rightLeft, itemRect.top);
            } else {
                view.setAlignLeftPosition(itemRect.left, itemRect.top);
            }
        }

        // A negative size becomes 1. This happens, for example, when a missing width key leaves
        // right at 0 while left is positive. A size of exactly 0 stays 0, and loadImage then loads
        // nothing.
        if (imageWidth < 0 || imageHeight < 0) {
            // 图片大小为负时按1处理
            if (imageWidth < 0) {
                imageWidth = 1;
            }
            imageHeight = imageHeight < 0 ? 1 : imageHeight;
        }

        // Type 1 images go to child index 0, so they draw beneath every other overlay. Other
        // images are appended and draw on top.
        if (pos == 1) {
            editLayout.addView(view, 0);
        } else {
            editLayout.addView(view);
        }
        // The view is registered before loading starts, so clearViews can remove it while its
        // image is still loading.
        viewCache.put(viewCacheTag, view);

        // 是GIF时，单独处理
        if (isGif) {
            if (img.contains("file://")) {
                img = img.replace("file://", "");
            }
            view.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

            // api17起才能判断Activity是否已销毁
            boolean isActivityAlive = true;
            // Activity.isDestroyed exists only from API 17. On older devices, or with a context
            // that is not an Activity, the load always goes ahead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (context != null && context instanceof Activity && ((Activity) context).isDestroyed()) {
                    isActivityAlive = false;
                }
            }

            if (isActivityAlive) {
                loadImage(img, view, pos, imageWidth, imageHeight, imageSize);
            }
        } else {
            // Type 5 text is parsed as an int and passed to setImage(int), the same call
            // addAnnotation makes with drawable ids. Non-numeric text only prints a stack trace
            // and leaves the view empty.
            if (pos == 5) {
                try {
                    view.setImage(Integer.parseInt(img));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                loadImage(img, view, pos, imageWidth, imageHeight, imageSize);
            }
        }
    }

    /**
     * Loads the bitmap through LightGlideManager into a Glide target. The target reports load
     * start and failure to the reader listener. For type 4 it shows only the top part of the
     * bitmap that matches the box's aspect ratio. Nothing is loaded when either side of the box is
     * below 1.
     */
    @SuppressLint("NewApi")
    private void loadImage(String img, final BDReaderImageView view, final int pos, final int imageWidth, final int imageHeight, final int videoWidth) {
        if (imageWidth < 1 || imageHeight < 1) {
            return;
        }
        BitmapImageViewTarget target = new BitmapImageViewTarget(view.getImageView()) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (BDReaderActivity.getReaderListener() != null) {
                    BDReaderActivity.getReaderListener().onImageLoadStarted(view);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (BDReaderActivity.getReaderListener() != null) {
                    BDReaderActivity.getReaderListener().onImageLoadFailed(view);
                }
            }

            @Override
            protected void setResource(Bitmap resource) {
                if (resource != null && view != null) {
                    if (pos == 4) {
                        // 按显示区域的宽高比截取图片上部
                        int img_width = resource.getWidth();
                        int img_height = resource.getHeight();
                        // toY is the bitmap height that keeps the box's height-to-width ratio at
                        // full bitmap width, capped at the bitmap height. Example: a 200×100 box
                        // and an 800×1200 bitmap give 100 × 800 / 200 = 400, so rows 0 to 400 are
                        // shown.
                        int toY = (imageHeight * img_width) / imageWidth;
                        toY = toY > img_height ? img_height : toY;
                        // When toY is below 1, the whole bitmap is shown center-cropped instead,
                        // unless the bitmap itself has a side below 1. Example: a 300×1 box over a
                        // 200-wide bitmap gives 1 × 200 / 300 = 0.
                        if (toY < 1) {
                            if (img_width < 1 || img_height < 1) {
                                return;
                            }
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            view.setImageBitmap(resource);
                            return;
                        }

                        InputStream is = null;
                        ByteArrayOutputStream out = null;
                        BitmapRegionDecoder decodeRegion = null;
                        try {
                            // The bitmap is re-encoded as PNG in memory because
                            // BitmapRegionDecoder reads an encoded stream, not a Bitmap. PNG is
                            // lossless, so the quality value 100 is ignored.
                            out = new ByteArrayOutputStream();
                            resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                            is = new ByteArrayInputStream(out.toByteArray());
                            if (is != null) {
                                // With isShareable true, the decoder may keep a reference to the
                                // input instead of copying it.
                                decodeRegion = BitmapRegionDecoder.newInstance(is, true);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Closing a ByteArrayInputStream or ByteArrayOutputStream has no
                            // effect on its data, so the decoder can still read afterwards.
                            try {
                                if (is != null) {
                                    is.close();
                                }

                                if (out != null) {
                                    out.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Rect rects = new Rect(0, 0, img_width, toY);
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // If no decoder could be made, the view is left without the cropped image.
                        // After decoding, recycle frees the decoder, even when decodeRegion threw.
                        if (decodeRegion != null) {
                            try {
                                view.setImageBitmap(decodeRegion.decodeRegion(rects, null));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            decodeRegion.recycle();

                        }

                    } else {
                        // All types other than 4 show the full bitmap center-cropped.
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        view.setImageBitmap(resource);
                    }
                }
            }
        };

        LightGlideManager.getInstance().loadBitmap(img, null, target);

    }

    /**
     * 加载缩略图
     *
     * @param img         图片地址
     * @param view        存放图片的View
     * @param thumbWidth  缩略图宽度
     * @param thumbHeight 缩略图高度
     */
    private void loadThumbnail(String img, final BDReaderImageView view,
                               int thumbWidth, int thumbHeight) {

        // Follows the same flow as loadImage but without cropping. The reader listener hears of
        // start and failure through its thumbnail callbacks, and a loaded bitmap is shown
        // center-cropped.
        BitmapImageViewTarget target = new BitmapImageViewTarget(view.getImageView()) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (BDReaderActivity.getReaderListener() != null) {
                    BDReaderActivity.getReaderListener().onThumbnailLoadStarted(view);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (BDReaderActivity.getReaderListener() != null) {
                    BDReaderActivity.getReaderListener().onThumbnailLoadFailed(view);
                }
            }

            @Override
            protected void setResource(Bitmap resource) {
                if (resource != null && view != null) {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setImageBitmap(resource);
                }
            }
        };

        LightGlideManager.getInstance().loadBitmap(img, null, target);

    }

    /**
     * 解析blockOther
     *
     * @param albumIndex  当前图册图片的index
     * @param blockOther  图册解析完的JsonArray字符串
     * @return 返回大图和文字描述的pair
     */
    public String[] parseAlbumInfo(int albumIndex, String blockOther) {
        // Expects a JSON array of objects, each with a "c" array whose first object has a "src".
        // Example: index 1 of a 3-item array gives that item's src and the album text formatted
        // with "3". Any parse error is swallowed, and the slots not yet filled stay null. The
        // count slot is filled only after src succeeds.
        String[] pairs = new String[2];

        try {
            JSONArray jsonObjects = new JSONArray(blockOther);
            JSONObject jsonObject = jsonObjects.getJSONObject(albumIndex);
            JSONArray jsonArray = jsonObject.getJSONArray("c");
            JSONObject img = jsonArray.getJSONObject(0);
            // 大图的url
            pairs[0] = img.getString("src");
            // The total is the number of items in the outer array, not in "c".
            int albumTotal = jsonObjects.length();
            // 图册图片总数的文字描述
            pairs[1] = String.format(getResources().getString(
                    R.string.bdreader_album_text),
                    albumTotal + "");
        } catch (Exception e) {
        }

        return pairs;
    }

    public void addAlbumThumbnail(int pageIndexLocal, Rect rect,
                                  final int albumIndex, final String blockOther) {

        // 缓存view的key
        String viewCacheTag = String.format("%s%s%s%s%s_%s",
                pageIndexLocal, rect.left, rect.top, rect.right, rect.bottom,
                blockOther);

        // Tag example: page 2, rect (0, 0, 300, 200) and album JSON J give "200300200_J". Events
        // for another page, or ones already placed, are skipped.
        if (screenIndex != pageIndexLocal
                || viewCache.containsKey(viewCacheTag)) {
            return;
        }

        String thumbnailImg = "";
        // parseAlbumInfo runs once here and again for the text. Without a reader listener the
        // thumbnail URL stays empty.
        if (BDReaderActivity.getReaderListener() != null) {
            thumbnailImg = BDReaderActivity.getReaderListener().getThumbnailUrl(
                    parseAlbumInfo(albumIndex, blockOther)[0]);
        }

        String altText = parseAlbumInfo(albumIndex, blockOther)[1]
                + "";

        final int thumbWidth = rect.right - rect.left;
        final int thumbHeight = rect.bottom - rect.top;

        Rect itemRect = DeviceUtils.scaleRect(context.getApplicationContext(), rect, null);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater
                .inflate(R.layout.bdreader_widget_album_thumbnail, null);
        // The inflated layout is sized from the scaled rectangle and placed by its top and left
        // margins inside editLayout's padded area.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                itemRect.width(), itemRect.height());
        params.setMargins(itemRect.left, itemRect.top, 0, 0);
        layout.setLayoutParams(params);

        // 在夜间模式下，设置背景色
        if (BDReaderState.nightMode) {
            layout.setBackgroundColor(colorDarkGray);
        }

        BDReaderImageView view = (BDReaderImageView) layout
                .findViewById(R.id.bdreader_album_thumbnail_imageview);
        view.setBDReaderViewPager(viewPager, screenIndex);
        // The image fills the inflated layout, whose size is set above.
        view.setImageSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        YueduText text = (YueduText) layout
                .findViewById(R.id.bdreader_album_thumbnail_textview);
        text.setText(altText);

        view.setUpRunnable(new Runnable() {
            @Override
            public void run() {
                // The tap is acted on only when this slot's page is the activity's current page.
                // Otherwise a tap does nothing.
                if (BDReaderActivity.getReaderListener() != null && screenIndex == BDReaderActivity.currentScreenIndex) {
                    // 通知图册被点击
                    BDReaderActivity.getReaderListener().onAlbumClick(albumIndex, blockOther);
                }

            }
        });

        loadThumbnail(thumbnailImg, view, thumbWidth, thumbHeight);

        // Unlike the image and annotation views, the album layout is not added to the tap listener
        // list.
        editLayout.addView(layout);

        viewCache.put(viewCacheTag, layout);
    }

    public void addAnnotation(int pageIndexLocal, Rect rect, final int type,
                              final String text, final String replies) {

        // 缓存view的key
        String viewCacheTag = String.format("%s%s%s%s%s_%s",
                pageIndexLocal, rect.left, rect.top, rect.right, rect.bottom,
                text);

        // The key uses the annotation text, so the same text at the same page and rectangle is
        // added once.
        if (screenIndex != pageIndexLocal
                || viewCache.containsKey(viewCacheTag)) {
            return;
        }

        // 设置好位置信息
        Rect itemRect = DeviceUtils.scaleRect(context.getApplicationContext(), rect, null);
        // All padding values are 0, so the view's size and position equal the scaled rectangle.
        final int paddingLeft = 0;
        final int paddingRight = 0;
        final int paddingTop = 0;
        final int paddingBottom = 0;
        final BDReaderImageView view = new BDReaderImageView(context);
        view.defaultSize = Integer.MAX_VALUE;
        view.setPadding(0, 0, 0, 0);
        view.setBDReaderViewPager(viewPager, screenIndex);
        addTapListener(view, 0);

        view.setImageSize(itemRect.width() + paddingLeft + paddingRight,
                itemRect.height() + paddingTop + paddingBottom);
        view.setAlignLeftPosition(itemRect.left - paddingLeft,
                itemRect.top - paddingTop);

        // 设置面板弹出事件，使用闭包
        view.setUpRunnable(new Runnable() {
            @Override
            public void run() {
                // A tap on a slot that is not the current page, or with no card view, does
                // nothing. The card is placed from the image's position in the window and its
                // current size, which are measured at tap time, after layout.
                if (screenIndex != BDReaderActivity.currentScreenIndex || annotationCardView == null) {
                    return;
                }

                // 弹出批注卡片
                int[] location = new int[2];
                view.getImageView().getLocationInWindow(location);

                final int imageLeft = location[0];
                final int imageTop = location[1];
                final int imageWidth = view.getImageView().getWidth();
                final int imageHeight = view.getImageView().getHeight();
                annotationCardView.toggle(imageLeft, imageTop, imageWidth,
                        imageHeight, text, type, replies, BDReaderState.nightMode);

            }
        });

        // 区分夜间模式
        if (BDReaderState.nightMode) {
            // The icon drawable is chosen once, from night mode at the time the annotation is
            // added.
            view.setImage(R.drawable.bdreader_annotation_night);
        } else {
            view.setImage(R.drawable.bdreader_annotation_day);
        }

        editLayout.addView(view);

        viewCache.put(viewCacheTag, view);
    }

    public void addButton(int pageIndexLocal, Rect rectScaled, final String text) {
    }

    /**
     * Builds a tappable box over a code block: a layout tinted with the mask color, with an
     * enlarge button. Both the layout and the button call onCodeButtonClick with the page, type,
     * layout manager's code engine, unscaled rectangle, style and text. Clicks are ignored when a
     * reader listener is missing, the host is not a BDReaderActivity, or this slot is not the
     * current page.
     */
    public void addCodeButton(final int pageIndexLocal, final int type, Rect rectScaled, final Rect rectOrignal,
            final int codeStyle, final String text) {
        // 缓存view的key
        String viewCacheTag = String.format("%s%s%s%s%s_%s",
                pageIndexLocal, rectScaled.left, rectScaled.top, rectScaled.right, rectScaled.bottom,
                text);

        // The key uses the scaled rectangle and the text. Events for another page, or ones already
        // placed, are skipped.
        if (screenIndex != pageIndexLocal || viewCache.containsKey(viewCacheTag)) {
            return;
        }

        // 设置好位置信息
        Rect itemRect = DeviceUtils.scaleRect(context.getApplicationContext(), rectScaled, null);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.bdreader_widget_code_button, null);
        layout.setBackgroundColor(ReaderConfigHelper.getMaskColor(context));
        ImageButton ib_open = (ImageButton) layout.findViewById(R.id.ib_open);
        if (BDReaderState.nightMode) {
            ib_open.setImageResource(R.drawable.bdreader_ic_code_enlarge_night);
        } else {
            ib_open.setImageResource(R.drawable.bdreader_ic_code_enlarge);
        }
        ib_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BDReaderActivity.getReaderListener() != null) {
                    if (context instanceof BDReaderActivity && screenIndex == BDReaderActivity.currentScreenIndex) {
                        BDReaderActivity.getReaderListener().onCodeButtonClick(
                                (BDReaderActivity) context,
                                pageIndexLocal,
                                type,
                                layoutManager.getCodeEngineInterface(),
                                rectOrignal,
                                codeStyle,
                                text);
                    }

                }
            }

        });

        // Both edge images get drawables from ReaderConfigHelper, stretched with FIT_XY to fill
        // their views.
        BDReaderImageView left = (BDReaderImageView) layout.findViewById(R.id.iv_transparent_horizontal);
        left.getImageView().setImageResource(ReaderConfigHelper.getVerticalDrawable(getContext()));
        left.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);

        BDReaderImageView right = (BDReaderImageView) layout.findViewById(R.id.iv_transparent_vertical);
        right.getImageView().setImageResource(ReaderConfigHelper.getHorizontalDrawable(getContext()));
        right.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);

        Drawable drawable;
        if (BDReaderState.nightMode) {
            drawable = getResources().getDrawable(R.drawable.bdreader_ic_code_enlarge_night);
        } else {
            drawable = getResources().getDrawable(R.drawable.bdreader_ic_code_enlarge);
        }
        // The enlarge icon's intrinsic height decides whether the box must grow to fit the button.
        int drawableHeight = drawable.getIntrinsicHeight();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemRect.width(), itemRect.height());
        params.setMargins(itemRect.left, itemRect.top, 0, 0);
        // When the icon is taller than the box, the box takes the icon's height and moves up by
        // half the difference, so it stays centred on the code. Example: a 60 icon over a 40 box
        // at top 100 gives height 60 and top margin 90, with the button 10 from the right and 0
        // from the bottom. Otherwise the button sits 10 from both the right and the bottom.
        if (drawableHeight > itemRect.height()) {
            params.height = drawableHeight;
            int marginTop = (drawableHeight - itemRect.height()) / 2;
            params.topMargin = itemRect.top - marginTop;

            FrameLayout.LayoutParams openBtnParams = (FrameLayout.LayoutParams) ib_open.getLayoutParams();
            openBtnParams.bottomMargin = 0;
            openBtnParams.rightMargin = 10;
            ib_open.setLayoutParams(openBtnParams);
        } else {
            FrameLayout.LayoutParams openBtnParams = (FrameLayout.LayoutParams) ib_open.getLayoutParams();
            openBtnParams.bottomMargin = 10;
            openBtnParams.rightMargin = 10;
            ib_open.setLayoutParams(openBtnParams);
        }

        layout.setLayoutParams(params);

        // A click on the whole layout does the same as the enlarge button.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BDReaderActivity.getReaderListener() != null) {
                    if (context instanceof BDReaderActivity && screenIndex == BDReaderActivity.currentScreenIndex) {
                        BDReaderActivity.getReaderListener().onCodeButtonClick((BDReaderActivity) context, pageIndexLocal, type,
                                layoutManager.getCodeEngineInterface(), rectOrignal, codeStyle, text);
                    }

                }
            }
        });

        editLayout.addView(layout);

        viewCache.put(viewCacheTag, layout);
    }

    /**
     * 在指定范围里添加超链接
     *
     * @param pageIndexLocal  页码
     * @param pageIndexGlobal 全局页码
     * @param rectScaled      超链接的区域
     * @param hrefType        超链接的类型
     * @param hrefId          超链接的id
     * @param paddingX        超链接点击区域的横向扩展
     * @param paddingY        超链接点击区域的纵向扩展
     * @param text            超链接的内容
     */
    public void addHref(final int pageIndexLocal, int pageIndexGlobal, Rect rectScaled,
                        final int hrefType, final int hrefId, final int paddingX,
                        final int paddingY, final String text) {
        // 缓存view的key
        String viewCacheTag = String.format("%s%s%s%s%s_%s%s", pageIndexLocal, rectScaled.left,
                rectScaled.top, rectScaled.right, rectScaled.bottom, "@id:", hrefId);

        // The key uses the link id instead of the text. Example: page 1, rect (5, 6, 7, 8) and id
        // 42 give "15678_@id:42". Events for another page, or ones already placed, are skipped.
        if (screenIndex != pageIndexLocal || viewCache.containsKey(viewCacheTag)) {
            // 不在当前渲染页面,或者已被缓存
            return;
        }

        // 设置好位置信息
        Rect itemRect = DeviceUtils.scaleRect(context.getApplicationContext(), rectScaled, null);
        // Extra touch area for each side, converted from dip to pixels.
        final int paddingLeft = (int) DeviceUtils.dip2px(context.getApplicationContext(),
                paddingX);
        final int paddingTop = (int) DeviceUtils.dip2px(context.getApplicationContext(),
                paddingY);

        // The link view is a hit area only. Alpha 0 hides it while it still receives touches, so
        // the text beneath stays visible.
        final BDReaderHrefView view = new BDReaderHrefView(context);
        view.setBDReaderViewPager(viewPager, screenIndex);
        addTapListener(view, 0);

        // 隐藏超链接
        view.setAlpha(0f);

        // 点击区域=超链接大小+paddingXY
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                itemRect.width() + paddingLeft * 2, itemRect.height() +
                paddingTop * 2);
        // The box grows by the padding on every side. Example: a 100×30 box at (50, 200) with 12
        // and 8 pixels of padding becomes 124×46 at (38, 192).
        params.setMargins(itemRect.left - paddingLeft, itemRect.top - paddingTop, 0, 0);
        view.setLayoutParams(params);

        // 设置超链接点击效果
        // 按下时高亮
        view.setDownRunnable(new Runnable() {

            @Override
            public void run() {
                // Press sets highlight strength 0.2, and cancel sets it back to 0. Each call
                // passes the link type, text, id and viewCache, and acts only when this slot is
                // the current page.
                if (context instanceof BDReaderActivity && screenIndex == BDReaderActivity.currentScreenIndex) {
                    view.applyHighlight(hrefType, 0.2f, text, hrefId, viewCache);
                }

            }
        });

        // 取消或者松开时不高亮
        view.setCancelRunnable(new Runnable() {
            @Override
            public void run() {
                if (context instanceof BDReaderActivity && screenIndex == BDReaderActivity.currentScreenIndex) {
                    view.applyHighlight(hrefType, 0f, text, hrefId, viewCache);
                }

            }
        });

        // 触发点击
        view.setUpRunnable(new Runnable() {

            @Override
            public void run() {
                // Release clears the highlight and then calls onHrefClick with the link text. Both
                // happen only when a reader listener exists and this slot is the current page.
                if (BDReaderActivity.getReaderListener() != null) {
                    if (context instanceof BDReaderActivity && screenIndex == BDReaderActivity.currentScreenIndex) {
                        view.applyHighlight(hrefType, 0f, text, hrefId, viewCache);
                        BDReaderActivity.getReaderListener().onHrefClick((BDReaderActivity) context, text);
                    }

                }

            }
        });

        editLayout.addView(view);

        viewCache.put(viewCacheTag, view);
    }

    /**
     * 添加标注点
     *
     * @param hashPoint  标注点对应point
     * @param pageIndex  页码
     * @param right      标注点右边位置
     * @param bottom     标注点下边位置
     * @param id         标注点对应id
     * @param editStatus 编辑状态
     * @param text       标注的文字内容
     */
    public void addLinemarkPoint(Object hashPoint, final int pageIndex,
                                 final int right, final int bottom, final int id, boolean editStatus, String text) {
        // Key example: page 2, right 300, bottom 450 and id 7 give "2300450_@markId:7". The point
        // is bound to its page, id, text and right and bottom edges.
        String viewCacheTag = String.format("%s%s%s_%s%s", pageIndex, right,
                bottom, "@markId:", id);

        if (screenIndex != pageIndex || viewCache.containsKey(viewCacheTag)) {
            // 不在当前渲染页面,或者已被缓存
            return;
        }

        BDReaderLinemarkPoint view = new BDReaderLinemarkPoint(getContext());
        view.bind(pageIndex, id, text, right, bottom);

        // 触发点击
        view.setUpRunnable(new Runnable() {

            @Override
            public void run() {
                // Tap reports onLinemarkPointClick to the note listener only when the host is a
                // BDReaderActivity and this slot is the current page.
                if (context instanceof BDReaderActivity && screenIndex == BDReaderActivity.currentScreenIndex) {
                    if (BDReaderActivity.getNoteListener() != null) {
                        BDReaderActivity.getNoteListener()
                                .onLinemarkPointClick();
                    }
                }

            }
        });

        // Linemark points are not added to the tap listener list.
        editLayout.addView(view);

        viewCache.put(viewCacheTag, view);
    }

    public boolean isFullscreen() {
        return fullScreen;
    }

    public void setFullscreen(int index, boolean fullScreen) {
        // Ignored for other pages. The header and footer become INVISIBLE rather than GONE, so
        // they keep their layout space.
        if (screenIndex != index) {
            return;
        }

        this.fullScreen = fullScreen;
        if (fullScreen) {
            footerView.setVisibility(View.INVISIBLE); // 隐藏界面底部视图
            headerView.setVisibility(View.INVISIBLE); // 隐藏界面顶部视图
        } else {
            footerView.setVisibility(View.VISIBLE); // 显示界面底部视图
            headerView.setVisibility(View.VISIBLE); // 显示界面顶部视图
        }
    }

    /**
     * 显示封面页
     *
     * @param pageIndex 页码
     * @param cover     是否显示封面页
     * @param bookImg   封面页的图片地址
     */
    public void setCoverPage(int pageIndex, boolean cover, String bookImg) {
        // 缓存view的key
        String viewCacheTag = pageIndex + bookImg + cover;

        if (screenIndex != pageIndex || viewCache.containsKey(viewCacheTag)) {
            // 不在当前渲染页面,或者已被缓存
            return;
        }

        fullScreen = cover;
        if (cover) {
            footerView.setVisibility(View.INVISIBLE); // 隐藏界面底部视图
            headerView.setVisibility(View.INVISIBLE); // 隐藏界面顶部视图
            final BDReaderImageView view = new BDReaderImageView(getContext());
            view.setBDReaderViewPager(viewPager, screenIndex);
            view.setImageSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addTapListener(view, 0);
            // A local file that does not exist ends the call with no image view added, while the
            // header and footer stay hidden. Other paths go through the listener's getImageUrl
            // with page 0, and without a listener the path becomes empty.
            if (bookImg.indexOf("file://") == 0) {
                // 本地图片不存在时不加载
                String realpath = bookImg.substring("file://".length());
                File f = new File(realpath);
                if (!FileUtil.isFileExist(f)) {
                    return;
                }
            } else {
                if (BDReaderActivity.getReaderListener() != null) {
                    bookImg = BDReaderActivity.getReaderListener().getImageUrl(bookImg, 0);
                } else {
                    bookImg = "";
                }
            }

            // Load failures are ignored. On success, CoverImageParser picks the scale type for the
            // loaded bitmap.
            BitmapImageViewTarget target = new BitmapImageViewTarget(view.getImageView()) {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                protected void setResource(Bitmap resource) {
                    if (context != null && resource != null && view != null) {
                        ImageView.ScaleType scaleType = CoverImageParser.getScaleType(context.getApplicationContext(), resource);
                        view.setScaleType(scaleType);
                        view.setImageBitmap(resource);
                    }
                }
            };

            LightGlideManager.getInstance().loadBitmap(bookImg, null, target);
            // Child index 0 keeps the cover beneath every other overlay.
            editLayout.addView(view, 0);

            viewCache.put(viewCacheTag, view);
        } else {
            footerView.setVisibility(View.VISIBLE); // 显示界面底部视图
            headerView.setVisibility(View.VISIBLE); // 显示界面顶部视图
        }

    }

    /**
     * 记录页面类型，并按类型添加对应的页面内容
     *
     * @param type      页面类型
     * @param pageIndex 页码
     * @param index     索引值
     */
    public void handlePageType(int type, int pageIndex, final int index) {
        // Ignored for other pages. The type is always recorded; types 6 and 5 also hand editLayout
        // to external listeners, and other types are only recorded.
        if (screenIndex != pageIndex) {
            return;
        }

        pageType = type;
        if (type == 6) {
            final ArrayList<DictFileInfoModel> buyInfos = BDReaderActivity.getDictFileInfos();
            // index chooses an entry from BDReaderActivity's dict file list and must be below that
            // list's size. The chapter and page numbers come from that entry. layoutManager
            // supplies the bookmarks for the start and end of this screen and its real screen
            // index.
            if (buyInfos == null || BDReaderActivity.dictFileInfos.size() <= 0 || index >= BDReaderActivity.dictFileInfos.size()) {
                return;
            }

            int m_PageIndex = buyInfos.get(index).chapterIndex;
            int m_PageFullIndex = buyInfos.get(index).pageNo;
            WKBookmark mBookMark = layoutManager.bookmarkFrom(screenIndex, true);
            WKBookmark mLastPageBook = layoutManager.endBookmarkFrom(screenIndex);
            int localIndex = layoutManager.getRealScreenIndexFromViewGroup(screenIndex);
            IReaderGoToBuyPageListener iListener = BDReaderActivity.getGoToBuyPageListener();
            if (iListener != null) {
                // The chapter and page numbers are also joined as "chapter-page" and passed
                // in that form. The listener gets editLayout and viewCache, so whatever it adds
                // there can be cleared by clearViews.
                iListener.showBuyPage(context, editLayout, m_PageIndex,
                        m_PageFullIndex, index, localIndex, m_PageIndex + "-" + m_PageFullIndex, viewCache, mBookMark, mLastPageBook);
            }
        } else if (type == 5 && BDReaderActivity.getGoToRecommandPageListener() != null) {
            // Only runs when a recommend-page listener is set. It gets editLayout and viewCache,
            // so views it registers there are removed by clearViews.
            BDReaderActivity.getGoToRecommandPageListener().showRecommendPage(context, editLayout, viewCache);
        }

    }

    /**
     * 处理渲染回调的事件，按事件类型添加对应的view
     */
    public void handleEvent(Hashtable<Object, Object> eventvalue) {
        // Fields come from the hashtable under numeric keys. Most reads check containsKey and
        // otherwise keep a default of empty string, 0, false or null. Values are cast, so a value
        // of another type throws ClassCastException. The event type and page are read first
        // because the page check below stops every event for another page.
        String eventType = "";
        if (eventvalue.containsKey(10170)) {
            eventType = (String) eventvalue.get(10170);
        }
        int pageIndex = 0;
        if (eventvalue.containsKey(10020)) {
            pageIndex = (Integer) eventvalue.get(10020);
        }

        if (eventType.equals("bind_retrieval")) {
            // This debug log comes before the page check, so it is written for bind_retrieval
            // events of any page.
            Log.d("screenIndex", "" + screenIndex);
        }

        if (screenIndex != pageIndex) {
            return;
        }

        // The second index means something different for each type. It is the entry index for
        // pagetype, the global page for image and href, and the code type for codebutton.
        int secondPageIndex = 0;
        if (eventvalue.containsKey(10160)) {
            secondPageIndex = (Integer) eventvalue.get(10160);
        }

        if (eventType.equals("pagetype")) {
            int type = 0;
            if (eventvalue.containsKey(10500)) {
                type = (Integer) eventvalue.get(10500);
            }
            handlePageType(type, pageIndex, secondPageIndex);
        }
        // 图|图片的位置和属性说明|
        else if (eventType.equals("image")) {

            int imagePos = 0;
            if (eventvalue.containsKey(10151)) {
                imagePos = (Integer) eventvalue.get(10151);
            }

            // 图|图片的url|
            String img = "";
            if (eventvalue.containsKey(10180)) {
                img = (String) eventvalue.get(10180);
            }

            int imageSize = 0; // 区块占内容的宽度
            if (eventvalue.containsKey(10490)) {
                imageSize = (Integer) eventvalue.get(10490);
            }

            // 图|图片左上角X坐标|
            int x = 0;
            if (eventvalue.containsKey(10120)) {
                x = (Integer) eventvalue.get(10120);
            }

            // 图|图片左上角Y坐标|
            int y = 0;
            if (eventvalue.containsKey(10130)) {
                y = (Integer) eventvalue.get(10130);
            }

            // 图|图片右边界=X坐标+宽度，无宽度时为0|
            int right = 0;
            // Width and height arrive as sizes and are turned into edges. Example: x 40, y 60,
            // width 100 and height 50 give Rect(40, 60, 140, 110). A missing size key leaves that
            // edge at 0, not at x or y.
            if (eventvalue.containsKey(10140)) {
                right = (Integer) eventvalue.get(10140) + x;
            }

            // 图|图片下边界=Y坐标+高度，无高度时为0|
            int bottom = 0;
            if (eventvalue.containsKey(10150)) {
                bottom = y + (Integer) eventvalue.get(10150);
            }

            addImageView(pageIndex, secondPageIndex, imagePos, new Rect(x, y, right, bottom), imageSize, img);
        }
        // 图册预览标签
        else if (eventType.equals("gallery")) {
            // 图|图片在图册中的序号
            int index = 0;
            if (eventvalue.containsKey(10190)) {
                index = (Integer) eventvalue.get(10190);
            }
            // 图册|图册信息|
            String blockOther = "";
            // Here key 10180 holds the album JSON that parseAlbumInfo reads, not an image path.
            if (eventvalue.containsKey(10180)) {
                blockOther = (String) eventvalue.get(10180);
            }
            // 图|图册左上角X坐标|
            int x = 0;
            if (eventvalue.containsKey(10120)) {
                x = (Integer) eventvalue.get(10120);
            }

            // 图|图册左上角Y坐标|
            int y = 0;
            if (eventvalue.containsKey(10130)) {
                y = (Integer) eventvalue.get(10130);
            }

            // 图|图册右边界，无宽度时为0|
            int right = 0;
            if (eventvalue.containsKey(10140)) {
                right = (Integer) eventvalue.get(10140) + x;
            }

            // 图|图册下边界，无高度时为0|
            int bottom = 0;
            if (eventvalue.containsKey(10150)) {
                bottom = y + (Integer) eventvalue.get(10150);
            }

            addAlbumThumbnail(pageIndex, new Rect(x, y, right, bottom), index, blockOther);

        }
        // 按钮|占比属性|交互方式类型属性|
        else if (eventType.equals("button")) {
            // 图|图片的url|
            String img = "";
            if (eventvalue.containsKey(10180)) {
                img = (String) eventvalue.get(10180);
            }
            // 图|图片左上角X坐标|
            int x = 0;
            if (eventvalue.containsKey(10120)) {
                x = (Integer) eventvalue.get(10120);
            }

            // 图|图片左上角Y坐标|
            int y = 0;
            if (eventvalue.containsKey(10130)) {
                y = (Integer) eventvalue.get(10130);
            }

            // 图|图片右边界，无宽度时为0|
            int right = 0;
            if (eventvalue.containsKey(10140)) {
                right = (Integer) eventvalue.get(10140) + x;
            }

            // 图|图片下边界，无高度时为0|
            int bottom = 0;
            if (eventvalue.containsKey(10150)) {
                bottom = y + (Integer) eventvalue.get(10150);
            }

            addButton(pageIndex, new Rect(x, y, right, bottom), img);

        }
        // 支持直接打开的二维码
        else if (eventType.equals("codebutton")) {
            // 图|图片的url|
            String img = "";
            if (eventvalue.containsKey(10180)) {
                img = (String) eventvalue.get(10180);
            }

            // 图|占比属性|, 影响设置style
            int codeStyle = 0;
            if (eventvalue.containsKey(10370)) {
                codeStyle = (Integer) eventvalue.get(10370);
            }

            // 图|二维码原始区域坐标|
            Rect rectOrignal;
            // The four original-rectangle keys are read without containsKey checks, so a missing
            // one unboxes null and throws NullPointerException. As with the scaled rectangle, the
            // second pair are sizes that become edges.
            if (eventType.equals("codebutton")) {
                int left = (Integer) eventvalue.get(10330);
                int top = (Integer) eventvalue.get(10340);
                int right = left + (Integer) eventvalue.get(10350);
                int bottom = (Integer) eventvalue.get(10360) + top;
                rectOrignal = new Rect(left, top, right, bottom);
            } else {
                rectOrignal = new Rect();
            }

            // 图|图片左上角X坐标|
            int x = 0;
            if (eventvalue.containsKey(10120)) {
                x = (Integer) eventvalue.get(10120);
            }

            // 图|图片左上角Y坐标|
            int y = 0;
            if (eventvalue.containsKey(10130)) {
                y = (Integer) eventvalue.get(10130);
            }

            // 图|图片右边界，无宽度时为0|
            int right = 0;
            if (eventvalue.containsKey(10140)) {
                right = (Integer) eventvalue.get(10140) + x;
            }

            // 图|图片下边界，无高度时为0|
            int bottom = 0;
            if (eventvalue.containsKey(10150)) {
                bottom = y + (Integer) eventvalue.get(10150);
            }

            // secondPageIndex is passed as the code type.
            addCodeButton(pageIndex, secondPageIndex, new Rect(x, y, right, bottom),
                    rectOrignal, codeStyle, img);

        }
        // 原生批注标签|type属性|
        else if (eventType.equals("annotation")) {
            // 图|type|
            int type = 0;
            if (eventvalue.containsKey(10460)) {
                type = (Integer) eventvalue.get(10460);
            }

            // 图|批注内容|
            String text = "";
            // In annotation events key 10180 carries the annotation text, and 10470 carries the
            // replies.
            if (eventvalue.containsKey(10180)) {
                text = (String) eventvalue.get(10180);
            }

            // 图|批注的回复列表|
            String replies = "";
            if (eventvalue.containsKey(10470)) {
                replies = (String) eventvalue.get(10470);
            }

            // 图|图片左上角X坐标|
            int x = 0;
            if (eventvalue.containsKey(10120)) {
                x = (Integer) eventvalue.get(10120);
            }

            // 图|图片左上角Y坐标|
            int y = 0;
            if (eventvalue.containsKey(10130)) {
                y = (Integer) eventvalue.get(10130);
            }

            // 图|图片右边界，无宽度时为0|
            int right = 0;
            if (eventvalue.containsKey(10140)) {
                right = (Integer) eventvalue.get(10140) + x;
            }

            // 图|图片下边界，无高度时为0|
            int bottom = 0;
            if (eventvalue.containsKey(10150)) {
                bottom = y + (Integer) eventvalue.get(10150);
            }

            addAnnotation(pageIndex, new Rect(x, y, right, bottom), type, text, replies);

        }

        // <href标签>|id属性|跳转类型属性|点击区域属性|内容|</href标签>
        else if (eventType.equals("href")) {
            // 图|超链接id|
            int hrefId = 0;
            if (eventvalue.containsKey(10111)) {
                hrefId = (Integer) eventvalue.get(10111);
            }

            // 图|超链接内容|
            String text = "";
            if (eventvalue.containsKey(10180)) {
                text = (String) eventvalue.get(10180);
            }

            // 图|超链接的类型|
            int hrefType = 0;
            // Key 10370 gives the link type here, while the codebutton branch reads the same key
            // as its style.
            if (eventvalue.containsKey(10370)) {
                hrefType = (Integer) eventvalue.get(10370);
            }

            // 图|点击区域横向扩展|
            int paddingX = 0;
            // The padding values are in dip, and addHref converts them to pixels.
            if (eventvalue.containsKey(10112)) {
                paddingX = (Integer) eventvalue.get(10112);
            }

            // 图|点击区域纵向扩展|
            int paddingY = 0;
            if (eventvalue.containsKey(10113)) {
                paddingY = (Integer) eventvalue.get(10113);
            }

            // 图|图片左上角X坐标|
            int x = 0;
            if (eventvalue.containsKey(10120)) {
                x = (Integer) eventvalue.get(10120);
            }

            // 图|图片左上角Y坐标|
            int y = 0;
            if (eventvalue.containsKey(10130)) {
                y = (Integer) eventvalue.get(10130);
            }

            // 图|图片右边界，无宽度时为0|
            int right = 0;
            if (eventvalue.containsKey(10140)) {
                right = (Integer) eventvalue.get(10140) + x;
            }

            // 图|图片下边界，无高度时为0|
            int bottom = 0;
            if (eventvalue.containsKey(10150)) {
                bottom = y + (Integer) eventvalue.get(10150);
            }
            addHref(pageIndex, secondPageIndex, new Rect(x, y, right, bottom),
                    hrefType, hrefId, paddingX, paddingY, text);

        } else if (eventType.equals("fullscreen")) {
            boolean fullscreen = false;
            if (eventvalue.containsKey(10380)) {
                // Key 10380 is read as a Boolean by both the fullscreen and coverpage events.
                fullscreen = (Boolean) eventvalue.get(10380);
            }

            setFullscreen(pageIndex, fullscreen);
        } else if (eventType.equals("coverpage")) {
            boolean coverPage = false;
            if (eventvalue.containsKey(10380)) {
                coverPage = (Boolean) eventvalue.get(10380);
            }
            String imgUrl = "";
            if (eventvalue.containsKey(10180)) {
                imgUrl = (String) eventvalue.get(10180);
            }
            setCoverPage(pageIndex, coverPage, imgUrl);

        } else if (eventType.equals("edit_notation")) {
            Object point = null;
            if (eventvalue.containsKey(10152)) {
                point = eventvalue.get(10152);
            }
            boolean isLeft = false;
            if (eventvalue.containsKey(10153)) {
                isLeft = (Boolean) eventvalue.get(10153);
            }
            int id = 0;
            if (eventvalue.containsKey(10154)) {
                id = (Integer) eventvalue.get(10154);
            }

        } else if (eventType.equals("edit_selection")) {
            Object point = null;
            if (eventvalue.containsKey(10152)) {
                point = eventvalue.get(10152);
            }
            boolean isLeft = false;
            if (eventvalue.containsKey(10153)) {
                isLeft = (Boolean) eventvalue.get(10153);
            }

            int id = 0;
            if (eventvalue.containsKey(10154)) {
                id = (Integer) eventvalue.get(10154);
            }
        } else if (eventType.equals("bind_retrieval")) {
            Object retrievalObject = null;
            if (eventvalue.containsKey(10152)) {
                retrievalObject = eventvalue.get(10152);
            }
            // 某一页中的所有标注
            bindHighlights(layoutManager.getRealScreenIndexFromViewGroup(pageIndex),
                    retrievalObject);

        } else if (eventType.equals("bind_notation")) {
            int id = 0;
            if (eventvalue.containsKey(10111)) {
                id = (Integer) eventvalue.get(10111);
            }

            Object point = null;
            if (eventvalue.containsKey(10152)) {
                point = eventvalue.get(10152);
            }

            String text = "";
            if (eventvalue.containsKey(10155)) {
                text = (String) eventvalue.get(10155);
            }

            boolean editStatus = false;
            if (eventvalue.containsKey(101591)) {
                editStatus = (Boolean) eventvalue.get(101591);
            }

        } else if (eventType.equals("bind_linemark_point")) {

            int id = 0;
            if (eventvalue.containsKey(10111)) {
                id = (Integer) eventvalue.get(10111);
            }

            // 标注点对应point
            Object point = null;
            if (eventvalue.containsKey(10156)) {
                point = eventvalue.get(10156);
            }

            String text = "";
            if (eventvalue.containsKey(10155)) {
                text = (String) eventvalue.get(10155);
            }

            boolean editStatus = false;
            if (eventvalue.containsKey(101591)) {
                editStatus = (Boolean) eventvalue.get(101591);
            }

            // 标注点的右边位置
            int x = 0;
            // Here key 10130 gives the right edge and 10150 the bottom, not the top and height
            // they carry in other events.
            if (eventvalue.containsKey(10130)) {
                x = (Integer) eventvalue.get(10130);
            }

            // 标注点的下边位置
            int y = 0;
            if (eventvalue.containsKey(10150)) {
                y = (Integer) eventvalue.get(10150);
            }
            addLinemarkPoint(point, pageIndex, x, y, id, editStatus, text);
        } else if (eventType.equals("save_notation")) {

        } else if (eventType.equals("finish_page_render")) {
        }
    }

    /**
     * A usable row has six columns: page, left, top, width, height and one more that is not read
     * here. Rows of another length, or for another page, are skipped. Example: {2, 10, 20, 100,
     * 30, 0} on page 2 gives Rect(10, 20, 110, 50). A null matrix leaves the current highlights as
     * they are; otherwise the layer is shown, emptied and refilled.
     */
    public void bindHighlights(int pageNum, Object paras) {
        int highlightRows[][] = BDReaderCloudSyncHelper.toSixColumnMatrix(paras);

        if (highlightRows != null) {
            highLightPaintView.setVisibility(View.VISIBLE);
            highLightPaintView.removeAllViews();
            for (int i = 0; i < highlightRows.length; i++) {
                if (highlightRows[i] == null || highlightRows[i].length != 6) {
                    continue;
                }

                int currIndex = highlightRows[i][0];
                if (currIndex != pageNum) {
                    continue;
                }
                int left = highlightRows[i][1];
                int top = highlightRows[i][2];
                int right = highlightRows[i][1] + highlightRows[i][3];
                int bottom = highlightRows[i][2] + highlightRows[i][4];
                Rect point = new Rect(left, top, right, bottom);
                Context context = getContext();
                BDReaderHightLightButton view = new BDReaderHightLightButton(context);
                if (BDReaderState.nightMode) {
                    // setUI is given a different style value for night mode and day mode, with the
                    // same rectangle.
                    view.setUI(3, point);
                } else {
                    view.setUI(2, point);
                }

                highLightPaintView.addView(view);
            }

        }
    }

    public void clearHighlights() {
        // Delegates to the paint view's clearViews. Unlike bindHighlights, it leaves visibility
        // unchanged.
        highLightPaintView.clearViews();
    }

    @Override
    public boolean handleTouch(boolean direction) {
        // Returns false when the layout manager or body is missing. It also returns false when
        // direction is false and the current page is at or before previewStartIndex, or when
        // direction is true and the current page is at or after previewEndIndex. Example:
        // previewStartIndex 0, current page 0 and direction false give false. Otherwise the result
        // is bodyView.isDrawn().
        if (layoutManager == null || bodyView == null || !(direction || BDReaderActivity.currentScreenIndex > BDReaderActivity.previewStartIndex) || (direction && BDReaderActivity.currentScreenIndex >= BDReaderActivity.previewEndIndex)) {
            return false;
        }

        return bodyView.isDrawn();
    }

    @Override
    public int getPageIndex() {
        return screenIndex;
    }

    /**
     * Wraps a runnable so it runs from onPostExecute after an empty background step. A null
     * runnable does nothing. Each instance is executed at most once, because runDelayTask drops
     * its reference right after execute.
     */
    class DelayAsyncTaskEx extends AsyncTaskEx<Void, Void, Void> {

        private Runnable task;

        public DelayAsyncTaskEx(Runnable task) {
            this.task = task;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (task != null) {
                task.run();
            }
        }
    }

}
