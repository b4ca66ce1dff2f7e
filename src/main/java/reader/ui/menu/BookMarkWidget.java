/*
 * Shows a book's chapter catalog inside the reader's sliding menu, lets the user flip its order
 * and jump to a chapter, and restyles itself for day and night themes. The listener passed to
 * setBookMarkCatalogListener supplies the chapters, and refreshState posts message 5 to
 * messageHandler, which runs loadChapters. loadChapters chains three FunctionalThread stages. They
 * fetch the chapters and reverse them if needed, copy them into mChapters together with an update
 * tip, then highlight and scroll to the chapter of the current screen before posting message 2 to
 * refresh the empty view. mChapters is the same list the CatalogAdapter displays, and
 * isPositiveOrder is shared by the reverse button and the loader, so reloaded data keeps the
 * chosen order.
 */
package reader.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.bdreader.charge.ChargeManeger;
import com.baidu.bdreader.charge.model.ChapterInfoModel;
import com.baidu.bdreader.model.ContentChapter;
import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.ui.BDReaderMenuInterface;

import component.thread.FunctionalThread;
import component.thread.base.ParamRunnable;
import component.toolkit.utils.App;
import component.toolkit.utils.DateUtils;
import component.toolkit.utils.DensityUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import reader.bdjson.manager.ReaderController;
import reader.catalog.CatalogModel;
import reader.catalog.CatalogUpdateInfoEntity;

import uniform.ydcustom.widget.baseview.YueduCheckedTextView;
import uniform.ydcustom.widget.baseview.YueduText;

import eldara.business.reader.R;

/**
 * As a slide listener, only onOpen does work: it enables the empty tip and refreshes the catalog.
 */
