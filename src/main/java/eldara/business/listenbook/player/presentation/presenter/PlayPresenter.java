/*
 * Presenter for the listen-book player screen that ties a PlayerView to the shared voice
 * controller, the event dispatcher, the user task manager and the ad manager. The constructor
 * registers three inner listeners on the voice controller and subscribes to event type 57.
 * release() clears playerView and unregisters the same listener instances, so it must be the last
 * call. Voice callbacks turn the controller's energy and lock states into BottomBarControl states
 * and view updates, and add or remove the advert listener along the way. Gesture callbacks close
 * the player on a swipe down or on a tap above the root container.
 */
package eldara.business.listenbook.player.presentation.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import business.interfaces.BusinessTransfer;
import business.interfaces.IFlowRemind;
import business.interfaces.IVoiceController;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;
import component.thread.FunctionalThread;
import component.toolkit.utils.LogUtils;

import service.struct.executor.UseCase;
import service.struct.executor.UseCaseHandler;
import service.usertask.data.model.TaskResultEntity;
import service.usertask.presentation.callback.DoTaskRequestCallback;
import service.usertask.presentation.manager.UserTaskManager;

import uniform.custom.widget.gesture.ISwipeGestureListener;
import uniform.ydcustom.callback.ICallback;

import eldara.business.listenbook.R;
import eldara.business.listenbook.player.domain.ListenBookCase;
import eldara.business.listenbook.player.presentation.view.panel.PlayerView;

public class PlayPresenter implements EventHandler, ISwipeGestureListener {
    private static final String TAG = PlayPresenter.class.getName();

    /**
     * Built in the constructor around the view and this presenter; every bottom-bar state change
     * in this class goes through its setState.
     */
    BottomBarControl bottomBarControl;

    /**
     * Cleared by release(); every callback checks it for null, so callbacks that run after release
     * change nothing on screen.
     */
    PlayerView playerView;

    /**
     * Kept as fields so release() and the lock callbacks can remove the very instances that were
     * added.
     */
    OnVoiceListener voiceListener = new OnVoiceListener();
    OnEnergyListener energyListener = new OnEnergyListener();
    OnAdvertListener advertListener = new OnAdvertListener();

    /**
     * Matched against event data in onEvent and passed to the book use case and the ad request.
     */
    String bookId;

    private ListenBookCase listenBookCase;

    private UseCaseHandler useCaseHandler;

    public PlayPresenter(PlayerView playerView, String bookId, ListenBookCase useCase,UseCaseHandler useCaseHandler) {
        this.bookId=bookId;

        // The advert listener is added here and again in onEvent and requestBookData, and removed
        // when energy runs out or a pay area locks, so ads follow the lock state.
        BusinessTransfer.$().getVoiceController().addOnAdvertListener(IVoiceController.ADVERT.TYPE_ONE,advertListener);

        BusinessTransfer.$().getVoiceController().addOnEnergyListener(energyListener);
        BusinessTransfer.$().getVoiceController().addVoiceListener(voiceListener);

        this.playerView=playerView;

        bottomBarControl=new BottomBarControl(this.playerView,this);

        this.listenBookCase=useCase;
        this.useCaseHandler= useCaseHandler;

        // Read data is synced here and again in release(), around the player's lifetime.
        BusinessTransfer.$().getReader().syncReadData();

        // Paired with the unsubscribe in release(); without it this presenter would keep receiving
        // events after the screen is gone.
        EventDispatcher.getInstance().subscribe(57,this);
    }

    /**
     * 获取当前速度标识
     * @return
     */
    public String getSpeedText(){
        // The default label is returned when getting or calling the speed function throws
        // anything; the exception is swallowed.
        String speedNormal = "倍速 1.0X";
        try {
            speedNormal = BusinessTransfer.$().getVoiceController().getSpeedFunction().getSpeed();
        } catch (Exception e) {
        }
        return speedNormal;
    }

    /**
     * 获取当前音色标识
     * @return
     */
    public String getTimberText(){
        // Same fallback as getSpeedText: any exception leaves the default timbre name in place.
        String timberName="甜美女声";

        try {
            timberName = BusinessTransfer.$().getVoiceController().getTimberFunction().getTimberName();
        } catch (Exception e) {
        }
        return timberName;
    }

