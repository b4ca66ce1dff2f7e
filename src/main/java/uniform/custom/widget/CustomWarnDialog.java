package uniform.custom.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import uniform.custom.R;

/**
 * Warning dialog (exit, log out): the confirm dialog with a tip line above the content, whose back
 * key can be turned off. A button click dismisses the dialog, then tells the listener.
 */
public class CustomWarnDialog extends CustomBaseDialog {

    /**
     * Button callbacks. Callers override the pair of names they use; all default to nothing.
     */
    public interface OnDialogClickListener extends CustomBaseDialog.OnDialogClickListener {
    }

    private final TextView tipView;
    private boolean backCancelable = true;

    public CustomWarnDialog(Context context) {
        super(context);
        tipView = (TextView) dialog.findViewById(R.id.custom_dialog_tv_tip);
        // Back is swallowed while back-cancel is off; an outside touch is ruled separately.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && !backCancelable;
            }
        });
    }

    @Override
    public CustomWarnDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    public CustomWarnDialog setTipText(String text) {
        tipView.setText(text);
        tipView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CustomWarnDialog setContentText(String text) {
        setMessage(text);
        return this;
    }

    public CustomWarnDialog setCancelText(String text) {
        setNegativeText(text);
        return this;
    }

    public CustomWarnDialog setConfirmText(String text) {
        setPositiveText(text);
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
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * Whether back cancels the dialog.
     */
    public CustomWarnDialog setBackCancelable(boolean cancelable) {
        backCancelable = cancelable;
        return this;
    }

    /** Same as setGravity. */
    public void setDialogGravity(int gravity) {
        setGravity(gravity);
    }

    public CustomWarnDialog setOnDialogClickListener(OnDialogClickListener listener) {
        super.setOnDialogClickListener(listener);
        return this;
    }
}
