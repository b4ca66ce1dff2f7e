/*
 * Settings screen whose header back, account, cache, store rating, version update and logout rows
 * all go to one onClick that branches on view id. initViews finds the views, then refreshData
 * fills the title, cache size and logout visibility and starts checkUpdate, which sets the two
 * update flags that the version row reads later. Login and logout callbacks update the account
 * text and logout row in place instead of reloading the screen. The logout confirmation dialog is
 * built on first use and kept in warnDialog.
 */
package eldara.business.usercenter.setting.presentation.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;
import business.interfaces.IUpdateManager;

import com.alibaba.android.arouter.facade.annotation.Route;

import component.passport.PassportManager;
import component.toolkit.utils.App;

import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IPassport;
import service.interfaces.ServiceTransfer;

import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.StatusBarUtil;
import uniform.custom.utils.YdProCacheUtils;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.CustomDialog;
import uniform.custom.widget.CustomHeaderView;
import uniform.custom.widget.CustomWarnDialog;

import eldara.business.usercenter.R;

@Route(path = "/settings/page")
public class SettingActivity extends BaseAppCompatActivity implements
		View.OnClickListener {

	private CustomHeaderView headerView;
	private TextView accountSafeText;
	private TextView cacheSizeText;
	private TextView marketCommentText;
	private TextView versionStatusText;
	private TextView loginOutText;
	private FrameLayout cleanCacheLayout;
	private FrameLayout versionUpdateLayout;
	private CustomWarnDialog warnDialog;

	/**
	 * Set synchronously in checkUpdate; when true the version row opens the XPage update and the
	 * Lc check is never started.
	 */
	private boolean hasXPageUpdate;
	/**
	 * Set only from the asynchronous Lc callback, so it stays false until that callback reports an
	 * update; a tap before then shows the up-to-date toast.
	 */
	private boolean hasLcUpdate;

	/**
	 * 设置Activity的布局ID
	 * 
	 * @return 含有R类的\R.layout属性
	 */
	@Override
	protected Object getLayout() {
		return R.layout.activity_setting;
	}

	/**
	 * 初始化View
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void initViews(Intent intent) {
		setStatusBarStyle();
		super.initViews(intent);
		headerView = (CustomHeaderView) findViewById(R.id.setting_custom_header_view);
		accountSafeText = (TextView) findViewById(R.id.setting_account_safe);
		// Logged in shows the account-and-safety label, otherwise a click-to-login prompt; onClick
		// asks the same passport service to decide what a tap on this row does.
		if (((IPassport) ServiceTransfer.$().getImplClass(
				"passport")).isLogin()) {
			accountSafeText
					.setText(getString(R.string.setting_account_and_safe));
		} else {
			accountSafeText
					.setText(getString(R.string.user_center_click_login));
		}
		cacheSizeText = (TextView) findViewById(R.id.setting_tv_cache_size);
		marketCommentText = (TextView) findViewById(R.id.setting_tv_market_comment);
		versionStatusText = (TextView) findViewById(R.id.setting_tv_version_status);
		loginOutText = (TextView) findViewById(R.id.setting_tv_login_out);
		cleanCacheLayout = (FrameLayout) findViewById(R.id.setting_fl_clean_cache);
		versionUpdateLayout = (FrameLayout) findViewById(R.id.setting_fl_version_update);
		// Must follow the lookups above, since refreshData and checkUpdate write to cacheSizeText,
		// loginOutText and versionStatusText.
		refreshData();
		setClickListeners();
	}

	@Override
	protected boolean isSlide() {
		return true;
	}

	private void refreshData() {
		headerView.titleView.setText(getText(R.string.setting));
		// Falls back to "0k" when the size lookup throws, so the row still shows a value.
		String cacheSizeStr = "0k";
		try {
			cacheSizeStr = YdProCacheUtils.getTotalCacheSize(SettingActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cacheSizeText.setText(cacheSizeStr);
		if (PassportManager.getInstance().isLogin()) {
			loginOutText.setVisibility(View.VISIBLE);
		} else {
			loginOutText.setVisibility(View.GONE);
		}
		checkUpdate();
	}

	private void setClickListeners() {
		headerView.leftView.setOnClickListener(this);
		accountSafeText.setOnClickListener(this);
		cleanCacheLayout.setOnClickListener(this);
		marketCommentText.setOnClickListener(this);
		versionUpdateLayout.setOnClickListener(this);
		loginOutText.setOnClickListener(this);
	}

	/**
	 * @param v
	 *            The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if (R.id.iv_left == viewId) {
			finish();
		} else if (R.id.setting_account_safe == viewId) {
			IPassport tPassport = (IPassport) ServiceTransfer.$()
					.getImplClass("passport");
			// Logged in opens the account center; otherwise login starts, and on success the label
			// switches and the logout row appears. A failed login leaves the screen as it was.
			if (tPassport.isLogin()) {
				PassportManager.getInstance().loadAccountCenter();
				CtjUtil.getInstance().postAct("usercenter_setting_account_click");
			} else {
				CtjUtil.getInstance().postAct("usercenter_setting_account_login_click");
				tPassport.login(new IPassport.LoginCallBack() {
					@Override
					public void onLoginSuccess() {
						accountSafeText.setText(getString(R.string.setting_account_and_safe));
						loginOutText.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoginFail(int code, String msg) {

					}
				});
			}
		} else if (R.id.setting_fl_clean_cache == viewId) {
			// The text is set to "0k" directly rather than measuring the cache again after
			// clearing.
			YdProCacheUtils.clearCache(SettingActivity.this);
			cacheSizeText.setText("0k");
			YdProToastUtils.showToast(getString(R.string.setting_clean_success));
			CtjUtil.getInstance().postAct("usercenter_setting_clean_cache_click");
		} else if (R.id.setting_tv_market_comment == viewId) {
			openMarket();
		} else if (R.id.setting_fl_version_update == viewId) {
			// XPage takes priority over Lc; with neither flag set a toast says the app is already
			// the latest version.
			if (hasXPageUpdate) {
				BusinessTransfer.$().getUpdate().goToXPageUpdate(SettingActivity.this);
			} else if (hasLcUpdate) {
				BusinessTransfer.$().getUpdate().goToLcUpdate(SettingActivity.this);
			} else {
				YdProToastUtils.showToast("已是最新版本");
			}
		} else if (R.id.setting_tv_login_out == viewId) {
			if (warnDialog == null) {
				warnDialog = CustomDialog.createWarnDialog(this);
				warnDialog.setCancelVisible(true);
				warnDialog.setConfirmVisible(true);
				warnDialog.setTitleText(getString(R.string.common_sure_login_out))
						.setContentText(getString(R.string.setting_sure_login_out))
						.setOnDialogClickListener(new CustomWarnDialog.OnDialogClickListener() {
							@Override
							public void onPositiveClick() {
								IPassport tPassport = (IPassport) ServiceTransfer.$()
										.getImplClass("passport");
								// Confirming logs out, resets the two login-dependent views,
								// releases the voice controller and closes the settings screen.
								tPassport.logout();
								loginOutText.setVisibility(View.GONE);
								accountSafeText.setText(getString(R.string.user_center_click_login));
								YdProToastUtils.showToast("退出登录");
								BusinessTransfer.$().getVoiceController().release();
								finish();
							}

							@Override
							public void onNegativeClick() {
							}
						});
			}
			// Skips showing when the activity is inactive, finishing or the dialog is already up,
			// so repeated taps never stack dialogs or target a closing window.
			if (!isActive || isFinishing() || warnDialog.isShowing())
				return;
			warnDialog.setDialogGravity(Gravity.BOTTOM);
			warnDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setStatusBarStyle() {
		// Lollipop and later lay content out behind a transparent status bar; on KitKat the
		// translucent-status flag is ORed into the existing flags so the others are kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
			localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| localLayoutParams.flags;
		}
		StatusBarUtil.setStatusBarDarkMode(this, true);
	}

	private void openMarket() {
		try {
			// The market URI opens the store page for this app's package; if no app handles it
			// startActivity throws and the catch shows a no-market toast.
			final Uri uri = Uri.parse("market://details?id=" + App.getInstance().context.getPackageName());
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			YdProToastUtils.showToast(getString(R.string.setting_no_android_market));
			e.printStackTrace();
		}
		// Posted whether or not the store page opened.
		CtjUtil.getInstance().postAct("usercenter_setting_market_click");
	}

	/**
	 * Only when no XPage update is pending is the Lc check started; its callback sets hasLcUpdate
	 * and, if true, shows the new-version label, otherwise the label keeps its layout text.
	 */
	public void checkUpdate() {
		hasXPageUpdate = BusinessTransfer.$().getUpdate().isNeedXPageUpdate();
		if (hasXPageUpdate) {
			versionStatusText.setText(getString(R.string.update_have_new_version));
		} else {
			BusinessTransfer.$().getUpdate().checkLcUpdate(new IUpdateManager.LcUpdateManagerCallBack() {
				@Override
				public void lcUpdateCallBack(boolean isUpdate) {
					hasLcUpdate = isUpdate;
					if (isUpdate) {
						versionStatusText.setText(getString(R.string.update_have_new_version));
					}
				}
			});
		}
	}

}
