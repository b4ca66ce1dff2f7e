/*
 * Develop screen reached through the /usercenter/develop route. initViews wires the header back
 * button and three clear items to onClick, which either finishes the activity or asks the
 * presenter to clear by uid, by cuid, or by both. The presenter reports back through showResult
 * and showError, and both show a toast.
 */
package eldara.business.usercenter.develop.presentation.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;

import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.CustomHeaderView;

import eldara.business.usercenter.R;
import eldara.business.usercenter.develop.presentation.presenter.DevelopPresenter;
import eldara.business.usercenter.develop.presentation.view.panel.DevelopView;

@Route(path = "/usercenter/develop")
public class DevelopActivity extends BaseAppCompatActivity implements View.OnClickListener, DevelopView {
    private CustomHeaderView headerView;
    private DevelopPresenter presenter;

    @Override
    protected Object getLayout() {
        return R.layout.activity_develop;
    }

    @Override
    protected void initViews(Intent intent) {
        super.initViews(intent);
        headerView = findViewById(R.id.develop_custom_header_view);
        // setupPage needs headerView already found, because it sets the header title. It also
        // creates the presenter that onClick later uses.
        setupPage();
        setupHeaderActions();
    }

    private void setupPage() {
        headerView.titleView.setText(getString(R.string.about_us));
        findViewById(R.id.tv_develop_clearpop_uid).setOnClickListener(this);
        findViewById(R.id.tv_develop_clearpop_cuid).setOnClickListener(this);
        findViewById(R.id.tv_develop_clearpop_cuid_uid).setOnClickListener(this);
        // The presenter gets this activity as its view, so results come back to showResult and
        // showError.
        presenter = new DevelopPresenter(this, Injection.provideUseCaseHandler(),
                Injection.provideDevelopCase());
    }

    private void setupHeaderActions() {
        headerView.leftButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        // The header's left button is matched by R.id.iv_left. Any other id falls through and does
        // nothing.
        if (R.id.iv_left == viewId) {
            finish();
        } else if (R.id.tv_develop_clearpop_uid == viewId) {
            presenter.requestClear(true, false);
        } else if (R.id.tv_develop_clearpop_cuid == viewId) {
            presenter.requestClear(false, true);
        } else if (R.id.tv_develop_clearpop_cuid_uid == viewId) {
            presenter.requestClear(true, true);
        }
    }

    @Override
    protected boolean isSlide() {
        return true;
    }

    @Override
    public void showResult(String result) {
        YdProToastUtils.showToast(result);
    }

    @Override
    public void showError(String error) {
        // An empty or null error message is dropped, while showResult toasts whatever it is given.
        if (!TextUtils.isEmpty(error)) {
            YdProToastUtils.showToast(error);
        }
    }
}
