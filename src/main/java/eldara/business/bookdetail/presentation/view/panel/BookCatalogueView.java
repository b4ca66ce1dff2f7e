/*
 * Receives the outcome of a catalogue load: the result on success, or the exception on failure.
 */
package eldara.business.bookdetail.presentation.view.panel;

import eldara.business.bookdetail.data.model.BookCatalogueResult;

public interface BookCatalogueView {
    void showCatalogue(BookCatalogueResult result);

    void showError(Exception e);
}
