/*
 * Turns a clear request from the develop screen into a DevelopCase run on the UseCaseHandler, and
 * routes the outcome back to the DevelopView: the response message on success, or the exception
 * message on error.
 */
package eldara.business.usercenter.develop.presentation.presenter;

import service.struct.executor.UseCase;
import service.struct.executor.UseCaseHandler;

import eldara.business.usercenter.develop.domain.DevelopCase;
import eldara.business.usercenter.develop.presentation.view.panel.DevelopView;

public class DevelopPresenter {
    private DevelopView view;
    private UseCaseHandler useCaseHandler;
    private DevelopCase developCase;

    public DevelopPresenter(DevelopView view, UseCaseHandler useCaseHandler, DevelopCase developCase) {
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.developCase = developCase;
    }

    /**
     * Both flags go straight into the request values. The activity sends true/false, false/true or
     * true/true, depending on which item was tapped.
     */
    public void requestClear(boolean uid, boolean cuid) {
        useCaseHandler.execute(developCase, new DevelopCase.RequestValues(uid, cuid),
                new UseCase.UseCaseCallback<DevelopCase.ResponseValue>() {
                    @Override
                    public void onSuccess(DevelopCase.ResponseValue response) {
                        if (view != null) {
                            view.showResult(response.message);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A null view or a null exception shows nothing.
                        if (view != null && e != null) {
                            view.showError(e.getMessage());
                        }
                    }
                });
    }
}
