/*
 * Implements IShareAction by packing title, content, image URL and share URL into a ShareMessage,
 * with content going to summary. It then opens ShareUtil's share dialog on the given activity.
 */
package service.share;

import android.app.Activity;

import service.extension.interfaces.IShareAction;
import service.share.model.ShareMessage;

public class ShareActionImpl implements IShareAction {

    @Override
    public void shareMessage(Activity activity, String title, String content, String imageUrl,String shareUrl) {
        ShareMessage shareMessage = new ShareMessage();
        shareMessage.title = title;
        shareMessage.summary = content;
        shareMessage.targetUrl = shareUrl;
        shareMessage.imageUrl = imageUrl;
        ShareUtil.showShareDialog(activity,shareMessage);
    }
}
