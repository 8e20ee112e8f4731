/*
 * Item-child click listener that ignores clicks within 2000 ms of the last accepted one and
 * forwards the rest to onThrottledClick. Each instance keeps its own timer.
 */
package com.zenmelin.lrs.listener;

import android.view.View;

public abstract class ThrottledClickListener implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener {
    private long lastClickTime;

    @Override
    public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        long currentTime = System.currentTimeMillis();
        // The first click passes because lastClickTime starts at 0. Only accepted clicks reset it,
        // so a click exactly 2000 ms later is still dropped because the gap must be strictly
        // greater.
        if (currentTime - lastClickTime > 2000) {
            onThrottledClick(adapter, view, position);
            lastClickTime = currentTime;
        }
    }

    protected abstract void onThrottledClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position);
}
