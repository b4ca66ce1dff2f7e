// Stand-in for the Baidu passport SDK (com.baidu.sapi2) login and account pages, built in code: a user
// name field with sign-in and cancel, or (with EXTRA_ACCOUNT_BDUSS) the current account.
package com.baidu.sapi2;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SapiLoginActivity extends Activity {

    /** Opens the account page for this bduss instead of the login page. */
    static final String EXTRA_ACCOUNT_BDUSS = "account_bduss";

    private boolean accountPage;
    /** Set once the login got its answer; leaving the login page without one cancels it. */
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        accountPage = getIntent().hasExtra(EXTRA_ACCOUNT_BDUSS);
        if (accountPage) {
            SapiAccount account = SapiAccountManager.getInstance().getSession();
            TextView info = new TextView(this);
            info.setText(account != null && account.bduss.equals(getIntent().getStringExtra(EXTRA_ACCOUNT_BDUSS))
                    ? "账号：" + account.displayname + "\nUID：" + account.uid : "未登录");
            root.addView(info);
            root.addView(button("关闭", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }));
        } else {
            final EditText name = new EditText(this);
            name.setHint("用户名");
            name.setSingleLine();
            root.addView(name);
            root.addView(button("登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = name.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        name.setError("请输入用户名");
                        return;
                    }
                    answered = true;
                    PassportSDK.getInstance().completeLogin(text);
                    finish();
                }
            }));
            root.addView(button("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }));
        }
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!accountPage && !answered && !isChangingConfigurations()) {
            answered = true;
            PassportSDK.getInstance().cancelLogin();
        }
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
