/*
 * RelativeLayout that inflates the eye-protect layout into itself from every constructor, and lets
 * callers set the background color of the inner container.
 */
package com.baidu.bdreader.eyeprotect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import eldara.business.reader.R;

public class BDReaderEyeProtectView extends RelativeLayout {

    private RelativeLayout protectContainer;
    public BDReaderEyeProtectView(Context context) {
        super(context);
        initView(context);
    }

    public BDReaderEyeProtectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BDReaderEyeProtectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // Passing this as the root attaches the inflated views as children, so the findViewById
        // call below can locate the container.
        LayoutInflater.from(context).inflate(R.layout.bdreader_eye_protect_content, this);
        protectContainer = (RelativeLayout) findViewById(R.id.rl_eye_protect_contrainer);
    }

    /**
     * Does nothing when the layout lacks the container id and the lookup returned null.
     */
    public void setProtectedColor(int color){
        if(protectContainer != null) {
            protectContainer.setBackgroundColor(color);
        }
    }
}
