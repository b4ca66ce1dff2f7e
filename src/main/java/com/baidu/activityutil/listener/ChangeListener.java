/*
 * Implemented by ActivityUtil, which shortens and forwards events; onLayoutChanged schedules a
 * main-thread refresh there.
 */
package com.baidu.activityutil.listener;

import com.baidu.activityutil.entity.AutoClickInfo;

public interface ChangeListener {
    public void onComponentChanged(String component,long time);

    public void onComponentChangedDetail(String component, long time, String componentSize, String viewInfos);

    public void onLayoutChanged();

    public void onAutoClick(AutoClickInfo info);

    public void onViewEvent(String elementId,int type,long time);
}
