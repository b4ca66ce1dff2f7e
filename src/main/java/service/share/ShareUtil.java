/*
 * Shows a bottom share sheet and sends the message to the WeChat or QQ helpers depending on the
 * tapped item. The layout variant comes from the stored night-mode flag. Four of the sheet's items
 * call the four share helpers with the same ShareMessage, and the remaining public static methods
 * are aliases that forward to those helpers or to the dialog.
 */
package service.share;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import component.toolkit.utils.SPUtils;

import service.share.base.QqEvent;
import service.share.base.WechatEvent;
import service.share.model.ShareMessage;

import uniform.custom.widget.CustomDialog;
import uniform.custom.widget.CustomExtraDialog;

public class ShareUtil {

    public static void showShareDialog(final Activity activity, final ShareMessage message) {
        // Night mode is read from the "pro_sp_1" key read_night_mode and defaults to false, so the
        // light layout is used unless the flag was stored as true.
        boolean isNight = SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode", false);

        int dialogLayoutId;
        if (!isNight) {
            dialogLayoutId = uniform.custom.R.layout.dialog_share_light;
        } else {
            dialogLayoutId = uniform.custom.R.layout.dialog_share_night;
        }

        ((CustomExtraDialog) CustomDialog.createExtraDialog(activity).setGravity(Gravity.BOTTOM)).setContentLayout(dialogLayoutId)
                .setClickListener(uniform.custom.R.id.ll_share_wechat_circle, new View.OnClickListener() {
            // Each listener captures the final activity and message, so a tap shares exactly what
            // was passed when the sheet was built.
            @Override
            public void onClick(View v) {
                shareWechatCircle(activity, message);
            }
        }).setClickListener(uniform.custom.R.id.ll_share_wechat, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWechat(activity, message);
            }
        }).setClickListener(uniform.custom.R.id.ll_share_qzon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQzone(activity, message);
            }
        }).setClickListener(uniform.custom.R.id.ll_share_qq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQq(activity, message);
            }
        }).setClickListener(uniform.custom.R.id.ll_share_weibo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * 分享到微信朋友圈
     *
     * @param activity
     * @param shareBean
     */
    public static void shareWechatCircle(Activity activity, ShareMessage shareBean) {
        WechatEvent.shareWebToWechatTimeline(activity, shareBean);
    }

    /**
     * 分享到微信
     *  @param activity
     * @param share
     */
    public static void shareWechat(Activity activity, ShareMessage share) {
        WechatEvent.shareWebToWechat(activity, share);
    }

    /**
     * 分享到Qzone
     *
     * @param activity
     * @param share
     */
    public static void shareQzone(Activity activity, ShareMessage share) {
        QqEvent.shareWebToQzone(activity, share);
    }

    /**
     * 分享到QQ
     *
     * @param activity
     * @param share
     */
    public static void shareQq(Activity activity, ShareMessage share) {
        QqEvent.shareWebToQq(activity, share);
    }

    /**
     * Same as showShareDialog.
     */
    public static void share(Activity activity, ShareMessage message) {
        // share, shareToQQ, shareToQzone and the two WeChat aliases add no handling of their own.
        showShareDialog(activity, message);
    }

    /**
     * Same as shareQq.
     */
    public static void shareToQQ(Activity activity, ShareMessage share) {
        shareQq(activity, share);
    }

    /**
     * Same as shareQzone.
     */
    public static void shareToQzone(Activity activity, ShareMessage share) {
        shareQzone(activity, share);
    }

    /**
     * Same as shareWechat (to a chat).
     */
    public static void shareToWechat(Activity activity, ShareMessage share) {
        shareWechat(activity, share);
    }

    /**
     * Same as shareWechatCircle (to Moments).
     */
    public static void shareToWeixin(Activity activity, ShareMessage share) {
        // Note the naming: shareToWeixin posts to Moments through shareWechatCircle, while
        // shareToWechat goes to a chat.
        shareWechatCircle(activity, share);
    }

    public enum ClickType {
        WC, WC_CIRCLE, QQ, QZON;
    }

    public interface OnShareClickListener {
    }
}
