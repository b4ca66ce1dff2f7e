/*
 * Builds a full-screen reader overlay: it inflates its layout, sends eight buttons to onClick and
 * starts hidden. While it is being built it checks whether the current book is already on the
 * shelf, using a step scheduled with onIO, then a step scheduled with onMainThread either swaps
 * the cover image for a detail icon or loads the cover. Many actions go to the listeners stored by
 * the setters, so those setters must run before the matching buttons are used. Showing goes
 * through attachHeaderLayout and hiding through hideMenu, and the setVisibility override copies
 * every change to headerMenu. Day or night state is kept as a Boolean in the tag of dayNightIcon.
 */
package reader.ui.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;

import com.baidu.bdreader.glide.LightGlideManager;
import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.ui.BDReaderMenuInterface;
import com.baidu.bdreader.utils.AnimationUtils;

import component.thread.FunctionalThread;
import component.thread.base.ParamRunnable;
import component.toolkit.utils.App;

import reader.bdjson.manager.ReaderController;
import reader.ui.menu.listener.IYueduListener;

import service.interfaces.ServiceTransfer;

import uniform.custom.utils.DeviceUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;

import eldara.business.reader.R;

/**
 * BDReaderActivity阅读器的菜单
 *
 */
public class BDReaderMenu extends FrameLayout implements View.OnClickListener, BDReaderMenuInterface.IBDReaderMenu, BDReaderMenuInterface.OnMenuClickListener, BDReaderMenuInterface.OnSettingChangedListener {

    // 头部的菜单
    private BDReaderHeaderMenu headerMenu;

    // 侧滑菜单
    private BDReaderSideMenu sideMenu;

    // 设置菜单
    private BDReaderSettingMenu settingMenu;

    // 关闭，指分享，字体,关闭按键
    private ImageView closeIcon, shareIcon, fontIcon, bookDetailIcon,
            bookBackgroundImage,
            dayNightIcon, headphoneIcon, catalogIcon, moreIcon;
    // 返回详情文案
    private TextView gotoBookShelfText;

    // 书架 夜间 更多 设置
    private View bookshelfLayout, catalogLayout, moonLayout, headphoneLayout,
            moreLayout, settingsLayout;

    // 屏幕标示
    public int screenIndex;

    // 菜单函数
    private BDReaderMenuInterface.onBDReaderMenuListener menuListener;

    // 设置改变函数
    private BDReaderMenuInterface.OnSettingChangedListener settingChangeListener;

    // 菜单点击事件
    private BDReaderMenuInterface.OnMenuClickListener menuClickListener;

    // Runs the side strip width loop; a new animation replaces the one in progress.
    private final Handler sideMenuHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives onSwitched(true) when the menu is shown and onSwitched(false) when it is hidden.
     * onDetachedFromWindow sets it to null, and after that neither show nor hide notifies it.
     */
    public IYueduListener readerListener;

