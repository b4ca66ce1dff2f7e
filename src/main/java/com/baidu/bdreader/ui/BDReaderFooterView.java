/*
 * A footer strip, inflated from a layout, that shows reading progress as a percentage and a
 * reminder line with either a chapter-finished text or an estimated number of remaining minutes.
 * setProgress updates the reminder text at once. setPercentage only stores its value, and
 * updateView writes it out, hides the calculating progress bar and applies the hide-reminder flag
 * from BDReaderState. The percentage on screen therefore stays stale until updateView is called.
 */
package com.baidu.bdreader.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.bdreader.ui.base.widget.BDReaderLoadingView;
import com.baidu.bdreader.ui.widget.YueduText;

import eldara.business.reader.R;

public class BDReaderFooterView extends FrameLayout {

    private View footerView;
    private LinearLayout reminderRoot;
    private BDReaderLoadingView loadingView;
    private YueduText reminderText;
    private YueduText progressText;
    private ProgressBar calculatingProgressBar;

    private int progressMax;
    private int progressValue;
    private float percentage;

    private String chapterFinishText;
    private String reminderTimeFormat;

    public BDReaderFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout to this frame, so findViewById works
        // on either this or footerView.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.bdreader_footer_view, this);
        reminderRoot = (LinearLayout) this.findViewById(R.id.bdreader_reminder_root);
        loadingView = (BDReaderLoadingView) this.findViewById(R.id.bdreader_footer_loading);
        reminderText = (YueduText) footerView.findViewById(R.id.bdreader_reminder_textview);
        progressText = (YueduText) footerView.findViewById(R.id.bdreader_progress_textview);
        calculatingProgressBar = (ProgressBar) footerView.findViewById(R.id.bdreader_calculating_progressbar);

        progressMax = 0;
        progressValue = 0;

        chapterFinishText = getResources().getString(R.string.bdreader_reminder_chapter_finish);
        reminderTimeFormat = getResources().getString(R.string.bdreader_reminder_time);
    }

    public void updateView() {
        progressText.setVisibility(View.VISIBLE);
        calculatingProgressBar.setVisibility(View.GONE);
        updatePercentageText();
        setReminderVisibility();
    }

    private void updateReminderText() {
        // A value at or past max, including the initial 0 of 0, shows the chapter-finished text
        // instead of a time.
        if (progressValue >= progressMax) {
            reminderText.setText(chapterFinishText);
        } else {
            int reminderMinutes = getRemainingMinutes();
            // The resource string is a format pattern that takes the remaining minutes as its
            // integer argument.
            reminderText.setText(String.format(reminderTimeFormat, reminderMinutes));
        }
    }

    public void setProgress(int value, int max){
        progressValue = value;
        progressMax = max;
        updateReminderText();
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    private void updatePercentageText() {
        // Example: a percentage of 0.1234 is shown as "12.34%". String.format uses the default
        // locale, so the decimal separator can differ.
        progressText.setText(String.format("%.2f%%", (percentage* 100)));
    }

    public void setTypeface(Typeface type) {
        reminderText.setTypeface(type);
        progressText.setTypeface(type);
    }

    public void setTextColor(int color) {
        reminderText.setTextColor(color);
        progressText.setTextColor(color);
    }

    public void setReminderVisibility() {
        // Reads the static flag on every call, so a change to it shows only after the next call
        // here or to updateView.
        if (BDReaderState.hideReminder) {
            reminderText.setVisibility(View.GONE);
        } else {
            reminderText.setVisibility(View.VISIBLE);
        }
    }

    private int getRemainingMinutes() {
        // Counts four minutes for each remaining unit. Example: max 10 and value 7 give 12
        // minutes.
        return (progressMax - progressValue) * 4;
    }
}
