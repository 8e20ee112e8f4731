// Stand-in for BaseRecyclerViewAdapterHelper 2.x's listener.OnItemSwipeListener, which no registry
// here serves: only the members this project implements.
package com.chad.library.adapter.base.listener;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

/** Swipe callbacks of a BaseItemDraggableAdapter row; pos is the data index (headers excluded). */
public interface OnItemSwipeListener {
    /** A row started being swiped. */
    void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos);

    /** The swipe gesture of a row ended (swiped away or not). */
    void clearView(RecyclerView.ViewHolder viewHolder, int pos);

    /** A row was swiped away; called before the adapter removes it from its data. */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos);

    /** A swiped row is being drawn at offset (dX, dY). */
    void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive);
}
