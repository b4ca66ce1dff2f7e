/*
 * Invisible tap target for a link on a reader page. The view pager helper calls handleTap, and the
 * stored upRunnable runs only when the tap falls inside this view and this view's screen is the
 * current one. applyHighlight colours the span views that belong to one link.
 */
package com.baidu.bdreader.ui.base.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.ui.widget.readerviewpager.BDReaderViewPagerHelper;
import com.baidu.bdreader.ui.widget.readerviewpager.SlideFlipViewPager;
import com.baidu.bdreader.utils.ColorUtil;

import java.util.Hashtable;

public class BDReaderHrefView extends View implements BDReaderViewPagerHelper.OnReaderTapListener {
    private SlideFlipViewPager viewPager;
    private int screenIndex = 0;

    private Runnable upRunnable;
    private Runnable downRunnable;
    private Runnable cancelRunnable;

    public BDReaderHrefView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BDReaderHrefView(Context context) {
        super(context);
    }

    public BDReaderHrefView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setCancelRunnable(Runnable cancelRunnable){
    	this.cancelRunnable=cancelRunnable;
    }
    
    public void setUpRunnable(Runnable upRunnable) {
        this.upRunnable = upRunnable;
    }
    
    public void setDownRunnable(Runnable downRunnable) {
        this.downRunnable = downRunnable;
    }

    public void setBDReaderViewPager(SlideFlipViewPager viewPager, int screenIndex) {
        this.viewPager = viewPager;
        this.screenIndex = screenIndex;
    }
    
    public void applyHighlight(int clickcolor, float alpha, String clickid, int id, Hashtable<String, View> spanviews) {
        if (spanviews == null || spanviews.size() <= 0)
            return;
        for (String viewkey : spanviews.keySet()) {
            if (!TextUtils.isEmpty(viewkey) && viewkey.endsWith("@id:" + id)) {
            	 View cspan = spanviews.get(viewkey);
                    cspan.setAlpha(alpha);
                    try {
                        float radius = cspan.getHeight() / 8f;
                    	float[] outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        	            RoundRectShape rr = new RoundRectShape(outerR, null, null);
                        ShapeDrawable shapeDrawable = new ShapeDrawable(rr);
                        shapeDrawable.getPaint().setColor(ColorUtil.getColor(getContext(), clickcolor));
                        cspan.setBackgroundDrawable(shapeDrawable);
                    } catch (Exception e) {
                    }
                }
        }
    }

    @Override
    public boolean handleTap(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        boolean viewPagerIntercept = (BDReaderActivity.currentScreenIndex == screenIndex);
        if (BDReaderViewPagerHelper.isInsideView(x, y, this) && viewPagerIntercept) {
            upRunnable.run();
            return true;
        }
        return false;
    }

}
