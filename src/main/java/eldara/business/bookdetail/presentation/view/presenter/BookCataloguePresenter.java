/*
 * Loads a book's catalogue by running the catalogue use case through a use-case handler and
 * passing the outcome to a view. The view, handler and use case all come in through the
 * constructor and are never reassigned in this class. Each call to loadCatalogue issues its own
 * request with its own callback, so repeated calls can each reach the view.
 */
package eldara.business.bookdetail.presentation.view.presenter;

import service.struct.executor.UseCase;
import service.struct.executor.UseCaseHandler;

import eldara.business.bookdetail.domain.BookCatalogueCase;
import eldara.business.bookdetail.presentation.view.panel.BookCatalogueView;

public class BookCataloguePresenter {
    private BookCatalogueView view;
    private UseCaseHandler useCaseHandler;
    private BookCatalogueCase useCase;

    public BookCataloguePresenter(BookCatalogueView view,
                                  UseCaseHandler useCaseHandler,
                                  BookCatalogueCase useCase) {
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.useCase = useCase;
    }

    /**
     * Wraps the document id in the use case's request values. The anonymous callback sends a
     * success to showCatalogue with the response's result field, and a failure to showError.
     */
    public void loadCatalogue(String docId) {
        BookCatalogueCase.RequestValues values = new BookCatalogueCase.RequestValues(docId);
        useCaseHandler.execute(useCase, values, new UseCase.UseCaseCallback<BookCatalogueCase.ResponseValue>() {
            @Override
            public void onSuccess(BookCatalogueCase.ResponseValue response) {
                // The view can only be null if null was passed to the constructor; in that case
                // the outcome is dropped silently.
                if (view != null) {
                    view.showCatalogue(response.result);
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
