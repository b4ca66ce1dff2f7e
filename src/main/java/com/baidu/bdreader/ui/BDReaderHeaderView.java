/*
 * A header strip, inflated from a layout, that shows a title, the time and a battery bar; the
 * battery container starts hidden. The bar's alpha follows night mode, 1.0 at night and 0.35 by
 * day, and is set at creation from BDReaderState.isNightMode and again after every battery update.
 * setHoleScreenStyle reads static settings from BDReaderActivity to push the header down,
 * left-align and narrow the title, and right-align the time.
 */
package com.baidu.bdreader.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.bdreader.ui.widget.YueduText;
import com.baidu.bdreader.utils.DeviceUtils;

import eldara.business.reader.R;

public class BDReaderHeaderView extends FrameLayout {
    private View headerView;
    private YueduText titleText;
    private YueduText timeText;
    private ProgressBar batteryBar;
    private LinearLayout batteryInfoLayout;

    public BDReaderHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.bdreader_header_view, this);
        titleText = (YueduText) headerView.findViewById(R.id.bdreader_title_textview);
        timeText = (YueduText) headerView.findViewById(R.id.bdreader_time_textview);
        batteryInfoLayout = (LinearLayout) headerView.findViewById(R.id.ll_title_battery_info);
        batteryBar = (ProgressBar) headerView.findViewById(R.id.bdreader_battery_progressbar);

        if (BDReaderState.isNightMode) {
            batteryBar.setAlpha(1.0f);
        } else {
            batteryBar.setAlpha(0.35f);
        }
        batteryInfoLayout.setVisibility(GONE);
    }

    public void setHoleScreenStyle(){
        // Does nothing unless the static hole-screen flag is set.
        if(BDReaderActivity.holeScreenEnabled){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            // The cast assumes a RelativeLayout parent. The params are null before the view is
            // attached, and then the top margin is skipped.
            if(params != null) {
                params.topMargin = (int) DeviceUtils.dp2px(getContext(), 10);
            }

            if(titleText != null){
                titleText.setGravity(Gravity.LEFT);
                int width = getTextWidth();
                titleText.setWidth(width);
            }

            if(timeText != null){
                LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)timeText.getLayoutParams();
                // Changes the time view's existing params object in place.
                layout.gravity = Gravity.RIGHT;
            }
        }
    }

    private int getTextWidth() {
        int width = 0;
        // Requires at least two padding entries, although only the first is used; otherwise the
        // width stays 0.
        if(BDReaderActivity.holeScreenPaddings != null && BDReaderActivity.holeScreenPaddings.length > 1){
            int l = BDReaderActivity.holeScreenPaddings[0];
            int screenW = DeviceUtils.getScreenWidth(getContext());

            // Takes half of the screen width left after the left padding, minus 25dp and 3dp.
            // Example: a 1080 px screen, 100 px padding and density 3 give 980/2 − 75 − 9 = 406. A
            // negative result is clamped to 0.
            width = (screenW - l) / 2 - (int)DeviceUtils.dp2px(getContext(),25) - (int)DeviceUtils.dp2px(getContext(), 3);

            if (width <= 0) {
                width = 0;
            }
        }

        return width;
    }

    public void setTypeface(Typeface typeface) {
        titleText.setTypeface(typeface);
        timeText.setTypeface(typeface);
    }

    public void setTextColor(int color) {
        titleText.setTextColor(color);
        timeText.setTextColor(color);
    }

    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    public void setTimeText(CharSequence text) {
        timeText.setText(text);
    }

    public void setBatteryProgress(float progress) {
        // A negative progress means charging: it shows the charge background with no progress
        // drawable. Otherwise the float is truncated, so 57.9 shows as 57.
        if (progress < 0) {
            batteryBar.setBackgroundResource(R.drawable.bdreader_battery_charge);
            batteryBar.setProgressDrawable(null);
        } else {
            batteryBar.setBackgroundResource(R.drawable.bdreader_battery_empty);
            batteryBar.setProgressDrawable(getResources().getDrawable(R.drawable.bdreader_battery_drawable));
            batteryBar.setProgress((int)progress);
        }

        // Reapplies the night or day alpha after the background and drawable have been swapped.
        this.setBatteryMode(BDReaderState.isNightMode);
    }

    public void setBatteryMode(boolean nightmode) {
        if (nightmode) {
            batteryBar.setAlpha(1.0f);
        } else {
            batteryBar.setAlpha(0.35f);
        }
    }
}
