/*
 * Groups the reader menu's contracts as nested interfaces inside a class that has no members of
 * its own. IBDReaderMenu is the menu itself: it attaches its header and footer into given
 * RelativeLayout containers, shows and hides itself, and reports events through the listener types
 * set by its setters. Header clicks, menu show and hide, main menu buttons, setting changes keyed
 * by an int target, and chapter selection from a catalog each have their own listener.
 */
package com.baidu.bdreader.ui;

import android.widget.RelativeLayout;

import com.baidu.bdreader.model.ContentChapter;

import java.util.List;

import uniform.ydcustom.callback.ICallback;

public class BDReaderMenuInterface {
    public interface IBDReaderMenu {
        public void setNight(boolean nightMode);

        public boolean isNight();

        public void attachHeaderLayout(RelativeLayout headerContainer);

        public void attachFooterLayout(RelativeLayout footerContainer);

        public void showMenu();

        public void hideMenu();

        public void hideSettingMenu();

        public boolean isMenuShowing();

        public void setOnMenuClickListener(OnMenuClickListener listener);

        public void setOnSidelMenuListener(IBookMarkCatalogListener catalogListener);

        public void setReaderMenuListener(BDReaderMenuInterface.onBDReaderMenuListener listener);

        public void hideHeader();

        public void hideFooter();

        public void setHoleScreenBarHightPadding(int height);

        public int getScreenIndex();

        public void setOnHeaderMenuListener(OnHeaderMenuClickListener listener);

        public void setMenuMode(int menuMode);

        public void setOnSettingMenuListener(OnSettingChangedListener listener);
    }

    public static interface OnHeaderMenuClickListener {
        public void onLeftClick();

        public void onRightClick();
    }

    public static interface onBDReaderMenuListener
    {
        public void onMenuShow();

        public void onMenuHide();
    }

    public static interface OnMenuClickListener {
        public void onReturnClick();

        public void onDownloadClick(ICallback callback);

        public void onCatalogClick();

        public void onFontClick();

        public void onBookmarkClick();

        public void onNightModeChanged(boolean newMode);
    }

    public static interface OnSettingChangedListener {
        public void onSettingChanged(int target);
    }

    /**
     * One listener both supplies the chapter list shown in the catalog and receives the chapter
     * the user picks.
     */
    public static interface IBookMarkCatalogListener {
        public void onChapterSelected(ContentChapter contentChapter);

        public List<ContentChapter> getChapters();
    }
}