    /**
     * This is the only constructor, and it takes no AttributeSet, so the menu is built in code and
     * cannot be inflated from XML.
     */
    public BDReaderMenu(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 初始化view
     * @param context
     */
    private void initView(Context context) {
        // This is inflated with this view as root and attached, so the layout's children become
        // children of this FrameLayout and the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.bdreader_menu, this);
        // #1a000000 is black at alpha 0x1a, which is 26 of 255 or about 10 percent, so it puts a
        // light dim over the page.
        this.setBackgroundColor(Color.parseColor("#1a000000"));
        headerMenu = (BDReaderHeaderMenu) this.findViewById(R.id.headermenu_bdreader_topmenu);
        sideMenu = ((BDReaderSideMenu) findViewById(R.id.side_menu));
        settingMenu = (BDReaderSettingMenu) findViewById(R.id.setting_menu);

        closeIcon = (ImageView) findViewById(R.id.iv_bdreader_setting_close);
        shareIcon = (ImageView) findViewById(R.id.iv_bdreader_setting_share);
        fontIcon = (ImageView) findViewById(R.id.iv_bdreader_setting_font);
        bookDetailIcon = (ImageView) findViewById(R.id.iv_bdreader_menu_bookdetail);
        bookBackgroundImage = (ImageView) findViewById(R.id.iv_bdreader_menu_bookbg);
        dayNightIcon = (ImageView) findViewById(R.id.iv_bdreader_menu_dayNight);
        headphoneIcon = (ImageView) findViewById(R.id.iv_bdreader_menu_headphone);
        catalogIcon = (ImageView) findViewById(R.id.iv_bdreader_menu_catalog);
        moreIcon = (ImageView) findViewById(R.id.iv_bdreader_menu_more);
        gotoBookShelfText = (TextView) findViewById(R.id.tv_bdreader_menu_gotoBookShelf);
        bookshelfLayout = findViewById(R.id.rl_bdreader_menu_bookshelf);
        catalogLayout = findViewById(R.id.ll_bdreader_menu_catalog);
        moonLayout = findViewById(R.id.ll_bdreader_menu_moon);
        headphoneLayout = findViewById(R.id.ll_bdreader_menu_headphone);
        moreLayout = findViewById(R.id.ll_bdreader_menu_more);
        settingsLayout = findViewById(R.id.ll_bdreader_menu_settings);
        // Only these eight views are sent to onClick. settingsLayout and the icons that are not
        // listed here get no listener of their own.
        bookshelfLayout.setOnClickListener(this);
        moonLayout.setOnClickListener(this);
        headphoneLayout.setOnClickListener(this);
        catalogLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        fontIcon.setOnClickListener(this);
        // The setting menu reports font levels back here, and onSettingChanged passes them on to
        // settingChangeListener.
        settingMenu.setOnSettingChangedListener(this);
        // The book is read once, at construction. With no book the shelf label and the cover keep
        // whatever the layout gives them, because nothing below sets them.
        final BookEntity bookEntity = ReaderController.getInstance().getBookEntity();
        if (null != bookEntity) {
            // The isAdded lookup is scheduled with onIO. Its return value becomes the input of the
            // next step, which is scheduled with onMainThread and cast to Boolean before any view
            // is changed.
            FunctionalThread.getInstance().plan(new ParamRunnable() {
                @Override
                public Object run(Object input) {
                    return isBookAdded(input);
                }

                public Boolean isBookAdded(Object input) {
                    return BusinessTransfer.$().getAction().isAdded(bookEntity.pmBookId);
                }
            }).onIO().next(new ParamRunnable() {
                @Override
                public Object run(Object input) {
                    return onAddedChecked((Boolean) input);
                }

                public Object onAddedChecked(Boolean added) {
                    // If the book is on the shelf, the cover is hidden and the detail icon is
                    // shown. Otherwise pmCoverImageUrl is loaded into bookBackgroundImage.
                    if (added) {
                        bookBackgroundImage.setVisibility(GONE);
                        bookDetailIcon.setVisibility(VISIBLE);
                    } else {
                        LightGlideManager.getInstance().loadImageInto(
                                bookEntity.pmCoverImageUrl, R.drawable.ic_bdreader_default_cover, bookBackgroundImage, false, null);
                    }
                    // The label text also serves as state: onClick compares it with
                    // reader_goto_bookdetail to decide between opening the detail page and adding
                    // the book to the shelf.
                    gotoBookShelfText.setText(App.getInstance().app.getString(added ? R.string.reader_goto_bookdetail : R.string.reader_add_bookshelf));
                    return null;
                }
            }).onMainThread().execute();
        }
        // A tap on the dim area closes the menu. Child views that consume their own clicks do not
        // reach this listener.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
        // holeScreenEnabled is a static flag read only here, so it must be set before this menu is
        // built for the side menu to get the hole style.
        if (BDReaderActivity.holeScreenEnabled && sideMenu != null) {
            sideMenu.setScreenHoleStyle();
        }
        // The menu starts hidden, and through the setVisibility override headerMenu is hidden with
        // it.
        this.setVisibility(View.GONE);
    }

    public BDReaderSideMenu getSideMenu() {

        return sideMenu;
    }

    @Override
    public void setMenuMode(int mode) {
        // The mode is only stored and read back by getScreenIndex; nothing in this class acts on
        // it.
        screenIndex = mode;
    }

    @Override
    public void onClick(View view) {

        // Every click first queues the shrink loop, so settingsLayout narrows back and moreLayout
        // reappears. A later call in the same branch replaces that loop, as toggleMoreMenu does,
        // because each call cancels the queued one before its 100 ms delay runs out.
        animateSideMenuWidth(false);
        if (view.getId() == R.id.rl_bdreader_menu_bookshelf) {
            // 书架
            if (App.getInstance().app.getString(R.string.reader_goto_bookdetail).equals(gotoBookShelfText.getText())) {
                // The label reads go-to-detail, which means the book is already on the shelf, so
                // this hands over to onReturnClick and logs the detail click with the book id.
                onReturnClick();
                if (ReaderController.getInstance().getBookEntity() != null) {
                    ServiceTransfer.$().getCtj().addAct("reader_detail_click",
                            new Object[]{"place_id", ReaderController.getInstance().getBookEntity().pmBookId});
                }
            } else {
                // If the label reads add-to-shelf, the click is logged first and then
                // menuClickListener is asked to add the book. Only the success callback changes
                // the views.
                if (ReaderController.getInstance().getBookEntity() != null) {
                    ServiceTransfer.$().getCtj().addAct("reader_add_desk_click",
                            new Object[]{"place_id", ReaderController.getInstance().getBookEntity().pmBookId});
                }
                onDownloadClick(new ICallback() {
                    @Override
                    public void onSuccess(int code, Object data) {
                        YdProToastUtils.showToastResId(R.string.common_add_bookshelf_success);
                        // The view updates are scheduled with onMainThread instead of being run
                        // directly in the callback.
                        FunctionalThread.getInstance().plan(new Runnable() {
                            @Override
                            public void run() {
                                bookDetailIcon.setVisibility(View.VISIBLE);
                                // The cover shrinks and fades to zero over 500 ms but stays
                                // VISIBLE at scale 0. The new label text makes the next bookshelf
                                // tap take the detail branch.
                                bookBackgroundImage.animate().scaleX(0.0f)
                                        .scaleY(0.0f).alpha(0.0f).setDuration(500)
                                        .setInterpolator(new AccelerateDecelerateInterpolator()).start();
                                gotoBookShelfText.setText(App.getInstance().app.getString(R.string.reader_goto_bookdetail));
                            }
                        }).onMainThread().execute();
                    }

                    @Override
                    public void onFail(int code, Object data) {
                        YdProToastUtils.showToast("操作失败");
                    }
                });
            }
        } else if (view.getId() == R.id.ll_bdreader_menu_moon) {
            // 夜间模式
            boolean isNight = Boolean.valueOf(dayNightIcon.getTag().toString());
            // Precondition: setNight must already have set the tag, because toString is called on
            // it. The new mode is applied to the icons here, and then the listener is told the
            // same flipped value.
            setNight(!isNight);
            if (menuClickListener != null) {
                menuClickListener.onNightModeChanged(!isNight);
            }
            ServiceTransfer.$().getCtj().addAct("reader_day_night_click");
        } else if (view.getId() == R.id.ll_bdreader_menu_headphone) {
            // 听书
            onCatalogClick();
        } else if (view.getId() == R.id.ll_bdreader_menu_more || view == closeIcon) {
            // 更多 收起（关闭）
            toggleMoreMenu();
            ServiceTransfer.$().getCtj().addAct("reader_more_click");
        } else if (view.getId() == R.id.ll_bdreader_menu_catalog) {
            // 书签
            onBookmarkClick();
            ServiceTransfer.$().getCtj().addAct("reader_menu_click");
        } else if (view.getId() == R.id.iv_bdreader_setting_font) {
            // 字体
            hideMenuItems();
            // The header is swapped for the setting menu. hideMenuItems fades the bottom items to
            // alpha 0 but leaves them VISIBLE, and attachHeaderLayout restores them the next time
            // the menu is shown.
            AnimationUtils.fadeOut(headerMenu);
            AnimationUtils.fadeIn(settingMenu);
            ServiceTransfer.$().getCtj().addAct("reader_font_click");
        } else if (view == shareIcon) {
            // 分享
            onFontClick();
            if (ReaderController.getInstance().getBookEntity() != null) {
                ServiceTransfer.$().getCtj().addAct("reader_share_click",
                        new Object[]{"place_id", ReaderController.getInstance().getBookEntity().pmBookId});
            }
        }
    }

    @Override
    public void setHoleScreenBarHightPadding(int paddingTop) {
        // A padding of zero or less is ignored, so the header keeps its own top padding.
        if (paddingTop > 0 && headerMenu != null) {
            headerMenu.setTopPadding(paddingTop);
        }
    }

    @Override
    public void hideSettingMenu() {
        // This only calls refreshEnergyIfNeeded on the header. settingMenu itself is set GONE by
        // attachHeaderLayout each time the menu is shown.
        if (headerMenu != null) {
            headerMenu.refreshEnergyIfNeeded();
        }
    }

    @Override
    public void hideHeader() {
        if (headerMenu != null) {
            headerMenu.updateEnergyState();
        }
    }

    @Override
    public boolean isNight() {
        if (dayNightIcon != null) {
            // Boolean.TRUE.equals returns false when the tag is unset, so the menu reports day
            // mode until setNight has run.
            return Boolean.TRUE.equals(dayNightIcon.getTag());
        }
        return false;
    }

    /**
     * 获取屏幕的序号
     *
     * @return 序号
     */
    @Override
    public int getScreenIndex() {
        return screenIndex;
    }

    /**
     * 切换菜单的显示与隐藏
     */
    @Override
    public void showMenu() {
        if (this.isMenuShowing()) {
            hideMenu();
        } else {
            // A null header makes attachHeaderLayout skip its header step.
            attachHeaderLayout(null);
        }
    }

    /**
     * 设置阅读器监听器
     *
     * @param readerListener 阅读器监听器
     */
    public void setIYueduListener(IYueduListener readerListener) {
        this.readerListener = readerListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        readerListener = null;
    }

    /**
     * 是否显示菜单
     */
    @Override
    public boolean isMenuShowing() {
        // INVISIBLE and GONE both count as hidden.
        return this.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置改变
     *
     * @param progress 进度
     */
    @Override
    public void onSettingChanged(int progress) {
        // settingChangeListener is used without a null check, so setOnSettingMenuListener must be
        // called before the first font change.
        settingChangeListener.onSettingChanged(progress);
    }

    @Override
    public void onDownloadClick(ICallback callback) {
        // This method and the forwarders below use menuClickListener without a null check, so
        // setOnMenuClickListener must be called before any of them runs.
        menuClickListener.onDownloadClick(callback);
    }

    @Override
    public void onReturnClick() {
        menuClickListener.onReturnClick();
    }

    @Override
    public void onCatalogClick() {
        menuClickListener.onCatalogClick();
    }

    public boolean toggleMoreMenu() {


        // moreLayout becomes INVISIBLE only when a widen loop reaches its bound, so in that state
        // a tap shrinks the strip back, and in any other state it widens it. When this is reached
        // from onClick, the shrink loop queued there has not run yet, and the call below replaces
        // it. The method always returns true.
        if (moreLayout.getVisibility() == View.INVISIBLE) {
            animateSideMenuWidth(false);
        } else {
            animateSideMenuWidth(true);
        }
        return true;
    }


    /**
     * After 100 ms, changes settingsLayout's width by 30 px per main-loop post until it passes a
     * bound. Shrinking stops at or below 40 dp and shows moreLayout; growing stops at or above 140
     * dp and hides it. Example at density 3: 420 px down to 120 px takes 10 steps. Steps are in
     * px, so the last step can pass the bound by up to 29 px. Each call cancels the loop of the
     * previous call before starting its own.
     */
    private void animateSideMenuWidth(boolean anim) {
        final Handler handler = sideMenuHandler;
        handler.removeCallbacksAndMessages(null);
        if (!anim) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The cast requires settingsLayout's parent to be a RelativeLayout. params is
                    // changed in place and then set back so that the new width takes effect.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingsLayout.getLayoutParams();
                    if (params.width <= DeviceUtil.dp2px(40.0F)) {
                        moreLayout.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(this);
                    } else {
                        params.width = params.width - 30;
                        settingsLayout.setLayoutParams(params);
                        settingsLayout.requestLayout();
                        // Because this runnable is re-posted on the shared handler, the next
                        // call's removeCallbacksAndMessages can stop it partway.
                        handler.post(this);
                    }
                }
            }, 100);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingsLayout.getLayoutParams();
                    if (params.width >= DeviceUtil.dp2px(140.0F)) {
                        moreLayout.setVisibility(View.INVISIBLE);
                        handler.removeCallbacks(this);
                    } else {
                        params.width = params.width + 30;
                        settingsLayout.setLayoutParams(params);
                        settingsLayout.requestLayout();
                        handler.post(this);
                    }
                }
            }, 100);
        }


    }

    @Override
    public void attachHeaderLayout(final RelativeLayout header) {
        // Every show step runs in a Runnable scheduled with onMainThread.
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                if (header != null) {
                    header.setVisibility(VISIBLE);
                }
                // This goes through the overridden setVisibility, so headerMenu is already VISIBLE
                // when its fade-in below starts.
                BDReaderMenu.this.setVisibility(View.VISIBLE);
                AnimationUtils.fadeIn(BDReaderMenu.this);
                if (readerListener != null) {
                    readerListener.onSwitched(true);
                }
                AnimationUtils.fadeIn(headerMenu);
                if (menuListener != null) {
                    menuListener.onMenuShow();
                }
                // Each show returns to the main items: a setting menu left open by the font branch
                // is hidden, and items faded by hideMenuItems come back to alpha 1.
                settingMenu.setVisibility(GONE);
                showMenuItems();
            }
        }).onMainThread().execute();

    }

    private void showMenuItems() {
        animateViewAlpha(true, bookshelfLayout, 1, 500);
        animateViewAlpha(true, catalogLayout, 1, 500);
        animateViewAlpha(true, moonLayout, 1, 500);
        animateViewAlpha(true, headphoneLayout, 1, 500);
        animateViewAlpha(true, moreLayout, 1, 500);
        animateViewAlpha(true, settingsLayout, 1, 500);
    }

    private void hideMenuItems() {
        animateSideMenuWidth(false);
        animateViewAlpha(false, bookshelfLayout, 0, 500);
        animateViewAlpha(false, catalogLayout, 0, 500);
        animateViewAlpha(false, moonLayout, 0, 500);
        animateViewAlpha(false, headphoneLayout, 0, 500);
        animateViewAlpha(false, moreLayout, 0, 500);
        animateViewAlpha(false, settingsLayout, 0, 500);
    }

    /**
     * Fades v to the given alpha, which is 0 or 1 at every call site, over duration ms with an
     * ease-in-out curve. Visibility does not change, so faded items keep their place in the
     * layout.
     */
    private void animateViewAlpha(boolean anim, View v, final int alpha, int duration) {
        ViewPropertyAnimator viewPropertyAnimator = v.animate();
        viewPropertyAnimator.alpha(alpha).start();
        viewPropertyAnimator.setDuration(duration);
        viewPropertyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        viewPropertyAnimator.start();
    }

    @Override
    public void hideMenu() {
        // An exception in any step is printed, and the steps after it are skipped.
        try {

            if (readerListener != null) {
                readerListener.onSwitched(false);
            }
            if (menuListener != null) {
                menuListener.onMenuHide();
            }
            if (sideMenu != null) {
                sideMenu.showMenu();
            }
            hideMenuItems();

            // The change to GONE is left to AnimationUtils. If that ends by calling setVisibility,
            // the override applies GONE to headerMenu as well.
            AnimationUtils.animateToVisibility(this, View.GONE);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void hideFooter() {
        if (getSideMenu() != null) {
            getSideMenu().toggleMenu();
        }
    }

    @Override
    public void setReaderMenuListener(BDReaderMenuInterface.onBDReaderMenuListener listener) {
        menuListener = listener;
    }

    @Override
    public void setOnHeaderMenuListener(BDReaderMenuInterface.OnHeaderMenuClickListener listener) {
        headerMenu.setOnHeaderMenuClickListener(listener);
    }

    @Override
    public void setOnSettingMenuListener(BDReaderMenuInterface.OnSettingChangedListener listener) {
        settingChangeListener = listener;
    }

    @Override
    public void setOnMenuClickListener(BDReaderMenuInterface.OnMenuClickListener listener) {
        menuClickListener = listener;
    }

    @Override
    public void setOnSidelMenuListener(BDReaderMenuInterface.IBookMarkCatalogListener listener) {
        // The listener goes to the BookMarkWidget inside the side menu.
        sideMenu.setBookMarkCatalogListener(listener);
    }

    @Override
    public void onBookmarkClick() {
        // The note flag is set and the side menu is raised above its siblings before it toggles,
        // so it draws over the other menu layers. The listener is told last.
        sideMenu.setFromNote();
        sideMenu.bringToFront();
        sideMenu.toggleMenu();
        menuClickListener.onBookmarkClick();
    }

    @Override
    public void onFontClick() {
        menuClickListener.onFontClick();
    }

    /**
     * 夜间模式切换
     *
     * @param isNight
     */
    @Override
    public void onNightModeChanged(boolean isNight) {
        menuClickListener.onNightModeChanged(isNight);
    }

    @Override
    public void setNight(boolean isNight) {
        headerMenu.setNightModel(isNight);
        // The tag holds a Boolean that isNight and the moon branch of onClick read back.
        dayNightIcon.setTag(isNight);
        moreIcon.setImageResource(isNight ? R.drawable.ic_menu_more_night : R.drawable.ic_menu_more);
        dayNightIcon.setImageResource(isNight ? R.drawable.ic_menu_sun : R.drawable.ic_menu_moon);
        headphoneIcon.setImageResource(isNight ? R.drawable.ic_menu_headphones_night : R.drawable.ic_menu_headphones);
        catalogIcon.setImageResource(isNight ? R.drawable.ic_menu_catalog_night : R.drawable.ic_menu_catalog);
        closeIcon.setImageResource(isNight ? R.drawable.ic_menu_close_night : R.drawable.ic_menu_close);
        shareIcon.setImageResource(isNight ? R.drawable.ic_menu_share_night : R.drawable.ic_menu_share);
        fontIcon.setImageResource(isNight ? R.drawable.ic_menu_font_night : R.drawable.ic_menu_font);
        bookDetailIcon.setImageResource(isNight ? R.drawable.ic_menu_bookdetail_night : R.drawable.ic_menu_bookdetail);
        settingMenu.setNightModel(isNight);
        headerMenu.setNightModel(isNight);
        sideMenu.setNightModel(isNight);
        // The shelf label uses color_a8a8a8 at night and color_ffffff by day.
        int textColor = isNight ?
                App.getInstance().app.getResources().getColor(R.color.color_a8a8a8) :
                App.getInstance().app.getResources().getColor(R.color.color_ffffff);
        gotoBookShelfText.setTextColor(textColor);
    }

    @Override
    public void attachFooterLayout(RelativeLayout footer) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Removing the menu first lets it be attached to the same footer again without addView
        // throwing for a view that already has a parent. The match_parent params then make it fill
        // the footer.
        footer.removeView(this);// 先移除
        footer.addView(this, lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setVisibility(int visibility) {
        // Every visibility change, including the one at the end of initView, is copied to
        // headerMenu.
        super.setVisibility(visibility);
        headerMenu.setVisibility(visibility);
    }
}
