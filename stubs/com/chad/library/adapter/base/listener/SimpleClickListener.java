// Stand-in for BaseRecyclerViewAdapterHelper 2.x's listener.SimpleClickListener, which no registry
// here serves: only the members this project calls (onItemClick, onItemChildClick).
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Touch listener for a RecyclerView whose adapter is a BaseQuickAdapter. On a tap on a data row it
 * reports onItemChildClick when the tap lands on one of the child views the row registered through
 * BaseViewHolder.addOnClickListener, and onItemClick otherwise. Header, empty and load-more rows are
 * ignored. It never consumes the touch, so the rows' own click listeners still run.
 */
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    /**
     * Long presses are not reported; the library's SimpleClickListener also has onItemLongClick
     * and onItemChildLongClick.
     */
    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return handleTap(e);
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(e);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean handleTap(MotionEvent e) {
        RecyclerView rv = recyclerView;
        if (rv == null || !(rv.getAdapter() instanceof BaseQuickAdapter)) {
            return false;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) {
            return false;
        }
        RecyclerView.ViewHolder vh = rv.getChildViewHolder(row);
        if (!(vh instanceof BaseViewHolder)) {
            return false;
        }
        int type = vh.getItemViewType();
        if (type == BaseQuickAdapter.HEADER_VIEW || type == BaseQuickAdapter.EMPTY_VIEW
                || type == BaseQuickAdapter.LOADING_VIEW || type == BaseQuickAdapter.FOOTER_VIEW) {
            return false;
        }
        int position = vh.getLayoutPosition();
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        position -= adapter.getHeaderLayoutCount();
        // Tap point relative to the row.
        float x = e.getX() - row.getLeft() - row.getTranslationX();
        float y = e.getY() - row.getTop() - row.getTranslationY();
        for (Integer id : ((BaseViewHolder) vh).getChildClickViewIds()) {
            View child = row.findViewById(id);
            if (child != null && child.isShown() && child.isEnabled() && contains(row, child, x, y)) {
                onItemChildClick(adapter, child, position);
                return true;
            }
        }
        onItemClick(adapter, row, position);
        return true;
    }

    /** Whether (x, y), relative to row, lies inside child (a descendant of row). */
    private static boolean contains(View row, View child, float x, float y) {
        float left = 0;
        float top = 0;
        View v = child;
        while (v != null && v != row) {
            left += v.getLeft() + v.getTranslationX();
            top += v.getTop() + v.getTranslationY();
            ViewParent parent = v.getParent();
            if (!(parent instanceof View)) {
                return false;
            }
            v = (View) parent;
            left -= v.getScrollX();
            top -= v.getScrollY();
        }
        return x >= left && x < left + child.getWidth() && y >= top && y < top + child.getHeight();
    }
}
