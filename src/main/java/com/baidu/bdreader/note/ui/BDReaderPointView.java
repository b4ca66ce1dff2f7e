/*
 * A text-selection handle made of a circle and a line inflated from a layout, placed at either the
 * start (up) or end (down) of a selection. setupUpPoint or setupDownPoint must be called first;
 * until then every position helper returns 0 and touches are not consumed. setUI shows the handle
 * only for the current screen outside edit mode. It then sizes and places the container, circle
 * and line in dp from the text position, font size and the reader's default padding.
 */
package com.baidu.bdreader.note.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.bdreader.consts.ReaderConsts;
import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.utils.DeviceUtils;
import com.baidu.bdreader.utils.ViewHelperUtils;

import eldara.business.reader.R;

public class BDReaderPointView extends RelativeLayout {
	
	private static final int UP_POINT = 0;
	private static final int DOWN_POINT = 1;
	
	/**
	 * -1 means no direction has been chosen yet.
	 */
	private int direction = -1;
	
	private View lineView;
	private View circleView;
	
	/**
	 * These offsets are read from the default padding once, when the view is constructed.
	 */
	private int upOffset = ReaderConsts.defaultPadding.x / 2 + 10;
    private int downOffset =  ReaderConsts.defaultPadding.x / 5;
	
	public BDReaderPointView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public BDReaderPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BDReaderPointView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The width is fontSize + 40 dp, and the height adds twice textSize. For example, fontSize 20
	 * and textSize 10 give 60dp by 80dp.
	 */
	private float computeWidth(int fontSize) {
	    return DeviceUtils.dp2px(getContext(), fontSize + 40);
	}
	
	private float computeHeight(int fontSize, int textSize) {
	    int padding = textSize * 2;
	    return DeviceUtils.dp2px(getContext(), fontSize + 40 + padding);
	}
	
	/**
	 * Combined with the line's inner x, the up line lands at padding + left - 4 dp and the down
	 * line at padding + left. The down case relies on integer fontSize / 2 cancelling between this
	 * and computeLineX.
	 */
	private int computeLeft(int left, int fontSize) {
	    if (direction == UP_POINT) {
            return (int) DeviceUtils.dp2px(getContext(), ReaderConsts.defaultPadding.x + left - 20 - upOffset);
        } else if (direction == DOWN_POINT) {
            return (int) DeviceUtils.dp2px(getContext(), ReaderConsts.defaultPadding.x + left - fontSize / 2 + downOffset );
        }
		return 0;
	}
	
	/**
	 * Both directions use the same top, so the line always starts 20dp below padding + top.
	 */
	private int computeTop(int top, int fontSize) {
	    
	    if (direction == UP_POINT) {
            return (int) DeviceUtils.dp2px(getContext(), ReaderConsts.defaultPadding.y + top - 20);
        } else if (direction == DOWN_POINT) {
            return (int) DeviceUtils.dp2px(getContext(), ReaderConsts.defaultPadding.y + top - 20);
        }
		return 0;
	}
	
	
	private float getCircleWidthPx() {
		return DeviceUtils.dp2px(getContext(), 12);
	}
	private float getCircleHeightPx() {
		return DeviceUtils.dp2px(getContext(), 12);
	}
	
	/**
	 * Each circle is 12dp wide, and both are centred on the 4dp line. Up: circle centre upOffset +
	 * 18, line centre upOffset + 18. Down: both centres are at fontSize / 2 - downOffset + 2.
	 */
	private float computeCircleX(int fontSize) {
	    if (direction == UP_POINT) {
	        return DeviceUtils.dp2px(getContext(), upOffset + 12);
        } else if (direction == DOWN_POINT) {
            return DeviceUtils.dp2px(getContext(), (fontSize / 2) - 6 + 2 - downOffset);
        }
		return 0;
	}
	/**
	 * The up circle spans 10 to 22dp, overlapping the top of the line, which starts at 20dp. The
	 * down circle starts at fontSize + 18, overlapping the line's bottom end at fontSize + 20.
	 */
	private float computeCircleY(int fontSize) {
		if (direction == UP_POINT) {
			return DeviceUtils.dp2px(getContext(), 10);
		} else if (direction == DOWN_POINT) {
	        return DeviceUtils.dp2px(getContext(), fontSize + 20 - 2);
		}
		return 0;
	}
	
