/*
 * Fetches book updates through GetUpdateBookCase on the UseCaseHandler and passes the list or the
 * exception to a ShowUpdateView. ShowUpdateFragment creates it in handleArguments and calls
 * clearView in onDetach.
 */
package eldara.business.bookshelf.presentation.view.presenter;

import service.struct.executor.UseCase;
import service.struct.executor.UseCaseHandler;

import eldara.business.bookshelf.domain.GetUpdateBookCase;
import eldara.business.bookshelf.presentation.view.panel.ShowUpdateView;

public class ShowUpdatePresenter {
    private ShowUpdateView view;
    private GetUpdateBookCase updateBookCase;
    private UseCaseHandler useCaseHandler;

    public ShowUpdatePresenter(ShowUpdateView view, GetUpdateBookCase updateBookCase, UseCaseHandler useCaseHandler) {
        this.view = view;
        this.updateBookCase = updateBookCase;
        this.useCaseHandler = useCaseHandler;
    }

    /**
     * Each call starts a fresh request with empty request values. Overlapping calls from refreshes
     * and events each call back on their own.
     */
    public void loadUpdates() {
        useCaseHandler.execute(updateBookCase, new GetUpdateBookCase.RequestValues(), new UseCase.UseCaseCallback<GetUpdateBookCase.ResponseValue>() {
            @Override
            public void onSuccess(GetUpdateBookCase.ResponseValue t) {
                if (view != null) {
                    view.showUpdates(t.updates);
                }
            }

            @Override
            public void onError(Exception e) {
                if (view != null) {
                    view.showError(e);
                }
            }
        });
    }

    /**
     * Results that arrive after this call are discarded.
     */
    public void clearView() {
        view = null;
    }
}
