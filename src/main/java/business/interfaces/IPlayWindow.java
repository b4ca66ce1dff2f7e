package business.interfaces;

import android.app.Activity;

import java.io.Serializable;

import uniform.custom.PlayWindowConfig;

/**
 * 特殊位置拉起窗口接口
 */
public interface IPlayWindow extends Serializable {
    /**
     * 显示特殊位置悬浮窗
     * 
     * @param activity
     */
    public void showPlayWindow(Activity activity, PlayWindowConfig config);

    /**
     * 移除特殊位置悬浮窗(停止播放)
     * 
     * @param activity
     */
    public void removePlayWindow(Activity activity);

    /**
     * 隐藏特殊位置悬浮窗
     * 
     * @param activity
     */
    public void hidePlayWindow(Activity activity);
}
