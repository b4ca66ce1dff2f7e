package uniform.ydcustom.widget.baseview;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import uniform.custom.R;

/**
 * Base of the reader-style dialogs. The constructor creates {@link #dialog}; the subclass
 * inflates {@link #contentView}, which is put into the dialog when it is first shown.
 */
public class YueduBaseDialog {

    /**
     * Window animations a dialog can use.
     */
    public enum AnimationType {
        /** Fades in and out. */
        DIALOG_FADE
    }

    protected Dialog dialog;
    protected View contentView;
    protected ViewGroup contentContainer;
    protected YueduText positiveView;
    protected YueduText negativeView;
    private int savedWindowAnimations;
    private boolean animationsCleared;

    public YueduBaseDialog(Activity activity) {
        if (activity != null) {
            dialog = new Dialog(activity, R.style.Yuedu_Dialog);
        }
    }

    /**
     * Lets long messages scroll inside the message view.
     */
    protected void attachMessageView(YueduText messageView) {
        if (messageView != null) {
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
    }

    /**
     * Sets the window animation used from now on.
     */
    public void applyAnimation(AnimationType type) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null && type == AnimationType.DIALOG_FADE) {
            window.setWindowAnimations(R.style.Yuedu_Dialog_Fade);
            animationsCleared = false;
        }
    }

    /**
     * @param animated false shows the window without an animation
     */
    public void show(boolean animated) {
        if (dialog == null || contentView == null) {
            return;
        }
        if (contentView.getParent() == null) {
            dialog.setContentView(contentView);
        }
        setWindowAnimated(animated);
        dialog.show();
    }

    private void setWindowAnimated(boolean animated) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        if (!animated && !animationsCleared) {
            savedWindowAnimations = window.getAttributes().windowAnimations;
            window.setWindowAnimations(0);
            animationsCleared = true;
        } else if (animated && animationsCleared) {
            window.setWindowAnimations(savedWindowAnimations);
            animationsCleared = false;
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        dismiss(true);
    }

    /**
     * @param animated false closes the window without an animation
     */
    public void dismiss(boolean animated) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        setWindowAnimated(animated);
        dialog.dismiss();
    }

    /**
     * Cancels the dialog, as the back key does.
     */
    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
