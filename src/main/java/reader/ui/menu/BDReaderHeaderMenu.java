/*
 * Top reader menu bar with a back button and an energy indicator, both sending taps to one
 * optional header listener. The indicator shows the user's power value from the user center as a
 * duration text and as a percentage of a 36000 cap. It is filled during inflation and refreshed
 * whenever the bar is made visible, and BDReaderEnergyToastManager's state chooses the normal,
 * charging or empty display. Hiding the bar with GONE stops the indicator's animations and hides
 * it. Night mode swaps the back icon and starts a color animation, but the overridden
 * setBackgroundColor always applies a fully transparent color.
 */
package reader.ui.menu;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import business.interfaces.BusinessTransfer;

import com.baidu.bdreader.manager.BDReaderEnergyToastManager;
import com.baidu.bdreader.ui.BDReaderMenuInterface;

import uniform.custom.utils.StringUtil;
import uniform.custom.widget.ReadBookView;

import eldara.business.reader.R;

public class BDReaderHeaderMenu extends RelativeLayout {

    private ImageView backButton;
    private ReadBookView energyView;
    private ViewGroup container;

    private BDReaderMenuInterface.OnHeaderMenuClickListener headerClickListener;

    /**
     * Dispatches by view identity. Taps come only from backButton and energyView, and nothing
     * happens until a listener is set.
     */
    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (headerClickListener == null) {
                return;
            }
            if (v == backButton) {
                headerClickListener.onLeftClick();
            } else if (v == energyView){
                headerClickListener.onRightClick();
            }
        }
    };


    public BDReaderHeaderMenu(Context context) {
        super(context);
        initView(context);
    }

    public BDReaderHeaderMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BDReaderHeaderMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bdreader_menu_header, this);
        container = (ViewGroup) findViewById(R.id.rl_menu_header_container);
        backButton = (ImageView) findViewById(R.id.yt_menu_header_back);
        backButton.setOnClickListener(clickHandler);
        energyView = (ReadBookView) findViewById(R.id.rbv_menu_header_show);
        energyView.setOnClickListener(clickHandler);
        // Initial fill repeats showEnergyNormal's computation, but it stops the animation
        // afterwards and leaves the visibility as inflated.
        int t = BusinessTransfer.$().getUserCenter().getPower();
        energyView.startAnimation(false);
        String time = StringUtil.formatDuration(t);
        energyView.setTime(time);
        // Progress is power as a percent of 36000, capped at 100. For example, 18000 gives
        // (int)(0.5*100) = 50, and 40000 gives 100.
        energyView.setProgress(t >= 36000 ? 100 : (int) (t / 36000.0F * 100));
        energyView.stopAnimations();
    }

    /**
     * Any value other than GONE, including INVISIBLE, re-reads the energy state. For states 0, 1
     * and 2 this shows the indicator as VISIBLE.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE) {
            hideEnergy();
        } else {
            updateEnergyState();
        }
    }

    public void setOnHeaderMenuClickListener(BDReaderMenuInterface.OnHeaderMenuClickListener listener) {
        this.headerClickListener = listener;
    }

    public void setNightModel(boolean nightModel) {
        final int startColor;
        final int targetColor;
        if ( nightModel ) {
            startColor = getResources().getColor(R.color.color_d8d8d8);
            targetColor = getResources().getColor(R.color.color_555555);
            backButton.setImageResource(R.drawable.ic_back_reader_night);
        } else {
            startColor = getResources().getColor(R.color.color_555555);
            targetColor = getResources().getColor(R.color.color_d8d8d8);
            backButton.setImageResource(R.drawable.ic_back_reader);
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, targetColor);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Sets only the top padding, to half the given value; for example, 48 gives 24, and the other
     * sides become 0. A zero or negative value leaves the padding unchanged.
     */
    public void setTopPadding(int padding) {
        if (padding > 0 && container != null) {
            container.setPadding(0, padding / 2, 0, 0);
        }
    }

    public void refreshEnergyIfNeeded() {
        // Uses the same test as isEnergyShown: the view exists and is not reversed.
        if (energyView != null && !energyView.isReverse()) {
            showEnergyEmpty();
        }
    }

    public void updateEnergyState() {
        // States other than 0, 1 and 2 change nothing and leave the indicator as it was.
        int state = BDReaderEnergyToastManager.getInstance().getState();
        if (state == 2) {
            showEnergyNormal();
        } else if (state == 1) {
            showEnergyCharging();
        } else if (state == 0) {
            showEnergyEmpty();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Ignores the requested color, so the animation updates from setNightModel have no visible
        // effect and the bar stays transparent.
        super.setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * Animations stop before the view is hidden; INVISIBLE keeps the indicator's layout space.
     */
    public void hideEnergy() {
        energyView.stopAnimations();
        energyView.setVisibility(View.INVISIBLE);
    }

    public boolean isEnergyShown() {
        return energyView != null && !energyView.isReverse();
    }

    public void showEnergyCharging() {
        int t = BusinessTransfer.$().getUserCenter().getPower();
        // Charging and normal differ only in the flag passed to startAnimation.
        energyView.startAnimation(true);
        String time = StringUtil.formatDuration(t);
        energyView.setTime(time);
        energyView.setProgress(t >= 36000 ? 100 : (int) (t / 36000.0F * 100));
        energyView.setVisibility(View.VISIBLE);
    }

    public void showEnergyNormal() {
        int t = BusinessTransfer.$().getUserCenter().getPower();
        energyView.startAnimation(false);
        String time = StringUtil.formatDuration(t);
        energyView.setTime(time);
        energyView.setProgress(t >= 36000 ? 100 : (int) (t / 36000.0F * 100));
        energyView.setVisibility(View.VISIBLE);
    }

    public void showEnergyEmpty() {
        int t = BusinessTransfer.$().getUserCenter().getPower();
        // The empty state applies the view's theme instead of starting an animation, then sets the
        // same time and progress as the other states.
        energyView.applyTheme();
        String time = StringUtil.formatDuration(t);
        energyView.setTime(time);
        energyView.setProgress(t >= 36000 ? 100 : (int) (t / 36000.0F * 100));
        energyView.setVisibility(View.VISIBLE);
    }

}
