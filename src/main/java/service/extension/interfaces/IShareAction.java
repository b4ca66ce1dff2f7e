/*
 * Declares the "share" service that BaseWebActivity.doShare looks up to share a title, text, link
 * and icon.
 */
package service.extension.interfaces;

import android.app.Activity;

import java.io.Serializable;

public interface IShareAction extends Serializable{

    static final String SERVICE_IMPL_SHARE = "share";

    void shareMessage(Activity activity,String title,String content,String shareUrl,String icon);
}
