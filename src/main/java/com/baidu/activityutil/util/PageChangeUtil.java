/*
 * Works out which page the user is on, as a '-'-joined string of class names, and reports page
 * switches to a ChangeListener. updatePageState reads the name and id held by the top OrbitEntity
 * of a static stack. It rewrites them through resolveVisiblePage (fragments on screen, starting
 * from the activity) or resolvePageChain (fragments whose container sits under a tagged view),
 * then compares old with new. A changed chain, or a changed id under the same name, leads to
 * notifyPageChange, which reports the page being left from startNode. recordPage then resets
 * startNode and the previous name and id from the new state for the next call.
 */
package com.baidu.activityutil.util;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.baidu.activityutil.entity.OrbitEntity;
import com.baidu.activityutil.listener.ChangeListener;

import java.util.List;
import java.util.Stack;

public class PageChangeUtil {

    private static PageChangeUtil instance;
    private ChangeListener changeListener;
    private String previousPageName = "";
    private String previousPageId = "";
    private StartNode startNode = new StartNode();
    private boolean hasStarted = false;
    /**
     * Static, and cleared whenever the singleton is built, which then pushes the one entry whose
     * activity ActivityUtil sets. Only its top entry is read.
     */
    private static Stack<OrbitEntity> entityStack;
    /**
     * Holds the currentName of the last notification that passed the guard, and is sent as the
     * last argument of onComponentChangedDetail.
     */
    private String lastPageKey = null;
    /**
     * Display size in pixels, cached by isViewFullyVisible; -1 until its first call.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;

    private PageChangeUtil() {
        if (entityStack == null) {
            entityStack = new Stack<OrbitEntity>();
        }
        entityStack.clear();
        entityStack.push(new OrbitEntity());
    }

    /**
     * 获取单例
     */
    public static PageChangeUtil getInstance() {
        if (instance == null) {
            instance = new PageChangeUtil();
        }
        return instance;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void updatePageState(boolean activityPageState, String pageTag, boolean isTabPage, FragmentManager fragmentManager) {
//        读取最后一个Activity
        String lastPageName = null;
        String lastTag = null;
        Activity activity = null;
        OrbitEntity entity = getCurrentEntity();
        if (entity != null) {
            lastTag = entity.pageId;
            lastPageName = entity.pageName;
            activity = entity.activity;
        }

        if (activity != null && entity != null) {
            if (activity instanceof FragmentActivity) {
//                页面链路
                if (activityPageState) {
//                    移除之前的链路，并重新生成链路（方法二）
                    resolveVisiblePage(((FragmentActivity) activity).getSupportFragmentManager(), new StringBuffer(ObjectNameUtil.getActivityName(activity)), entity, activity);
                } else {
//                    添加链路（方法一）
                    resolvePageChain(fragmentManager,new StringBuffer(),entity,activity,pageTag,isTabPage);
                }
            } else {
                // A plain Activity has no support fragments, so the activity is itself the page.
                entity.pageName = ObjectNameUtil.getActivityName(activity);
                entity.pageId = activity.hashCode() + "";
                entity.pageObject = activity;
            }
        }

//        事实层，上面的一步执行完后，保存到内存中的current页面已经正确
        OrbitEntity entityCurrent = getCurrentEntity();
        if (entityCurrent != null) {
            // A new name that does not start with the old one means the chain moved off the old
            // page: old A-F and new A give "A".startsWith("A-F") false, so a notification goes
            // out. Old A and new A-F, one step deeper, match neither this branch nor the next.
            if (!TextUtils.isEmpty(lastPageName) && !entityCurrent.pageName.startsWith(lastPageName)) {
                // isTabPage is not passed on, so drawer updates still notify.
                notifyPageChange(activityPageState, false, lastPageName, lastTag);
            } else if (!TextUtils.isEmpty(lastPageName) && entityCurrent.pageName.equals(lastPageName) && !lastTag.equals(entityCurrent.pageId)) {
                notifyPageChange(activityPageState, false, lastPageName, lastTag);
            } else if (TextUtils.isEmpty(lastPageName)) {
                // With an empty old name, notifyPageChange returns at its guard, so this path ends
                // up only recording.
                notifyPageChange(activityPageState, false, lastPageName, lastTag);
            }
            // Runs after every update, notified or not, so the next call compares against this
            // state.
            recordPage();
        }
    }

    /**
     * Climbs from contentView through every ancestor until getParent is no longer a View, and
     * reports whether any of them has a hashCode string equal to tag. Both branches run the same
     * test, so the content view gets no special handling.
     */
    private boolean containsPageTag(View contentView, String tag) {
        if (contentView != null) {
            View parent = contentView;
            while (parent != null) {
                if (parent.getId() != -1 && parent.getId() == android.R.id.content) {
                    if (tag.equals(parent.hashCode() + "")) {
                        return true;
                    }
                } else {
                    if (tag.equals(parent.hashCode() + "")) {
                        return true;
                    }
                }
                if (parent.getParent() instanceof View) {
                    parent = (View) parent.getParent();
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    private void resolvePageChain(FragmentManager fm, StringBuffer activityPageName, OrbitEntity entity, Object object , String tag, boolean isTabPage) {
        if (entity == null || object == null) {
            return;
        }
        if (fm != null) {
            List<Fragment> fragmentList = fm.getFragments();
            Fragment tagetFragment = null;

            if (fragmentList != null && fragmentList.size() > 0) {
                for (int i = 0; i < fragmentList.size(); i++) {
                    if (fragmentList.get(i) == null) {
                        continue;
                    }
                    // Takes the first fragment, in manager order, whose hint says visible, that
                    // has a view, and whose container or one of its ancestors is the tagged view.
                    // With isTabPage the fragment must also be fully on screen; otherwise the
                    // search goes on.
                    if (fragmentList.get(i).getUserVisibleHint() && fragmentList.get(i).getView() != null &&
                            containsPageTag((View) fragmentList.get(i).getView().getParent(), tag)) {
                        if (!isTabPage) {

                        } else if (isViewFullyVisible(fragmentList.get(i).getView())) {

                        } else {
                            continue;
                        }
                        tagetFragment = fragmentList.get(i);
                        break;
                    }
                }
            }

            // A match adds '-' only after a non-empty prefix and then descends into that
            // fragment's children; a selected F holding a visible child G under the same tag
            // yields "F-G" in full class names.
            if (tagetFragment != null) {
                if (!TextUtils.isEmpty(activityPageName.toString())) {
                    activityPageName.append("-");
                }
                activityPageName.append(ObjectNameUtil.getObjectName(tagetFragment));

                resolvePageChain(tagetFragment.getChildFragmentManager(), activityPageName, entity, tagetFragment, tag, isTabPage);

            } else {
                // No match ends the chain: the buffer so far becomes the name, and the last object
                // reached (a fragment or the starting activity) gives the id. With no match at the
                // top, the name is empty.
                entity.pageName = activityPageName.toString();
                entity.pageId = object.hashCode() + "";
                entity.pageObject = object;
            }
        } else {
            entity.pageName = activityPageName.toString();
            entity.pageId = object.hashCode() + "";
            entity.pageObject = object;
        }
    }

    /**
     * 页面链路
     */
    private void resolveVisiblePage(FragmentManager fm, StringBuffer activityPageName, OrbitEntity entity, Object object) {
        if (entity == null || object == null) {
            return;
        }
        if (fm != null) {
            List<Fragment> fragmentList = fm.getFragments();
            Fragment tagetFragment = null;

            if (fragmentList != null && fragmentList.size() > 0) {
                for (int i = 0; i < fragmentList.size(); i++) {
                    if (fragmentList.get(i) == null) {
                        continue;
                    }
                    // Unlike resolvePageChain, no tag is checked: the first visible-hinted
                    // fragment whose view is fully on screen is taken.
                    if (fragmentList.get(i).getUserVisibleHint() && fragmentList.get(i).getView() != null &&
                            isViewFullyVisible(fragmentList.get(i).getView())) {
                        tagetFragment = fragmentList.get(i);
                        break;
                    }
                }
            }

            if (tagetFragment != null) {
                // The buffer always starts with the activity name, so '-' is appended
                // unconditionally, giving names such as "A-F-G".
                activityPageName.append("-");
                activityPageName.append(ObjectNameUtil.getObjectName(tagetFragment));

                resolveVisiblePage(tagetFragment.getChildFragmentManager(), activityPageName, entity, tagetFragment);

            } else {
                entity.pageName = activityPageName.toString();
                entity.pageId = object.hashCode() + "";
                entity.pageObject = object;
            }
        } else {
            entity.pageName = activityPageName.toString();
            entity.pageId = object.hashCode() + "";
            entity.pageObject = object;
        }
    }

    /**
     * 页面切换待区分。
     */
    public void recordPage() {
        OrbitEntity entity = getCurrentEntity();
        if (entity != null && changeListener != null) {
            Object mObj = entity.pageObject;
            // Nothing is recorded without a listener or a page object.
            if (mObj != null) {
                Activity act = null;
                Fragment fragment = null;
                // Every path for an Activity or a Fragment, catch included, stores the same
                // values: tag null, the entity's name, the current time and the old previous name.
                // startNode thus marks when the now-current page began.
                if (mObj instanceof Activity) {
                    act = (Activity) mObj;
                    try {
                        if (!TextUtils.isEmpty(null)) {
                            startNode.tag = null;
                            startNode.pageName = entity.pageName;
                            startNode.startTime = System.currentTimeMillis();
                            startNode.previousName = previousPageName;
                        } else {
                            startNode.tag = null;
                            startNode.pageName = entity.pageName;
                            startNode.startTime = System.currentTimeMillis();
                            startNode.previousName = previousPageName;
                        }
                    } catch (Exception e) {
                        startNode.tag = null;
                        startNode.pageName = entity.pageName;
                        startNode.startTime = System.currentTimeMillis();
                        startNode.previousName = previousPageName;
                    }
                } else if (mObj instanceof Fragment) {
                    fragment = (Fragment) mObj;
                    try {
                        if (!TextUtils.isEmpty(null)) {
                            startNode.tag = null;
                            startNode.pageName = entity.pageName;
                            startNode.startTime = System.currentTimeMillis();
                            startNode.previousName = previousPageName;
                        } else {
                            startNode.tag = null;
                            startNode.pageName = entity.pageName;
                            startNode.startTime = System.currentTimeMillis();
                            startNode.previousName = previousPageName;
                        }
                    } catch (Exception e) {
                        startNode.tag = null;
                        startNode.pageName = entity.pageName;
                        startNode.startTime = System.currentTimeMillis();
                        startNode.previousName = previousPageName;
                    }
                }

                // These become the previous values that notifyPageChange requires to be non-empty
                // before it reports anything.
                previousPageName = entity.pageName;
                previousPageId = entity.pageId;
            }
        }
    }

    public void notifyPageChange(boolean activityPageState, boolean isTabPage, String currentName, String currentId) {
        // Reports nothing without a listener, for tab pages, or when any of the four names and ids
        // is empty, which includes every call before the first recordPage.
        if (changeListener == null || isTabPage || TextUtils.isEmpty(currentName) ||
                TextUtils.isEmpty(currentId) || TextUtils.isEmpty(previousPageName) || TextUtils.isEmpty(previousPageId)) {
            return;
        }
        // Once the guard has passed, both branches make the same two calls. The detail call
        // reports startNode (the page being left) together with the name from the last
        // notification, and the plain call reports currentName with the current time.
        if (currentName.equals(previousPageName) && currentId.equals(previousPageId)) {
            //TODO 同一页面同一Tag id 点击
            changeListener.onComponentChangedDetail(startNode.pageName,startNode.startTime,startNode.tag,lastPageKey);
            changeListener.onComponentChanged(currentName,System.currentTimeMillis());
        } else {
            //TODO 页面发生变更
            if (TextUtils.isEmpty(previousPageName) || TextUtils.isEmpty(previousPageId)) {

            } else {
                changeListener.onComponentChangedDetail(startNode.pageName,startNode.startTime,startNode.tag,lastPageKey);
                changeListener.onComponentChanged(currentName,System.currentTimeMillis());
            }
        }
        // Set only after a notification has passed the guard.
        lastPageKey = currentName;
    }

    class StartNode {
        public String previousName;

        public long startTime;
        public String tag;
        public String pageName;
    }

    public OrbitEntity getCurrentEntity() {
        OrbitEntity orbitEntity = null;
        // An empty stack gives null; otherwise the top entry is returned.
        if (entityStack.size() > 0) {
            try {
                orbitEntity = entityStack.peek();
            } catch (Exception e) {
                orbitEntity = null;
            }
        }
        return orbitEntity;
    }

    private boolean isViewFullyVisible(View view) {  //是否滑动的位置看的全
        Rect bounds = new Rect();
        // Also refreshes the cached screen size from the view's display metrics.
        view.getGlobalVisibleRect(bounds);
        screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        screenHeight = view.getResources().getDisplayMetrics().heightPixels;

        // True only when all four edges lie within 0..width and 0..height: bounds of (0, 100,
        // 1080, 1900) on a 1080×1920 screen pass, while a right edge of 1200 fails.
        return bounds.left >= 0 && bounds.top >= 0 && bounds.right >= 0 && bounds.bottom >= 0 &&
                bounds.left <= screenWidth && bounds.top <= screenHeight &&
                bounds.right <= screenWidth && bounds.bottom <= screenHeight;
    }
}
