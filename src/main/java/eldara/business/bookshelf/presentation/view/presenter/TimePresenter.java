/*
 * Loads time data through GetTimeCase on a UseCaseHandler and passes it, or the error, to a
 * TimeView.
 */
package eldara.business.bookshelf.presentation.view.presenter;

import service.struct.executor.UseCase;
import service.struct.executor.UseCaseHandler;

import eldara.business.bookshelf.domain.GetTimeCase;
import eldara.business.bookshelf.presentation.view.panel.TimeView;

public class TimePresenter {
    private TimeView view;
    private GetTimeCase timeCase;
    private UseCaseHandler useCaseHandler;

    public TimePresenter(TimeView view, GetTimeCase timeCase, UseCaseHandler useCaseHandler) {
        this.view = view;
        this.timeCase = timeCase;
        this.useCaseHandler = useCaseHandler;
    }

    /**
     * The request carries no values. The result is read from t.timeData, and only if the view is
     * still set.
     */
    public void loadTime() {
        useCaseHandler.execute(timeCase, new GetTimeCase.RequestValues(), new UseCase.UseCaseCallback<GetTimeCase.ResponseValue>() {
            @Override
            public void onSuccess(GetTimeCase.ResponseValue t) {
                if (view != null) {
                    view.showTime(t.timeData);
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
     * Results that arrive after this call are discarded.
     */
    public void clearView() {
        view = null;
    }
}
