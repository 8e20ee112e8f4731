// Stand-in for BaseRecyclerViewAdapterHelper 2.x's listener.OnItemChildClickListener, which no
// registry here serves: only the members this project calls (onItemChildClick,
// onSimpleItemChildClick).
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** SimpleClickListener that only reports child clicks, to onSimpleItemChildClick. */
public abstract class OnItemChildClickListener extends SimpleClickListener {

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemChildClick(adapter, view, position);
    }

    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);
}
