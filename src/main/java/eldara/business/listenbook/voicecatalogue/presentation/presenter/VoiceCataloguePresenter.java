/*
 * Drives the listen-book catalogue screen: it runs the catalogue use case for one docId, hands the
 * result or error to the view, and keeps the view's play marker in step with the shared voice
 * controller. The constructor registers a listener with that controller, so each instance needs a
 * later unregisterVoiceListener call or it stays registered. Play state is pushed after a
 * successful load and on play, pause, stop, chapter-change and book-end callbacks, but only while
 * the controller holds this same docId. Item clicks log an action, publish an event and open the
 * player page.
 */
package eldara.business.listenbook.voicecatalogue.presentation.presenter;

import android.text.TextUtils;

import business.interfaces.BusinessTransfer;
import business.interfaces.IVoiceController;

import com.alibaba.android.arouter.launcher.ARouter;

import component.event.Event;
import component.event.EventDispatcher;

import service.interfaces.ServiceTransfer;
import service.struct.executor.UseCase;
import service.struct.executor.UseCaseHandler;

import eldara.business.listenbook.voicecatalogue.domain.VoiceCatalogueCase;
import eldara.business.listenbook.voicecatalogue.presentation.view.listener.OnItemClickListener;
import eldara.business.listenbook.voicecatalogue.presentation.view.panel.VoiceCatalogueView;

/**
 * 听书目录的Presenter类
 */

public class VoiceCataloguePresenter implements OnItemClickListener {

    private UseCaseHandler useCaseHandler;

    private VoiceCatalogueView view;

    private String docId;

    private VoiceCatalogueCase useCase;


    /**
     * One listener object is kept for the presenter's lifetime so the instance passed to
     * addVoiceListener is the same one later passed to removeVoiceListener.
     */
    private OnVoiceListener voiceListener = new OnVoiceListener();

    /**
     * 构造函数
     *
     * @param docId          听书Id
     * @param view           View对应的接口
     * @param useCaseHandler UseCaseHandler
     * @param useCase        VoiceCatalogueCase
     */
    public VoiceCataloguePresenter(String docId,
                                   VoiceCatalogueView view,
                                   UseCaseHandler useCaseHandler,
                                   VoiceCatalogueCase useCase) {
        this.docId = docId;
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.useCase = useCase;
        BusinessTransfer.$().getVoiceController().addVoiceListener(this.voiceListener);
    }

    /**
     * 加载听书的目录信息
     */
    public void loadCatalogue() {
        // The request carries only docId; on success the catalogue is handed to the view first and
        // play state refreshed after, so the play marker is applied to rows that already exist.
        useCaseHandler.execute(useCase, new VoiceCatalogueCase.RequestValues(this.docId),
                new UseCase.UseCaseCallback<VoiceCatalogueCase.ResponseValue>() {

                    @Override
                    public void onSuccess(VoiceCatalogueCase.ResponseValue responseValue) {
                        if (view != null) {
                            view.showCatalogue(responseValue.result);
                            refreshPlayState();
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        if (view != null) {
                            view.showError(error);
                        }

                    }
                });
    }

    /**
     * Removes the listener added in the constructor; the owning view calls this when it is
     * destroyed so controller callbacks stop reaching it.
     */
    public void unregisterVoiceListener() {
        BusinessTransfer.$().getVoiceController().removeVoiceListener(this.voiceListener);
    }

    /**
     * 刷新当前播放内容的播放状态
     */
    private void refreshPlayState() {
        IVoiceController.State state = BusinessTransfer.$().getVoiceController().getState();
        String chapterId = BusinessTransfer.$().getVoiceController().getPlayChapterPosition();
        String bookId = BusinessTransfer.$().getVoiceController().getBookId();
        if (view != null) {
            // Skips the update when the controller has no book or holds another one, e.g.
            // controller bookId "A" with docId "B" returns without touching the view.
            if (TextUtils.isEmpty(bookId) || !this.docId.equals(bookId)) {
                return;
            }
            view.showPlayState(chapterId, state);
        }
    }

    @Override
    public void onItemClick(String position) {
        // Logs the click with this book's docId and the clicked item's position before anything
        // else runs.
        ServiceTransfer.$().getCtj().addAct("listenbook_catalogue_item_click",
                new Object[]{"place_id", this.docId, "item_id", position});
        // Publishes event type 116 with the clicked position, then opens the player page below.
        EventDispatcher.getInstance().publish(new Event(116, position));
        // The player page receives docId and position as string extras.
        ARouter.getInstance().build("/mediaplayer/page").withString("docId", this.docId)
                .withString("position", position).navigation();
    }

    /**
     * State-change, progress and error callbacks are ignored; the remaining callbacks re-sync the
     * play marker through refreshPlayState.
     */
    class OnVoiceListener implements IVoiceController.OnVoiceListener {

        @Override
        public void onStateChanged(IVoiceController.State newState) {
        }

        @Override
        public void playChapter(String bookName, String chapterName, IVoiceController.EnergyState state) {
            refreshPlayState();
        }

        @Override
        public void onPlay(IVoiceController.EnergyState state, int wholeTime) {
            refreshPlayState();
        }

        @Override
        public void onProgress(int currentPosition, int duration) {
        }

        @Override
        public void onPause() {

            refreshPlayState();
        }

        @Override
        public void onStop() {

            refreshPlayState();
        }

        @Override
        public void onError() {
        }

        @Override
        public void onBookEnd() {
            refreshPlayState();
        }

    }
}
