/*
 * Image view whose background is the loading animation drawable; it keeps that drawable so the
 * animation can be started or stopped later.
 */
package com.baidu.bdreader.ui.base.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import eldara.business.reader.R;

public class BDReaderLoadingView extends AppCompatImageView {
    private AnimationDrawable loadingAnimation;

    public BDReaderLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public BDReaderLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.setBackgroundResource(R.drawable.bdreader_loading);
        // The cast requires the bdreader_loading resource to inflate as an AnimationDrawable; any
        // other drawable type throws here.
        loadingAnimation = (AnimationDrawable) this.getBackground();
    }
}
