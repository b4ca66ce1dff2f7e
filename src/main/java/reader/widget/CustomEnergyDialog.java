/*
 * Builds a cancelable, bottom-anchored dialog as wide as the screen. It shows an HTML title and a
 * ReadBookView filled from the user center's power value. showWithCallback shows the dialog and
 * schedules, on the main thread after 3000 ms, a dismiss followed by the callback. Night mode,
 * read from preferences, darkens its colors.
 */
package reader.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;

import component.thread.FunctionalThread;
import component.toolkit.utils.SPUtils;

import uniform.custom.utils.DeviceUtil;
import uniform.custom.utils.StringUtil;
import uniform.custom.widget.ReadBookView;
import uniform.ydcustom.callback.ICallback;

import eldara.business.reader.R;

public class CustomEnergyDialog {

    private Dialog dialog;
    private View contentView;

    public CustomEnergyDialog(Activity activity, int type, String text) {
        dialog = new Dialog(activity, R.style.custom_dialog3);
        dialog.setCancelable(true);
        contentView = activity.getLayoutInflater().inflate(R.layout.layout_energy_show_dialog, null);
        dialog.setContentView(contentView);
        // Read only after setContentView: the view was inflated with no parent, so its layout
        // params come from the window, and the width is then set to the screen width.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = DeviceUtil.getScreenWidth(activity);
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        TextView tv_energy_show_title = (TextView) contentView.findViewById(R.id.tv_energy_show_title);
        ReadBookView readBookView = (ReadBookView) contentView.findViewById(R.id.rbv_energy_show);
        int power = BusinessTransfer.$().getUserCenter().getPower();
        boolean nightMode = SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode", false);
        if (nightMode) {
            contentView.setBackgroundColor(Color.parseColor("#555555"));
            tv_energy_show_title.setTextColor(Color.parseColor("#a8a8a8"));
        }

        // Types 1 and 3 start the animation with false, and type 2 with true; type 3 also applies
        // the theme. Any other type starts no animation.
        if (type == 1) {
            readBookView.startAnimation(false);
        } else if (type == 2) {
            readBookView.startAnimation(true);
        } else if (type == 3) {
            readBookView.startAnimation(false);
            readBookView.applyTheme();
        }
        tv_energy_show_title.setText(Html.fromHtml(text));
        readBookView.setTime(StringUtil.formatDuration(power));
        // Progress is power as a percentage of 36000, capped at 100, so power 9000 gives 25.
        readBookView.setProgress(power >= 36000 ? 100 : ((int) (power / (float) 36000 * 100)));

        dialog.getWindow().setWindowAnimations(R.style.FlyInFlyOutBottom);
    }

    public void showWithCallback(final ICallback callback) {
        dialog.show();
        // 3秒后自动关闭并回调
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                // A failing dismiss is only logged, so the callback still runs.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onSuccess(0, null);
                }
            }
        }).onMainThread().execute(3000L, 0L);
    }

}