    /**
     * 带流量检测的播放
     * @param bookId
     * @param chapterId
     */
    public void playWithFlowCheck(final Activity activity, final String bookId, final String chapterId){
        // Loading is shown before the flow check, so it also covers the time the flow dialog is
        // open; playChapter hides it once a chapter starts.
        if(playerView!=null){
            playerView.showLoading();
        }

        // When a flow reminder is needed, playback waits for the user's choice: agree starts the
        // same play call as the else branch, and disagree finishes the activity.
        if(BusinessTransfer.$().getFlowRemind().isNeedFlowRemind()){
            BusinessTransfer.$().getFlowRemind().showFlowRemind(activity,new IFlowRemind.FlowRemindCallBack() {
                @Override
                public void onClickAgree() {
                    BusinessTransfer.$().getVoiceController().play(bookId,chapterId);
                }

                @Override
                public void onClickDisagree() {
                    if(activity!=null){
                        activity.finish();
                    }
                }
            });
        }else{
            BusinessTransfer.$().getVoiceController().play(bookId,chapterId);
        }
    }


    @Override
    public void onEvent(Event event) {
        // Only event type 57 with non-null data is handled, and the data's string form must be
        // this player's book id.
        if(event.getType()== 57 && event.getData()!=null){
            final String objectId=event.getData().toString();
            if(!TextUtils.isEmpty(objectId) && objectId.equals(bookId)){
                // The unlocked-state update and listener re-add run on the main thread because
                // they touch the view.
                FunctionalThread.getInstance().plan(new Runnable() {
                    @Override
                    public void run() {
                        if(playerView!=null){
                            playerView.showUnlockedState();
                        }

                        // Restores the advert listener that lockOnEnergyLess or lockOnPayArea may
                        // have removed.
                        BusinessTransfer.$().getVoiceController().addOnAdvertListener(IVoiceController.ADVERT.TYPE_ONE,advertListener);
                    }
                }).onMainThread().execute();
            }
        }
    }

    class OnEnergyListener implements IVoiceController.OnEnergyListener{
        @Override
        public void lockOnEnergyLess() {

            if(playerView!=null){
                // Task status 0 for this task id speaks the egg tip and shows the EGG bar. Any
                // other status shows ENERGY_LESS. claimEggTask uses the same check.
                if(UserTaskManager.getInstance().getTaskStatus("19d9ad51f01dc281e53af005")==0){
                    BusinessTransfer.$().getVoiceController().speak(playerView.getContext().getString(R.string.str_player_book_egg_tips));
                    bottomBarControl.setState(BottomBarControl.BOTTOM_STATE.EGG);
                }else{
                    bottomBarControl.setState(BottomBarControl.BOTTOM_STATE.ENERGY_LESS);
                }

            }

            // Removed even when the view is already null, so no ads are requested while playback
            // is locked for low energy.
            BusinessTransfer.$().getVoiceController().removeOnAdvertListener(IVoiceController.ADVERT.TYPE_ONE,advertListener);

        }

        @Override
        public void lockOnPayArea(boolean notRemark) {
            if(playerView!=null){

                // With notRemark true the bar shows NO_BUY and the advert listener stays.
                // Otherwise the listener is removed and the bar shows LOCK.
                if(notRemark){
                    bottomBarControl.setState(BottomBarControl.BOTTOM_STATE.NO_BUY);
                }else{
                    BusinessTransfer.$().getVoiceController().removeOnAdvertListener(IVoiceController.ADVERT.TYPE_ONE,advertListener);
                    bottomBarControl.setState(BottomBarControl.BOTTOM_STATE.LOCK);
                }
            }
        }
    }



    /**
     * 监听
     */
    class OnVoiceListener implements IVoiceController.OnVoiceListener {
        @Override
        public void onStateChanged(IVoiceController.State state) {

        }

