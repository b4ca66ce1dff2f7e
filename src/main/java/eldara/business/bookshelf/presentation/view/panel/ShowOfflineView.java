/*
 * Receives offline book pages and load errors. It also receives the outcome of adding one offline
 * book to a task, reported separately.
 */
package eldara.business.bookshelf.presentation.view.panel;

import java.util.List;

import eldara.business.bookshelf.data.model.OfflineBook;

public interface ShowOfflineView {
    void showOfflineBooks(List<OfflineBook> books);
    void showError(Exception e);
    void showAddToTaskError(Exception e);

    void showAddToTaskResult(boolean success);
}
