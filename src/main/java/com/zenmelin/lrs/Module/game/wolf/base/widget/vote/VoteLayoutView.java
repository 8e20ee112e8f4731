/*
 * Stacks one VoteItemView per VoteResult vertically with dividers between rows, reusing rows the
 * same way VoteArrayView reuses its labels. updateResults resizes the child list to the result
 * count, then calls setVoteResult on each row in order. Rows removed from the layout are pushed
 * into a weak pool through the hierarchy listener and popped again before new rows are built.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget.vote;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenmelin.lrs.Module.game.wolf.base.bean.VoteResult;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.CollectionUtils;

import java.util.List;

public class VoteLayoutView extends LinearLayoutCompat implements ViewGroup.OnHierarchyChangeListener {


    private WeakViewPool<VoteItemView> itemPool;

    {
        itemPool = new WeakViewPool<>(14);
    }

    public VoteLayoutView(Context context) {
        super(context);
        init(context);
    }

    public VoteLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoteLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setDividerDrawable(ContextCompat.getDrawable(context, ResourceHelper.getDrawableId("divider_vote_recycler")));
        setShowDividers(SHOW_DIVIDER_MIDDLE);

        setOnHierarchyChangeListener(this);
    }

    /**
     * For a null or empty list it returns false and leaves the rows untouched; otherwise it
     * returns true. With 4 rows and 2 results, rows 2 and 3 are removed and pooled; with 1 row and
     * 3 results, 2 rows are added.
     */
    public boolean updateResults(List<VoteResult> results) {
        boolean updated = false;

        if (!CollectionUtils.isEmpty(results)) {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }

            int childCount = getChildCount();
            if (childCount < results.size()) {
                for (int i = 0, cc = results.size() - childCount; i < cc; i ++) {
                    VoteItemView v = itemPool.pop();
                    if (v == null) {
                        // A pooled row keeps its built label row and voter view, and setVoteResult
                        // below overwrites their content.
                        v = new VoteItemView(getContext());
                    }
                    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

                    if (layoutParams == null) {
                        layoutParams = generateDefaultLayoutParams();
                    }

                    addViewInLayout(v, i, layoutParams);
                }
            } else if (childCount > results.size()) {
                // Unlike the add path, removeViews requests a layout itself; each removed row
                // passes through onChildViewRemoved into itemPool.
                removeViews(results.size(), childCount - results.size());
            }

            for (int i = 0; i < results.size(); i ++) {
                VoteResult result = results.get(i);
                VoteItemView voteItemView = ((VoteItemView) getChildAt(i));
                if (voteItemView != null) {
                    voteItemView.setVoteResult(result);
                }
            }
            requestLayout();
            updated = true;
        }

        return updated;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {

    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (child instanceof VoteItemView) {
            itemPool.push(((VoteItemView) child));
        }
    }
}
