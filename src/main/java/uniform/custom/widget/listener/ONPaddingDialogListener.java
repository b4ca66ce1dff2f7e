package uniform.custom.widget.listener;

/**
 * Shows and hides a loading state on behalf of a fragment, implemented by its host.
 */
public interface ONPaddingDialogListener {

    void showLoading();

    void hideLoading();
}
