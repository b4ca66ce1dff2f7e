/*
 * Reports QQ share results by publishing an event through EventDispatcher and then showing a
 * toast.
 */
package service.share.callback;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import component.event.Event;
import component.event.EventDispatcher;

import uniform.custom.utils.YdProToastUtils;

/**
 * QQ分享回调
 */
public class QqShareListener implements IUiListener {

    @Override
    public void onComplete(Object o) {
        EventDispatcher.getInstance().publish(new Event(110, null));
        YdProToastUtils.showToast("分享成功");
    }

    @Override
    public void onError(UiError uiError) {
        // Errors and cancellations both publish code 111, so subscribers cannot tell them apart;
        // only the toast text differs.
        EventDispatcher.getInstance().publish(new Event(111, null));
        YdProToastUtils.showToast("分享失败");
    }

    @Override
    public void onCancel() {
        EventDispatcher.getInstance().publish(new Event(111, null));
        YdProToastUtils.showToast("取消分享");
    }
}
