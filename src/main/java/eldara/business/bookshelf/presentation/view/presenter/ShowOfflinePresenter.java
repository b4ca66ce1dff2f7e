/*
 * Drives the offline books screen through a shared UseCaseHandler. loadOfflineBooks fetches a page
 * through GetOfflineBookCase, and addToTask submits one OfflineBook through AddToTaskCase. Each
 * outcome goes to the matching ShowOfflineView method. Load errors are kept apart from add-to-task
 * errors, so the view can react to each in its own way. Every callback checks for a view cleared
 * by clearView.
 */
package eldara.business.bookshelf.presentation.view.presenter;

import service.struct.executor.UseCase;
import service.struct.executor.UseCaseHandler;

import eldara.business.bookshelf.data.model.OfflineBook;
import eldara.business.bookshelf.domain.AddToTaskCase;
import eldara.business.bookshelf.domain.GetOfflineBookCase;
import eldara.business.bookshelf.presentation.view.panel.ShowOfflineView;

public class ShowOfflinePresenter {
    private ShowOfflineView view;
    private GetOfflineBookCase offlineBookCase;
    private AddToTaskCase addToTaskCase;
    private UseCaseHandler useCaseHandler;

    public ShowOfflinePresenter(ShowOfflineView view, GetOfflineBookCase offlineBookCase, AddToTaskCase addToTaskCase, UseCaseHandler useCaseHandler) {
        this.view = view;
        this.offlineBookCase = offlineBookCase;
        this.addToTaskCase = addToTaskCase;
        this.useCaseHandler = useCaseHandler;
    }

    /**
     * page and count go unchanged into RequestValues. Success delivers t.books, and any exception
     * goes to showError.
     */
    public void loadOfflineBooks(int page, int count) {
        useCaseHandler.execute(offlineBookCase, new GetOfflineBookCase.RequestValues(page, count), new UseCase.UseCaseCallback<GetOfflineBookCase.ResponseValue>() {
            @Override
            public void onSuccess(GetOfflineBookCase.ResponseValue t) {
                if (view != null) {
                    view.showOfflineBooks(t.books);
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
     * There are two failure paths. A thrown exception reaches showAddToTaskError, while a case
     * that completes with success false reaches showAddToTaskResult.
     */
    public void addToTask(OfflineBook offlineBook) {
        useCaseHandler.execute(addToTaskCase, new AddToTaskCase.RequestValues(offlineBook), new UseCase.UseCaseCallback<AddToTaskCase.ResponseValue>() {
            @Override
            public void onSuccess(AddToTaskCase.ResponseValue t) {
                if (view != null) {
                    // The success flag is passed straight through: true drops the restored
                    // row, false shows the failure toast.
                    view.showAddToTaskResult(t.success);
                }
            }

            @Override
            public void onError(Exception e) {
                if (view != null) {
                    view.showAddToTaskError(e);
                }
            }
        });
    }

    /**
     * Results that arrive after this call, from either use case, are discarded.
     */
    public void clearView() {
        view = null;
    }
}
