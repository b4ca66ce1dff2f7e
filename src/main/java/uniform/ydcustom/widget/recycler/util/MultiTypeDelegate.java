/*
 * Maps a list item to a view type number for lists that mix item kinds.
 */
package uniform.ydcustom.widget.recycler.util;

import java.util.List;

public abstract class MultiTypeDelegate<T> {

    public final int getTypeAt(List<T> data, int position) {
        T item = data.get(position);
        // A null item yields -255 without calling getType. For example, with data [a, null],
        // position 1 returns -255.
        return item != null ? getType(item) : -255;
    }

    protected abstract int getType(T item);
}
