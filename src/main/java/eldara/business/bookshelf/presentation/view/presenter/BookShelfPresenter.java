/*
 * Runs bookshelf use cases through a UseCaseHandler and routes each outcome to a BookShelfView.
 * loadWelcomeBook and loadOperatorBooks each start one use case with empty request values. Results
 * come back through callbacks that check the view before using it. clearView nulls the view, so
 * callbacks that finish after the screen is gone are dropped.
 */
package eldara.business.bookshelf.presentation.view.presenter;

import service.struct.executor.UseCase;
import service.struct.executor.UseCaseHandler;

import eldara.business.bookshelf.domain.GetOperatorBookCase;
import eldara.business.bookshelf.domain.GetWelcomeBookCase;
import eldara.business.bookshelf.domain.GetWelcomeTimeCase;
import eldara.business.bookshelf.presentation.view.panel.BookShelfView;

public class BookShelfPresenter {
    /**
     * Set in the constructor and nulled by clearView. Every callback below checks it before
     * calling the view.
     */
    private BookShelfView view;
    private GetWelcomeBookCase welcomeBookCase;
    private GetWelcomeTimeCase welcomeTimeCase;
    private GetOperatorBookCase operatorBookCase;
    private UseCaseHandler useCaseHandler;

    public BookShelfPresenter(BookShelfView view, GetWelcomeBookCase welcomeBookCase, GetWelcomeTimeCase welcomeTimeCase,
            GetOperatorBookCase operatorBookCase, UseCaseHandler useCaseHandler) {
        this.view = view;
        this.welcomeBookCase = welcomeBookCase;
        this.welcomeTimeCase = welcomeTimeCase;
        this.operatorBookCase = operatorBookCase;
        this.useCaseHandler = useCaseHandler;
    }

    public void loadWelcomeBook() {
        // The welcome book case reports through showWelcomeData with t.welcome, not through
        // showWelcomeBook.
        useCaseHandler.execute(welcomeBookCase, new GetWelcomeBookCase.RequestValues(), new UseCase.UseCaseCallback<GetWelcomeBookCase.ResponseValue>() {
            @Override
            public void onSuccess(GetWelcomeBookCase.ResponseValue t) {
                if (view != null) {
                    view.showWelcomeData(t.welcome);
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

    public void loadOperatorBooks() {
        // The operator case's book goes to showWelcomeBook. Its failures go to showOperatorError,
        // so the view can tell them apart from welcome-data failures.
        useCaseHandler.execute(operatorBookCase, new GetOperatorBookCase.RequestValues(), new UseCase.UseCaseCallback<GetOperatorBookCase.ResponseValue>() {
            @Override
            public void onSuccess(GetOperatorBookCase.ResponseValue t) {
                if(view != null) {
                    view.showWelcomeBook(t.book);
                }
            }

            @Override
            public void onError(Exception e) {
                if(view != null) {
                    view.showOperatorError(e);
                }
            }
        });
    }

    /**
     * Call this when the view is destroyed. Requests already running still finish, but their
     * results are discarded.
     */
    public void clearView() {
        view = null;
    }
}
