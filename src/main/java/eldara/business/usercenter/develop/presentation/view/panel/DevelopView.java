/*
 * Callbacks the presenter uses to show a clear request's outcome.
 */
package eldara.business.usercenter.develop.presentation.view.panel;

public interface DevelopView {
    public void showResult(String result);

    public void showError(String error);
}
