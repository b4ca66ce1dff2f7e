/*
 * Layout that draws itself as well as its children, since setWillNotDraw(false) turns on drawing
 * that ViewGroups skip by default. clearViews removes all children and hides the view.
 */
package com.baidu.bdreader.ui.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class BDReaderHighLightPaintView extends RelativeLayout {

    public BDReaderHighLightPaintView(Context context) {
        super(context);
        init();
    }
    
    public BDReaderHighLightPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BDReaderHighLightPaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    @SuppressLint("NewApi")
    private void init() {
        setWillNotDraw(false);
    }
    
    public void clearViews() {
        removeAllViews();
        setVisibility(View.GONE);
    }

}
