/*
 * Demo screen that inflates activity_sample and adds two views to the MasterLinearLayout with id
 * sample_test: first a theme view filled with built-in test data, then a like view given no
 * entity.
 */
package eldara.business.bookshop.presentation.view.activity;

import android.content.Intent;

import uniform.custom.activity.BaseAppCompatActivity;

import eldara.business.bookshop.R;
import eldara.business.bookshop.presentation.view.panel.MasterLinearLayout;
import eldara.business.bookshop.presentation.view.widget.BookShopLikeView;
import eldara.business.bookshop.presentation.view.widget.BookShopThemeView;

public class SampleActivity extends BaseAppCompatActivity {
    @Override
    protected Object getLayout() {
        // The layout is returned as a resource id boxed in Object, as required by this getLayout
        // signature.
        return R.layout.activity_sample;
    }

    @Override
    protected void initViews(Intent intent) {
        super.initViews(intent);
        MasterLinearLayout masterLinearLayout = (MasterLinearLayout) findViewById(R.id.sample_test);
        BookShopThemeView themeView = new BookShopThemeView(this);
        themeView.setTestBookShopModeEntity();
        masterLinearLayout.addContentView(themeView);

        BookShopLikeView likeView = new BookShopLikeView(this);
        masterLinearLayout.addContentView(likeView);

    }
}
