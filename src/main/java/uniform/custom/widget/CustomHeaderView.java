package uniform.custom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uniform.custom.R;

/**
 * Title bar with a back button on the left (id {@code iv_left}) and a centred title.
 */
public class CustomHeaderView extends RelativeLayout {

    /**
     * The left (back) button. {@link #leftView} and {@link #leftButton} name the same view.
     */
    public ImageView backView;
    public ImageView leftView;
    public ImageView leftButton;

    public TextView titleView;

    public CustomHeaderView(Context context) {
        this(context, null);
    }

    public CustomHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_header_view, this, true);
        backView = (ImageView) findViewById(R.id.iv_left);
        leftView = backView;
        leftButton = backView;
        titleView = (TextView) findViewById(R.id.tv_header_title);
    }
}
