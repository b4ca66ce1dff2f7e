/*
 * Gives an indicator a position for any page index, including indexes before the first or after
 * the last item. Out-of-range positions are built by shifting the nearest end item sideways by
 * whole item widths, keeping its top and bottom. A list with no items throws, because both
 * out-of-range paths read an end element.
 */
package uniform.ydcustom.widget.magicindicator;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.List;

import uniform.ydcustom.widget.magicindicator.buildins.commonnavigator.model.PositionData;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FragmentContainerHelper {
    /**
     * 获取指示器的位置数据。如果0<=index<=positionDataList.size()-1，直接获取positionDataList
     * .get(index)中的数据。否则，找到与index越界最近的边界，以边界 PositionData 为基础，往前或往后位移数个宽度，得到新的位置数据
     *
     * @param index            该位置可以是负数，也可以超过列表的上限
     */
    public static PositionData getPositionData(List<PositionData> positionDataList, int index) {
        PositionData result;
        // An in-range index returns the list's own PositionData object, so a caller who changes it
        // changes the list entry as well.
        if (index >= 0 && index <= positionDataList.size() - 1) {
            result = positionDataList.get(index);
        } else {
            result = new PositionData();
            // Example: index -2 with a first item at left 0, right 100 (width 100) gives left -200
            // and right -100; the content edges shift by the same 200.
            if (index < 0) {
                PositionData itemFirst = positionDataList.get(0);
                int offset = index;
                result.left = itemFirst.left + offset * itemFirst.width();
                result.top = itemFirst.top;
                result.right = itemFirst.right + offset * itemFirst.width();
                result.bottom = itemFirst.bottom;
                result.contentLeft = itemFirst.contentLeft + offset * itemFirst.width();
                result.contentTop = itemFirst.contentTop;
                result.contentRight = itemFirst.contentRight + offset * itemFirst.width();
                result.contentBottom = itemFirst.contentBottom;
            } else {
                PositionData itemLast = positionDataList.get(positionDataList.size() - 1);
                // Example: with 5 items and index 6, offset is 2, so a last item at left 400,
                // right 500 becomes left 600, right 700.
                int offset = index - positionDataList.size() + 1;
                result.left = itemLast.left + offset * itemLast.width();
                result.top = itemLast.top;
                result.right = itemLast.right + offset * itemLast.width();
                result.bottom = itemLast.bottom;
                result.contentLeft = itemLast.contentLeft + offset * itemLast.width();
                result.contentTop = itemLast.contentTop;
                result.contentRight = itemLast.contentRight + offset * itemLast.width();
                result.contentBottom = itemLast.contentBottom;
            }
        }
        return result;
    }
}
