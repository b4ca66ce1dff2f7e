/*
 * Shows a saved image with four share targets; tapping a target runs doShare, which puts the image
 * path into an ImageMessage and hands it to the Wechat or Qq share helper for that target.
 * initViews loads the preview, sets the click listeners and subscribes to event types 110 and 111,
 * which onDestroy unsubscribes; onEvent closes the screen on either type. finish adds the bottom
 * exit animation, and results coming back to the activity are forwarded to the Tencent SDK in
 * onActivityResult.
 */
package eldara.business.usercenter.setting.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.tauth.Tencent;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;
import component.imageload.api.ImageDisplayer;
import component.passport.PassportManager;
import component.thread.FunctionalThread;
import component.thread.base.ParamRunnable;
import component.toolkit.utils.SPUtils;

import service.extension.ctj.CtjUtil;
import service.share.ShareWrapper;
import service.share.base.QqEvent;
import service.share.base.WechatEvent;
import service.share.model.ImageMessage;
import service.usertask.presentation.manager.UserTaskManager;

import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.YdProToastUtils;

import eldara.business.usercenter.R;

@Route(path = "/usercenter/share")
public class ShareActivity extends BaseAppCompatActivity implements EventHandler {

	/**
	 * Preview and shared message both use imageDir + fileName + ".jpg", so fileName "a" gives
	 * imageDir + "a.jpg" and a null fileName gives "null.jpg".
	 */
	public static final String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.baidu.eldara/files/temp/";

	private ImageView shareImageView;
	private LinearLayout wechatLayout;
	private LinearLayout wechatCircleLayout;
	private LinearLayout qqLayout;
	private LinearLayout qzoneLayout;

	/**
	 * Filled from the "filename" extra by ARouter injection in onCreate; read in initViews and in
	 * doShare.
	 */
	@Autowired(name = "filename")
	String fileName;

	private TextView tipsText;

	/**
	 * One constant per share target; each click listener passes its own and handleResult switches
	 * on it.
	 */
	enum Type {
		WC_CIRCLE, WC, QQ, QZON;
	}

	@Override
	protected Object getLayout() {
		return R.layout.activity_share;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection runs first so fileName is set before any base-class setup in super.onCreate.
		ARouter.getInstance().inject(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews(Intent intent) {
		super.initViews(intent);
		wechatLayout = (LinearLayout) findViewById(R.id.ll_share_wechat);
		wechatCircleLayout = (LinearLayout) findViewById(R.id.ll_share_wechat_circle);
		qqLayout = (LinearLayout) findViewById(R.id.ll_share_qq);
		qzoneLayout = (LinearLayout) findViewById(R.id.ll_share_qzon);
		shareImageView = (ImageView) findViewById(R.id.sv_share);
	    tipsText=(TextView) findViewById(R.id.tv_share_tips);
		// The tip is replaced only when logged in, the share switch in eldara_common_config is 1
		// and the stored tip is non-empty; otherwise the layout text stays.
		if (PassportManager.getInstance().isLogin() && SPUtils.getInstance("eldara_common_config").getInt("user_center_share_switch") == 1) {
			String tips= SPUtils.getInstance("eldara_common_config").getString("user_center_share_tip");
			if(!TextUtils.isEmpty(tips)){
				tipsText.setText(tips);
			}
		}

		ImageDisplayer.with(this).load(imageDir + fileName + ".jpg").into(shareImageView);
		setClickListeners();
		// Both types are handled in onEvent and removed again in onDestroy.
		EventDispatcher.getInstance().subscribe(110, this);
		EventDispatcher.getInstance().subscribe(111, this);
	}

	private void setClickListeners() {
		wechatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare(Type.WC);
			}
		});
		wechatCircleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare(Type.WC_CIRCLE);
			}
		});
		qqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare(Type.QQ);
			}
		});
		qzoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare(Type.QZON);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back goes through finish so the bottom exit animation is used.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Enter animation 0 means none; the leaving screen uses the bottom exit animation.
		overridePendingTransition(0, uniform.custom.R.anim.anim_activity_out_bottom);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.onUserInteraction();
		}
		// Any touch the window's views do not consume closes the screen; returning true always
		// keeps the activity's own onTouchEvent from running.
		if (!getWindow().superDispatchTouchEvent(event)) {
			finish();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the Tencent SDK together with the share wrapper's listener.
		Tencent.onActivityResultData(requestCode, resultCode, data, ShareWrapper.getInstance().getUiListener());
	}

	private void doShare(final Type type) {
		/**执行**/
		FunctionalThread.getInstance().plan(new ParamRunnable() {
			@Override
			public Object run(Object pre) {
				/**准备参数**/
				return prepare(pre);
			}

			public Boolean prepare(Object pre) {
				return true;
			}

		}).onBackground().plan(new ParamRunnable() {
			@Override
			public Object run(Object pre) {
				/**处理结果**/
				return handleResult((Boolean) pre);
			}

			public Object handleResult(Boolean res) {
				if (res) {
					ImageMessage shareMessage = new ImageMessage();
					shareMessage.localImagePath = imageDir + fileName + ".jpg";
					// Each branch posts its statistic before calling the Wechat or Qq helper for
					// that target.
					switch (type) {
						case WC_CIRCLE:
							CtjUtil.getInstance().postAct("usercenter_friends_share_click");
							WechatEvent.shareImageToWechatTimeline(ShareActivity.this, shareMessage);
							break;
						case WC:
							CtjUtil.getInstance().postAct("usercenter_we_chat_share_click");
							WechatEvent.shareImageToWechat(ShareActivity.this, shareMessage);
							break;
						case QQ:
							CtjUtil.getInstance().postAct("usercenter_qq_share_click");
							QqEvent.shareImageToQq(ShareActivity.this, shareMessage);
							break;
						case QZON:
							CtjUtil.getInstance().postAct("usercenter_qq_space_share_click");
							QqEvent.publishImageToQzone(ShareActivity.this, shareMessage);
							break;
					}
				} else {
					YdProToastUtils.showToast("分享失败");
				}
				return null;
			}
		}).onMainThread().execute();

	}

	@Override
	protected void onDestroy() {
		EventDispatcher.getInstance().unsubscribe(110, this);
		EventDispatcher.getInstance().unsubscribe(111, this);
		super.onDestroy();
	}

	@Override
	public void onEvent(Event event) {
		// Type 110 runs the share user task when logged in with the share switch at 1, then
		// closes; type 111 only closes.
		if (110 == event.getType()) {
			if (PassportManager.getInstance().isLogin() && SPUtils.getInstance("eldara_common_config").getInt("user_center_share_switch") == 1) {
				UserTaskManager.getInstance().doTask("1d2e453610661ed9ad51f305", null);
			}
			finish();
		} else if (111 == event.getType()) {
			finish();
		}
	}
}
