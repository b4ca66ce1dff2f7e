/*
 * Eye-protection menu view that inflates its layout and shows one icon whose background depends on
 * two flags: night mode and eye protection. Each setter stores its flag and redraws the icon right
 * away, so callers may set the flags in any order. Clicks on the whole view are ignored while it
 * is gone or fully transparent. Repeat clicks within half a second are dropped, and an accepted
 * click only records its time.
 */
package reader.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;

import uniform.ydcustom.widget.baseview.YueduCheckedTextView;

import eldara.business.reader.R;

/**
 * 护眼模式菜单
 */
public class BDReaderEyeProtectMenu  extends LinearLayout implements View.OnClickListener {

    private boolean nightModel;
    private boolean eyeProtectOpened;

    private YueduCheckedTextView eyeIcon;

    /**
     * Time of the last accepted click in milliseconds. It starts at 0, so the first click always
     * passes the 500 ms check.
     */
    private long lastClickTime = 0;

    public BDReaderEyeProtectMenu(Context context) {
        super(context);
        initView(context);
    }

    public BDReaderEyeProtectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BDReaderEyeProtectMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bdreader_eye_protect_menu, this);
        this.setOrientation(VERTICAL);
        eyeIcon = (YueduCheckedTextView) findViewById(R.id.yct_eye_protect_icon);
        // Runs while both flags are still false, so the icon starts as the day, normal drawable.
        updateIcon();
        this.setOnClickListener(this);
    }

    /**
     * Picks one of four drawables from the two flags; the final else covers night mode with eye
     * protection on.
     */
    private void updateIcon() {
        if (!nightModel && !eyeProtectOpened) {
            eyeIcon.setBackgroundResource(R.drawable.ic_eye_day_normal_reader);
        } else if (!nightModel && eyeProtectOpened){
            eyeIcon.setBackgroundResource(R.drawable.ic_eye_day_highlight_reader);
        } else if (nightModel && !eyeProtectOpened) {
            eyeIcon.setBackgroundResource(R.drawable.ic_eye_night_normal_reader);
        } else {
            eyeIcon.setBackgroundResource(R.drawable.ic_eye_night_highlight_reader);
        }
    }

    @Override
    public void onClick(View v) {

        if (isHiddenOrTransparent()) {
            return;
        }
        long now = System.currentTimeMillis();
        // For example, if the last click was at 1000 ms and now is 1300 ms, the gap is 300, which
        // is under 500. The click is dropped and lastClickTime stays at 1000.
        if (now - lastClickTime < 500) {
            return;
        }
        lastClickTime = now;
    }

    public void setEyeProtectOpened(boolean eyeProtectOpened) {
        this.eyeProtectOpened = eyeProtectOpened;
        updateIcon();
    }

    public void setNightModel(boolean nightModel) {
        this.nightModel = nightModel;
        updateIcon();
    }

    /**
     * Alpha is read through ViewHelper. INVISIBLE does not count as hidden here, only GONE or an
     * alpha at or below zero.
     */
    private boolean isHiddenOrTransparent() {
        return getVisibility() == View.GONE || ViewHelper.getAlpha(this) <= 0.0F;
    }
}
