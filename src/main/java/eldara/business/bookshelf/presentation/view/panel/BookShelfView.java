/*
 * Callbacks that a bookshelf presenter uses to deliver welcome data, the operator book and their
 * errors. Operator errors have their own method.
 */
package eldara.business.bookshelf.presentation.view.panel;

import eldara.business.bookshelf.data.model.WelcomeBook;
import eldara.business.bookshelf.data.model.WelcomeData;

public interface BookShelfView {
    void showWelcomeBook(WelcomeBook book);

    void showWelcomeData(WelcomeData data);

    void showError(Exception e);

    void showOperatorError(Exception e);
}
