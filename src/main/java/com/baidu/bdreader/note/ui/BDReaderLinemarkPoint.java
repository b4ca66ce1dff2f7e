/*
 * Draws a note marker icon near the right screen edge and forwards touches on it to callbacks.
 * bind stores the marker's id, page and note text, then sizes and places the icon from the font
 * size and a vertical offset. Touches are only taken while the marker's id equals the activity's
 * current screen index; markers belonging to other screens let events fall through.
 */
package com.baidu.bdreader.note.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.ui.BDReaderState;
import com.baidu.bdreader.utils.DeviceUtils;

import eldara.business.reader.R;

/**
 * 笔记标记图标
 *
 */
public class BDReaderLinemarkPoint extends RelativeLayout {
	
	private ImageView markImage;
	
	private int pointId; // 该点id,同screenIndex
	private int pageIndex;
	private String noteContent; // 笔记内容
	
	private float imageHeight;
	/**
	 * Field initialisers run after the superclass constructor, so getContext is already available
	 * here.
	 */
	private final int margin = (int) DeviceUtils.dp2px(getContext(), 10);
	private float topMargin;
	
	private Runnable downRunnable;
	private Runnable cancelRunnable;
	private Runnable upRunnable;
	
	public BDReaderLinemarkPoint(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * The drawable is chosen once, when the view is created. A later night-mode change does not
	 * update an existing marker.
	 */
	private void initView(Context context) {
		markImage = new ImageView(context);
		if (BDReaderState.isNightMode) {
		    markImage.setBackgroundResource(R.drawable.bdreader_note_mark_night);
		} else {
		    markImage.setBackgroundResource(R.drawable.bdreader_note_mark);
		}
		markImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		addView(markImage);
	}
	
	public void bind(int pointId, int pageIndex, String noteContent, int topMar, int fontSize) {
		this.pointId = pointId;
		this.pageIndex = pageIndex;
		this.noteContent = noteContent;
		
        updateLayout(topMar, fontSize);
	}
	
	/**
	 * Example: fontSize 20 gives 18dp from limitSize, so the icon is 18dp wide and about 19.2dp
	 * tall. The container adds one 10dp margin to the width and two to the height. It sits 18dp
	 * plus one margin in from the right screen edge, with its top at (topMar + 70)dp minus one
	 * margin.
	 */
	private void updateLayout(int topMar, int fontSize) {
	    int realFontSize = limitSize(fontSize);
	    int softWareWidth = (int) DeviceUtils.dp2px(getContext(), realFontSize);
		
		imageHeight = ((float)softWareWidth) * 1.0689656f;
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(softWareWidth, (int) imageHeight);
		imageParams.setMargins(margin, margin, (int) DeviceUtils.dp2px(getContext(), 0), 0);
		markImage.setLayoutParams(imageParams);
		
		RelativeLayout.LayoutParams pointLayout = new RelativeLayout.LayoutParams(softWareWidth + margin + (int) DeviceUtils.dp2px(getContext(), 0), (int) imageHeight + margin * 2);
		int right = (int) (DeviceUtils.getScreenWidthPx(getContext()) - DeviceUtils.dp2px(getContext(), 18));
		topMargin = DeviceUtils.dp2px(getContext(), topMar + 70);
		pointLayout.setMargins(right - margin, (int) topMargin - margin, 0, 0);
		setLayoutParams(pointLayout);
	}
	
	/**
	 * This divides by the same height-to-width ratio used in updateLayout and caps the result at
	 * 18. For example, 15 gives 14 and 20 gives 18.
	 */
	private int limitSize(int size) {
	    int iconHeight = (int) (size / 1.0689656f);
	    
	    if (iconHeight > 18) {
	        iconHeight = 18;
	    }
	    return iconHeight;
	    
	}
	
	public void setUpRunnable(Runnable upRunnable) {
		this.upRunnable = upRunnable;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch reach views underneath when this marker is not on the
		// visible screen.
		int screenIndex = BDReaderActivity.currentScreenIndex;
		
		if (screenIndex != pointId) {
			return false;
		}
		
		boolean ret = true;
		// The action is not masked, so multi-touch pointer events fall to the default branch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (downRunnable != null) {
				downRunnable.run();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (upRunnable != null) {
				upRunnable.run();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (cancelRunnable != null) {
				cancelRunnable.run();
			}
			break;
		default:
			break;
		}
		
		// On the current screen the event is always consumed, which keeps the rest of the gesture
		// (up or cancel) coming to this view.
		return ret;
	}
	
	
}
