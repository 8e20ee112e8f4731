/*
 * Item click listener that ignores clicks within 2000 ms of the last accepted one and forwards the
 * rest to onThrottledClick. Each instance keeps its own timer.
 */
package com.zenmelin.lrs.listener;

import android.view.View;

public abstract class ThrottledItemClickListener implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener {
    private long lastClickTime;

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        long currentTime = System.currentTimeMillis();
        // Dropped clicks are discarded, not delayed. lastClickTime changes only after an accepted
        // click, so with clicks at 0, 1500 and 2500 ms the 1500 ms click is dropped and the 2500
        // ms click passes.
        if (currentTime - lastClickTime > 2000) {
            onThrottledClick(adapter, view, position);
            lastClickTime = currentTime;
        }
    }

    protected abstract void onThrottledClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position);
}
