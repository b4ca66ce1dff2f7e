/*
 * Watches one fragment container for changes in which fragments are visible. The container is
 * identified by its parent view's hashCode as text. On every global layout the set of visible
 * fragment hash ids is recomputed and compared with the previous set, and
 * PageChangeUtil.updatePageState is called when they differ.
 */
package com.baidu.activityutil.listener;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewTreeObserver;

import com.baidu.activityutil.util.PageChangeUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentGrobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public FragmentManager fragmentManager;
    private String parentId;
    private ArrayList<String> visibleFragmentIds;

    public FragmentGrobalLayoutListener(FragmentManager fragmentManager, String parentId) {
        this.fragmentManager = fragmentManager;
        this.parentId = parentId;
        // Seeding the set here means the first layout pass reports a change only if visibility
        // differs from construction time.
        this.visibleFragmentIds = collectVisibleFragments(parentId);
    }


    public ArrayList<String> collectVisibleFragments(String id) {
        if (fragmentManager == null) {
            return null;
        }
        ArrayList<String> visibleFragmentNames = new ArrayList<>();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // A fragment counts only if its view hangs under the given container and its
            // user-visible hint is set.
            if (fragment != null
                    && fragment.getView() != null
                    && fragment.getView().getParent() != null
                    && String.valueOf(fragment.getView().getParent().hashCode()).equals(id)
                    && fragment.getUserVisibleHint()) {
                visibleFragmentNames.add(String.valueOf(fragment.hashCode()));
            }
        }
        return visibleFragmentNames;
    }

    @Override
    public void onGlobalLayout() {

        // 比较当前与上次可见的Fragment
        ArrayList<String> visibleFragmentIds= collectVisibleFragments(parentId);
        boolean changed = isFragmentSetChanged(this.visibleFragmentIds,visibleFragmentIds);
        if (changed){
            // 可见Fragment变化时更新页面状态
            PageChangeUtil.getInstance().updatePageState(false, parentId, false, fragmentManager);
        }
        // The new set is stored even when unchanged, so each pass compares with the one just
        // before it.
        this.visibleFragmentIds = visibleFragmentIds;
    }

    private boolean isFragmentSetChanged(ArrayList<String> previous, ArrayList<String> current) {
        boolean changed = false;
        // Different sizes mean changed, and equal sizes that are both empty mean unchanged.
        // Otherwise any previous id missing from current is a change: [a,b] against [b,c] counts
        // as changed, while [a,a] against [a,b] does not.
        if (previous.size() != current.size()) {
            changed = true;
        } else if (previous.isEmpty() || current.isEmpty()) {
            changed = false;
        } else {
            for(int i=0; i<previous.size(); i++) {
                if (!current.contains(previous.get(i))) {
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }
}
