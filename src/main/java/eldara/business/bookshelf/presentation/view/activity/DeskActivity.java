/*
 * Shows the bookshelf desk as three pages in a view pager: all books, updated books, and offline
 * books. Each page has a tab label, and a search box opens a separate search screen. Fragment
 * indices 0, 1 and 2 in the adapter line up with the three tab views, and selectTab keeps the tab
 * highlight and the visible page in step. Clicks on tabs and on search are reported through
 * CtjUtil. Leaving the screen, by back or by the close button, always ends in the overridden
 * finish(), so the slide-out-bottom transition is applied.
 */
package eldara.business.bookshelf.presentation.view.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.List;

import service.extension.ctj.CtjUtil;

import uniform.custom.PlayWindowConfig;
import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.WidgetsUtil;

import eldara.business.bookshelf.R;
import eldara.business.bookshelf.presentation.view.adapter.DeskAdapter;
import eldara.business.bookshelf.presentation.view.fragment.desk.ShowAllFragment;
import eldara.business.bookshelf.presentation.view.fragment.desk.ShowOfflineFragment;
import eldara.business.bookshelf.presentation.view.fragment.desk.ShowUpdateFragment;
import eldara.business.bookshelf.presentation.view.weight.DeskViewPager;

@Route(path = "/desk/page")
public class DeskActivity extends BaseAppCompatActivity {

    private static final String TAG = DeskActivity.class.getSimpleName();

    private DeskViewPager viewPager;

    private ImageView closeButton;

    private EditText searchInput;

    private ShowAllFragment allFragment;

    private TextView tabAllView;

    private TextView tabUpdateView;

    private TextView tabOfflineView;

    private DeskAdapter adapter;

    private List<Fragment> fragments;

    @Override
    protected Object getLayout() {
        return R.layout.activity_desk;
    }

    @Override
    protected PlayWindowConfig createPlayWindowConfig() {
        return new PlayWindowConfig().setAutoPlay(true);
    }

    @Override
    protected void initViews(Intent intent) {
        super.initViews(intent);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        searchInput = (EditText) findViewById(R.id.et_select_msg);

        viewPager = (DeskViewPager) findViewById(R.id.vp_container);
        tabAllView = (TextView) findViewById(R.id.tv_tab_all);
        tabUpdateView = (TextView) findViewById(R.id.tv_tab_update);
        tabOfflineView = (TextView) findViewById(R.id.tv_tab_offline);

        // With three pages, a limit of 3 keeps every fragment attached, so switching tabs does not
        // rebuild a page.
        viewPager.setOffscreenPageLimit(3);

        initFragments();
        bindListeners();
    }

    /**
     * The list order decides page positions: ShowAllFragment at 0, ShowUpdateFragment at 1,
     * ShowOfflineFragment at 2. The tab listeners depend on these indices, so reordering the list
     * means changing them too.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        allFragment = new ShowAllFragment();
        fragments.add(allFragment);
        fragments.add(new ShowUpdateFragment());
        fragments.add(new ShowOfflineFragment());
        adapter = new DeskAdapter(fragments, getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        // The adapter must be set before selecting, because setCurrentItem needs pages to exist.
        // Starting on 0 also marks the "all" tab as selected.
        selectTab(0);

        // The cursor is hidden because this field only acts as a tap target that opens the search
        // screen; typing happens there.
        searchInput.setCursorVisible(false);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);
    }

    private void bindListeners() {
        viewPager.setFingerTouchListener(new DeskViewPager.OnFingerTouchListener() {
            @Override
            public void onFingerTouch() {

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WidgetsUtil.isFastClickKey with key TAG and 500 ignores rapid repeat taps. The
                // close and search handlers share the same key, so they debounce each other.
                if (WidgetsUtil.isFastClickKey(500,TAG))
                    return;
                finish();
            }
        });

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WidgetsUtil.isFastClickKey(500,TAG))
                    return;
                // The analytics event is posted before navigation, so it is counted even if the
                // route fails to open.
                CtjUtil.getInstance().postAct("bookshelf_all_desk_search_time");
                // It opens with an alpha fade-in, matching the alpha fade-out that
                // DeskSearchActivity plays in its own finish().
                ARouter.getInstance().build("/deskSearch/page")
                        .withTransition(R.anim.anim_alpha_in, 0)
                        .navigation(DeskActivity.this);
            }
        });

        tabAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported even when this tab is already selected; only the page
                // switch is skipped in that case.
                CtjUtil.getInstance().postAct("bookshelf_all_desk_show_all_click");
                if (!tabAllView.isSelected()) {
                    selectTab(0);
                }
            }
        });

        tabUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CtjUtil.getInstance().postAct("bookshelf_all_desk_only_see_update_click");
                if (!tabUpdateView.isSelected()) {
                    selectTab(1);
                }
            }
        });

        tabOfflineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CtjUtil.getInstance().postAct("bookshelf_all_desk_no_desk_click");
                if (!tabOfflineView.isSelected()) {
                    selectTab(2);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Calling finish() directly instead of super.onBackPressed() makes back use the custom
        // exit animation below.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // This must run after super.finish() to replace the default exit transition. Here the
        // screen enters with no animation and leaves through the bottom.
        overridePendingTransition(0, uniform.custom.R.anim.anim_activity_out_bottom);
    }

    /**
     * Exactly one tab ends up selected when position is 0, 1 or 2. Any other value clears all
     * three tabs and still asks the pager to move.
     */
    private void selectTab(int position) {
        tabAllView.setSelected(position == 0);
        tabUpdateView.setSelected(position == 1);
        tabOfflineView.setSelected(position == 2);
        // Passing false jumps to the page without smooth scrolling, for example straight from page
        // 0 to page 2.
        viewPager.setCurrentItem(position, false);
    }
}
