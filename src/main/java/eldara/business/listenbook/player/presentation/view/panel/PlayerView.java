package eldara.business.listenbook.player.presentation.view.panel;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Player screen driven by PlayPresenter and BottomBarControl: book and chapter, play state,
 * progress, the power indicator and the bottom bar (ad, unlock, egg, cannot listen).
 */
public interface PlayerView {

    Context getContext();

    void showLoading();

    void hideLoading();

    /** Book name (shown in 《》) and chapter name of the chapter now played. */
    void setBookInfo(String name, String chapterName);

    void startPlayback();

    void showPausedState();

    /** Progress and whole time, both in seconds. */
    void updateProgress(int progress, int duration);

    void resetProgress();

    void closePlayer();

    /** Power indicator while the chapter adds energy. */
    void showPowerActive();

    /** Power indicator while the chapter consumes energy. */
    void showPowerInactive();

    /** Power indicator at rest. */
    void resetReadBook();

    void showPlayControls();

    /** The player panel; a tap above it closes the player. */
    ViewGroup getRootContainer();

    void showAdView();

    void removeAdView();

    void showSlideAd();

    /** Egg bar: the user may claim the egg task to get energy. */
    void showLockedState();

    /** Unlocked after a purchase: seek bar and ad back. */
    void showUnlockedState();

    /** Lock bar: energy less when true, otherwise an unlock button. */
    void setEnergyLocked(boolean canUnLock);

    void showCannotListen();
}
