/*
 * Shows a wrapping row of numbered player badges, one TextView per VoteActor, and reuses its
 * children instead of rebuilding them. updateActors grows or shrinks the child list to the list
 * size, then rebinds every child in order. Removed labels reach the hierarchy listener and go into
 * a weak pool, and later growth pops them back before new TextViews are built. Both background
 * drawables are loaded once and shared by all labels.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget.vote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.zenmelin.lrs.Module.game.wolf.base.bean.VoteActor;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.CollectionUtils;
import com.zenmelin.wolf.common.util.KeyboardUtil;

import java.util.List;

public class VoteArrayView extends FlexboxLayout implements ViewGroup.OnHierarchyChangeListener {

    /**
     * Holds up to 14 detached labels; the garbage collector may clear any of them, so a pop can
     * yield null.
     */
    private WeakViewPool<TextView> textPool;

    private Drawable highlightDrawable;

    private Drawable normalDrawable;

    {
        textPool = new WeakViewPool<>(14);
    }

    public VoteArrayView(Context context) {
        super(context);
        init(context);
    }

    public VoteArrayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoteArrayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Registering this view as its own hierarchy listener is what routes removed labels into
     * textPool.
     */
    private void init(Context context) {
        setDividerDrawable(ContextCompat.getDrawable(context, ResourceHelper.getDrawableId("divider_vote_actor")));
        setShowDivider(SHOW_DIVIDER_MIDDLE);
        highlightDrawable = ContextCompat.getDrawable(getContext(), ResourceHelper.getDrawableId("ui_frame_player_num_06"));
        normalDrawable = ContextCompat.getDrawable(getContext(), ResourceHelper.getDrawableId("ui_frame_player_num_05"));
        setJustifyContent(JustifyContent.FLEX_START);
        setFlexWrap(FlexWrap.WRAP);
        setOnHierarchyChangeListener(this);
    }

    /**
     * For a null or empty list it returns false and changes nothing, not even visibility;
     * otherwise it returns true. Example: 2 children and 5 actors adds 3 labels, while 5 children
     * and 3 actors removes indices 3 and 4.
     */
    public boolean updateActors(List<VoteActor> actors) {
        boolean updated = false;

        if (!CollectionUtils.isEmpty(actors)) {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }

            int childCount = getChildCount();
            if (childCount < actors.size()) {
                for (int i = 0, cc = actors.size() - childCount; i < cc; i ++) {
                    TextView v = textPool.pop();
                    if (v == null) {
                        v = new TextView(getContext());
                        // A pooled label keeps the styling it got when it was built, so only new
                        // labels are styled here.
                        v.getPaint().setTextSize(KeyboardUtil.dpToPx(getContext(), 14.0F));
                        v.setTextColor(Color.WHITE);
                        v.setGravity(Gravity.CENTER);
                    }
                    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

                    if (layoutParams == null) {
                        layoutParams = generateDefaultLayoutParams();
                    }

                    // Labels are inserted at index i rather than appended, which is harmless
                    // because every child is rebound below.
                    addViewInLayout(v, i, layoutParams, true);
                }
            } else if (childCount > actors.size()) {
                // Each dropped trailing label passes through onChildViewRemoved into textPool.
                removeViewsInLayout(actors.size(), childCount - actors.size());
            }

            for (int i = 0; i < actors.size(); i ++) {
                TextView label = ((TextView) getChildAt(i));
                if (label == null) {
                    continue;
                }
                VoteActor actor = actors.get(i);
                label.setText(String.valueOf(actor.number));
                Drawable originDrawable = label.getBackground();
                if (actor.alive) {
                    // The identity check skips setBackground when the label already holds the
                    // shared drawable; alive actors get highlightDrawable and the others get
                    // normalDrawable.
                    if (originDrawable != highlightDrawable) {
                        label.setBackground(highlightDrawable);
                    }
                } else {
                    if (originDrawable != normalDrawable) {
                        label.setBackground(normalDrawable);
                    }
                }
            }
            // The InLayout add and remove calls used above do not request a layout, so one request
            // covers all changes.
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
        if (child instanceof TextView) {
            textPool.push(((TextView) child));
        }
    }
}
