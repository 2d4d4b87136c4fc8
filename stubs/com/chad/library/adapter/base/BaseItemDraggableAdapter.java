// Stand-in written for this app: replaces BaseRecyclerViewAdapterHelper's BaseItemDraggableAdapter (com.chad.library,
// 2.x), which no registry serves. A BaseQuickAdapter that keeps the ItemTouchHelper its rows start drags with.
package com.chad.library.adapter.base;

import android.support.v7.widget.helper.ItemTouchHelper;
import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    protected ItemTouchHelper mItemTouchHelper;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        mItemTouchHelper = itemTouchHelper;
    }
}
