// Stand-in for the Baidu UFO feedback SDK (com.baidu.ufosdk): sends nothing; the FAQ page is UfoFaqActivity.
package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;

public class UfoSDK {

    public static void init(Context context) {
    }

    public static void setUserName(String userName) {
    }

    public static void setUserId(String userId) {
    }

    public static void setBaiduCuid(String cuid) {
    }

    /**
     * Intent to the FAQ page.
     */
    public static Intent getStartFaqIntent(Context context, int appId, int sex) {
        return new Intent(context, UfoFaqActivity.class);
    }
}
