/*
 * Receives the update list or the error from ShowUpdatePresenter. ShowUpdateFragment treats an
 * empty list as "no updates".
 */
package eldara.business.bookshelf.presentation.view.panel;

import java.util.List;

import eldara.business.bookshelf.data.model.UpdateResult;

public interface ShowUpdateView {
    void showUpdates(List<UpdateResult> results);
    void showError(Exception e);
}
