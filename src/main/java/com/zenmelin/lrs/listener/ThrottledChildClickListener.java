/*
 * Base item-click listener that drops clicks arriving within 500 ms of the last accepted one and
 * passes the rest to onThrottledClick. Each listener instance keeps its own last click time.
 */
package com.zenmelin.lrs.listener;

import android.view.View;

public abstract class ThrottledChildClickListener extends com.chad.library.adapter.base.listener.OnItemClickListener {
    private long lastClickTime;

    @Override
    public void onSimpleItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        long currentTime = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click passes. Only accepted clicks update it, so
        // rapid taps do not extend the window, and a click exactly 500 ms after the last accepted
        // one is still dropped.
        if (currentTime - lastClickTime > 500) {
            onThrottledClick(adapter, view, position);
            lastClickTime = currentTime;
        }
    }

    protected abstract void onThrottledClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position);
}