public class BookMarkWidget extends RelativeLayout implements
        SlidingMenu.OnSlideListener {

    private Context mContext;
    private View mView;

    private LinearLayout mTitlteBar;
    private View mMenuCatalogDivider;
    private YueduCheckedTextView mCatalogSelView;
    private View mEmptyView;
    private ImageView mEmptyImage;
    private YueduText mEmptyFirstLineText;
    private ListView mCatalogListView;
    private CatalogAdapter mCatalogAdapter;
    private BDReaderMenuInterface.IBookMarkCatalogListener mCatalogListener;

    private final int fastScrollIcon = R.drawable.fast_scroll_icon;
    private YueduText mTipText;
    private TextView mReverseText;

    /**
     * Stays false until the first onOpen, so updateEmptyView never shows the empty message before
     * the menu has been opened.
     */
    boolean emptyTipEnabled = false;

    /**
     * Backing list handed to CatalogAdapter; it is only cleared, refilled and reversed in place,
     * never reassigned, so the adapter keeps showing whatever it holds after notifyDataSetChanged.
     */
    private ArrayList<ContentChapter> mChapters = new ArrayList<ContentChapter>();

    /**
     * Top row saved by rememberScrollPosition so a theme switch can restore the scroll.
     */
    private int firstVisiblePosition;
    private boolean nightTheme;

    /**
     * True for the source order; the reverse button and loadChapters both read it, and it maps the
     * current chapter to its row when the list is reversed.
     */
    private boolean isPositiveOrder = true;

    /**
     * Set while a load is in flight; every exit path of loadChapters that ends the load clears it
     * again.
     */
    private boolean isLoading = false;

    public BookMarkWidget(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public BookMarkWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    public BookMarkWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setup();
    }

    private void setup() {
        // With attachToRoot true, inflate returns this widget itself, so findViewById and
        // mView.findViewById search the same tree.
        mView = LayoutInflater.from(mContext).inflate(R.layout.bdreader_widget_bookmark, this, true);
        bindViews();
    }

    private void bindViews() {
        mTitlteBar = (LinearLayout) findViewById(R.id.bdreader_titlebar);
        mMenuCatalogDivider = findViewById(R.id.view_menu_catalog_divider);
        mCatalogSelView = (YueduCheckedTextView) mView.findViewById(R.id.bdreader_catalogselview);
        mCatalogSelView.setOnClickListener(viewClickListener);
        mEmptyView = mView.findViewById(R.id.empty_view);
        mEmptyImage = (ImageView) mEmptyView.findViewById(R.id.emptylist_image);
        mEmptyImage.setVisibility(View.VISIBLE);
        mEmptyFirstLineText = (YueduText) mEmptyView.findViewById(R.id.emptylist_first_line);
        mCatalogListView = (ListView) mView.findViewById(R.id.bdreader_catalog_listview);
        mCatalogAdapter = new CatalogAdapter(mContext, mChapters);
        mCatalogListView.setAdapter(mCatalogAdapter);
        mCatalogListView.setOnItemClickListener(itemClickListener);
        mTipText = (YueduText) mView.findViewById(R.id.yt_menu_cataglog_updatetip);
        mReverseText = (TextView) findViewById(R.id.bwb_reverse_txt);
        mReverseText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the loaded list in place instead of reloading, and the adapter sees the
                // change through the shared list; later loads reverse fresh data because
                // isPositiveOrder is flipped here too.
                String text;
                if (isPositiveOrder) {
                    isPositiveOrder = false;
                    text = "倒序";
                } else {
                    isPositiveOrder = true;
                    text = "正序";
                }
                if (mChapters != null && mChapters.size() > 0) {
                    Collections.reverse(mChapters);
                    mCatalogAdapter.notifyDataSetChanged();
                }
                // The icon and label are chosen from the new value of isPositiveOrder, after the
                // flip.
                int resId = isPositiveOrder ? R.drawable.ic_menu_catalog_reverse : R.drawable.ic_menu_catalog_positive;
                Drawable d = App.getInstance().application.getResources().getDrawable(resId);
                mReverseText.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                mReverseText.setText(text);
            }
        });

        // Starts with the whole empty view hidden, even though the empty image was just made
        // visible inside it.
        updateEmptyView(false);
        // Replaces the fast-scroll thumb once, at setup; this relies on the list already existing.
        setFastScrollIcon(mCatalogListView, fastScrollIcon);
    }

    View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the catalog selector triggers a refresh; other views sharing this listener are
            // ignored.
            if (v.getId() == R.id.bdreader_catalogselview) {
                refreshState();
            }
        }
    };

    /**
     * Saves the scroll position first, because the saved top row is needed after the adapter is
     * reattached. applyTheme then hides the list, which stays hidden until refreshState shows it
     * again.
     */
    public void setUpNightTheme() {
        rememberScrollPosition();
        mCatalogAdapter.setNightColors();
        nightTheme = true;
        YueduCheckedTextView selectedCheckedTextView = getCheckedTextView();
        applyTheme(true);
        applyCheckedTextStyleWithDivider(selectedCheckedTextView, nightTheme);
    }

    /**
     * Mirrors setUpNightTheme; reloadTheme puts the adapter back to day colors and redraws its
     * rows.
     */
    public void setUpDayTheme() {
        rememberScrollPosition();
        mCatalogAdapter.reloadTheme();
        nightTheme = false;
        YueduCheckedTextView selectedCheckedTextView = getCheckedTextView();
        applyTheme(false);
        applyCheckedTextStyleWithDivider(selectedCheckedTextView, nightTheme);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> aAdapter, View aView,
                                int groupPosition, long aId) {
            // Forwards a chapter only while the catalog selector is checked; the bounds check
            // guards against a position that no longer fits the adapter after a reload.
            if (mCatalogSelView.isChecked()) {
                if (mCatalogListener != null) {
                    if (groupPosition >= 0 && groupPosition < mCatalogAdapter.getCount()) {
                        ContentChapter chapter = mCatalogAdapter.getItem(groupPosition);
                        if (chapter != null) {
                            mCatalogListener.onChapterSelected(chapter);
                        }
                    }
                }
            }

            // The reader menu and footer are closed after any row click, whether or not a chapter
            // was forwarded.
            if (mContext instanceof BDReaderActivity) {
                ((BDReaderActivity) mContext).getMenu().hideFooter();
                ((BDReaderActivity) mContext).getMenu().hideMenu();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message aMsg) {
            // Message 5 starts a load; message 2, sent at the end of a load, shows or hides the
            // empty view for the new contents and redraws the list.
            switch (aMsg.what) {
                case 5:
                    loadChapters();
                    break;
                case 2: {
                    if (mCatalogSelView.isChecked()) {
                        // For example, a load that produced no chapters leaves a count of 0, so
                        // showEmpty is true and the empty tip appears if emptyTipEnabled allows
                        // it.
                        boolean showEmpty = mCatalogAdapter.getCount() <= 0;
                        updateEmptyView(showEmpty);
                        mCatalogAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    };

    /**
     * 加载数据
     */
    public void loadChapters() {
        // Drops overlapping requests: a second refresh while a load runs does nothing, and only
        // the end of the running load clears the flag.
        if (isLoading) return;
        isLoading = true;
        // First stage: asks the listener for chapters and returns null, clearing isLoading, when
        // there is no listener or the list is null or empty. Otherwise it returns the listener's
        // list, reversed in place when reverse order is active.
        FunctionalThread.getInstance().plan(new ParamRunnable() {
            @Override
            public Object run(Object p) {
                List<ContentChapter> contentChapters = null;
                if (mCatalogListener != null) {
                    List<ContentChapter> tmpChapters = mCatalogListener.getChapters();
                    if (tmpChapters == null || tmpChapters.size() == 0 || mChapters == null) {
                        isLoading = false;
                        return null;
                    }
                    contentChapters = tmpChapters;
                    if (contentChapters.size() > 0) {
                        if (!isPositiveOrder) {
                            Collections.reverse(contentChapters);
                        }
                    } else {
                        isLoading = false;
                        return null;
                    }
                } else {
                    isLoading = false;
                    return null;
                }
                return contentChapters;
            }
        }).onIO().plan(new ParamRunnable() {
            @Override
            public Object run(Object p) {
                // Second stage: receives the first stage's result, and a null here means the load
                // already ended.
                List<ContentChapter> cloneChapter = (List<ContentChapter>) p;
                if (cloneChapter == null) {
                    return null;
                }
                if (ReaderController.getInstance().getBookEntity() != null) {
                    CatalogUpdateInfoEntity catalogUpdateInfo;
                    catalogUpdateInfo = ((CatalogModel) ReaderController.getInstance().getBookEntity().pmCatalogModel).getCatalogUpdateInfoEntity();
                    // The tip is cleared when there is no update info or isFull is nonzero.
                    // Otherwise it shows the last chapter name and the last update time; that time
                    // is scaled by 1000L, a long literal, to get milliseconds for formatDate.
                    if (catalogUpdateInfo == null || catalogUpdateInfo.isFull != 0) {
                        mTipText.setText("");
                    } else {
                        String updateInfoText = String.format(App.getInstance().application.getString(R.string.menu_catalog_updateinfo),
                                catalogUpdateInfo.updateInfoEntity.lastchaptername,
                                DateUtils.formatDate(catalogUpdateInfo.updateInfoEntity.lastupdatetime * 1000L));
                        mTipText.setText(updateInfoText);

                    }
                }

                // Contents are replaced only by a non-empty list, so the previous catalog stays on
                // screen if nothing new arrived.
                if (mChapters != null && cloneChapter != null && cloneChapter.size() > 0) {
                    mChapters.clear();
                    mChapters.addAll(cloneChapter);
                    mCatalogAdapter.notifyDataSetChanged();
                }
                return cloneChapter;
            }
        }).onMainThread().plan(new ParamRunnable() {
            @Override
            public Object run(Object p) {
                // Third stage: finds the chapter of the screen the reader is on, marks it selected
                // and scrolls to it.
                final List<ContentChapter> handledData = (List<ContentChapter>) p;
                if (handledData != null) {
                    if (mContext == null || !(mContext instanceof BDReaderActivity) || ((BDReaderActivity) mContext).getMenu() == null) {
                        isLoading = false;
                        return null;
                    }
                    // The menu's screen index is resolved to chapter info by ChargeManeger; null
                    // info sends control to the content-index search below.
                    int screenIndex = ((BDReaderActivity) mContext).getMenu().getScreenIndex();
                    ChapterInfoModel currentChapterInfo = ChargeManeger.getInstance().getChapterOfPage(screenIndex);
                    if (currentChapterInfo != null) {
                        // Chapter ids are one-based: id 3 gives index 2, and the check below skips
                        // ids beyond the loaded list.
                        final int chapterIndex = currentChapterInfo.id - 1;
                        if (chapterIndex <= handledData.size() - 1) {
                            if (mCatalogListView != null) {
                                mCatalogListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The size is checked again inside the delayed runnable,
                                        // after the 30 ms delay has passed.
                                        if (mCatalogListView == null || handledData == null) return;
                                        if (handledData.size() < chapterIndex + 1) return;
                                        int selectedChapterIndex;
                                        if (isPositiveOrder) {
                                            selectedChapterIndex = chapterIndex;
                                        } else {
                                            // In reverse order the row is counted from the end:
                                            // with 10 chapters, index 2 becomes row 10 - 1 - 2 =
                                            // 7.
                                            selectedChapterIndex = handledData.size() - 1 - chapterIndex;
                                        }
                                        if (mCatalogAdapter != null) {
                                            mCatalogAdapter.setSelectedChapter(handledData.get(selectedChapterIndex));
                                        }
                                        mCatalogListView.setSelection(selectedChapterIndex);
                                    }
                                }, 30);
                            }
                        }
                    } else {
                        // Without chapter info, a search by screen index is done only when the
                        // first chapter has no mJsonContent; otherwise the highlight is cleared.
                        boolean isNoCharge = handledData.get(0) != null && handledData.get(0).mJsonContent == null;
                        if (isNoCharge) {
                            final int contentIndex = ChargeManeger.getInstance().findContentIndex(handledData, screenIndex);
                            // findContentIndex may return -1 or an index past the list, and either
                            // way nothing is selected.
                            if (contentIndex <= handledData.size() - 1 && contentIndex > -1) {
                                if (mCatalogAdapter != null) {
                                    mCatalogAdapter.setSelectedChapter(handledData.get(contentIndex));
                                }
                                if (mCatalogListView != null) {
                                    mCatalogListView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mCatalogListView != null) {
                                                mCatalogListView.setSelection(contentIndex);
                                            }
                                        }
                                    }, 30);
                                }
                            }
                        } else {
                            if (mCatalogAdapter != null) {
                                mCatalogAdapter.setSelectedChapter(null);
                            }
                        }
                    }
                    // Message 2 is sent after the selection is set, so the redraw it triggers
                    // already shows the highlight; isLoading is cleared only on this non-null
                    // path.
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(2);
                    }
                    isLoading = false;
                }
                return null;
            }
        }).onIO().execute();
    }

    /**
     * Only delegates to refreshState.
     */
    public void setFromNoteFlag() {
        refreshState();
    }


    /**
     * Shows the list with the current theme and schedules a load. The empty image and text are
     * hidden up front, and the empty view is hidden right away only when the adapter still holds
     * chapters from an earlier load.
     */
    private void refreshState() {
        boolean hasCache = mCatalogAdapter != null && mCatalogAdapter.getCount() > 0;

        mEmptyImage.setVisibility(View.GONE);
        mEmptyFirstLineText.setVisibility(View.GONE);
        if (hasCache) {
            updateEmptyView(false);
        }

        applyTheme(nightTheme);
        applyCheckedTextStyleWithDivider(mCatalogSelView, nightTheme);
        showListView(mCatalogListView);

        // Removing any pending message 5 before sending one means several refreshes made before
        // the handler runs lead to a single load.
        messageHandler.removeMessages(5);
        messageHandler.sendEmptyMessage(5);
    }

    private YueduCheckedTextView getCheckedTextView() {
        return mCatalogSelView;
    }

    /**
     * Besides styling the selector, this hides the list, so callers that want it visible must call
     * showListView afterwards, as refreshState does.
     */
    private void applyTheme(boolean aDark) {
        if (mCatalogSelView != null) {
            applyCheckedTextStyle(mCatalogSelView, aDark);
            hideListView(mCatalogListView);
        }
    }

    /**
     * Always marks the selector checked, and the item-click and message-2 handling both depend on
     * that.
     */
    private void applyCheckedTextStyle(YueduCheckedTextView aTextView, boolean aDark) {
        if (aTextView != null) {
            aTextView.setChecked(true);
            aTextView.setTextColor(aDark
                    ? mContext.getResources().getColor(R.color.color_d9d9d9)
                    : mContext.getResources().getColor(R.color.color_333B51));
            mTipText.setTextColor(App.getInstance().application.getResources().getColor(aDark ? R.color.color_a8a8a8 : R.color.color_666C7D));
        }
    }


    /**
     * Same as applyCheckedTextStyle but also recolors the divider under the title.
     */
    private void applyCheckedTextStyleWithDivider(YueduCheckedTextView aTextView, boolean aDark) {
        if (aTextView != null) {
            aTextView.setChecked(true);
            aTextView.setTextColor(aDark
                    ? mContext.getResources().getColor(R.color.color_d9d9d9)
                    : mContext.getResources().getColor(R.color.color_333B51));
            mTipText.setTextColor(App.getInstance().application.getResources().getColor(aDark ? R.color.color_a8a8a8 : R.color.color_666C7D));
            mMenuCatalogDivider.setBackgroundColor(App.getInstance().application.getResources().getColor(aDark ? R.color.color_0FFFFFFF : R.color.color_EDEDED));
        }
    }

    private void hideListView(ListView aListView) {
        if (aListView != null) {
            aListView.setVisibility(View.GONE);
        }
    }

    private void showListView(ListView aListView) {
        if (aListView != null) {
            aListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The empty view appears only for empty data once emptyTipEnabled is set; the image and
     * message inside it are filled only while the catalog selector is checked.
     */
    private void updateEmptyView(boolean aEmpty) {
        if (aEmpty && emptyTipEnabled) {
            if (mCatalogSelView.isChecked()) {
                mEmptyImage.setImageResource(R.drawable.bg_tip);
                mEmptyImage.setVisibility(View.VISIBLE);
                mEmptyFirstLineText.setText(R.string.bdreader_catalog_empty_msg);
                mEmptyFirstLineText.setVisibility(View.VISIBLE);
            }
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes at once so the new listener's chapters start loading without waiting for the menu
     * to open.
     */
    public void setBookMarkCatalogListener(BDReaderMenuInterface.IBookMarkCatalogListener aListener) {
        mCatalogListener = aListener;
        refreshState();
    }

    /**
     * Setting the same adapter again makes the ListView rebuild every row, so new theme colors
     * reach rows it had cached; setSelection then restores the saved top row.
     */
    private void rememberScrollPosition() {
        firstVisiblePosition = mCatalogListView.getFirstVisiblePosition();
        mCatalogListView.setAdapter(mCatalogAdapter);
        mCatalogListView.setSelection(firstVisiblePosition);
    }

    /**
     * 设置Listview里面的Scroller图标
     */
    private void setFastScrollIcon(ListView listView, int resId) {
        // Reaches the private fast scroller of AbsListView by reflection; its field name changed
        // at Lollipop. Any Throwable, such as a missing or null field, is printed and ignored,
        // leaving the default thumb.
        try {
            // 获取mFastScroller属性
            String fieldName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "mFastScroll" : "mFastScroller";
            Field f = AbsListView.class.getDeclaredField(fieldName);
            f.setAccessible(true);
            Object o = f.get(listView);
            // 获取Thumb属性
            f = o.getClass().getDeclaredField("mThumbImage");
            f.setAccessible(true);
            ImageView imgView = (ImageView) f.get(o);
            // 替换Thumb图片
            imgView.setImageDrawable(getResources().getDrawable(resId));
            // Minimum thumb size of 37 by 46 dp, converted to pixels.
            imgView.setMinimumWidth(DensityUtils.dipToPxRounded(37.0F));
            imgView.setMinimumHeight(DensityUtils.dipToPxRounded(46.0F));
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onOpen() {
        // From the first open on, empty data may show the empty tip.
        emptyTipEnabled = true;
        if (mCatalogSelView.isChecked()) {
            refreshState();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void onScrolling(float f) {

    }

    /**
     * Returns the live list, not a copy, so callers see reversals and reloads as they happen.
     */
    public ArrayList<ContentChapter> getContentChapters() {
        return mChapters;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setScreenHoleStyle() {
        // The second entry of holeScreenPaddings is used as the title bar's top margin, which is
        // why the array must hold more than one value.
        if (BDReaderActivity.holeScreenEnabled && BDReaderActivity.holeScreenPaddings != null && BDReaderActivity.holeScreenPaddings.length > 1 && mTitlteBar != null) {
            LayoutParams params = (LayoutParams) mTitlteBar.getLayoutParams();
            if (params != null) {
                params.topMargin = BDReaderActivity.holeScreenPaddings[1];
            }
        }
    }
}