	private float getLineWidthPx() {
		return DeviceUtils.dp2px(getContext(), 4);
	}
	private float computeLineHeight(int fontSize) {
	    return DeviceUtils.dp2px(getContext(), fontSize );
	}
	
	private float computeLineX(int fontSize) {
		if (direction == UP_POINT) {
	       return DeviceUtils.dp2px(getContext(), upOffset + 16);
		} else if (direction == DOWN_POINT) {
	        return DeviceUtils.dp2px(getContext(), fontSize / 2 - downOffset);
		}
		return 0;
	}
	private float computeLineY(int fontSize) {
		if (direction == UP_POINT) {
			return DeviceUtils.dp2px(getContext(), 20);
		} else if (direction == DOWN_POINT) {
			return DeviceUtils.dp2px(getContext(), 20);
		}
		return 0;
	}
	
	
	/**
	 * The layout is inflated into this view, so the line and circle are children found by id.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.bdreader_select_point_view, this);
		
		lineView = findViewById(R.id.bdreader_select_point_line);
		circleView = findViewById(R.id.bdreader_select_point_circle);
	}
	
	
	public void setupUpPoint(Context context) {
		direction = UP_POINT;
		
		
	}
	
	public void setupDownPoint(Context context) {
		direction = DOWN_POINT;
	}
	
	/**
	 * The result comes from the per-direction handler; with no direction set, false is returned
	 * and the touch is not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		switch (direction) {
		case UP_POINT:
			ret = handleUpTouch(event);
			break;
		case DOWN_POINT:
			ret = handleDownTouch(event);
			break;
		default:
			break;
		}
		
		return ret;
	}
	
	public boolean handleUpTouch(MotionEvent event) {
		return false;
	}
	
	public void setUI(int screenIndex, int left, int top, int fontSize, int textSize,  boolean isEdit) {
	    boolean isCurrentPoint = isCurrentPoint(screenIndex);
		
		// The handle is visible only when it belongs to the current screen and editing is off;
		// every other case hides it.
		int state = View.GONE;
		
		if (isCurrentPoint) {
			if (isEdit) {
				state = View.GONE;
			} else {
				state = View.VISIBLE;
			}
		} else {
			state = View.GONE;
		}
		
		setVisibility(state);
		// Layout work is skipped while hidden. Each show rebuilds fresh layout params and
		// positions, so changes in font size or position take effect.
		if (state == View.VISIBLE) {
			RelativeLayout.LayoutParams layoutParams = new LayoutParams((int) computeWidth(fontSize), (int) computeHeight(fontSize, textSize));
			setLayoutParams(layoutParams);
			ViewHelperUtils.setX(this, computeLeft(left, fontSize));
			ViewHelperUtils.setY(this, computeTop(top, fontSize));
			
			LayoutParams circleLayout = new LayoutParams((int) getCircleWidthPx(), (int) getCircleHeightPx());
			circleView.setLayoutParams(circleLayout);
			ViewHelperUtils.setX(circleView, computeCircleX(fontSize));
			ViewHelperUtils.setY(circleView, computeCircleY(fontSize));
			
			LayoutParams lineLayout = new LayoutParams((int) getLineWidthPx(), (int) computeLineHeight(fontSize));
			lineView.setLayoutParams(lineLayout);
			ViewHelperUtils.setX(lineView, computeLineX(fontSize));
			ViewHelperUtils.setY(lineView, computeLineY(fontSize));
			
			lineView.setBackgroundColor(Color.parseColor("#755b46"));
		}
	}
	
	/**
	 * The comparison is against the activity's static current screen index.
	 */
	private boolean isCurrentPoint(int pointId) {
		return pointId == BDReaderActivity.currentScreenIndex;
	}
	
	public boolean handleDownTouch(MotionEvent event) {
		return false;
	}
	
}
