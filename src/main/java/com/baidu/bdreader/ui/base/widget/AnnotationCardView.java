/*
 * Shows a text card anchored above or below a target on screen, with an arrow pointing at it, and
 * animates it in and out. toggle picks showCard or hide. showCard stores the anchor, applies the
 * day or night theme and the text, then leaves the view INVISIBLE so that onMeasure can size every
 * frame piece and choose the card rectangle, and onLayout can place rootLayout and start the grow
 * animation. hide releases the text engine and starts the shrink animation, which ends with the
 * view GONE. visible tracks the logical open state, BDReaderState.annotationCardShowing mirrors it
 * for other code, and showing stops either animation from starting twice.
 */
package com.baidu.bdreader.ui.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baidu.bdreader.ui.BDReaderState;
import com.baidu.bdreader.utils.DeviceUtils;

import eldara.business.reader.R;

public class AnnotationCardView extends FrameLayout {
    /**
     * Which edge carries the arrow: TOP means the card sits below the target, BOTTOM means it sits
     * above it.
     */
    public static enum ARROW_POSITON {
        TOP,//在上
        BOTTOM//在下
    }

    private static final String TAG = AnnotationCardView.class.getSimpleName();
    /**
     * Frame piece sizes are converted from dp once per instance. leftWidth equals rightWidth, and
     * the arrow row widths in measureCard depend on that.
     */
    public final int topHeight = DeviceUtils.dp2px(getContext(), 20);
    public final int bottomHeight = DeviceUtils.dp2px(getContext(), 20);
    public final int leftWidth = DeviceUtils.dp2px(getContext(), 11);
    public final int rightWidth = DeviceUtils.dp2px(getContext(), 11);
    public final int arrowWidth = DeviceUtils.dp2px(getContext(), 40);
    public final int contentPadding = DeviceUtils.dp2px(getContext(), 14);
    private RelativeLayout rootLayout;
    private View leftBorder, rightBorder, topBorder, topLeftCorner, topArrow, topRightCorner,
            bottomBorder, bottomLeftCorner, bottomArrow, bottomRightCorner, middleBorder;
    private LayoutTextView contentView;
    private View mmRootView;
    private ScrollView scrollView;
    /**
     * Card rectangle in this view's coordinates, computed in measureCard and applied in
     * layoutCard.
     */
    private int cardTop, cardBottom, cardLeft, cardRight, cardWidth, cardHeight;
    /**
     * anchorY is compared after subtracting this view's window y, so it is taken in window
     * coordinates; anchorX is used as given. targetWidth and targetHeight are the size of the item
     * the card points at.
     */
    private int anchorX, anchorY, targetHeight, targetWidth;
    private int contentWidth;
    private ARROW_POSITON arrowPosition = ARROW_POSITON.TOP;
    /**
     * Arrow centre measured from the card's left edge; it also sets the horizontal pivot of both
     * animations.
     */
    private int arrowX = leftWidth;
    /**
     * showing turns true when the grow animation starts and false when hide starts, so later
     * layout passes do not restart the animation.
     */
    private boolean showing = false;
    boolean visible = false;

