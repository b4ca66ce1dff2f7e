// Stand-in for the Baidu UFO feedback SDK (com.baidu.ufosdk) FAQ page: a plain text page built in code.
package com.baidu.ufosdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UfoFaqActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("常见问题\n\n暂无常见问题");
        setContentView(text);
    }
}
