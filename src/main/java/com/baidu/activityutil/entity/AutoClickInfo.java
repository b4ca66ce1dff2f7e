/*
 * Plain holder for a clicked element's text, resource id, class name and index.
 */
package com.baidu.activityutil.entity;

public class AutoClickInfo {
    public String text;

    public String resourceId;

    public String className;

    public int index = -1;

}
