/*
 * Tracks which of five states the player's bottom bar is in. setState updates the view to match
 * the new state, and onBottomAction runs the presenter action tied to the current state. Leaving a
 * state removes the advert view and the presenter's advert listener, and the listener is added
 * back only when entering AD.
 */
package eldara.business.listenbook.player.presentation.presenter;

import business.interfaces.BusinessTransfer;
import business.interfaces.IVoiceController;

import eldara.business.listenbook.player.presentation.view.panel.PlayerView;

public class BottomBarControl {

    PlayerView view;

    enum BOTTOM_STATE {
        AD, //广告界面
        LOCK,//未解锁状态
        ENERGY_LESS,//能量不足状态
        EGG, //能量球
        NO_BUY //未购买状态
    }

    /**
     * Starts in AD, a state for which onBottomAction does nothing and setState makes no view
     * change.
     */
    private BottomBarControl.BOTTOM_STATE state = BottomBarControl.BOTTOM_STATE.AD;
    PlayPresenter presenter;

    public BottomBarControl(PlayerView view, PlayPresenter presenter) {
        this.view = view;
        this.presenter = presenter;
    }

    /**
     * Release AD from Player
     */
    private void releaseAdvert() {
        // With no view, nothing is removed, and that includes the listener.
        if (view != null) {
            view.removeAdView();//请求播放控件将对应广告移除
            BusinessTransfer.$().getVoiceController().removeOnAdvertListener(IVoiceController.ADVERT.TYPE_ONE, presenter.advertListener);
        }
    }

    public void onBottomAction() {
        switch (state) {
            case LOCK:
                if (presenter != null) {
                    presenter.requestBookData();
                }
                break;

            case ENERGY_LESS:
                if (presenter != null) {
                    presenter.onShow();
                }
                break;

            case EGG:
                if (presenter != null) {
                    presenter.claimEggTask();
                }
                break;

            case NO_BUY:
                if(presenter != null){
                    presenter.onHide();
                }
                break;
        }
    }

    public void setState(BottomBarControl.BOTTOM_STATE bottomState) {
        // Advert cleanup and listener changes run only on an actual change, so calling setState
        // with the current state repeats the view update below without touching the listener. E.g.
        // AD to LOCK removes the ad view and listener, then calls setEnergyLocked(false); LOCK to
        // AD removes the listener and then adds it again.
        if (state != bottomState) {
            releaseAdvert(); //移除任意广告状态
            if (bottomState == BottomBarControl.BOTTOM_STATE.AD) {
            BusinessTransfer.$().getVoiceController().addOnAdvertListener(IVoiceController.ADVERT.TYPE_ONE,presenter.advertListener);
            }
        }
        switch (bottomState) {
            case LOCK:
                if (view != null) {
                    view.setEnergyLocked(false);
                }
                break;

            case ENERGY_LESS:
                if (view != null) {
                    view.setEnergyLocked(true);
                }
                break;

            case EGG:
                if (view != null) {
                    view.showLockedState();
                }
                break;

            case NO_BUY:
                if (view != null) {
                    view.showCannotListen();
                }
                break;
        }
        // The new state is stored last, so the comparison above sees the previous state.
        state = bottomState;
    }

}
