/*
 * Shows the user agreement screen. initViews injects the routed "wap_data" extra into mWapData,
 * wires the two buttons and builds the tip text. Agreeing forwards mWapData to the "/root/page"
 * route, marks the statistics SDK as authorized and closes this screen; disagreeing only closes
 * it. setupTipText turns two phrases inside the tip string into blue links without underline, and
 * each link opens its page through an ACTION_VIEW intent.
 */
package com.baidu.yuedupro.useragreement.presentation.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mobstat.StatService;
import com.baidu.yuedupro.R;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

import uniform.custom.activity.BaseAppCompatActivity;

/**
 * 用户协议页
 */
@Route(path = "/useragreement/page")
public class UserAgreementActivity extends BaseAppCompatActivity {

    /**
     * Filled by ARouter's inject from the "wap_data" extra. It is null when the extra is missing
     * and is passed on unchanged when the user agrees.
     */
    @Autowired(name = "wap_data")
    public String mWapData;

    private TextView agreeButton;
    private TextView disagreeButton;
    private TextView tipText;

    @Override
    protected Object getLayout() {
        return R.layout.user_agreement_activity;
    }

    @Override
    protected void initViews(Intent intent) {
        super.initViews(intent);
        // Must run before any click can happen, because the agree handler reads mWapData.
        ARouter.getInstance().inject(this);
        agreeButton = (TextView) findViewById(R.id.user_agreement_btn_entry_agree);
        disagreeButton = (TextView) findViewById(R.id.user_agreement_btn_entry_disagree);
        tipText = (TextView) findViewById(R.id.user_agreement_tv_tip);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/root/page")
                        .withString("wap_data", mWapData)
                        .navigation(UserAgreementActivity.this);
                // Only the agree path calls this; the disagree button closes the screen without
                // it.
                StatService.setAuthorizedState(getApplicationContext(), true);
                // Finishing after navigation takes this screen off the back stack, so pressing
                // back on the next page does not return here.
                finish();
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupTipText();
    }

    private void setupTipText() {
        final String userAgreement = getString(R.string.user_agreement_span);
        final String policyStr = getString(R.string.user_agreement_policy_span);
        final String totalText = getString(R.string.user_agreement_tip);
        // indexOf gives the first occurrence of each phrase, or -1 when it is missing. Example: a
        // phrase found at 10 with length 6 covers indices 10 to 15, and its exclusive end is 16.
        int userAgreementStart = totalText.indexOf(userAgreement);
        int policyStart = totalText.indexOf(policyStr);
        int userAgreementEnd = userAgreementStart + userAgreement.length();
        int policyEnd = policyStart + policyStr.length();
        SpannableString spannableString = new SpannableString(totalText);
        // Links are added only when both phrases sit at a positive index. If either is missing or
        // begins the string, the tip is shown as plain text.
        if (policyStart > 0 && userAgreementStart > 0) {
            ClickableSpan userAgreementClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The URL is built on each click by the service registered as "baseProApi",
                    // not when the text is set up.
                    Uri uri = Uri.parse(((IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi")).buildH5Url("/prohome/doc/user"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes the default link underline; the blue colour comes from the separate
                    // ForegroundColorSpan.
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(userAgreementClickableSpan, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#047DFE")), userAgreementStart, userAgreementStart + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan privacyClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse(((IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi")).buildH5Url("/prohome/doc/privacy"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(privacyClickableSpan, policyStart, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#047DFE")), policyStart, policyStart + policyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tipText.setText(spannableString);
        // A transparent highlight hides the colour flash when a link is tapped.
        tipText.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
