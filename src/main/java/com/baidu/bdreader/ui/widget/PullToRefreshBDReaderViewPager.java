/*
 * Wraps a SlideFlipViewPager in the pull-to-refresh base and tracks pulls along the horizontal
 * axis. The base asks this class when a pull may begin. A pull from the start is allowed only when
 * the current item equals the adapter's preload count. A pull from the end is allowed only on the
 * last page. The header and footer loading layouts get one label for every pull state, plus a day
 * or night background colour.
 */
package com.baidu.bdreader.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.baidu.bdreader.ui.widget.pulltorefresh.PullToRefreshBase;
import com.baidu.bdreader.ui.widget.pulltorefresh.internal.LoadingLayout;
import com.baidu.bdreader.ui.widget.readerviewpager.PageAdapterBase;
import com.baidu.bdreader.ui.widget.readerviewpager.SlideFlipViewPager;
import com.baidu.bdreader.ui.widget.readerviewpager.ViewPagerBase;

import eldara.business.reader.R;

public class PullToRefreshBDReaderViewPager extends PullToRefreshBase<SlideFlipViewPager> {

	public PullToRefreshBDReaderViewPager(Context context) {
		super(context);
	}

	public PullToRefreshBDReaderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SlideFlipViewPager createRefreshableView(Context context,
			AttributeSet attrs) {
		return createSlideViewPager(context, attrs);
	}
	
	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	/**
	 * Protected factory that a subclass can override to return its own pager;
	 * createRefreshableView delegates to it.
	 */
	protected SlideFlipViewPager createSlideViewPager(Context context,
			AttributeSet attrs) {
		return new SlideFlipViewPager(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		boolean result = false;
		ViewPagerBase viewPager = this.getRefreshableView();
		PageAdapterBase adapter = viewPager.getAdapter();
		// With no adapter set, neither direction allows a pull.
		if (adapter != null) {
			int count = viewPager.getCurrentItem();

			// This is an exact match: with a preload count of 2, item 2 qualifies and items 0, 1
			// and 3 do not.
			if (count == adapter.getPreloadCount()) {
				result = true;
			}
		}
		return result;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		boolean result = false;
		ViewPagerBase viewPager = this.getRefreshableView();
		PageAdapterBase adapter = viewPager.getAdapter();
		if (adapter != null) {
			int count = viewPager.getCurrentItem();

			// Only the last index qualifies, so with 10 pages only item 9 allows a pull from the
			// end.
			if (count == adapter.getPageCount() - 1) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Sets the pull, refreshing and release labels to the same text, so the label stays constant
	 * throughout a pull.
	 */
	public void setHeaderText(CharSequence text) {
		LoadingLayout ll = getHeaderLayout();
        ll.setPullLabel(text);
        ll.setRefreshingLabel(text);
        ll.setReleaseLabel(text);
    }

    public void setFooterText(CharSequence text){
        LoadingLayout ll = getFooterLayout();
        ll.setPullLabel(text);
        ll.setRefreshingLabel(text);
        ll.setReleaseLabel(text);
    }
    
    public void setNightModel(boolean nightModel) {
        LoadingLayout headLayout = getHeaderLayout();
        LoadingLayout footLayout = getFooterLayout();
        Drawable drawable;
        if (nightModel) {
            // getDrawable on a colour resource returns a drawable of that colour, and both the
            // header and the footer receive it.
            drawable = getContext().getResources()
                    .getDrawable(R.color.bdreader_page_header_color_night);
        } else {
            drawable = getContext().getResources()
                    .getDrawable(R.color.bdreader_page_header_color);
        }
        headLayout.setCustormBackground(drawable);
        footLayout.setCustormBackground(drawable);
    }
}
