/*
 * Loads one page of wrapped desk books that match a keyword, through GetWrapperBooksCase on a
 * UseCaseHandler. The books or the error are handed to a ShowAllView. Every callback checks for a
 * view cleared by clearView.
 */
package eldara.business.bookshelf.presentation.view.presenter;

import service.struct.executor.UseCase;
import service.struct.executor.UseCaseHandler;

import eldara.business.bookshelf.domain.GetWrapperBooksCase;
import eldara.business.bookshelf.presentation.view.panel.ShowAllView;

public class ShowAllPresenter {
    private ShowAllView view;
    private GetWrapperBooksCase wrapperBooksCase;
    private UseCaseHandler useCaseHandler;

    public ShowAllPresenter(ShowAllView view, GetWrapperBooksCase wrapperBooksCase, UseCaseHandler useCaseHandler) {
        this.view = view;
        this.wrapperBooksCase = wrapperBooksCase;
        this.useCaseHandler = useCaseHandler;
    }

    /**
     * page, count and keyword go unchanged into RequestValues, so the use case decides how they
     * are read.
     */
    public void loadBooks(int page, int count, String keyword) {
        // With a null handler the call does nothing and neither callback fires, so the view gets
        // no books and no error.
        if (useCaseHandler != null) {
            useCaseHandler.execute(wrapperBooksCase,
                    new GetWrapperBooksCase.RequestValues(page, count, keyword),
                    new UseCase.UseCaseCallback<GetWrapperBooksCase.ResponseValue>() {
                        @Override
                        public void onSuccess(GetWrapperBooksCase.ResponseValue response) {
                            if (view != null) {
                                view.showBooks(response.wrappers);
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
    }

    /**
     * Results that arrive after this call are discarded.
     */
    public void clearView() {
        view = null;
    }
}
