package uniform.custom.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uniform.custom.R;

/**
 * Dialog showing a layout given by the caller. Texts and click listeners are bound by view id; a
 * click on a bound view dismisses the dialog, then calls the listener (which may be null). The
 * layout is inflated on the first show, and initView then binds it.
 *
 * @param <T> the type the setters return, so subclasses keep their own type in a chain
 */
public class CustomExtraDialog<T extends CustomExtraDialog> {

    protected Context context;

    private final Dialog dialog;
    private int layoutId;
    private View contentView;
    private boolean backCancelable = true;
    private final SparseArray<CharSequence> texts = new SparseArray<>();
    private final SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();

    public CustomExtraDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.CustomDialogTheme);
        // Back is swallowed while back-cancel is off; an outside touch is ruled separately.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && !backCancelable;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /**
     * Binds the texts and click listeners set so far. Runs once, right after the layout is
     * inflated.
     */
    protected void initView() {
        for (int i = 0; i < texts.size(); i++) {
            bindText(texts.keyAt(i), texts.valueAt(i));
        }
        for (int i = 0; i < clickListeners.size(); i++) {
            bindClick(clickListeners.keyAt(i), clickListeners.valueAt(i));
        }
    }

    private void bindText(int id, CharSequence text) {
        View view = findView(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private void bindClick(int id, final View.OnClickListener listener) {
        View view = findView(id);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * The view with this id in the layout; null before the first show.
     */
    public View findView(int id) {
        return contentView != null ? contentView.findViewById(id) : null;
    }

    public T setContentLayout(int layoutId) {
        this.layoutId = layoutId;
        return self();
    }

    /** Same as setContentLayout. */
    public T layout(int layoutId) {
        return setContentLayout(layoutId);
    }

    /** Same as setContentLayout. */
    public T withLayout(int layoutId) {
        return setContentLayout(layoutId);
    }

    /** Same as setContentLayout. */
    public T setLayout(int layoutId) {
        return setContentLayout(layoutId);
    }

    /**
     * Text of the TextView with this id.
     */
    public T setViewText(int id, CharSequence text) {
        texts.put(id, text);
        if (contentView != null) {
            bindText(id, text);
        }
        return self();
    }

    /** Same as setViewText. */
    public T text(int id, CharSequence text) {
        return setViewText(id, text);
    }

    /** Same as setViewText. */
    public T withText(int id, CharSequence text) {
        return setViewText(id, text);
    }

    /** Same as setViewText. */
    public T putText(int id, CharSequence text) {
        return setViewText(id, text);
    }

    /**
     * Click listener of the view with this id; the click also dismisses the dialog.
     */
    public T setViewClickListener(int id, View.OnClickListener listener) {
        clickListeners.put(id, listener);
        if (contentView != null) {
            bindClick(id, listener);
        }
        return self();
    }

    /** Same as setViewClickListener. */
    public T setOnClickListener(int id, View.OnClickListener listener) {
        return setViewClickListener(id, listener);
    }

    /** Same as setViewClickListener. */
    public T setClickListener(int id, View.OnClickListener listener) {
        return setViewClickListener(id, listener);
    }

    /** Same as setViewClickListener. */
    public T withClickListener(int id, View.OnClickListener listener) {
        return setViewClickListener(id, listener);
    }

    /** Same as setViewClickListener. */
    public T onClick(int id, View.OnClickListener listener) {
        return setViewClickListener(id, listener);
    }

    /** Same as setViewClickListener. */
    public T putClickListener(int id, View.OnClickListener listener) {
        return setViewClickListener(id, listener);
    }

    /**
     * Whether back and an outside touch may cancel the dialog at all.
     */
    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return self();
    }

    /** Same as setCancelable. */
    public T cancelable(boolean cancelable) {
        return setCancelable(cancelable);
    }

    /** Same as setCancelable. */
    public T withCancelable(boolean cancelable) {
        return setCancelable(cancelable);
    }

    /**
     * Whether back cancels the dialog.
     */
    public T backCancelable(boolean cancelable) {
        backCancelable = cancelable;
        return self();
    }

    /** Same as backCancelable. */
    public T backPressCancelable(boolean cancelable) {
        return backCancelable(cancelable);
    }

    /**
     * Whether a touch outside cancels the dialog.
     */
    public T setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return self();
    }

    /** Same as setCanceledOnTouchOutside. */
    public T outsideCancelable(boolean cancel) {
        return setCanceledOnTouchOutside(cancel);
    }

    /** Same as setCanceledOnTouchOutside. */
    public T withOutsideCancelable(boolean cancel) {
        return setCanceledOnTouchOutside(cancel);
    }

    /** Same as setCanceledOnTouchOutside. */
    public T setOutsideCancelable(boolean cancel) {
        return setCanceledOnTouchOutside(cancel);
    }

    /**
     * Where the dialog sits on the screen (a Gravity value).
     */
    public T setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
        return self();
    }

    /** Same as setGravity. */
    public T withGravity(int gravity) {
        return setGravity(gravity);
    }

    /** Same as setGravity. */
    public void gravity(int gravity) {
        setGravity(gravity);
    }

    /**
     * Inflates the layout and runs initView on the first call, then shows the dialog.
     */
    public void show() {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
            dialog.setContentView(contentView);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            initView();
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
