/*
 * Finds the view that a touch lands on inside a dialog's window and turns it into a click record.
 * findViewInfoAt takes the dialog's root view and walks down through visible, enabled views that
 * contain the touch point, collecting candidate entries on a stack so that deeper and later-drawn
 * views end up nearer the top. findClickableTarget then pops from the top to choose the view that
 * handles the touch. createAutoClickInfo fills in the label, class name and resource name, plus a
 * position read through reflection for items of an AdapterView (type 1) or pages of a ViewPager
 * (type 2). Nothing is shared between calls: each search builds its own stacks.
 */
package com.baidu.activityutil.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.baidu.activityutil.entity.AutoClickInfo;
import com.baidu.activityutil.entity.LocalMotionEvent;
import com.baidu.activityutil.entity.LocalViewInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

public class ViewUtil {

    /**
     * Returns null for a null viewInfo. A non-empty customTag replaces the view's name as the
     * text. Types 1 and 2 describe the parent container and record the item or page index inside
     * it. Any other type describes the view itself and leaves index at AutoClickInfo's default.
     */
    public static AutoClickInfo createAutoClickInfo(LocalViewInfo viewInfo,
            String customTag) {
        AutoClickInfo autoClickInfo = null;
        if (viewInfo == null) {
            return autoClickInfo;
        } else {
            autoClickInfo = new AutoClickInfo();
        }
        if (!TextUtils.isEmpty(customTag)) {
            autoClickInfo.text = customTag;
        } else {
            autoClickInfo.text = viewInfo.name;
        }
        if (viewInfo.type == 1) {
            View parent = (View) viewInfo.view.getParent();
            autoClickInfo.className = getViewClassName(parent);
            autoClickInfo.resourceId = getViewResourceName(parent);
            autoClickInfo.index = getPositionInAdapterView(viewInfo.view);
        } else if (viewInfo.type == 2) {
            View parent = (View) viewInfo.view.getParent();
            autoClickInfo.className = getViewClassName(parent);
            autoClickInfo.resourceId = getViewResourceName(parent);
            autoClickInfo.index = getPositionInViewPager(viewInfo.view);
        } else {
            autoClickInfo.className = getViewClassName(viewInfo.view);
            autoClickInfo.resourceId = getViewResourceName(viewInfo.view);
        }
        return autoClickInfo;
    }

    /**
     * Returns the fully qualified "package:type/entry" name from getResourceName. Falls back to
     * "NO_ID" for a null view, for an id of -1, or when the lookup throws (for example an id with
     * no resource entry); the exception is swallowed.
     */
    private static String getViewResourceName(View view) {
        String resourcesName = "NO_ID";
        if (null == view) {
            return resourcesName;
        }
        int viewId = view.getId();
        if (viewId != -1) {
            try {
                resourcesName = view.getResources().getResourceName(viewId);
            } catch (Exception e) {
            }
        }
        return resourcesName;
    }

    /**
     * getCanonicalName yields null for anonymous and local classes; getName is used then.
     */
    private static String getViewClassName(View view) {
        String name = view.getClass().getCanonicalName();
        return name != null ? name : view.getClass().getName();
    }

