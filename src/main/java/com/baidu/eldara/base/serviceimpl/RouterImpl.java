/*
 * Exposes RouteCenter.route through the IRouter service interface, passing context and url
 * unchanged.
 */
package com.baidu.eldara.base.serviceimpl;

import android.content.Context;

import com.baidu.eldara.base.route.RouteCenter;

import service.extension.interfaces.IRouter;

public class RouterImpl implements IRouter {

    @Override
    public void route(Context context, String url) {
        RouteCenter.route(context,url);
    }
}
