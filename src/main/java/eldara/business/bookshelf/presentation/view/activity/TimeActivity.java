/*
 * Shows a time summary. Its presenter loads a TimeData through the time use case and calls back
 * showTime. Most figures come from the TimeData payload; the dial value comes from the user
 * center's power. The close button and back both go through the overridden finish(), which leaves
 * through the top. The presenter is detached in onDestroy.
 */
package eldara.business.bookshelf.presentation.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.List;

import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.StringUtil;
import uniform.custom.utils.WidgetsUtil;

import eldara.business.bookshelf.R;
import eldara.business.bookshelf.data.model.TimeData;
import eldara.business.bookshelf.presentation.view.Injection;
import eldara.business.bookshelf.presentation.view.panel.TimeView;
import eldara.business.bookshelf.presentation.view.presenter.TimePresenter;
import eldara.business.bookshelf.presentation.view.weight.ProTimeView;

@Route(path = "/time/page")
public class TimeActivity extends BaseAppCompatActivity implements TimeView {

    private static final String TAG = TimeActivity.class.getSimpleName();

    private TimePresenter presenter;

    private ProTimeView timeView;

    private TextView amassView;

    private TextView amassDescView;

    private TextView dayView;

    private TextView defeatFriendView;

    private TextView descOneView;

    private TextView descTwoView;

    private TextView descThreeView;

    private ImageView closeButton;

    private TimeData timeData;

    @Override
    protected Object getLayout() {
        return R.layout.atvitity_time;
    }

    @Override
    protected void initViews(Intent intent) {
        super.initViews(intent);
        // The presenter holds this activity as its TimeView until clearView() in onDestroy.
        presenter = new TimePresenter(this, Injection.getTimeCase(), Injection.getUseCaseHandler());
        timeView = (ProTimeView) findViewById(R.id.ptv_time);
        amassView = (TextView) findViewById(R.id.tv_amass);
        amassDescView = (TextView) findViewById(R.id.tv_amass_desc);
        dayView = (TextView) findViewById(R.id.tv_day);
        defeatFriendView = (TextView) findViewById(R.id.tv_defeat_friend);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        descOneView = (TextView) findViewById(R.id.tv_desc_one);
        descTwoView = (TextView) findViewById(R.id.tv_desc_two);
        descThreeView = (TextView) findViewById(R.id.tv_desc_three);
        // The load is started before the listeners are bound; its result arrives later through
        // showTime or showError.
        presenter.loadTime();
        bindListeners();
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WidgetsUtil.isFastClickKey(500,TAG))
                    return;
                finish();
            }
        });
    }

    @Override
    public void showTime(TimeData timeData) {
        // The fields shown come from the nested object returned by getData(), not from the
        // argument itself; nothing is filled in when it is null.
        this.timeData = timeData.getData();
        if (null != this.timeData) {
            this.timeData.getLeftMin();
            int power = BusinessTransfer.$().getUserCenter().getPower();
            // The dial uses the user center's power divided by 60, with integer division, not a
            // field of TimeData.
            timeView.setTime(power / 60);
            // Example: getAmassMin() of 3000 gives 50, shown as "50" with "min". A value of 7200
            // gives 120, which is passed to formatDurationFromMinutes and labeled "hour".
            int amassTime = this.timeData.getAmassMin() / 60;
            if (amassTime < 60) {
                amassView.setText(amassTime + "");
                amassDescView.setText("min");
            } else {
                amassView.setText(StringUtil.formatDurationFromMinutes(amassTime));
                amassDescView.setText("hour");
            }
            int day = this.timeData.getDays();
            dayView.setText(day + "");
            int defeat = this.timeData.getDefeatFriend();
            defeatFriendView.setText(defeat + "");

            List<String> rule = this.timeData.getTimeRules();
            // Rule texts are shown only when exactly three are present; any other count leaves the
            // three description views unchanged.
            if (null != rule && rule.size() == 3) {
                descOneView.setText(rule.get(0));
                descTwoView.setText(rule.get(1));
                descThreeView.setText(rule.get(2));
            }
        }
    }

    @Override
    public void showError(Exception e) {

    }

    @Override
    public void onBackPressed() {
        // Back goes through finish() so the custom exit animation is used.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // This is applied after super.finish(); the screen exits toward the top with no enter
        // animation.
        overridePendingTransition(0, R.anim.anim_time_activity_out_top);
    }

    @Override
    protected void onDestroy() {
        if (null != presenter) {
            // Detaching the view keeps a late load result from updating a destroyed activity.
            presenter.clearView();
            presenter = null;
        }
        super.onDestroy();
    }
}
