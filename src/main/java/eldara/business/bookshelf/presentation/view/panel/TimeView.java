/*
 * Receives the time data from TimePresenter.loadTime, or the exception it failed with.
 */
package eldara.business.bookshelf.presentation.view.panel;

import eldara.business.bookshelf.data.model.TimeData;

public interface TimeView {
    void showTime(TimeData data);
    void showError(Exception e);
}
