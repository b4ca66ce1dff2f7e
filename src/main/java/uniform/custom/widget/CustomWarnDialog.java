package uniform.custom.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uniform.custom.R;

/**
 * Warning dialog (exit, log out) with a title, a tip, a content text and a cancel and a confirm
 * button. A button click dismisses the dialog, then tells the listener.
 */
public class CustomWarnDialog {

    /**
     * Button callbacks. Callers override the pair of names they use; all default to nothing.
     */
    public interface OnDialogClickListener {
        default void onConfirmClick() {
        }

        default void onCancelClick() {
        }

        default void onPositiveClick() {
        }

        default void onNegativeClick() {
        }
    }

    private final Dialog dialog;
    private final TextView titleView;
    private final TextView tipView;
    private final TextView contentView;
    private final TextView cancelView;
    private final TextView confirmView;
    private OnDialogClickListener listener;
    private boolean backCancelable = true;

    public CustomWarnDialog(Context context) {
        dialog = new Dialog(context, R.style.CustomDialogTheme);
        View content = LayoutInflater.from(context).inflate(R.layout.custom_dialog_confirm, null);
        dialog.setContentView(content);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = (TextView) content.findViewById(R.id.custom_dialog_tv_title);
        tipView = (TextView) content.findViewById(R.id.custom_dialog_tv_tip);
        contentView = (TextView) content.findViewById(R.id.custom_dialog_tv_message);
        cancelView = (TextView) content.findViewById(R.id.custom_dialog_tv_cancel);
        confirmView = (TextView) content.findViewById(R.id.custom_dialog_tv_confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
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
                    listener.onConfirmClick();
                    listener.onPositiveClick();
                }
            }
        });
        // Back is swallowed while back-cancel is off; an outside touch is ruled separately.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && !backCancelable;
            }
        });
    }

    private CustomWarnDialog setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CustomWarnDialog setTitleText(String text) {
        return setText(titleView, text);
    }

    public CustomWarnDialog setTipText(String text) {
        return setText(tipView, text);
    }

    public CustomWarnDialog setContentText(String text) {
        return setText(contentView, text);
    }

    public CustomWarnDialog setCancelText(String text) {
        cancelView.setText(text);
        return this;
    }

    public CustomWarnDialog setConfirmText(String text) {
        confirmView.setText(text);
        return this;
    }

    public void setCancelVisible(boolean visible) {
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setConfirmVisible(boolean visible) {
        confirmView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether a touch outside cancels the dialog.
     */
    public CustomWarnDialog setOutsideCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * Whether back cancels the dialog.
     */
    public CustomWarnDialog setBackCancelable(boolean cancelable) {
        backCancelable = cancelable;
        return this;
    }

    public CustomWarnDialog setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Where the dialog sits on the screen (a Gravity value).
     */
    public void setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
    }

    /** Same as setGravity. */
    public void setDialogGravity(int gravity) {
        setGravity(gravity);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
