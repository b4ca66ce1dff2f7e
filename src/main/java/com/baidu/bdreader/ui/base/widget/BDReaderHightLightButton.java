/*
 * Translucent highlight block placed over a text rectangle. setUI scales the rectangle through
 * DeviceUtils.scaleRect and sizes the block; type 2 and type 3 pick different background colours.
 */
package com.baidu.bdreader.ui.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.bdreader.utils.DeviceUtils;

public class BDReaderHightLightButton extends RelativeLayout {

	private View highlightView;

	public BDReaderHightLightButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		highlightView = new View(getContext());
		this.addView(highlightView);
	}

	public void setUI(int type, Rect rect) {
		// Only types 2 and 3 are handled; any other type leaves size and colour unchanged.
		if (type == 2) {
			Rect  newrect = DeviceUtils.scaleRect(getContext().getApplicationContext(), rect, null);
			setSize(newrect);
			this.setBackgroundColor(Color.parseColor("#80d4eaff"));
		} else if (type == 3) {
			Rect  newrect = DeviceUtils.scaleRect(getContext().getApplicationContext(), rect, null);
			setSize(newrect);
			this.setBackgroundColor(Color.parseColor("#80333b51"));
		}
	}

	/**
	 * Positions the block through top and left margins and makes it 6px taller than the rectangle,
	 * while the inner view keeps the exact height. Example: a 100x30 rect at (10,20) gives a
	 * 100x36 block with margins 10 and 20, and a 100x30 inner view.
	 */
	private void setSize(Rect rect) {
		int w = rect.width();
		int h = rect.height()+6;
		int innerHeight = rect.height();
		LayoutParams outerParams = new LayoutParams(w, h);
		outerParams.setMargins(rect.left, rect.top, 0, 0);
		this.setLayoutParams(outerParams);
		LayoutParams innerParams = new LayoutParams(w, innerHeight);
		innerParams.setMargins(0, 0, 0, 0);
		highlightView.setLayoutParams(innerParams);
	}
}
