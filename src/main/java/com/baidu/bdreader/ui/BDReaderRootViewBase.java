/*
 * Abstract RelativeLayout base for the reader root view. It forwards the three standard view
 * constructors and leaves page index access, touch handling and transparent-touch mode to
 * subclasses.
 */
package com.baidu.bdreader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class  BDReaderRootViewBase extends RelativeLayout {

    public BDReaderRootViewBase(Context context) {
        super(context);
    }

    public BDReaderRootViewBase(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BDReaderRootViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setPageIndex(int pageIndex);

    public abstract int getPageIndex();

    public abstract boolean handleTouch(boolean changeState);

    public abstract void setTransparentTouch(boolean transparent);
}
