/*
 * Lays out the visible children in one vertically centered row of equal slots: each child gets the
 * width and height of the widest visible child, with equal gaps before, between and after them.
 * Measuring takes the default size from the parent's specs, then measures the children; layout
 * skips GONE children in every pass.
 */
package uniform.custom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ShareLayout extends ViewGroup {

	public ShareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// measureChildren skips GONE children.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int thisWidth = getMeasuredWidth();
		int thisHeight = getMeasuredHeight();
		int count = getChildCount();
		int hiddenChild = 0;
		//获取child可见数量
		for (int i = 0; i < count; i++) {
			if (getChildAt(i).getVisibility() == View.GONE) {
				hiddenChild++;
			}
		}
		count -= hiddenChild;
		View moreView = null;
		for (int i = 0; i < count + hiddenChild; i++) {
			View childAt = getChildAt(i);
			if (childAt.getVisibility() == View.GONE) {
				continue;
			}
			// The widest visible child sets the slot size; on a tie the earlier child is kept.
			if (moreView == null || moreView.getMeasuredWidth() < childAt.getMeasuredWidth()) {
				moreView = childAt;
			}
		}
		// Nothing to place when there are no visible children.
		if (moreView == null) {
			return;
		}
		int moreWidth = moreView.getMeasuredWidth();
		int moreHeight = moreView.getMeasuredHeight();
		int verticalGap = (thisHeight - moreHeight) / 2;
		int vB = verticalGap + moreHeight;
		//获取每个间隔多大
		int horizontalGap = (thisWidth - moreWidth * count) / (count + 1);
		int index = 0;
		for (int i = 0; i < count + hiddenChild; i++) {
			View childAt = getChildAt(i);
			if (childAt.getVisibility() == View.GONE) {
				continue;
			}
			int child_l = (index + 1) * horizontalGap + moreWidth * index;
			childAt.layout(child_l, verticalGap, child_l + moreWidth,
					vB);
			index++;
		}

	}
}