    // Reads the item position of a view inside its AdapterView via the hidden getPositionForView.
    private static int getPositionInAdapterView(View view) {
        // A result of 0 means either the first item or that no position could be read.
        int position = 0;
        try {
            Method method = AdapterView.class.getDeclaredMethod(
                    "getPositionForView", new Class[]{View.class});
            if (null == method) {
                return position;
            }
            method.setAccessible(true);
            if (null == view) {
                return position;
            }
            // Invokes on the parent, so the view's parent must be an AdapterView;
            // createAutoClickInfo only calls this for type 1 entries, which traverseViewTree or
            // findClickableTarget create for such children.
            Object result = method.invoke(view.getParent(), view);
            if (null == result) {
                return position;
            }
            // invoke returns a boxed Integer, read here through its text. getPositionForView
            // yields -1 when the view is not inside the adapter view, and that is mapped to 0.
            position = Integer.parseInt(result.toString());
            return position == -1 ? 0 : position;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return position;
    }

    // Reads the page position of a ViewPager child via the hidden infoForAnyChild.
    private static int getPositionInViewPager(View view) {
        try {
            // A parent that is not a ViewPager throws ClassCastException, which the Throwable
            // catch turns into a return of 0.
            ViewPager viewPager = (ViewPager) view.getParent();
            Method getInfoForViewMethod = ViewPager.class.getDeclaredMethod(
                    "infoForAnyChild", View.class);
            if (null == getInfoForViewMethod) {
                return 0;
            }
            getInfoForViewMethod.setAccessible(true);
            Object viewInfo = getInfoForViewMethod.invoke(viewPager, view);
            if (null == viewInfo) {
                return 0;
            }

            // The field is looked up on the runtime class of the object infoForAnyChild returns,
            // so any change to that class's private position field lands in the catch and gives 0.
            Field positionField = viewInfo.getClass().getDeclaredField(
                    "position");
            if (null == positionField) {
                return 0;
            }
            positionField.setAccessible(true);

            int index = positionField.getInt(viewInfo);
            return index < 0 ? 0 : index;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null for a null activity, a missing window or decor view, or any exception on the
     * way; otherwise returns the topmost view of the decor view's hierarchy.
     */
    public static View getRootView(Activity activity) {
        View rootView = null;
        if (null == activity) {
            return rootView;
        }
        try {
            if (null != activity) {
                Window window = activity.getWindow();
                if (null == window) {
                    return rootView;
                }
                View root = window.getDecorView();
                if (null == root) {
                    return rootView;
                }
                View decorRoot = root.getRootView();
                if (null != decorRoot) {
                    rootView = decorRoot;
                }
            }
        } catch (Exception ex) {

        }
        return rootView;
    }

    /**
     * Same lookup as the Activity overload, applied to the dialog's own window.
     */
    public static View getRootView(Dialog dialog) {
        View rootView = null;
        if (null == dialog) {
            return rootView;
        }
        try {
            if (null != dialog) {
                Window window = dialog.getWindow();
                if (null == window) {
                    return rootView;
                }
                View root = window.getDecorView();
                if (null == root) {
                    return rootView;
                }
                View decorRoot = root.getRootView();
                if (null != decorRoot) {
                    rootView = decorRoot;
                }
            }
        } catch (Exception e) {

        }
        return rootView;
    }

    /**
     * A view counts only if it and all its ancestors are shown and it is enabled, so disabled
     * views and their subtrees are never searched. Rect.contains includes the left and top edges
     * but not the right and bottom: for bounds (0,0,100,50), point (99,10) is inside and (100,10)
     * is not.
     */
    private static boolean isPointInView(int x, int y, View view) {
        boolean isInView = false;
        if (null == view) {
            return isInView;
        }
        if (view.getVisibility() == View.VISIBLE && view.isEnabled()
                && view.isShown()) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            isInView = rect.contains(x, y);
        }
        return isInView;
    }

    /**
     * Coordinates are cut to int and the raw MotionEvent is kept for onInterceptTouchEvent calls.
     * motionEvent must not be null, since only dialog is checked.
     */
    public static LocalViewInfo findViewInfoAt(
            Dialog dialog, LocalMotionEvent motionEvent) {
        LocalViewInfo result = null;
        if (null == dialog) {
            return result;
        }
        View rootView = getRootView(dialog);
        if (null == rootView) {
            return result;
        }
        Stack<LocalViewInfo> stack = new Stack<>();
        collectClickableViews(rootView, motionEvent.motionEvent,
                (int) motionEvent.x, (int) motionEvent.y,
                stack);
        if (stack.isEmpty()) {
            System.gc();
            return result;
        }
        result = findClickableTarget(stack, motionEvent.motionEvent, (int) motionEvent.x,
                (int) motionEvent.y);
        if (null != result) {
            // The dialog's name becomes the label, which createAutoClickInfo uses unless a custom
            // tag is given.
            result.name = ObjectNameUtil.getObjectName(dialog);
        }
        stack.clear();
        System.gc();
        return result;
    }

    // Picks the topmost view that handles the touch; the target is dropped when a
    // skipped view above it lies outside its bounds.
    private static LocalViewInfo findClickableTarget(
            Stack<LocalViewInfo> stack, MotionEvent motionEvent,
            int x, int y) {
        LocalViewInfo target = null;
        Stack<LocalViewInfo> invalidStack = new Stack<>();
        // Stops at the first popped entry that is clickable, sits directly in an AdapterView or
        // ViewPager, or is a ViewGroup that intercepts this event. If none qualifies, target ends
        // as the bottom entry, which was also pushed onto invalidStack.
        while (!stack.isEmpty()) {
            target = stack.pop();
            if (target.view.isClickable()) {
                break;
            } else if ((target.view.getParent() instanceof AdapterView)) {
                break;
            } else if ((target.view.getParent() instanceof ViewPager)) {
                break;
            } else if ((target.view instanceof ViewGroup) && ((ViewGroup) target.view).onInterceptTouchEvent(motionEvent)) {
                break;
            }
            invalidStack.push(target);
        }
        // Every skipped view must lie inside the target's bounds. Example: target (0,0,100,100)
        // with a skipped view at (10,10,50,50) is kept; a skipped view at (90,0,120,40) reaches
        // past the right edge, so the result becomes null.
        if (!invalidStack.isEmpty()) {
            boolean isClickBest = true;
            while (!invalidStack.isEmpty()) {
                LocalViewInfo info = invalidStack.pop();
                if (!isRectContained(info.bounds, target.bounds)) {
                    isClickBest = false;
                    break;
                }
            }
            if (!isClickBest) {
                target = null;
            }
        }
        if (null != target) {
            // When the chosen view is itself an AdapterView, the first child under the point
            // replaces it as a type 1 entry with no bounds set. If no child is under the point,
            // the AdapterView is returned.
            if ((target.view instanceof AdapterView)) {
                LocalViewInfo viewInfo = null;
                for (int j = 0; j < ((AdapterView) target.view).getChildCount(); j++) {
                    View childView = ((AdapterView) target.view).getChildAt(j);
                    if (isPointInView(x, y, childView)) {
                        viewInfo = new LocalViewInfo();
                        viewInfo.type = 1;
                        viewInfo.view = childView;
                        break;
                    }
                }
                if (null != viewInfo) {
                    target = viewInfo;
                }
                return target;
            }
            return target;
        }
        return target;
    }

    /**
     * True when current lies fully within maxSize, with shared edges allowed; Rect.contains
     * returns false when maxSize is empty.
     */
    private static boolean isRectContained(Rect current, Rect maxSize) {
        return maxSize.contains(current);
    }

    private static void collectClickableViews(View rootView,
            MotionEvent event, int x, int y,
            Stack<LocalViewInfo> stack) {
        // If the root itself does not contain the point, nothing is collected and the caller gets
        // an empty stack.
        if (isPointInView(x, y, rootView)) {
            Stack<View> tempStack =
                    new Stack<>();
            tempStack.add(rootView);
            traverseViewTree(tempStack, event, x, y, stack);
        }
    }

    /**
     * This is a depth-first walk on an explicit stack. Children are pushed from last index to
     * first, so index 0 is popped and explored first and later siblings, drawn on top, add their
     * entries nearer the top of the result stack. Only children containing the point are ever
     * pushed.
     */
    private static void traverseViewTree(Stack<View> source,
            MotionEvent event, int x, int y, Stack<LocalViewInfo> stack) {
        while (!source.isEmpty()) {
            View view = source.pop();
            if ((view instanceof ViewStub)) {
                continue;
            } else {
                // Item rows of an AdapterView are searched through, but a row is recorded, as type
                // 1, only if it is clickable.
                if (((view.getParent() instanceof AdapterView))) {
                    if ((view instanceof ViewGroup)) {
                        int count = ((ViewGroup) view).getChildCount();
                        for (int i = count - 1; i >= 0; i--) {
                            View childView = ((ViewGroup) view).getChildAt(i);
                            if (isPointInView(x, y, childView)) {
                                source.push(childView);
                            }
                        }
                    }
                    if (view.isClickable()) {
                        stack.add(createViewInfo(view, 1));
                    }
                    continue;
                } else if (((view.getParent() instanceof ViewPager))) {
                    if ((view instanceof ViewGroup)) {
                        if (((ViewGroup) view).onInterceptTouchEvent(event)) {
                            stack.add(toViewInfo(view));
                        } else {
                            for (int j = ((ViewGroup) view)
                                    .getChildCount() - 1; j >= 0; j--) {
                                View childView = ((ViewGroup) view)
                                        .getChildAt(j);
                                if (isPointInView(x, y, childView)) {
                                    source.push(childView);
                                }
                            }
                            if (view.isClickable()) {
                                stack.add(createViewInfo(view, 2));
                            }
                        }
                    } else {
                        if (view.isClickable()) {
                            stack.add(createViewInfo(view, 2));
                        }
                    }
                    continue;
                } else {
                    if ((view instanceof ViewGroup)) {
                        ViewGroup viewGroup = (ViewGroup) view;
                        // DrawerLayout, AdapterView and ViewPager are always searched into. Any
                        // other group is searched only when it does not intercept the event, and a
                        // group that does intercept is recorded alone at the else branch below.
                        if ((view instanceof DrawerLayout)
                                || (view instanceof AdapterView)
                                || (view instanceof ViewPager)
                                || !viewGroup
                                .onInterceptTouchEvent(event)) {
                            int count = viewGroup
                                    .getChildCount();
                            boolean pushedAChild = false;
                            for (int i = count - 1; i >= 0; i--) {
                                View childView = viewGroup.getChildAt(i);
                                if (isPointInView(x, y, childView)) {
                                    source.push(childView);
                                    pushedAChild = true;
                                }
                            }
                            // An AbsListView with a child under the point is recorded only if it
                            // has a click listener. Other groups, and groups with no child under
                            // the point, need to be clickable.
                            if (pushedAChild) {
                                if ((view instanceof AbsListView)) {
                                    if (hasClickListener(view)) {
                                        stack.add(toViewInfo(view));
                                    }
                                } else if (view.isClickable()) {
                                    stack.add(toViewInfo(view));
                                }
                            } else if (view.isClickable()) {
                                stack.add(toViewInfo(view));
                            }
                        } else {
                            stack.add(toViewInfo(view));
                        }
                    } else {
                        // Leaf views are recorded only when clickable.
                        if (view.isClickable()) {
                            stack.add(toViewInfo(view));
                        }
                    }
                }
            }
        }
    }

    // Checks via reflection whether an item/child/group click listener is set.
    private static boolean hasClickListener(View view) {
        // For an ExpandableListView the child listener is checked first, then the group listener;
        // its item listener is not looked at. Any reflection failure is printed and treated as no
        // listener. Other AdapterViews are checked for an item click listener, and all other views
        // give false.
        if ((view instanceof ExpandableListView)) {
            try {
                Field onChildClickListenerField = ExpandableListView.class
                        .getDeclaredField("mOnChildClickListener");
                if (null != onChildClickListenerField) {
                    onChildClickListenerField.setAccessible(true);
                    ExpandableListView.OnChildClickListener onChildClickListener =
                            (ExpandableListView.OnChildClickListener) onChildClickListenerField
                                    .get(view);
                    if (null != onChildClickListener) {
                        return true;
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            try {
                Field onGroupClickListenerField = ExpandableListView.class
                        .getDeclaredField("mOnGroupClickListener");
                if (null != onGroupClickListenerField) {
                    onGroupClickListenerField.setAccessible(true);
                    ExpandableListView.OnGroupClickListener onGroupClickListener =
                            (ExpandableListView.OnGroupClickListener) onGroupClickListenerField
                                    .get(view);
                    if (null != onGroupClickListener) {
                        return true;
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        } else if ((view instanceof AdapterView)) {
            try {
                Field listenerField = AdapterView.class
                        .getDeclaredField("mOnItemClickListener");
                if (null != listenerField) {
                    listenerField.setAccessible(true);
                    AdapterView.OnItemClickListener itemClickListener =
                            (AdapterView.OnItemClickListener) listenerField
                                    .get(view);
                    if (null != itemClickListener) {
                        return true;
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Type 0 marks a view described by itself rather than by its container.
     */
    private static LocalViewInfo toViewInfo(View view) {
        return createViewInfo(view, 0);
    }

    /**
     * Bounds are taken at collection time in the same global coordinates as isPointInView and are
     * what findClickableTarget compares.
     */
    private static LocalViewInfo createViewInfo(View view, int type) {
        LocalViewInfo viewInfo = new LocalViewInfo();
        viewInfo.type = type;
        viewInfo.view = view;
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        viewInfo.bounds = rect;
        return viewInfo;
    }
}
