/*
 * BaseQuickAdapter subclass bound to a single item layout that appends items one at a time and
 * rejects header views on the three-argument addHeaderView path.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.support.annotation.LayoutRes;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class ItemAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    public ItemAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    /**
     * Appends to the adapter's backing list and notifies only the inserted item instead of the
     * whole list.
     */
    public void addItem(T item){
        mData.add(item);
        // Notifies with the inserted item's index, the last position in the list.
        notifyItemInserted(mData.size() - 1);
    }

    @Override
    public int addHeaderView(View view, int index, int type){
        throw new IllegalStateException("无法使用此特性");
    }
}
