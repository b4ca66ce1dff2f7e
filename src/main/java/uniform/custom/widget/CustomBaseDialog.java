package uniform.custom.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uniform.custom.R;

/**
 * Confirm dialog with a title, a message and a cancel and a confirm button. It wraps a Dialog, so
 * its setters can return the builder. A button click dismisses the dialog, then tells the
 * listener.
 */
public class CustomBaseDialog {

    /**
     * Button callbacks. Callers override the pair of names they use; all default to nothing.
     */
    public interface OnDialogClickListener {
        default void onConfirm() {
        }

        default void onCancel() {
        }

        default void onConfirmClick() {
        }

        default void onCancelClick() {
        }

        default void onPositiveClick() {
        }

        default void onNegativeClick() {
        }
    }

    protected final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    protected final TextView cancelView;
    protected final TextView confirmView;
    private OnDialogClickListener listener;

    public CustomBaseDialog(Context context) {
        dialog = new Dialog(context, R.style.CustomDialogTheme);
        View content = LayoutInflater.from(context).inflate(R.layout.custom_dialog_confirm, null);
        dialog.setContentView(content);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = (TextView) content.findViewById(R.id.custom_dialog_tv_title);
        messageView = (TextView) content.findViewById(R.id.custom_dialog_tv_message);
        cancelView = (TextView) content.findViewById(R.id.custom_dialog_tv_cancel);
        confirmView = (TextView) content.findViewById(R.id.custom_dialog_tv_confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                    listener.onCancelClick();
                    listener.onNegativeClick();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                    listener.onConfirmClick();
                    listener.onPositiveClick();
                }
            }
        });
    }

    public CustomBaseDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Same as setTitle. */
    public CustomBaseDialog setTitleText(String title) {
        return setTitle(title);
    }

    /** Same as setTitle. */
    public CustomBaseDialog title(String title) {
        return setTitle(title);
    }

    public CustomBaseDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Same as setMessage. */
    public CustomBaseDialog setMessageText(String message) {
        return setMessage(message);
    }

    /** Same as setMessage. */
    public CustomBaseDialog setContent(String message) {
        return setMessage(message);
    }

    /** Same as setMessage. */
    public CustomBaseDialog message(String message) {
        return setMessage(message);
    }

    /**
     * Text of the cancel button.
     */
    public CustomBaseDialog setNegativeText(String text) {
        cancelView.setText(text);
        return this;
    }

    /** Same as setNegativeText. */
    public CustomBaseDialog cancelText(String text) {
        return setNegativeText(text);
    }

    /**
     * Text of the confirm button.
     */
    public CustomBaseDialog setPositiveText(String text) {
        confirmView.setText(text);
        return this;
    }

    /** Same as setPositiveText. */
    public CustomBaseDialog sureText(String text) {
        return setPositiveText(text);
    }

    /**
     * With true only the confirm button is shown.
     */
    public CustomBaseDialog setSingleButton(boolean single) {
        cancelView.setVisibility(single ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Whether back (and an outside touch, if allowed) cancels the dialog.
     */
    public CustomBaseDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /** Same as setCancelable. */
    public CustomBaseDialog cancelable(boolean cancelable) {
        return setCancelable(cancelable);
    }

    /** Same as setCancelable. */
    public CustomBaseDialog setDialogCancelable(boolean cancelable) {
        return setCancelable(cancelable);
    }

    /**
     * Whether a touch outside cancels the dialog.
     */
    public CustomBaseDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Same as setCanceledOnTouchOutside. */
    public CustomBaseDialog touchOutsideCancelable(boolean cancel) {
        return setCanceledOnTouchOutside(cancel);
    }

    /** Same as setCanceledOnTouchOutside. */
    public CustomBaseDialog outsideCancelable(boolean cancel) {
        return setCanceledOnTouchOutside(cancel);
    }

    /** Same as setCanceledOnTouchOutside. */
    public CustomBaseDialog setCancelOutside(boolean cancel) {
        return setCanceledOnTouchOutside(cancel);
    }

    public CustomBaseDialog setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Same as setOnDialogClickListener. */
    public CustomBaseDialog listener(OnDialogClickListener listener) {
        return setOnDialogClickListener(listener);
    }

    /**
     * Called when back or an outside touch cancels the dialog (not for the buttons).
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        dialog.setOnCancelListener(cancelListener);
    }

    /**
     * Where the dialog sits on the screen (a Gravity value).
     */
    public void setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
