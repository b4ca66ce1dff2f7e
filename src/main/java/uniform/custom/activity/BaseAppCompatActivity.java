/*
 * Base activity that builds its content from getLayout, tints the status bar, applies night mode,
 * and creates the permission handler and play-window config. It forwards each lifecycle callback
 * and activity result to ComponentTransfer's activity lifecycle listener. onCreate fixes the
 * order: optional slide-to-exit layout, content view, window params, initViews, then the
 * permission handler and PlayWindowConfig, so initViews still sees both as null. isActive turns
 * true in onResume and false only in finish or onDestroy.
 */
package uniform.custom.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import uniform.custom.PlayWindowConfig;
import uniform.custom.utils.DayNightModeManager;
import uniform.custom.utils.StatusBarUtil;
import uniform.custom.utils.permissions.BaseHandlerPermissions;
import uniform.custom.widget.SlideLayout;
import uniform.interfaces.ComponentTransfer;

/**
 * @desc 基类Activity
 */
public abstract class BaseAppCompatActivity<T extends BaseHandlerPermissions> extends AppCompatActivity {

    /**
     * Set in onResume and cleared only in finish and onDestroy, so it stays true through onPause
     * and onStop.
     */
    protected boolean isActive;

    /**
     * 权限处理
     */
    private T mHandlerPermissions;

    /**
     * 播放视频的配置信息
     */
    private PlayWindowConfig mPlayWindowConfig;

    /**
     * 创建数据权限处理
     * @return 返回权限配置
     */
    public T createHandlerPermissions() {
        // Default returns null, which turns off permission-result forwarding and dialog dismissal.
        return null;
    }


    /**
     * 创建 视频播放窗口的 配置信息
     */
    protected PlayWindowConfig createPlayWindowConfig() {
         /* windowIndex 视频窗口位置的索引，默认为 -1 */
        return new PlayWindowConfig();
    }

    public PlayWindowConfig getPlayWindowConfig() {
        return mPlayWindowConfig;
    }

    public T getHandlerPermissions() {
        return mHandlerPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mHandlerPermissions != null) {
            // Results are passed on only when a subclass supplied a handler.
            mHandlerPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 返回布局：布局 id 或 View
     */
    protected abstract Object getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slide layout is attached before the content view is set.
        if (isSlide()) {
            //滑动屏幕退出
            SlideLayout slidlingLayout = new SlideLayout(this);
            slidlingLayout.attachToActivity();
        }

        Object layout = getLayout();
        // A layout resource id and a View are the only types handled; any other value leaves the
        // content view unset.
        if (layout instanceof Integer) {
            setContentView((Integer) layout);
        } else if (layout instanceof View) {
            setContentView((View) layout);
        }
        setWindowParams();
        initViews(getIntent());

        // Created after initViews, so getHandlerPermissions and getPlayWindowConfig return null
        // inside initViews.
        mHandlerPermissions = createHandlerPermissions();

        mPlayWindowConfig = createPlayWindowConfig();


        ComponentTransfer.getInstance().getActivityLifecycle().onCreate(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ComponentTransfer.getInstance().getActivityLifecycle().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // Refreshed on every resume so a mode change made elsewhere takes effect on return.
        DayNightModeManager.refreshNightMode(this);

        ComponentTransfer.getInstance().getActivityLifecycle().onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        ComponentTransfer.getInstance().getActivityLifecycle().onPause(this);


    }

    @Override
    protected void onStop() {
        super.onStop();

        ComponentTransfer.getInstance().getActivityLifecycle().onStop(this);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ComponentTransfer.getInstance().getActivityLifecycle().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        isActive = false;

        // Listeners and permission dialogs are handled before super.onDestroy runs.
        ComponentTransfer.getInstance().getActivityLifecycle().onDestroy(this);


        if (mHandlerPermissions != null) {
            mHandlerPermissions.dismissDialogs();
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        isActive = false;
        super.finish();
    }

    /**
     * 配置相关的特性，需要重写修改
     */
    protected void setWindowParams() {
        if (isStateBarTransparent()) {
            // The default returns white (#ffffff) with tinting enabled.
            StatusBarUtil.setColor(this, getStatusBarColor());
        }
    }


    /**
     * 初始化对应的控件
     */
    protected void initViews(Intent intent) {

    }


    /**
     * @desc 获取状态栏颜色(默认白色)
     */
    protected int getStatusBarColor() {
        return Color.parseColor("#ffffff");
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    /**
     * @return 是否支持滑动退出
     */
    protected boolean isSlide() {
        return false;
    }


    /**
     * @return 是否支持状态栏染色
     */
    protected boolean isStateBarTransparent() {
        return true;
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Night mode is applied once the window is attached.
        DayNightModeManager.applyNightMode(this);
    }



}
