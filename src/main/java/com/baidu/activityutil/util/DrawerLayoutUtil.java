/*
 * Wraps the listener of each DrawerLayout found by walking upward from the parent views
 * FragmentUtil tracks. It writes DrawerLayout's private mListener field by reflection so that a
 * LocalDrawerListener sits in front of the old listener. A static list of hashCode strings makes
 * each layout be wrapped only once.
 */
package com.baidu.activityutil.util;

import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.baidu.activityutil.listener.LocalDrawerListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * DrawerLayout ，用于替换DrawerListener
 */
public class DrawerLayoutUtil {
    private static ArrayList<String> listenedLayoutIds = new ArrayList<>();

    /**
     * DrawerLayout 子节点中的抽屉布局替换Hook
     */
    public static void wrapDrawerLayouts(View parentView) {
        // This is the live key set of FragmentUtil's map, so it covers whatever parent views are
        // tracked at this moment.
        Set<View> rootParents = FragmentUtil.getInstance().getParentViews();
        Iterator<View> iterator = rootParents.iterator();
        while (iterator.hasNext()) {
            View rootParent = iterator.next();
            wrapDrawerLayoutsUpTo(rootParent, parentView);
        }
    }

    /**
     * DrawerLayout 父节点中的抽屉布局替换Hook
     */
    public static void wrapDrawerLayoutsUpTo(View startView, View parentView) {
        View transView = startView;
        while (transView != null) {
            if (transView instanceof DrawerLayout && !listenedLayoutIds.contains(String.valueOf(transView.hashCode()))) {
                // The manager is looked up by startView, which must be a key of FragmentUtil's map
                // or the lookup throws; wrapDrawerLayouts passes exactly those keys.
                FragmentManager fragmentManager = FragmentUtil.getInstance().getFragmentManager(startView);
                replaceDrawerListener((DrawerLayout) transView, String.valueOf(transView.hashCode()),fragmentManager);
                listenedLayoutIds.add(String.valueOf(transView.hashCode()));
            }
            // Stops after handling parentView, or at the root once getParent is no longer a View;
            // if parentView is not an ancestor, the walk runs to the root.
            if (transView == parentView || !(transView.getParent() instanceof View)) {
                break;
            }
            transView = (View) transView.getParent();
        }
    }

    /**
     * 反射获取抽屉布局，并替换抽屉监听
     */
    private static void replaceDrawerListener(DrawerLayout drawerLayout, String pageTag, FragmentManager fragmentManager) {
        try {
            Field drawerListenerField = DrawerLayout.class.getDeclaredField("mListener");
            if (drawerListenerField != null) {
                drawerListenerField.setAccessible(true);
                DrawerLayout.DrawerListener listener = (DrawerLayout.DrawerListener) drawerListenerField.get(drawerLayout);
                // An existing LocalDrawerListener is left alone so repeated passes never nest
                // wrappers; a null listener is still wrapped.
                if (listener == null || !(listener instanceof LocalDrawerListener)) {
                    drawerListenerField.set(drawerLayout, new LocalDrawerListener(listener, pageTag, fragmentManager));
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
