/*
 * Receives one page of wrapped desk books, or the error, from ShowAllPresenter.loadBooks.
 */
package eldara.business.bookshelf.presentation.view.panel;

import java.util.List;

import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;

public interface ShowAllView {
    void showBooks(List<BookDeskWrapper> wrappers);
    void showError(Exception e);
}
