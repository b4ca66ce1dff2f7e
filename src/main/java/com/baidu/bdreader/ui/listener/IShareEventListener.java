/*
 * One callback that receives a share result as an activity-style request code, result code and
 * Intent.
 */
package com.baidu.bdreader.ui.listener;

import android.content.Intent;

public interface IShareEventListener {

    public abstract void onShareResult(int requestCode, int resultCode, Intent data);
}
