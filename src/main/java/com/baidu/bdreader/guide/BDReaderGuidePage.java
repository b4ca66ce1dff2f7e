/*
 * Full-screen guide overlay inflated from a layout, with three circle ImageViews pulsing through
 * one shared ScaleAnimation. show adds it to a RelativeLayout, or makes it visible again, brings
 * it to the front and starts the pulse. hide stops the pulse and removes the overlay. release also
 * drops the root view, so later show calls do nothing.
 */
package com.baidu.bdreader.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import eldara.business.reader.R;

public class BDReaderGuidePage {
    private LinearLayout rootLayout = null;

    private ImageView leftCircle = null;
    private ImageView rightCircle = null;
    private ImageView middleCircle = null;

    private View.OnClickListener clickListener;

    private ScaleAnimation scaleAnimation = null;

    public BDReaderGuidePage(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the XML root's layout params are not applied; they are
        // replaced just below.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.bdreader_reader_page_guide, null, false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);

        // The cast needs the anim resource to be a scale animation; one instance serves all three
        // circles, so they pulse in step.
        scaleAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(context, R.anim.bdreader_guide_scale_anim);

        findCircleViews();
    }
    
    public void findCircleViews(){
    	leftCircle = (ImageView) rootLayout.findViewById(R.id.iv_left_cirlce);
        middleCircle = (ImageView) rootLayout.findViewById(R.id.iv_middle_cirlce);
        rightCircle = (ImageView) rootLayout.findViewById(R.id.iv_right_cirlce);
    }
    
    public void setClickListener(View.OnClickListener clickLis) {
        clickListener = clickLis;
        rootLayout.setOnClickListener(clickLis);
        
        // Returning true consumes every touch, so the view's own click detection never runs;
        // performClick is called for each event it receives (down, move and up).
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(null!=rootLayout){
                    rootLayout.performClick();
                }
                return true;
            }
        });
    }

    public void show(RelativeLayout parentLayout) {
        if (null != rootLayout) {
            // Added when it is not yet a child; if it already is, the parent and the overlay are
            // both made visible.
            if (parentLayout.indexOfChild(rootLayout) < 0) {
                rootLayout.setVisibility(View.VISIBLE);
                parentLayout.addView(rootLayout);
            } else {
                parentLayout.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.VISIBLE);
            }

            // Keeps the overlay above the parent's other children.
            rootLayout.bringToFront();

            startCircleAnimations();
        }
    }

    public void hide(RelativeLayout parentLayout) {
        stopCircleAnimations();

        // Removes only when the overlay is a child of this parent, so repeated hide calls are
        // harmless.
        if (parentLayout.indexOfChild(rootLayout) >= 0) {
            rootLayout.setVisibility(View.GONE);
            parentLayout.removeView(rootLayout);
        }
    }

    public void startCircleAnimations() {
        leftCircle.startAnimation(scaleAnimation);
        middleCircle.startAnimation(scaleAnimation);
        rightCircle.startAnimation(scaleAnimation);
    }

    public void stopCircleAnimations() {
        leftCircle.clearAnimation();
        middleCircle.clearAnimation();
        rightCircle.clearAnimation();
    }

    public void release(RelativeLayout parentLayout) {
        stopCircleAnimations();

        // After this, show is a no-op because rootLayout is null, while the circle views stay
        // referenced.
        if (rootLayout != null && parentLayout != null) {
            parentLayout.removeView(rootLayout);
        }

        rootLayout = null;
        clickListener = null;
    }
}
