/*
 * Keeps one shared registry of the views that hold fragments, and hooks them. trackActivity walks
 * the support fragments of a FragmentActivity, and trackFragment recurses through child managers.
 * For each fragment with a view, its container (the parent of its root view) gets a
 * FragmentGrobalLayoutListener, added once and stored in listenersByView; a ViewPager container
 * also has its page-change listener wrapped in LocalOnPageChangeListener. DrawerLayoutUtil reads
 * the map back through getParentViews and getFragmentManager. Each trackActivity call first prunes
 * fragments without an activity and views no longer attached to a window.
 */
package com.baidu.activityutil.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.baidu.activityutil.listener.FragmentGrobalLayoutListener;
import com.baidu.activityutil.listener.LocalOnPageChangeListener;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FragmentUtil {
    /**
     * Keys are the hooked containers and values the layout listener added to each; the key set
     * serves as the list of containers, and each value carries the FragmentManager for its
     * container.
     */
    private ConcurrentHashMap<View, FragmentGrobalLayoutListener> listenersByView = new ConcurrentHashMap<View, FragmentGrobalLayoutListener>();
    /**
     * Copy-on-write, so the prune loop can remove entries while it iterates without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<Fragment> trackedFragments = new CopyOnWriteArrayList<Fragment>();
    private static FragmentUtil instance;

    public static FragmentUtil getInstance() {
        if (instance == null) {
            instance = new FragmentUtil();
        }
        return instance;
    }

    /**
     * 对所有Fragment的父View树进行Hook
     */
    public void trackActivity(Activity activity) {
        // Only a FragmentActivity has the support FragmentManager used below, so null and other
        // activities are ignored.
        if (activity == null || !(activity instanceof FragmentActivity)) {
            return;
        }
        // Fragments that are no longer attached to an activity are dropped from the list.
        for (Fragment tracked : trackedFragments) {
            if (tracked.getActivity() == null) {
                trackedFragments.remove(tracked);
            }
        }
        // Parent views that have left their window, as those of a destroyed or recreated activity
        // do, are dropped, so the singleton keeps neither them nor their listeners.
        for (View parentView : listenersByView.keySet()) {
            if (!parentView.isAttachedToWindow()) {
                listenersByView.remove(parentView);
            }
        }
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        // getFragments may give null or an empty list, in which case nothing is hooked.
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment == null || fragment.getView() == null) {
                    continue;
                }
                // Hooks go on the container, so fragments sharing one container share one
                // listener.
                View rootParent = (View) fragment.getView().getParent();
                if (rootParent != null) {
                    //          如果父级View是ViewPager则进行特殊Hook
                    if (rootParent instanceof ViewPager) {
                        // At this top level a ViewPager container is both pager-hooked and given a
                        // layout listener, whereas trackFragment gives nested pagers only the
                        // pager hook.
                        hookPager((ViewPager) rootParent, manager);
                    }
//                    如果父级View没有FragmentGrobalLayoutListener则进行添加
                    if (!listenersByView.containsKey(rootParent)) {
                        FragmentGrobalLayoutListener layoutListener = new FragmentGrobalLayoutListener(manager, String.valueOf(rootParent.hashCode()));
                        ViewTreeObserver viewTreeObserver = rootParent.getViewTreeObserver();
                        // A dead observer gets no listener, yet the view is still put in the map,
                        // so it is not tried again until it is pruned after detaching.
                        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                            viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
                        }
                        listenersByView.put(rootParent, layoutListener);
                    }
                    if (!trackedFragments.contains(fragment)) {
                        trackedFragments.add(fragment);
                    }
//                  加入外层Fragment，遍历内层Fargment
                    trackFragment(fragment);
                }
            }
        }
    }

    /**
     * 对ViewPager进行Hook
     */
    private void hookPager(ViewPager viewPager, FragmentManager fragmentManager) {
        if (viewPager != null) {
            Field field;
            try {
                // Replaces ViewPager's private mOnPageChangeListener by reflection, keeping the
                // old listener (null included) as the delegate. An existing
                // LocalOnPageChangeListener is kept, so repeated tracking never nests wrappers,
                // and reflection errors are printed with the pager left as it was.
                field = ViewPager.class.getDeclaredField("mOnPageChangeListener");
                if (field != null) {
                    field.setAccessible(true);
                    ViewPager.OnPageChangeListener oriPageListener = (ViewPager.OnPageChangeListener) field.get(viewPager);
                    if (oriPageListener == null || !(oriPageListener instanceof LocalOnPageChangeListener)) {
                        // The pager's hashCode string is the tag PageChangeUtil matches against
                        // the ancestors of fragment containers.
                        field.set(viewPager, new LocalOnPageChangeListener(oriPageListener, String.valueOf(viewPager.hashCode()), fragmentManager));
                    }
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 递归遍历，跟踪Fragment的父View监听
     */
    public void trackFragment(Fragment fragment) {
        if (fragment != null) {
            // Each call goes one nesting level down through the child manager; recursion ends at
            // fragments that have no child fragments with views.
            FragmentManager manager = fragment.getChildFragmentManager();
            List<Fragment> fragments = manager.getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment subFragment = fragments.get(i);
                    if (subFragment == null || subFragment.getView() == null) {
                        continue;
                    }
                    View rootParent = (View) subFragment.getView().getParent();
                    if (rootParent != null) {
//                      如果父级View是ViewPager则进行特殊Hook
                        if (rootParent instanceof ViewPager) {
                            // Nested pagers get this fragment's child manager, so their page
                            // changes resolve the chain from here.
                            hookPager((ViewPager) rootParent, manager);
                        } else {
//                              如果父级View没有FragmentGrobalLayoutListener则进行添加
                            if (!listenersByView.containsKey(rootParent)) {
                                FragmentGrobalLayoutListener layoutListener = new FragmentGrobalLayoutListener(manager, String.valueOf(rootParent.hashCode()));
                                ViewTreeObserver viewTreeObserver = rootParent.getViewTreeObserver();
                                if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                                    viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
                                }
                                listenersByView.put(rootParent, layoutListener);
                            }
                        }
                        // The contains check keeps each fragment listed only once across repeated
                        // tracking.
                        if (!trackedFragments.contains(subFragment)) {
                            trackedFragments.add(subFragment);
                        }
//                          加入外层Fragment，遍历内层Fargment
                        trackFragment(subFragment);
                    }
                }
            }
        }
    }

    public Set<View> getParentViews() {
        // The returned set is the map's live key view, so later additions and prunes show through
        // it.
        synchronized (listenersByView) {
            // 经 AbstractMap 调用 keySet，避免绑定到 ConcurrentHashMap.KeySetView 的签名
            return ((AbstractMap<View, FragmentGrobalLayoutListener>) listenersByView).keySet();
        }
    }

    public FragmentManager getFragmentManager(View parentView) {
        synchronized (listenersByView) {
            FragmentGrobalLayoutListener fragmentGrobalLayoutListener = listenersByView.get(parentView);
            // Throws NullPointerException when parentView is not a key, so callers must pass a
            // view from getParentViews.
            return fragmentGrobalLayoutListener.fragmentManager;
        }
    }
}
