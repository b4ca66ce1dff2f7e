package com.baidu.activityutil.entity;

import android.graphics.Rect;
import android.view.View;

/**
 * A view with its name, screen bounds and an index defaulting to 0.
 */
public class LocalViewInfo {

    public View view;
    public String name;
    public Rect bounds;
    public int index = 0;
    /** 0 a plain view, 1 an AdapterView child, 2 a ViewPager child. */
    public int type;
}
