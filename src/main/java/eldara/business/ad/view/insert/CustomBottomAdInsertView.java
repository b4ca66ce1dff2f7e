/*
 * Lays out the bottom ad for the base class. bindView fills an inflated layout with the title and
 * image. Image templates get a small thumbnail with a text block; other templates get a full-size
 * image. The close button removes the ad's click handler and tells the base class's close
 * listener.
 */
package eldara.business.ad.view.insert;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import component.toolkit.utils.DensityUtils;

import eldara.business.ad.R;

public class CustomBottomAdInsertView extends CustomBottomAdBaseView implements View.OnClickListener {

    private ImageView adImageView;
    private ImageView closeButton;
    private View contentContainer;
    private View descContainer;
    private TextView titleText;

    private int displayMode = 0;

    public CustomBottomAdInsertView(Context context) {
        super(context);
        initViews();
    }

    public CustomBottomAdInsertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the layout as children of this view and looks up the parts bindView uses; with a
     * null context nothing is inflated or looked up.
     */
    public void initViews() {
        if (getContext() != null) {
            View.inflate(getContext(), R.layout.layout_bottom_ad, this);
            adImageView = (ImageView) findViewById(R.id.iv_ad_image_view);

            descContainer = findViewById(R.id.iv_ad_desc_container);
            titleText = (TextView) findViewById(R.id.tv_ad_title_text);
            contentContainer = findViewById(R.id.reader_bottom_ad_content_container);

            closeButton = (ImageView) findViewById(R.id.iv_close_ad_icon);

            // The layout must contain the close icon, since it is dereferenced here.
            bindCloseListener();
        }
    }

    private void bindCloseListener() {
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only on the close button; the check keeps any other view
        // from closing the ad.
        if (v.equals(closeButton)) {
            closeAd();
        }
    }

    @Override
    public void bindView(String title, Bitmap bitmap, boolean isImage) {

        // An empty title leaves the previous text in place.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        adImageView.setImageBitmap(bitmap);

        if (isImage) {
            // Image templates get a 90 by 60 dp thumbnail, the text block shown and no close-icon
            // padding. LinearLayout params presume the image's parent is a LinearLayout.
            adImageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dipToPxRounded(90), DensityUtils.dipToPxRounded(60)));
            descContainer.setVisibility(View.VISIBLE);
            closeButton.setPadding(0, 0, 0,0);
            closeButton.setImageResource(R.drawable.ic_reader_new_ad_close);
        } else {
            adImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            descContainer.setVisibility(View.GONE);
            // Full-image mode hides the description and pads the close icon 7 dp on every side;
            // the icon itself matches the other branch.
            int padding = DensityUtils.dipToPxRounded(7);
            closeButton.setPadding(padding, padding, padding, padding);
            closeButton.setImageResource(R.drawable.ic_reader_new_ad_close);
        }

        // Both branches end with content and close icon visible and a relayout.
        contentContainer.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        requestLayout();

    }

    private void closeAd() {
        // Removing the ad click handler stops a closed ad from dispatching; this method changes no
        // visibility itself.
        super.setOnClickListener(null);
        this.notifyAdClosed();
    }

    /**
     * All four callbacks do nothing.
     */
    class MyAnimListener implements Animator.AnimatorListener{
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

	@Override
	public void refresh() {
		
	}

}
