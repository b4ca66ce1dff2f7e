package com.baidu.activityutil.entity;

import android.app.Activity;

/**
 * Page record of activity, name, path and extra data, all null until set.
 */
public class OrbitEntity {
    public Activity activity = null;
    public String pageName = null;
    public String path = null;
    public Object data = null;
    /** Identity of the page object (its hashCode as text) and the object itself. */
    public String pageId = null;
    public Object pageObject = null;
}
