/*
 * Bottom reader menu bar that inflates its layout and looks up its text items, night toggle and
 * progress row. It attaches a listener that does nothing to the directory, setting and note items,
 * the night toggle and the progress row, so taps on them are taken without any action. The bar
 * itself is made clickable, so touches on its empty area are consumed by the bar. setNightModel
 * switches the toggle's checked state and label, recolors each text item and animates the bar's
 * background between two fixed colors over half a second. setProgress only replaces the progress
 * text.
 */
package reader.ui.menu;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import uniform.ydcustom.widget.baseview.YueduCheckedTextView;
import uniform.ydcustom.widget.baseview.YueduText;

import eldara.business.reader.R;

public class BDReaderFooterMenu extends RelativeLayout {

    private YueduCheckedTextView nightToggle;

    private YueduText dirText;
    private YueduText progressHintText;
    private YueduText progressText;
    private YueduText settingText;
    private YueduText noteText;

    private LinearLayout progressLayout;

    /**
     * Shared no-op listener: setting it makes each child clickable, so the child consumes the tap
     * while no action runs.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    public BDReaderFooterMenu(Context context) {
        super(context);
        initView(context);
    }

    public BDReaderFooterMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BDReaderFooterMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bdreader_menu_footer, this);
        dirText = (YueduText) findViewById(R.id.tv_dir);
        settingText = (YueduText) findViewById(R.id.tv_setting);
        nightToggle = (YueduCheckedTextView) findViewById(R.id.ctv_night);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        progressText = (YueduText) findViewById(R.id.tv_progress);
        progressHintText = (YueduText) findViewById(R.id.tv_progress_text);
        noteText = (YueduText) findViewById(R.id.tv_note);

        dirText.setOnClickListener(emptyClickListener);
        settingText.setOnClickListener(emptyClickListener);
        nightToggle.setOnClickListener(emptyClickListener);
        progressLayout.setOnClickListener(emptyClickListener);
        noteText.setOnClickListener(emptyClickListener);
        setClickable(true);
    }

    public void setProgress(String text) {
        progressText.setText(text);
    }

    /**
     * Dereferences every child view, so initView must have run first; each constructor calls it.
     */
    public void setNightModel(boolean nightModel) {
        nightToggle.setChecked(nightModel);
        final int startColor;
        final int targetColor;
        // Night mode animates from color_f7f7f2 to color_1d1d1f, and day mode swaps the pair. The
        // animation therefore always starts from the other mode's color, not from the current
        // background.
        if ( nightModel ) {
            startColor = getResources().getColor(R.color.color_f7f7f2);
            targetColor = getResources().getColor(R.color.color_1d1d1f);
            dirText.setTextColor(getResources().getColor(R.color.bdreader_menu_text_color_night));
            progressText.setTextColor(getResources().getColor(R.color.bdreader_menu_text_color_night));
            progressHintText.setTextColor(getResources().getColor(R.color.bdreader_menu_text_color_night));
            settingText.setTextColor(getResources().getColor(R.color.bdreader_menu_text_color_night));
            nightToggle.setTextColor(getResources().getColor(R.color.bdreader_menu_text_color_night));
            nightToggle.setText(R.string.bdreader_sun);
            noteText.setTextColor(getResources().getColor(R.color.bdreader_menu_text_color_night));
        } else {
            targetColor = getResources().getColor(R.color.color_f7f7f2);
            startColor = getResources().getColor(R.color.color_1d1d1f);
            dirText.setTextColor(getResources().getColor(R.color.bdreader_menu_text_color));
            // Only the progress text has its own day color; at night it shares the common night
            // text color.
            progressText.setTextColor(getResources().getColor(R.color.bdreader_menu_progress_text_color));
            progressHintText.setTextColor(getResources().getColor(R.color.bdreader_menu_text_color));
            settingText.setTextColor(getResources().getColor(R.color.bdreader_menu_text_color));
            nightToggle.setTextColor(getResources().getColor(R.color.bdreader_menu_text_color));
            nightToggle.setText(R.string.bdreader_night);
            noteText.setTextColor(getResources().getColor(R.color.bdreader_menu_text_color));
        }

        // ArgbEvaluator interpolates each ARGB channel, so the 500 ms change passes through
        // intermediate colors. Each call builds and starts a new animator.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, targetColor);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets the background to the interpolated color, which arrives boxed as
                // an Integer.
                setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