        /**
         * ADD and REDUCE both show the AD bar and differ only in the power indicator. NOT_ENOUGH
         * takes the egg or energy-less path, and NEED_BUY shows NO_BUY. Any other value, including
         * null, falls through to LOCK.
         */
        @Override
        public void playChapter(String bookName, String chapterName, IVoiceController.EnergyState consumeState) {
            if(playerView!=null){
                playerView.hideLoading();
                playerView.setBookInfo(bookName,chapterName);

                if(consumeState== IVoiceController.EnergyState.ADD){
                    playerView.showPowerActive();
                    bottomBarControl.setState(BottomBarControl.BOTTOM_STATE.AD);
                }else if(consumeState== IVoiceController.EnergyState.REDUCE){
                    playerView.showPowerInactive();
                    bottomBarControl.setState(BottomBarControl.BOTTOM_STATE.AD);
                }else if(consumeState == IVoiceController.EnergyState.NOT_ENOUGH){
                    if(UserTaskManager.getInstance().getTaskStatus("19d9ad51f01dc281e53af005")==0){
                        BusinessTransfer.$().getVoiceController().speak(playerView.getContext().getString(R.string.str_player_book_egg_tips));
                        bottomBarControl.setState(BottomBarControl.BOTTOM_STATE.EGG);
                    }else{
                        bottomBarControl.setState(BottomBarControl.BOTTOM_STATE.ENERGY_LESS);
                    }
                }else if(consumeState == IVoiceController.EnergyState.NEED_BUY){
                    bottomBarControl.setState(BottomBarControl.BOTTOM_STATE.NO_BUY);
                }else{
                    bottomBarControl.setState(BottomBarControl.BOTTOM_STATE.LOCK);
                }
            }

        }

        @Override
        public void onProgress(int current, int total) {
            if(playerView!=null){
                // A zero total is replaced by 1 so the view never gets a zero total; for example
                // (30, 0) is passed on as (30, 1).
                playerView.updateProgress(current,total==0?1:total);
            }
        }

        @Override
        public void onBookEnd() {
            if(playerView!=null){
                playerView.resetProgress();
            }
        }

        @Override
        public void onPause() {
            if(playerView!=null){
                playerView.showPausedState();
            }
        }

        @Override
        public void onStop() {
            if(playerView!=null){
                playerView.showPausedState();
            }
        }

        @Override
        public void onPlay(IVoiceController.EnergyState consumeState, int wholeTime) {
            // Only ADD and REDUCE set the power indicator; any other state resets the read-book
            // display. startPlayback runs in all three cases.
            if(playerView!=null){

                if(consumeState== IVoiceController.EnergyState.ADD){
                    playerView.showPowerActive();
                }else if(consumeState== IVoiceController.EnergyState.REDUCE){
                    playerView.showPowerInactive();
                }else{
                    playerView.resetReadBook();
                }

                playerView.startPlayback();
            }
        }

        @Override
        public void onError() {
            if(playerView!=null){
                playerView.showPlayControls();
            }
        }
    }


    @Override
    public void onSwipeLeft() {

    }

    @Override
    public void onSwipeRight() {

    }

    @Override
    public void onSwipeUp() {

    }

    @Override
    public void onSwipeDown() {
        if(playerView!=null){
            playerView.closePlayer();
        }
    }

    @Override
    public void onScroll(float x, float y) {

    }

    @Override
    public void onFling(float x, float y) {

    }

    @Override
    public void onSingleTap(MotionEvent event) {
        if(playerView!=null){
            // A tap whose y lies below the root container's top edge does nothing, and a tap above
            // it closes the player. For example, with the container at y=400, a tap at 250 closes
            // the player and a tap at 600 is ignored.
            if(event.getY()>playerView.getRootContainer().getY()){

            }else{
                playerView.closePlayer();
            }
        }
    }

    /**
     * 刷新底部栏
     */
    public void refreshBottomBar(){
        if(bottomBarControl!=null){
            bottomBarControl.onBottomAction();
        }
    }

