/*
 * Builds parameter bundles from ShareMessage or ImageMessage data and passes them to the shared
 * Tencent instance held by ShareWrapper, to share to QQ chat or to Qzone. Every method passes the
 * same UI listener from ShareWrapper to the SDK. The web variants also use that listener to report
 * missing required fields, so callers see validation failures and SDK results in one place. A null
 * web model or a null Qzone image message throws instead.
 */
package service.share.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.UiError;

import java.util.ArrayList;

import service.share.ShareWrapper;
import service.share.model.ImageMessage;
import service.share.model.ShareMessage;

public class QqEvent {

    /**
     * 分享网页到QQ
     *
     * @param activity activity对象
     */
    public static void shareWebToQq(Activity activity, ShareMessage model) {
        // A null model throws here, while empty fields below are reported through the listener
        // without throwing.
        if (model == null) {
            throw new RuntimeException("model不能为空");
        }
        if (TextUtils.isEmpty(model.title) || TextUtils.isEmpty(model.targetUrl)) {
            // Title and target link are both required: if either is null or empty, onError
            // receives code -1 and nothing is sent. Summary and image URL may be empty.
            ShareWrapper.getInstance().getUiListener().onError(new UiError(-1, "", "标题跟内容链接是必填选项"));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", model.title);//分享标题
        bundle.putString("targetUrl", model.targetUrl);//分享内容跳转链接
        bundle.putString("summary", model.summary);
        bundle.putString("imageUrl", model.imageUrl);
        ShareWrapper.getInstance().getTencent().shareToQQ(activity, bundle, ShareWrapper.getInstance().getUiListener());
    }

    /**
     * 分享图片本地文件到QQ
     */
    public static void shareImageToQq(Activity activity, ImageMessage imageMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 5);
        // Only the local file path goes into the bundle, so this share needs no title or link.
        bundle.putString("imageLocalUrl", imageMessage.localImagePath);
        ShareWrapper.getInstance().getTencent().shareToQQ(activity, bundle, ShareWrapper.getInstance().getUiListener());
    }


    /**
     * 分享网页到qq空间
     *
     * @param activity activity对象
     */
    public static void shareWebToQzone(Activity activity,
                                       ShareMessage model) {
        Bundle params = new Bundle();
        if (model == null) {
            throw new RuntimeException("model不能为空");
        }
        if (TextUtils.isEmpty(model.title) || TextUtils.isEmpty(model.targetUrl)) {
            ShareWrapper.getInstance().getUiListener().onError(new UiError(-1, "", "标题跟内容链接是必填选项"));
            return;
        }
        params.putInt("req_type", 1);
        params.putString("title", model.title);//分享标题
        params.putString("summary", model.summary);//分享summary
        params.putString("targetUrl", model.targetUrl);//分享内容跳转链接
        // Qzone takes preview images as a list. An empty imageUrl gives an empty list, not a list
        // holding an empty string.
        ArrayList<String> imagesList = new ArrayList<>();
        if (!TextUtils.isEmpty(model.imageUrl)){
            imagesList.add(model.imageUrl);
        }
        params.putStringArrayList("imageUrl", imagesList);
        ShareWrapper.getInstance().getTencent().shareToQzone(activity, params, ShareWrapper.getInstance().getUiListener());
    }

    /**
     * 分享图片至空间
     *
     * @param activity     activity对象
     */
    public static void publishImageToQzone(Activity activity, ImageMessage imageMessage) {
        // The image message is checked for null here, before any bundle is built.
        if (imageMessage == null) {
            throw new RuntimeException("imageMessage不能为空");
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 3);
        ArrayList<String> imageUrls = new ArrayList<>();
        // An empty localImagePath still publishes, but with an empty image list.
        if (!TextUtils.isEmpty(imageMessage.localImagePath)) {
            imageUrls.add(imageMessage.localImagePath);
        }
        params.putStringArrayList("imageUrl", imageUrls);
        ShareWrapper.getInstance().getTencent().publishToQzone(activity, params, ShareWrapper.getInstance().getUiListener());
    }
}
