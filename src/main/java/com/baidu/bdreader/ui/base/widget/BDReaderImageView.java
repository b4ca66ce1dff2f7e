/*
 * Image holder used on reader pages. It starts with a loading placeholder, can add a shadow, and
 * places itself by margins against the parent's left or right edge. setupView builds the inner
 * ImageView that the other methods change. handleTap runs upRunnable for taps inside the view
 * while its screen is the current one.
 */
package com.baidu.bdreader.ui.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.ui.widget.readerviewpager.BDReaderViewPagerHelper;
import com.baidu.bdreader.ui.widget.readerviewpager.SlideFlipViewPager;
import com.baidu.bdreader.ui.widget.shadow.ShadowProperty;
import com.baidu.bdreader.ui.widget.shadow.ShadowViewHelper;

import eldara.business.reader.R;

public class BDReaderImageView extends RelativeLayout implements BDReaderViewPagerHelper.OnReaderTapListener {

	private ImageView imageView = null;

	private Runnable upRunnable = null;

	private int screenIndex = 0;

	private int defaultMargin = 40;

	public int defaultSize = 60;

	/**
	 * This constructor and the (isCenter, isRect) one call setupView directly; the attribute
	 * constructors go through initView with no shadow.
	 */
	public BDReaderImageView(Context context) {
		super(context);
		setupView(context, false, false);
	}

	public BDReaderImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public BDReaderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BDReaderImageView(Context context, boolean isCenter, boolean isRect) {
		super(context);
		setupView(context, isCenter, isRect);
	}

	public void setUpRunnable(Runnable upRunnable) {
		this.upRunnable = upRunnable;
	}

	public void setBDReaderViewPager(SlideFlipViewPager viewPager, int screenIndex) {
		this.screenIndex = screenIndex;
	}
	
	public ImageView getImageView(){
		return imageView;
	}

	private void initView(Context context) {
		setupView(context, false, false);
	}

	/**
	 * The holder wraps its content and the inner image fills it. The placeholder is drawn
	 * CENTER_INSIDE, so it is never scaled up. isRect adds a soft drop shadow to the inner image.
	 */
	private void setupView(Context context, boolean isCenter, boolean isRect) {
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		imageView = new ImageView(context);
		LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(imageParams);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setImageResource(R.drawable.bdreader_pic_loading);
		if (isRect) {
			ShadowProperty sp  = new ShadowProperty();
			sp.setShadowColor(Color.parseColor("#14000000"));
			sp.setShadowDx(5);
			sp.setShadowDy(10);
			sp.setShadowRadius(20);
			ShadowViewHelper.bindShadow(sp, imageView);
		}

		this.addView(imageView);
	}

	/**
	 * Switches to FIT_CENTER so the real image scales to fill the holder while keeping its aspect
	 * ratio. Before setupView has run, it does nothing.
	 */
	public void setImage(int res) {
		if (imageView != null) {
			imageView.setImageResource(res);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	/**
	 * 输入偏离左部和上部的数值，是margins
	 */
	public void setAlignLeftPosition(int left, int top) {
		LayoutParams lps = (LayoutParams) this.getLayoutParams();
		lps.setMargins(left, top, 0, 0);
		this.setLayoutParams(lps);
	}

	/**
	 * Right and top alignment rules are added on top of any existing params, so the holder is
	 * placed from the parent's top-right corner.
	 */
	public void setAlignRightPosition(int right, int top) {
		LayoutParams lps = (LayoutParams) this.getLayoutParams();
		lps.setMargins(0, top, right, 0);
		lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.setLayoutParams(lps);
	}

	/**
	 * Replaces the holder's layout params outright, which drops any margins or alignment rules set
	 * earlier. Positioning calls must therefore come after this one.
	 */
	public void setImageSize(int width, int height) {
		LayoutParams imageParams = new LayoutParams(width, height);
		this.setLayoutParams(imageParams);
	}

	@Override
	public boolean handleTap(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		boolean viewPagerIntercept = (BDReaderActivity.currentScreenIndex == screenIndex);
		// A null upRunnable makes the tap go unhandled, and the method returns false.
		if (upRunnable != null && BDReaderViewPagerHelper.isInsideView(x, y, this) && viewPagerIntercept) {
			upRunnable.run();
			return true;
		}
		return false;
	}

	// 对于图片不同的边距，对图片本身作出设置
	public void setMarginStyle(int style) {
		int leftmargin = 0;
		int rightmargin = 0;
		int topmargin = 0;
		int bottommargin = 0;
		int stylesecond = style % 10;
		LayoutParams parm = (LayoutParams) imageView.getLayoutParams();
		switch (stylesecond) {
		case 1:
			leftmargin = defaultMargin;
			rightmargin = defaultMargin;
			topmargin = defaultMargin;
			bottommargin = defaultMargin;
			break;
		case 2:
			leftmargin = defaultMargin;
			rightmargin = 0;
			topmargin = 0;
			bottommargin = 0;
			break;
		case 3:
			leftmargin = 0;
			rightmargin = defaultMargin;
			topmargin = 0;
			bottommargin = 0;
			break;
		case 4:
			leftmargin = 0;
			rightmargin = 0;
			topmargin = defaultMargin;
			bottommargin = 0;
			break;
		case 5:
			leftmargin = 0;
			rightmargin = 0;
			topmargin = 0;
			bottommargin = defaultMargin;
			break;
		case 6:
			leftmargin = defaultMargin;
			rightmargin = 0;
			topmargin = defaultMargin;
			bottommargin = 0;
			break;
		case 7:
			leftmargin = 0;
			rightmargin = defaultMargin;
			topmargin = 0;
			bottommargin = defaultMargin;
			break;
		case 8:
			leftmargin = defaultMargin;
			rightmargin = defaultMargin;
			topmargin = 0;
			bottommargin = 0;
			break;
		case 9:
			leftmargin = 0;
			rightmargin = 0;
			topmargin = defaultMargin;
			bottommargin = defaultMargin;
			break;
		default:
			break;
		}
		parm.setMargins(leftmargin, topmargin, rightmargin, bottommargin);
		imageView.setLayoutParams(parm);
	}

}
