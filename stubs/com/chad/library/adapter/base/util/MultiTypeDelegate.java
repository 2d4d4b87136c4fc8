// Stand-in written for this app: replaces BaseRecyclerViewAdapterHelper's MultiTypeDelegate (com.chad.library, 2.x),
// which no registry serves. Maps each item to a view type, and each view type to its item layout.
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;
import java.util.List;

public abstract class MultiTypeDelegate<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    protected abstract int getItemType(T t);

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    public final int getDefItemViewType(List<T> data, int position) {
        return getItemType(data.get(position));
    }

    /** The layout registered for this view type; throws when none was registered. */
    public final int getLayoutId(int viewType) {
        int id = layouts.get(viewType, 0);
        if (id == 0) throw new IllegalStateException("no layout registered for view type " + viewType);
        return id;
    }
}
