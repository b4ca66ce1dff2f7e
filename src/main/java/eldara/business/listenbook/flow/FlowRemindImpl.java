package eldara.business.listenbook.flow;

import android.app.Activity;
import android.content.Context;

import business.interfaces.BusinessTransfer;
import business.interfaces.IFlowRemind;
import business.interfaces.IVoiceController;

import uniform.interfaces.ComponentTransfer;

/**
 * IFlowRemind over FlowRemindManager: the mobile-data reminder shown before listening, and again
 * when playback moves onto a mobile network.
 */
public class FlowRemindImpl implements IFlowRemind {

    @Override
    public void init(Context context) {
        FlowRemindManager.getInstance().register(context);
    }

    @Override
    public void showFlowRemind(Activity context, FlowRemindCallBack callBack) {
        FlowRemindManager.getInstance().requestRemind(context, callBack);
    }

    /**
     * On a switch to a mobile network while a book is playing and the tip is allowed, playback
     * pauses and the reminder asks on the current activity; agreeing resumes it.
     */
    @Override
    public void onNetWorkChange(NetState netState) {
        final IVoiceController controller = BusinessTransfer.$().getVoiceController();
        if (netState == NetState.G_NET && controller.isPlaying() && isNeedFlowRemind()) {
            controller.playOrPause();
            Activity activity = ComponentTransfer.getInstance().getActivityProvider().getCurrentActivity();
            FlowRemindManager.getInstance().requestRemind(activity, new FlowRemindCallBack() {
                @Override
                public void onClickAgree() {
                    if (!controller.isPlaying()) {
                        controller.playOrPause();
                    }
                }

                @Override
                public void onClickDisagree() {
                }
            });
        }
    }

    @Override
    public boolean isNeedFlowRemind() {
        return FlowRemindManager.getInstance().shouldRemind();
    }

    @Override
    public void destroy(Context context) {
        FlowRemindManager.getInstance().unregister(context);
    }
}
