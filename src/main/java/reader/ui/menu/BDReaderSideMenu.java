/*
 * Provides a sliding side menu whose content is a BookMarkWidget. onInit inflates the menu layout,
 * registers that widget as a slide listener and applies the day theme. The other methods cast
 * contentView to BookMarkWidget and pass calls through. Both themes set the container's background
 * colour and the widget's own theme.
 */
package reader.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.baidu.bdreader.model.ContentChapter;
import com.baidu.bdreader.ui.BDReaderMenuInterface;

import java.util.ArrayList;

import eldara.business.reader.R;

public class BDReaderSideMenu extends SlidingMenu {


    public BDReaderSideMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BDReaderSideMenu(Context context) {
        super(context);
    }

    public BDReaderSideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBookMarkCatalogListener(BDReaderMenuInterface.IBookMarkCatalogListener listener) {
        // Unlike setFromNote, this has no null check, so onInit must already have set contentView.
        BookMarkWidget bookMarkWidget = (BookMarkWidget) contentView;
        bookMarkWidget.setBookMarkCatalogListener(listener);
    }

    public void setUpNightTheme() {
        contentView.setBackgroundResource(R.color.color_555555);
        ((BookMarkWidget) contentView).setUpNightTheme();
    }

    public void setUpDayTheme() {
        contentView.setBackgroundResource(R.color.color_ffffff);
        ((BookMarkWidget) contentView).setUpDayTheme();
    }

    @Override
    protected void onInit() {
        super.onInit();
        // 这里修改BookmarkCatalogWidget和NoteMarkWidget
        menuView = LayoutInflater.from(context).inflate(R.layout.bdreader_widget_slide_menu, this, true);
        contentView = (BookMarkWidget) menuView.findViewById(R.id.content);
        // The widget is registered here so it receives slide events, and setUpDayTheme then sets
        // its starting look.
        addOnSlideListener((BookMarkWidget) contentView);
        setUpDayTheme();
    }

    @Override
    public void toggleMenu() {
        super.toggleMenu();
    }

    public void setNightModel(boolean night) {
        if (night) {
            setUpNightTheme();
        } else {
            setUpDayTheme();
        }
    }

    public ArrayList<ContentChapter> getContentChapter() {
        // The widget's chapter list is returned as is.
        return ((BookMarkWidget) contentView).getContentChapters();
    }

    public void setFromNote() {
        if (contentView != null) {
            ((BookMarkWidget) contentView).setFromNoteFlag();
        }
    }

    public void setScreenHoleStyle() {
        if (contentView != null) {
            ((BookMarkWidget) contentView).setScreenHoleStyle();
        }
    }
}
