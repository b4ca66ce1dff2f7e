/*
 * Shrinks and fades each ViewPager page by its distance from the centre page. Scale falls by 0.25
 * per page and is 0 from four pages away, while alpha falls by 0.9 within the first page.
 */
package eldara.business.bookshelf.presentation.view.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 开屏页面切换的过渡动画 <br>
 * <ul>
 * <strong>有以下特征:</strong>
 * <li>越来越小</li>
 * <li>透明度变化</li>
 * </ul>
 */
public class WelcomePageTransform implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float absolutePosition = Math.abs(position);
        float scale;
        float alpha;

        if (absolutePosition > 4) {
            scale = 0;
        } else {
            scale = 1 - 0.25f * absolutePosition;
        }

        // Alpha stays at 0.1 beyond one page away; e.g. position 0.5 gives scale 0.875 and alpha
        // 0.55.
        alpha = absolutePosition > 1 ? 0.1f : 1 - 0.9f * absolutePosition;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(alpha);
    }
}
