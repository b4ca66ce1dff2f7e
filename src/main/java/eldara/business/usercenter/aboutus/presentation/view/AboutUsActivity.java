/*
 * Fills an about screen with the header title, the app version name formatted into a string, and a
 * group line built from a fixed prefix plus a resource string. Tapping the group line copies that
 * resource string to the clipboard. The privacy and agreement rows open the /webview/hybrid route
 * with a URL built by the baseProApi service. The header's left view finishes the activity. The
 * logo copies an encoded CUID, and the version row can open the /usercenter/develop route.
 */
package eldara.business.usercenter.aboutus.presentation.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import component.mtj.MtjStatistics;
import component.toolkit.utils.CommonFunctionUtils;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.DeviceUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.CustomHeaderView;

import eldara.business.usercenter.R;

@Route(path = "/usercenter/about_us")
public class AboutUsActivity extends BaseAppCompatActivity implements View.OnClickListener{

    /** 头部 */
    private CustomHeaderView headerView;
    private TextView userProtocolView;
    private TextView versionView;
    private ImageView logoView;
    private TextView qqView;
    private TextView userSecretView;

    @Override
    protected Object getLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews(Intent intent) {
        super.initViews(intent);
        headerView = (CustomHeaderView) findViewById(R.id.about_us_custom_header_view);
        userProtocolView = (TextView) findViewById(R.id.tv_about_us_user_protocol);
        versionView = (TextView) findViewById(R.id.tv_about_us_version);
        logoView = (ImageView) findViewById(R.id.iv_about_us_logo);
        qqView = (TextView) findViewById(R.id.tv_about_us_qq);
        userSecretView = (TextView) findViewById(R.id.tv_about_us_user_secret);
        // initContent must run after the lookups above because it writes into these views.
        // bindClickListeners then sends the remaining taps to onClick.
        initContent();
        bindClickListeners();
    }

    private void initContent() {
        String title = getString(R.string.about_us);
        headerView.titleView.setText(title);

        String appVersion = DeviceUtil.getAppVersionName(this);
        versionView.setText(getString(R.string.about_us_version, appVersion));
        String qq = "QQ交流群：";
        qqView.setText(qq + getString(R.string.about_us_qq_chat));

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Base64.DEFAULT wraps lines and appends a trailing newline to the copied
                    // CUID. Any exception, such as a null CUID or a missing clipboard service, is
                    // printed and no toast appears.
                    cm.setText(Base64.encodeToString(MtjStatistics.getCuid(AboutUsActivity.this).getBytes(), Base64.DEFAULT));
                    YdProToastUtils.showToast("复制成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation to the developer route happens only on taps for which
                // CommonFunctionUtils.isFastClick() returns true.
                if (CommonFunctionUtils.isFastClick()) {
                    ARouter.getInstance().build("/usercenter/develop").navigation();

                }
            }
        });

    }

    private void bindClickListeners() {
        qqView.setOnClickListener(this);
        userProtocolView.setOnClickListener(this);
        userSecretView.setOnClickListener(this);
        // The header's left view shares onClick, which matches it by the id R.id.iv_left rather
        // than by reference.
        headerView.leftView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back view is matched by id. The other views are matched by identity against the
        // fields set in initViews.
        if (R.id.iv_left == id) {
            finish();
        } else if (v == qqView) {
            try {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(getString(R.string.about_us_qq_chat));
                Toast.makeText(this, "复制成功，加入阅读QQ群吧！", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == userSecretView) {
            // The service is looked up by the key baseProApi on each tap. The path picks the
            // document, and the title string labels the web page.
            IBaseProApi baseProApi = (IBaseProApi)ServiceTransfer.$().getImplClass("baseProApi");
            String h5SecretUrl = baseProApi.buildH5Url("/prohome/doc/privacy");
            ARouter.getInstance()
                    .build("/webview/hybrid")
                    .withString("url", h5SecretUrl)
                    .withString("title", getString(R.string.user_agreement_secret_policy))
                    .navigation();
        } else if (v == userProtocolView) {
            IBaseProApi baseProApi = (IBaseProApi)ServiceTransfer.$().getImplClass("baseProApi");
            String h5AgreementUrl = baseProApi.buildH5Url("/prohome/doc/user");
            ARouter.getInstance()
                    .build("/webview/hybrid")
                    .withString("url", h5AgreementUrl)
                    .withString("title", getString(R.string.user_agreement))
                    .navigation();

        }
    }

    @Override
    protected boolean isSlide() {
        return true;
    }
}
