/*
 * Reports that a bookmark needs fixing when it is null, has empty content, or its content contains
 * "Ver_"; the context is not used.
 */
package com.baidu.bdreader.manager;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.bdreader.model.WKBookmark;

public class BDReaderFixCenter {
    public static boolean needsFix(Context context, WKBookmark from) {
        return from == null || TextUtils.isEmpty(from.getContent()) || from.getContent().contains("Ver_");
    }

}
