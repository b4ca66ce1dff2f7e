/*
 * A button whose text and background colours follow a selected flag and the global night-mode
 * flag, reapplied at construction and whenever a touch ends. A press dims the view and tints the
 * text; release or cancel restores full opacity and recomputes the colours through refreshColors.
 */
package com.baidu.bdreader.note.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;

import com.baidu.bdreader.ui.BDReaderState;

public class BDReaderFlowBarButton extends Button {
	
    public BDReaderFlowBarButton(Context context) {
        super(context);
        initView(context);
    }
    
    public BDReaderFlowBarButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }
    
    public BDReaderFlowBarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context) {
        refreshColors();
        setGravity(Gravity.CENTER);
    }
    
    private boolean selected = false;
    
    /**
     * 白天黑夜切换
     */
    public void refreshColors() {
        // The selected state uses highlighted text on a dark background. Otherwise the background
        // is cleared and only the text colour depends on night mode.
        if (selected) {
            setTextColor(Color.parseColor("#ff61b814"));
            setBackgroundColor(Color.parseColor("#333333"));
        } else {
            // A colour value of 0 is fully transparent ARGB, so the parent shows through.
            setBackgroundColor(0);
            if (BDReaderState.isNightMode) {
                setTextColor(Color.parseColor("#ff666666"));
            } else {
                setTextColor(Color.parseColor("#ffeee9e4"));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        // Masking drops the pointer-index bits, so multi-touch variants of these actions still
        // match the cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This undoes the press state set on ACTION_DOWN: opacity returns to 1 and the
                // press tint is replaced by the normal colours.
                setAlpha(1);
                refreshColors();
                break;
                
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.9f);
                setTextColor(Color.parseColor("#ff61b864"));
                break;
        }
        
        // The event is always passed on, so the Button's own click and pressed-state handling
        // still runs and decides the return value.
        return super.onTouchEvent(event);
    }
    
    
}
