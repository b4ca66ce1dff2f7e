/*
 * Turns pager callbacks (setCurrentIndex, onPageScrollStateChanged, onScrolled) into per-index
 * events for one listener: onSelected and onDeselected, plus onEnter and onLeave with a percent
 * and a direction. For each index it remembers whether onDeselected was reported and how far the
 * item has left, which stops repeated reports. setTotalCount clears this memory and sets the range
 * of indexes that gets looped over, so it needs to be called before scrolling starts.
 */
package uniform.ydcustom.widget.magicindicator;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

public class NavigatorHelper {

    private OnNavigatorScrollListener scrollListener;

    /* State */

    private int totalCount;
    private int currentIndex;
    private int lastIndex;
    private boolean followTouch;

    /**
     * True once an index has been reported through onDeselected; dispatchDeselected sets it back
     * to false. An index not in the array reads as false.
     */
    private SparseBooleanArray deselectedStates = new SparseBooleanArray();
    /**
     * For each index, stores how far the item has left: 1.0 means fully left, and an index not in
     * the array counts as 0.
     */
    private SparseArray<Float> enterPercents = new SparseArray<Float>();

    /* 滚动相关 */

    private int scrollState;
    private float lastPositionOffset;

    public void onScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float currentPositionOffset = position + positionOffset;
        // The direction comes from comparing position plus offset with the value from the previous
        // call.
        boolean leftToRight = lastPositionOffset <= currentPositionOffset;
        // In state 0 the pager has settled. Every other index gets onDeselected if it has not had
        // it yet and a forced full leave unless it is already fully left; the current index gets a
        // forced full enter and onSelected.
        if (scrollState == 0) {
            for (int i = 0; i < totalCount; i++) {
                if (i == currentIndex) {
                    continue;
                }
                if (!deselectedStates.get(i)) {
                    dispatchSelected(i);
                }
                if (enterPercents.get(i, 0.0f) != 1.0f) {
                    dispatchLeave(i, 1.0f, false, true);
                }
            }
            dispatchEnter(currentIndex, 1.0f, false, true);
            dispatchDeselected(currentIndex);
        } else {
            // A callback with the same combined offset as the previous one is ignored.
            if (currentPositionOffset == lastPositionOffset) {
                return;
            }
            int nextIndex = position + 1;
            // Example: going forward from 2.9 and landing at position 3 with offset 0 makes index
            // 2 the neighbour, so 2 leaves at 1.0 and 3 enters at 1.0.
            boolean unExpectedScroll = positionOffset == 0.0f && leftToRight;
            if (unExpectedScroll) {
                nextIndex = position - 1;
            }
            for (int i = 0; i < totalCount; i++) {
                if (i == position || i == nextIndex) {
                    continue;
                }
                if (enterPercents.get(i, 0.0f) != 1.0f) {
                    dispatchLeave(i, 1.0f, leftToRight, true);
                }
            }
            if (unExpectedScroll) {
                dispatchLeave(nextIndex, 1.0f - positionOffset, true, false);
                dispatchEnter(position, 1.0f - positionOffset, true, false);
            } else {
                // Example: moving forward at position 1 with offset 0.3, index 1 leaves at 0.3 and
                // index 2 enters at 0.3.
                if (leftToRight) {
                    dispatchLeave(position, positionOffset, leftToRight, false);
                    dispatchEnter(nextIndex, positionOffset, leftToRight, false);
                } else {
                    // Example: moving backward at position 1 with offset 0.7, index 2 leaves at
                    // 0.3 and index 1 enters at 0.3.
                    dispatchLeave(nextIndex, 1.0f - positionOffset, leftToRight, false);
                    dispatchEnter(position, 1.0f - positionOffset, leftToRight, false);
                }
            }
        }
        lastPositionOffset = currentPositionOffset;
    }

    private void dispatchEnter(int index, float enterPercent, boolean leftToRight, boolean force) {
        // An enter is reported when touch-following is on, for the current index, while state is
        // 1, or when forced.
        if (followTouch || index == currentIndex || scrollState == 1 || force) {
            if(scrollListener != null) {
                scrollListener.onEnter(index, totalCount, enterPercent, leftToRight);
            }
            enterPercents.put(index, 1.0f - enterPercent);
        }
    }

    private void dispatchLeave(int index, float leavePercent, boolean leftToRight, boolean force) {
        // A leave is also reported for the previous index and for a neighbour of the current index
        // that is not yet fully left.
        if (followTouch || index == lastIndex || scrollState == 1 || (index == currentIndex -
                1 || index == currentIndex + 1) && enterPercents.get(index, 0.0f) != 1.0f || force) {
            if(scrollListener != null) {
                scrollListener.onLeave(index, totalCount, leavePercent, leftToRight);
            }
            enterPercents.put(index, leavePercent);
        }
    }

    private void dispatchDeselected(int index) {
        if(scrollListener != null) {
            scrollListener.onSelected(index, totalCount);
        }
        deselectedStates.put(index, false);
    }

    private void dispatchSelected(int index) {
        if(scrollListener != null) {
            scrollListener.onDeselected(index, totalCount);
        }
        deselectedStates.put(index, true);
    }


    /**
     * 切换当前选中位置
     */
    public void setCurrentIndex(int currentIndex) {
        // The old index is saved before being overwritten, so dispatchLeave can still report the
        // page being left.
        this.lastIndex = this.currentIndex;
        this.currentIndex = currentIndex;

        // The new index gets onSelected on every call, even if it was already current; the other
        // indexes get onDeselected only once.
        dispatchDeselected(this.currentIndex);
        for (int i = 0; i < totalCount; i++) {
            if (i == this.currentIndex) {
                continue;
            }
            if (!deselectedStates.get(i)) {
                dispatchSelected(i);
            }
        }
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    public void setScrollListener(OnNavigatorScrollListener listener){
        this.scrollListener = listener;
    }

    public void setFollowTouch(boolean flag) {
        followTouch = flag;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        deselectedStates.clear();
        enterPercents.clear();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getScrollState() {
        return scrollState;
    }

    public interface OnNavigatorScrollListener {
        void onSelected(int index, int totalCount);

        void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

        void onDeselected(int index, int totalCount);

        void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);
    }
}
