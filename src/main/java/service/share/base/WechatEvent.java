/*
 * Sends web pages and local images to WeChat chat or timeline through the SDK API object held by
 * ShareWrapper. Each public method first checks that the WeChat client is installed; if not, it
 * shows a toast and returns. Web shares load the preview image as a bitmap through ImageDisplayer
 * and build and send the request only once the bitmap is ready, so sending happens after the
 * method has returned. Image shares build and send at once. The scene field alone picks chat or
 * timeline, and generateTransaction tags each request.
 */
package service.share.base;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import component.imageload.api.ImageDisplayer;
import component.toolkit.utils.App;

import java.util.List;

import service.share.ShareWrapper;
import service.share.model.ImageMessage;
import service.share.model.ShareMessage;

import uniform.custom.utils.YdProToastUtils;

public class WechatEvent{

    /**
     * 分享到微信
     * @param activity
     * @param shareMessage
     */
    public static void shareWebToWechat(Activity activity, ShareMessage shareMessage) {
        if (!isWechatInstalled()) {
            YdProToastUtils.showToast("请安装微信客户端");
            return;
        }

        final ImageView iv = new ImageView(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(150, 150);
        iv.setLayoutParams(layoutParams);
        // The request is built and sent only inside onResourceReady, so nothing reaches WeChat
        // until the loader delivers a bitmap.
        ImageDisplayer.with(activity).load(shareMessage.imageUrl).error(service.share.R.drawable.network_error_new_img).asBitmap().into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                // The raw SimpleTarget hands over an Object, so the resource is cast to Bitmap;
                // the asBitmap() call in the load chain is what makes this cast hold.
                sendWebpage((Bitmap) resource, glideAnimation);
            }

            public void sendWebpage(Bitmap bmp, GlideAnimation<? super Bitmap> glideAnimation) {
                WXWebpageObject webpage = new WXWebpageObject();
                // shareMessage is captured from the enclosing method, and its fields are read when
                // the bitmap arrives rather than when the share was requested.
                webpage.webpageUrl = shareMessage.targetUrl;
                WXMediaMessage wxmsg = new WXMediaMessage(webpage);
                wxmsg.title = shareMessage.title;
                wxmsg.description = shareMessage.summary;
                //图片缩略图
                wxmsg.setThumbImage(bmp);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The type prefix shows which kind of message a later response belongs to; for
                // "webpage" the tag is "webpage" followed by the current millisecond count.
                req.transaction = generateTransaction("webpage");
                req.message = wxmsg;
                // WXSceneSession sends to a single chat. The timeline method is the same except
                // for this scene value.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                ShareWrapper.getInstance().getWxApi().sendReq(req);
            }
        });
    }

    /**
     * 分享图片
     * @param activity
     * @param imageMessage
     */
    public static void shareImageToWechat(Activity activity, ImageMessage imageMessage) {
        if (!isWechatInstalled()) {
            YdProToastUtils.showToast("请安装微信客户端");
            return;
        }
        WXImageObject wxImageObject = new WXImageObject();
        // The image is sent by local file path only, with no thumbnail, title or description.
        wxImageObject.imagePath = imageMessage.localImagePath;

        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImageObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction("img");
        req.message = wxMediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        ShareWrapper.getInstance().getWxApi().sendReq(req);
    }

    /**
     * 分享到朋友圈
     * @param activity
     * @param shareMessage
     */
    public static void shareWebToWechatTimeline(Activity activity, ShareMessage shareMessage) {
        if (!isWechatInstalled()) {
            YdProToastUtils.showToast("请安装微信客户端");
            return;
        }

        final ImageView iv = new ImageView(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(150, 150);
        iv.setLayoutParams(layoutParams);
        // Same load-then-send flow as the chat variant; only the scene set below differs.
        ImageDisplayer.with(activity).load(shareMessage.imageUrl).error(service.share.R.drawable.network_error_new_img).asBitmap().into(new SimpleTarget() {

            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                sendWebpage((Bitmap) resource, glideAnimation);
            }

            public void sendWebpage(Bitmap bmp, GlideAnimation<? super Bitmap> glideAnimation) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareMessage.targetUrl;
                WXMediaMessage wxmsg = new WXMediaMessage(webpage);
                wxmsg.title = shareMessage.title;
                wxmsg.description = shareMessage.summary;
                //图片缩略图
                wxmsg.setThumbImage(bmp);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = generateTransaction("webpage");
                req.message = wxmsg;
                // WXSceneTimeline posts to the timeline instead of a chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                ShareWrapper.getInstance().getWxApi().sendReq(req);
            }
        });
    }

    /**
     * 分享图片到朋友圈
     *
     * @param activity
     * @param imageMessage
     */
    public static void shareImageToWechatTimeline(Activity activity, ImageMessage imageMessage) {
        if (!isWechatInstalled()) {
            YdProToastUtils.showToast("请安装微信客户端");
            return;
        }
        WXImageObject wxImageObject = new WXImageObject();
        // A null imageMessage is not checked here, so it fails at this dereference.
        wxImageObject.imagePath = imageMessage.localImagePath;

        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImageObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction("img");
        req.message = wxMediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        ShareWrapper.getInstance().getWxApi().sendReq(req);
    }


    /**
     * 判断微信客户端是否存在
     * @return
     */
    private static boolean isWechatInstalled() {
        // 1.通过微信SDK判断手机是否安装了微信
        if (ShareWrapper.getInstance().getWxApi().isWXAppInstalled()) {
            // Returns at once when the SDK reports the client as installed; the package scan below
            // runs only when it does not.
            return true;
        }
        // 2.在已安装的应用列表中查找微信包名
        else {
            // Flag 0 asks the package manager for no extra package details; only the package names
            // are compared.
            List<PackageInfo> packagesInfo = App.getInstance().context.getPackageManager().getInstalledPackages(0);
            // A null package list falls through and counts as not installed.
            if (packagesInfo != null) {
                for (int i = 0; i < packagesInfo.size(); i++) {
                    String packageName = packagesInfo.get(i).packageName;
                    // The WeChat package name is compared ignoring case, and the first match ends
                    // the scan.
                    if (packageName.equalsIgnoreCase("com.tencent.mm")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String generateTransaction(String str) {
        // A null prefix gives only the millisecond count. Two calls with the same prefix in the
        // same millisecond give equal tags.
        if (str == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return str + System.currentTimeMillis();
    }

}
