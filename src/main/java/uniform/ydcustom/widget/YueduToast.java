package uniform.ydcustom.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import uniform.custom.R;

/**
 * Toast with the reader's look: a message, with a tick icon above it for a success message.
 */
public class YueduToast {

    private final Toast toast;
    private final View iconView;
    private final TextView messageView;

    public YueduToast(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.widget_yuedu_toast, null);
        iconView = view.findViewById(R.id.yuedu_toast_icon);
        messageView = (TextView) view.findViewById(R.id.yuedu_toast_msg);
        toast = new Toast(activity.getApplicationContext());
        toast.setView(view);
    }

    /**
     * @param success whether the message reports a success; only then the tick icon shows
     */
    public void setMessage(String message, boolean success) {
        messageView.setText(message);
        iconView.setVisibility(success ? View.VISIBLE : View.GONE);
    }

    /**
     * @param longDuration true keeps the toast up for the long duration
     */
    public void show(boolean longDuration) {
        toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