    public void requestBookData() {
        // Runs ListenBookCase through the handler. On success it publishes event 54 carrying
        // bookId, and errors are ignored.
        useCaseHandler.execute(this.listenBookCase, new ListenBookCase.RequestValues(bookId), new UseCase.UseCaseCallback<ListenBookCase.ResponseValue>() {
            @Override
            public void onSuccess(ListenBookCase.ResponseValue response) {
                // The book is refreshed as unlocked only once the server has granted it.
                EventDispatcher.getInstance().publish(new Event(54,bookId));
            }

            @Override
            public void onError(Exception e) {

            }
        });

        // The advert listener is re-added right away, without waiting for the use case result.
        BusinessTransfer.$().getVoiceController().addOnAdvertListener(IVoiceController.ADVERT.TYPE_ONE,advertListener);
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * The egg task is claimed only when its status is 0 and the user's power is zero or below. In
     * every other case the call just logs.
     */
    public void claimEggTask(){
        int power = BusinessTransfer.$().getUserCenter().getPower();
        if(UserTaskManager.getInstance().getTaskStatus("19d9ad51f01dc281e53af005")==0 && power<=0){
            UserTaskManager.getInstance().doTask("19d9ad51f01dc281e53af005", new DoTaskRequestCallback() {
                @Override
                public void onDoTaskRequestSuccess(String taskId, TaskResultEntity data) {

                    // On success, on the main thread: the book data is requested again, the bar is
                    // set to AD, the playback view starts, and playOrPause toggles the controller.
                    // A failed task request leaves the view as it was.
                    FunctionalThread.getInstance().plan(new Runnable() {
                        @Override
                        public void run() {
                            if(playerView!=null){
                                requestBookData();
                                playerView.showPowerInactive();
                                bottomBarControl.setState(BottomBarControl.BOTTOM_STATE.AD);
                                playerView.startPlayback();
                                BusinessTransfer.$().getVoiceController().playOrPause();
                            }
                        }
                    }).onMainThread().execute();
                }

                @Override
                public void onDoTaskRequestFail(String taskId, int code, Exception e) {

                }
            });
        }else{
            LogUtils.info(TAG,"不可以使用彩蛋...");
        }
    }

    /**
     * Syncs read data first, then nulls the view before removing the listeners, so any callback
     * that still arrives finds no view.
     */
    public void release() {

        BusinessTransfer.$().getReader().syncReadData();

        playerView=null;

        BusinessTransfer.$().getVoiceController().removeOnEnergyListener(energyListener);
        BusinessTransfer.$().getVoiceController().removeOnAdvertListener(IVoiceController.ADVERT.TYPE_ONE, advertListener);
        BusinessTransfer.$().getVoiceController().removeVoiceListener(voiceListener);

        EventDispatcher.getInstance().unsubscribe(57,this);
    }

    /**
     * Reopens the book in the reader at the controller's current read position, stamped with the
     * current time. It needs the view for its context, and the result callbacks do nothing.
     */
    public void reopenBook() {
        if(playerView!=null){

            BusinessTransfer.$().getReader().openBook(playerView.getContext(),
                    bookId,
                    true,
                    BusinessTransfer.$().getVoiceController().getReadPosition(),
                    System.currentTimeMillis(),
                    new ICallback() {
                        @Override
                        public void onSuccess(int code, Object data) {

                        }

                        @Override
                        public void onFail(int code, Object data) {

                        }
                    });

        }
    }


    //广告相关

    class OnAdvertListener implements IVoiceController.OnAdvertListener{
        @Override
        public void showAdvert() {

            if(playerView!=null){

                // The ad view is built with the player's context. Its success callback checks the
                // view again, because release() may have cleared it while the ad was loading.
                BusinessTransfer.$().getAdManager().constructAdView(playerView.getContext(),
                        "1",
                        91,
                        bookId,
                        new ICallback() {
                            @Override
                            public void onSuccess(int code, Object data) {
                                if(playerView!=null){
                                    playerView.showAdView();
                                }
                            }

                            @Override
                            public void onFail(int code, Object data) {

                            }
                        });
            }
        }

        @Override
        public void hideAdvert() {
            // Removes the ad view when the controller asks for it to be hidden; this is a no-op
            // after release().
            if(playerView!=null){
                playerView.removeAdView();
            }
        }
    }




    //底部栏

    public void slideInBottomAnimation(Context context,View view) {
        // Loads the slide-in animation for the given view.
        Animation translateAnimation = AnimationUtils.loadAnimation(context, R.anim.playerview_in_bottom);
        // setFillAfter keeps the view at the animation's end position once it finishes instead of
        // snapping back.
        translateAnimation.setFillAfter(true);
        view.startAnimation(translateAnimation);
        // The listener's methods are all empty, so the animation's end has no further effect.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
