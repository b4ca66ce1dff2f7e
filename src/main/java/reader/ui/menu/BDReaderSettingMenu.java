/*
 * Provides a font-size panel built around a seek bar that runs from 0 to 70 in steps of 10, which
 * gives eight levels, 0 to 7. The bar is set from the level stored in preferences at construction.
 * When the user lets go, it snaps to a whole level and reports that level to the listener from
 * setOnSettingChangedListener, which must be set before the first drag ends. setNightModel
 * animates the panel background between white and gray.
 */
package reader.ui.menu;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.baidu.bdreader.helper.BDReaderPreferenceHelper;
import com.baidu.bdreader.theme.WenkuConstants;
import com.baidu.bdreader.ui.BDReaderMenuInterface;

import component.toolkit.utils.App;
import component.toolkit.utils.DeviceUtils;

import reader.widget.FontSeekBar;

import eldara.business.reader.R;

/**
 * 阅读器的设置菜单
 */
public class BDReaderSettingMenu extends LinearLayout {

    // 字体的滚动条
    private FontSeekBar fontSeekBar;

    // 设置改变的函数
    private BDReaderMenuInterface.OnSettingChangedListener changeListener;
    /**
     * This is the target of the background colour animation; it starts white.
     */
    private View rootView;

    /**
     * The four-argument super constructor exists only from API 21, so on older devices one of the
     * other constructors must be used.
     */
    @TargetApi(21)
    public BDReaderSettingMenu(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public BDReaderSettingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public BDReaderSettingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BDReaderSettingMenu(Context context) {
        super(context);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bdreader_menu_setting,
                this);
        rootView = findViewById(R.id.rl_bdreader_menu_setting);
        rootView.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        fontSeekBar = (FontSeekBar) findViewById(R.id.fsb_menu_setting);
        fontSeekBar.setMax(70);
        // 当前字体所占的位置
        int index = BDReaderPreferenceHelper.getInstance(context).getInt("bdreader_font_size_level", 0);
        // For example, stored level 3 gives progress 30. A stored level above 7 would give more
        // than 70, and SeekBar clamps that to its max.
        fontSeekBar.setProgress(index * 10);
        fontSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The big thumb set when touch starts is replaced by the small dot on
                        // release.
                        fontSeekBar.setThumb(getResources().getDrawable(
                                R.drawable.font_progress_dot));
                        // Division then truncation picks the level below. For example, a release
                        // at 47 gives 4.7, which becomes level 4, and the bar is set back to 40.
                        int prog = (int) (seekBar.getProgress() / 10.0f);
                        // setProgress with an animate flag exists from API 24 (N). On older
                        // devices the bar jumps straight to the value.
                        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.N) {
                            fontSeekBar.setProgress(prog * 10, true);
                        } else {
                            fontSeekBar.setProgress(prog * 10);
                        }
                        changeListener.onSettingChanged(prog);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        fontSeekBar.setThumb(getResources().getDrawable(
                                R.drawable.font_progress_dot_big));
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                    }
                });

    }

    private int getCurrentFontSize() {
        return BDReaderPreferenceHelper
                .getInstance(App.getInstance().app)
                .getInt(
                        "bdreader_font_size",
                        WenkuConstants.getFontSizePixels(App.getInstance().app,
                                1));
    }

    private void setReaderBackgroundStyle(View view) {
        view.setSelected(true);
    }

    /**
     * This takes raw progress, not a level, so level 5 is passed as 50.
     */
    public void setProgress(int progress) {
        fontSeekBar.setProgress(progress);
    }

    public void setOnSettingChangedListener(BDReaderMenuInterface.OnSettingChangedListener listener) {
        this.changeListener = listener;
    }

    public void setNightModel(boolean night) {
        final int colorWhite = getResources().getColor(R.color.color_ffffff);
        int colorGray = getResources().getColor(R.color.color_555555);
        // Night animates white to gray and day animates gray to white, over 500 ms. Each call
        // starts from this fixed source colour, not from the colour currently shown.
        int srcColor = night ? colorWhite : colorGray;
        int desColor = night ? colorGray : colorWhite;

        Object[] colors = {srcColor, desColor};


        final ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), colors);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                rootView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        animator.start();

    }

}
