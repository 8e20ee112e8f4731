/*
 * Computes the gaps between items of a grid-style RecyclerView so that only inner edges get
 * spacing. getItemOffsets asks the layout manager for the orientation. It then uses the item's
 * adapter position, the span count and the item count to choose which sides get a gap. Vertical
 * grids put the horizontal gap left of every item outside the first column, and the vertical gap
 * under every row but the last. Horizontal grids put the horizontal gap right of every group but
 * the last, and the vertical gap under every item but the last in its group.
 */
package com.zenmelin.lrs.Widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Items per row when vertical, or per group when horizontal. It must be positive, because zero
     * makes the modulo steps throw ArithmeticException.
     */
    private int spanCount;
    private int horizontalSpacing;
    private int verticalSpacing;

    private int orientation;

    public GridSpacingItemDecoration(int spanCount) {
        this.spanCount = spanCount;
        // Default gaps are 20 pixels each way; the four-argument constructor overrides them right
        // after.
        setSpacing(20, 20);
        this.orientation = LinearLayout.VERTICAL;
    }

    public GridSpacingItemDecoration(int spanCount, int orientation, int horizontalSpacing, int verticalSpacing) {
        this(spanCount);
        setSpacing(horizontalSpacing, verticalSpacing);
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    public void setSpacing(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Requires an adapter on parent, because the item count drives the last-row test.
        int itemCount = parent.getAdapter().getItemCount();
        int left = position % spanCount == 0 ? 0 : horizontalSpacing;
        int bottom = (position + 1) % spanCount == 0 ? 0 : verticalSpacing;
        if (isVerticalLayout(parent)) {
            // Example: 7 items in 3 columns. Position 4 gives 4 - 1 + 3 = 6, which is below 7, so
            // it gets a bottom gap. Position 6 gives 9, so the last row gets none.
            if (!isEndOfLine(parent, position, spanCount, itemCount)) {
                outRect.set(left, 0, 0, verticalSpacing);
            } else {
                outRect.set(left, 0, 0, 0);
            }
        } else {
            // Example: 8 items, 3 per group. The last group starts at 7 - 7 % 3 = 6, so positions
            // 6 and 7 get no right gap.
            if (!isInLastRow(parent, position, spanCount, itemCount)) {
                outRect.set(0, 0, horizontalSpacing, bottom);
            } else {
                outRect.set(0, 0, 0, bottom);
            }
        }
    }

    /**
     * 纵向布局时判断是否在最后一行, 横向布局时判断是否是一组中最后一个元素
     *
     * @param parent                  Recycler view
     * @param currentAdapterPosition  当前位置
     * @param spanCount               列数(计划显示的GridRecyclerView包含的列数)
     * @param lastAdapterPosition     RecyclerView的item总数
     */
    private boolean isEndOfLine(RecyclerView parent, int currentAdapterPosition, int spanCount, int lastAdapterPosition) {
        return isVerticalLayout(parent) ? currentAdapterPosition - currentAdapterPosition % spanCount + spanCount >= lastAdapterPosition : (currentAdapterPosition + 1) % spanCount == 0;
    }

    /**
     *
     * 纵向布局时判断是否是一行中最后一个元素, 横向布局时判断是否在最后一组
     * @param parent Recycler view
     * @param currentAdapterPosition 当前位置
     * @param spanCount 列数 (计划显示的GridRecyclerView包含的列数)
     * @param lastAdapterPosition RecyclerView的item总数
     */
    private boolean isInLastRow(RecyclerView parent, int currentAdapterPosition, int spanCount, int lastAdapterPosition) {
        // Horizontal: true for the last group, e.g. 7 items and 3 spans gives
        // positions 6 and up.
        return isVerticalLayout(parent) ? (currentAdapterPosition + 1) % spanCount == 0 : currentAdapterPosition >= lastAdapterPosition - 1 - ((lastAdapterPosition - 1) % spanCount);
    }

    private boolean isVerticalLayout(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getOrientation() == LinearLayout.VERTICAL;
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getOrientation() == LinearLayout.VERTICAL;
        }
        // Any other layout manager, such as LinearLayoutManager, counts as horizontal.
        return false;
    }
}
