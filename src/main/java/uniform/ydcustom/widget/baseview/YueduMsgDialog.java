/*
 * A message dialog built on YueduBaseDialog. The constructor inflates the dialog layout and looks
 * up the content container, the two buttons and the message and tip views. It stops touches
 * outside from closing the dialog and sends the back key to the negative button. After that,
 * callers fill in the texts and one shared click listener through the setters. If construction
 * stopped early, every view field stays null, and each setter checks for null before touching a
 * view.
 */
package uniform.ydcustom.widget.baseview;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import component.toolkit.utils.App;
import component.toolkit.utils.DensityUtils;

import uniform.custom.R;
import uniform.ydcustom.utils.TypefaceUtil;

/**
 * 消息对话框，点击外部不可关闭，按back键时触发取消按钮
 */
public class YueduMsgDialog extends YueduBaseDialog {

    private YueduText messageView;
    private YueduText tipView;

    private boolean dismissOnBack;

    /**
     * @param context
     *        the Activity this dialog runs in
     */
    public YueduMsgDialog(Activity context) {
        super(context);
        // When there is no activity, or the base class made no dialog, the constructor returns
        // with every view field null, which is why the setters all null-check.
        if(context == null ||(dialog == null)) {
            return;
        }
        // The layout is inflated through the application context rather than the activity, with no
        // parent.
        this.contentView = LayoutInflater.from(App.getInstance().context).inflate(R.layout.widget_yuedudialog,null);
        // Asking for far more minimum width than any screen has makes the content fill whatever
        // width the dialog window allows.
        contentView.setMinimumWidth(10000);

        // 点击外部不可关闭
        dialog.setCanceledOnTouchOutside(false);

        //内容区
        contentContainer = (ViewGroup) contentView.findViewById(R.id.widget_dialog_content_view);

        //确认、取消按钮
        positiveView = (YueduText) contentView.findViewById(R.id.positive);
        negativeView = (YueduText) contentView.findViewById(R.id.negative);

        // dialog内容
        messageView = (YueduText) contentView.findViewById(R.id.widget_dialog_msg_view);
        tipView = (YueduText) contentView.findViewById(R.id.widget_dialog_tip_view);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back presses arrive as both down and up events, so acting only on ACTION_UP
                // makes one press act once.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // With a negative button present and dismissOnBack false, back behaves like
                    // tapping that button, so its click listener decides what happens; otherwise
                    // the dialog is cancelled.
                    if(negativeView != null&& !dismissOnBack) {
                        negativeView.performClick();
                    } else {
                        cancel();
                    }
                }

                // Returning true for every key consumes all key events, so the dialog's default
                // back handling never runs.
                return true;
            }
        });

        attachMessageView(messageView);
    }

    /**
     * @param animated
     */
    @Override
    public void dismiss(boolean animated) {
        try {
            // Any failure while setting the fade animation is swallowed, so the dismiss still goes
            // ahead.
            applyAnimation(AnimationType.DIALOG_FADE);
        } catch(Exception e) {}

        super.dismiss(animated);
    }


    public void setPositiveText(String text) {
        if(positiveView != null) {
            positiveView.setText(text);
        }
    }

    public void setButtonsClickListener(View.OnClickListener clickListener) {
        // The listener is set only when both buttons were found, and the same listener goes on
        // both, so the caller tells them apart by the clicked view.
        if(positiveView != null &&negativeView != null) {
            positiveView.setOnClickListener(clickListener);
            negativeView.setOnClickListener(clickListener);
        }
    }


    /**
     * @param message
     *            the message to show
     */
    public void setMessage(CharSequence message) {
        if(messageView != null) {
            // The text appearance comes first because it can replace the typeface;
            // applyMessageTypeface afterwards makes sure the custom font wins.
            messageView.setTextAppearance(App.getInstance().context,R.style.Yuedu_Dialog_Msg_LongText);
            applyMessageTypeface();
            messageView.setText(message);
            // 设置行间距
            messageView.setLineSpacing(DensityUtils.dipToPxRounded(13.0F), 1.0F);
        }
    }


    private void applyMessageTypeface() {
        //设置message字体
        Typeface typeface = TypefaceUtil.getInstance().getTypeface(App.getInstance().context);
        // With no custom typeface, the font from the Yuedu_Dialog_Msg_LongText appearance is kept.
        if(typeface != null) {
            messageView.setTypeface(typeface);
        }
    }

}
