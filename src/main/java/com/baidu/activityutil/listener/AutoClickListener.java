/*
 * Receives what ActivityUtil forwards; on component changes the first argument is the name after
 * its last '-' and the second the full name.
 */
package com.baidu.activityutil.listener;

import com.baidu.activityutil.entity.AutoClickInfo;

public interface AutoClickListener {

    public void onAutoClick(AutoClickInfo event);

    public void onComponentChangedDetail(String component,String referComponent,long time,String view);

    public void onComponentChanged(String component,String refer,long time);

    public void onViewEvent(String componentName,int type,long time);
}
