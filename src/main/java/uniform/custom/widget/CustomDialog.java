package uniform.custom.widget;

import android.content.Context;

/**
 * Factory of the app's dialogs.
 */
public class CustomDialog {

    /**
     * A confirm dialog: title, message and two buttons.
     */
    public static CustomBaseDialog create(Context context) {
        return new CustomBaseDialog(context);
    }

    /**
     * Same as create.
     */
    public static CustomBaseDialog createBaseDialog(Context context) {
        return create(context);
    }

    /**
     * Same as create.
     */
    public static CustomBaseDialog createDialog(Context context) {
        return create(context);
    }

    /**
     * A dialog showing a layout given by the caller.
     */
    public static CustomExtraDialog<CustomExtraDialog> createExtraDialog(Context context) {
        return new CustomExtraDialog<CustomExtraDialog>(context);
    }

    /**
     * A warning dialog: title, tip, content and two buttons.
     */
    public static CustomWarnDialog createWarnDialog(Context context) {
        return new CustomWarnDialog(context);
    }
}