    public AnnotationCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    public AnnotationCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AnnotationCardView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Looks up every frame piece from the inflated layout; measureCard and applyTheme need all of
     * them. The scroll bar fade duration is set only on API 16 and up, and over-scroll is turned
     * off only on API 9 and up.
     */
    @TargetApi(16)
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.annotation_card_view, this);
        rootLayout = (RelativeLayout) findViewById(R.id.annotation_card_root);
        leftBorder = findViewById(R.id.annotation_card_l);
        rightBorder = findViewById(R.id.annotation_card_r);
        middleBorder = findViewById(R.id.annotation_card_m);
        topBorder = findViewById(R.id.annotation_card_mt);
        topLeftCorner = findViewById(R.id.annotation_card_mtl);
        topArrow = findViewById(R.id.annotation_card_mtm);
        topRightCorner = findViewById(R.id.annotation_card_mtr);
        bottomBorder = findViewById(R.id.annotation_card_mb);
        bottomLeftCorner = findViewById(R.id.annotation_card_mbl);
        bottomArrow = findViewById(R.id.annotation_card_mbm);
        bottomRightCorner = findViewById(R.id.annotation_card_mbr);
        contentView = (LayoutTextView) findViewById(R.id.annotation_card_content);
        mmRootView = findViewById(R.id.annotation_card_mm_root);
        scrollView = (ScrollView) findViewById(R.id.annotation_card_mm);
        scrollView.setVerticalFadingEdgeEnabled(true);
        visible = false;
        showing = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            scrollView.setScrollBarFadeDuration(1);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        }
        // Any tap on this full-size frame that no child consumes closes an open card.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (visible) {
                    hide();
                }
            }
        });
    }

    /**
     * Opens the card at the given target, or closes it if it is already open; in that case the
     * other arguments are ignored.
     */
    public void toggle(int anchorX, int anchorY, int targetWidth, int targetHeight,
                       CharSequence text, int textSize, String fontname, boolean nightModel) {
        if (visible) {
            hide();
        } else {
            showCard(anchorX, anchorY, targetWidth, targetHeight, text, textSize, fontname, nightModel);
        }
    }


    /**
     * initEngine runs before setContent and before the measure pass that calls computeSize, and
     * hide pairs it with freeEngine. The view is made INVISIBLE rather than VISIBLE so it can be
     * measured and laid out without showing an unplaced card; onLayout makes it visible.
     */
    private void showCard(int anchorX, int anchorY, int targetWidth, int targetHeight,
                          CharSequence text, int textSize, String fontname, boolean nightModel) {
        BDReaderState.annotationCardShowing = true;
        contentView.initEngine();
        visible = true;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        applyTheme(nightModel);
        setContent(text, textSize, fontname);
        setVisibility(INVISIBLE);
        invalidate();
    }

    public void hide() {
        contentView.freeEngine();
        visible = false;
        BDReaderState.annotationCardShowing = false;
        hideAnimation();
    }

    @Override
    public boolean isShown() {
        return visible;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureCard runs first so the child layout params it writes are already in place when
        // FrameLayout measures the children.
        measureCard(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After FrameLayout's own pass, rootLayout is laid out again at the computed card
        // rectangle, which overrides where the frame placed it.
        super.onLayout(changed, left, top, right, bottom);
        layoutCard();
        if (visible) {
            setVisibility(VISIBLE);
            showAnimation();
        }
    }

    /**
     * Sizes the card from the text layout, sets every frame piece's layout params, then picks the
     * arrow edge and the card position relative to the anchor. It reads this view's window
     * location, so results depend on where the view sits on screen.
     */
    private void measureCard(int widthMeasureSpec, int heightMeasureSpec) {
        int[] location = new int[2];
        getLocationInWindow(location);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // Available text width is the full width minus both borders and the padding on each side.
        // The card height is limited to half the view height, minus borders, padding and scroll
        // view margins.
        contentWidth = MeasureSpec.getSize(widthMeasureSpec)
                - this.leftWidth - this.rightWidth - contentPadding * 2;
        int contentHeightMax = MeasureSpec.getSize(heightMeasureSpec) / 2
                - this.topHeight - this.bottomHeight - contentPadding * 2
                - lp.topMargin - lp.bottomMargin;
        contentView.computeSize(contentWidth, contentHeightMax);
        // The scroll viewport height starts at contentView.getLineHeight() and is cut to
        // pageHeight when the laid-out page is shorter. A taller page is sized in full inside the
        // scroll view and scrolls.
        int contentHeight = contentView.getLineHeight();
        // This local shadows the field, so from here on contentWidth is the laid-out page width
        // rather than the available width.
        int contentWidth = contentView.pageWidth;
        if (contentView.pageHeight <= contentHeight) {
            contentHeight = contentView.pageHeight;
        }
        cardHeight = topHeight + contentHeight + bottomHeight
                + lp.topMargin + lp.bottomMargin;
        cardWidth = this.leftWidth + contentWidth + this.rightWidth;

        setViewSize(rootLayout, cardWidth, cardHeight);
        setViewSize(mmRootView, contentWidth, contentHeight
                + lp.bottomMargin + lp.topMargin);
        setViewSize(contentView, contentView.pageWidth, contentView.pageHeight);
        setViewSize(leftBorder, this.leftWidth, cardHeight);
        setViewSize(rightBorder, this.rightWidth, cardHeight);
        setViewSize(middleBorder, cardWidth - this.leftWidth - this.rightWidth,
                cardHeight);
        setViewSize(topBorder, cardWidth - this.leftWidth - this.rightWidth,
                this.topHeight);
        setViewSize(scrollView, contentWidth, contentHeight);
        setViewSize(bottomBorder, cardWidth - this.leftWidth - this.rightWidth,
                this.bottomHeight);

        // If the card cannot fit between this view's top and the anchor, it goes below the target
        // with the arrow on top; otherwise it goes above the target with the arrow at the bottom.
        if (cardHeight > (this.anchorY - location[1])) {
            arrowPosition = ARROW_POSITON.TOP;
        } else {
            arrowPosition = ARROW_POSITON.BOTTOM;
        }

        // Both branches centre the card on the target and clamp it to contentPadding from each
        // side. Example: with view width 1000, cardWidth 400, contentPadding 14, anchorX 900 and
        // targetWidth 40, cardLeft = 900-200+20 = 720; since 720+400 > 986, cardLeft becomes
        // 1000-14-400 = 586. Above the target, cardTop is anchorY minus cardHeight; below it,
        // cardTop is anchorY plus targetHeight. In both cases it is floored at 0.
        if (arrowPosition == AnnotationCardView.ARROW_POSITON.BOTTOM) {
            this.cardLeft = this.anchorX - cardWidth / 2 + this.targetWidth / 2;
            this.cardLeft = this.cardLeft > contentPadding ? this.cardLeft : contentPadding;
            this.cardLeft = (this.cardLeft + cardWidth) > (MeasureSpec.getSize(widthMeasureSpec) - contentPadding) ? (MeasureSpec.getSize(widthMeasureSpec)
                    - contentPadding - cardWidth)
                    : this.cardLeft;
            this.cardRight = this.cardLeft + cardWidth;
            this.cardTop = this.anchorY - this.cardHeight - location[1];
            this.cardTop = this.cardTop > 0 ? this.cardTop : 0;
            this.cardBottom = this.cardTop + this.cardHeight;
        } else {
            this.cardLeft = this.anchorX - cardWidth / 2 + this.targetWidth / 2;
            this.cardLeft = this.cardLeft > contentPadding ? this.cardLeft : contentPadding;
            this.cardLeft = (this.cardLeft + cardWidth) > (MeasureSpec.getSize(widthMeasureSpec) - contentPadding) ? (MeasureSpec.getSize(widthMeasureSpec)
                    - contentPadding - cardWidth)
                    : this.cardLeft;
            this.cardRight = this.cardLeft + cardWidth;
            this.cardTop = this.anchorY + this.targetHeight - location[1];
            this.cardTop = this.cardTop > 0 ? this.cardTop : 0;
            this.cardBottom = this.cardTop + this.cardHeight;
        }
        // Puts the arrow centre under the target's centre; with the numbers above, arrowX =
        // 900-586+20 = 334.
        arrowX = this.anchorX - this.cardLeft + this.targetWidth / 2;
        // In the arrow row the inner width is split into three pieces: the part left of the arrow,
        // arrowWidth for the arrow, and the rest. These add up to cardWidth - leftWidth -
        // rightWidth only because leftWidth equals rightWidth. The opposite row gives its whole
        // width to its left piece and zero to its arrow and right piece, so only one arrow is
        // drawn.
        switch (arrowPosition) {
            case TOP:
                setViewSize(bottomLeftCorner,
                        cardWidth - this.leftWidth - this.rightWidth,
                        bottomHeight);
                setViewSize(bottomArrow, 0, bottomHeight);
                setViewSize(bottomRightCorner, 0, bottomHeight);
                setViewSize(topLeftCorner, arrowX - leftWidth - arrowWidth / 2,
                        topHeight);
                setViewSize(topArrow, arrowWidth, topHeight);
                setViewSize(topRightCorner, cardWidth - arrowX - arrowWidth / 2 - leftWidth,
                        topHeight);
                break;
            case BOTTOM:
                setViewSize(topLeftCorner, cardWidth - this.leftWidth - this.rightWidth,
                        topHeight);
                setViewSize(topArrow, 0, topHeight);
                setViewSize(topRightCorner, 0, topHeight);
                setViewSize(bottomLeftCorner, arrowX - leftWidth - arrowWidth / 2,
                        bottomHeight);
                setViewSize(bottomArrow, arrowWidth, bottomHeight);
                setViewSize(bottomRightCorner, cardWidth - arrowX - arrowWidth / 2 - leftWidth,
                        bottomHeight);
                break;
        }
    }

    private void layoutCard() {
        rootLayout.layout(cardLeft, cardTop, cardRight, cardBottom);
    }

    /**
     * Day and night modes swap the content background colour and every frame drawable; the two
     * side pieces of each row share one drawable.
     */
    private void applyTheme(boolean nightModel) {
        contentView.setNightModel(nightModel);
        if (nightModel) {
            mmRootView.setBackgroundColor(Color.parseColor("#524e45"));
            leftBorder.setBackgroundResource(R.drawable.annotation_card_l_night);
            rightBorder.setBackgroundResource(R.drawable.annotation_card_r_night);
            topLeftCorner.setBackgroundResource(R.drawable.annotation_card_t_night);
            topRightCorner.setBackgroundResource(R.drawable.annotation_card_t_night);
            topArrow.setBackgroundResource(R.drawable.annotation_card_arrow_t_night);
            bottomLeftCorner.setBackgroundResource(R.drawable.annotation_card_b_night);
            bottomRightCorner.setBackgroundResource(R.drawable.annotation_card_b_night);
            bottomArrow.setBackgroundResource(R.drawable.annotation_card_arrow_b_night);
        } else {
            mmRootView.setBackgroundColor(Color.parseColor("#f2ead5"));
            leftBorder.setBackgroundResource(R.drawable.annotation_card_l);
            rightBorder.setBackgroundResource(R.drawable.annotation_card_r);
            topLeftCorner.setBackgroundResource(R.drawable.annotation_card_t);
            topRightCorner.setBackgroundResource(R.drawable.annotation_card_t);
            topArrow.setBackgroundResource(R.drawable.annotation_card_arrow_t);
            bottomLeftCorner.setBackgroundResource(R.drawable.annotation_card_b);
            bottomRightCorner.setBackgroundResource(R.drawable.annotation_card_b);
            bottomArrow.setBackgroundResource(R.drawable.annotation_card_arrow_b);
        }
    }

    private void setContent(CharSequence text, int textSize, String fontname) {
        contentView.setText(text);
        contentView.setTextSizeAndfontname(textSize, fontname);
    }

    /**
     * Scrolls the text back to the top, then grows the card from 0 to full size over 300 ms around
     * the arrow tip. The pivot x is arrowX/cardWidth (334/400, about 0.84, in the example above).
     * The pivot y is the bottom edge for a bottom arrow and the top edge otherwise. Fill before
     * and after keep the scale applied outside the animation's run.
     */
    private void showAnimation() {
        if (!showing) {
            showing = true;
            scrollView.scrollTo(0, 0);
            clearAnimation();
            ScaleAnimation scaleAnimation;
            if (arrowPosition == AnnotationCardView.ARROW_POSITON.BOTTOM) {
                scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                        arrowX / (float) cardWidth, Animation.RELATIVE_TO_SELF,
                        1);

            } else {
                scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                        arrowX / (float) cardWidth, Animation.RELATIVE_TO_SELF, 0);
            }

            scaleAnimation.setInterpolator(new OvershootInterpolator(1.2f));
            scaleAnimation.setFillBefore(true);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setDuration(300);
            rootLayout.startAnimation(scaleAnimation);
        }
    }

    /**
     * Shrinks the card toward the arrow tip with an accelerating curve. Only the end callback sets
     * the view GONE, so the card stays drawn while it shrinks. If the grow animation never
     * started, nothing runs and the view keeps its current visibility.
     */
    private void hideAnimation() {
        if (showing) {
            showing = false;
            clearAnimation();
            ScaleAnimation scaleAnimation;
            if (arrowPosition == AnnotationCardView.ARROW_POSITON.BOTTOM) {
                scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF,
                        arrowX / (float) cardWidth, Animation.RELATIVE_TO_SELF,
                        1);
            } else {
                scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF,
                        arrowX / (float) cardWidth, Animation.RELATIVE_TO_SELF, 0);
            }
            scaleAnimation.setInterpolator(new AccelerateInterpolator(2.0f));
            scaleAnimation.setFillBefore(true);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setDuration(300);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                }
            });
            rootLayout.startAnimation(scaleAnimation);
        }
    }

    /**
     * Changes the params the view already has from the inflated layout, then sets them again so
     * the view relayouts; the view must already carry layout params.
     */
    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
