/*
 * Draws one row of the vote tally: a label for the voted target, an arrow, then a VoteArrayView
 * holding the voters' badges. Child views are created on first use and kept, so a pooled row can
 * be rebound with new data. setVoteResult runs bindActor before setVotedAcotrs, which matters
 * because the label row must already sit at index 0 when the voter view is added at index 1.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget.vote;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelin.lrs.Module.game.wolf.base.bean.VoteActor;
import com.zenmelin.lrs.Module.game.wolf.base.bean.VoteResult;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.KeyboardUtil;

import java.util.List;

public class VoteItemView extends LinearLayoutCompat {

    private VoteArrayView votedActorsView;

    private TextView labelView;

    private ImageView arrowView;

    private LinearLayout labelRow;


    public VoteItemView(Context context) {
        super(context);
        init(context);
    }

    public VoteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoteItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        int hm = KeyboardUtil.dpToPx(context, 10.0F);
        int vm = KeyboardUtil.dpToPx(context, 4.0F);
        setPadding(hm, vm, hm, vm);
    }

    /**
     * A priority of 1 shows the drop_vote string in red with no background and does not read
     * actor. Any other priority shows actor.number on a frame chosen by actor.alive.
     */
    public void bindActor(VoteActor actor, int priority) {
        // Built only once; later calls reuse labelView and arrowView and only reset their content.
        if (labelRow == null) {
            labelRow = new LinearLayout(getContext());
            labelRow.setGravity(Gravity.CENTER_VERTICAL);
            {
                labelView = new TextView(getContext());
                labelView.setMinWidth(KeyboardUtil.dpToPx(getContext(), 35.0F));
                labelView.setGravity(Gravity.CENTER);
                labelView.setMinHeight(KeyboardUtil.dpToPx(getContext(), 35.0F));
                labelRow.addView(labelView, 0);

                arrowView = new ImageView(getContext());
                arrowView.setPadding(KeyboardUtil.dpToPx(getContext(), 6.0F), 0, KeyboardUtil.dpToPx(getContext(), 6.0F), 0);

                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                arrowView.setImageResource(ResourceHelper.getDrawableId("ui_icon_arrow"));
                labelRow.addView(arrowView, 1, layoutParams);
            }

            addView(labelRow, 0);
        }


        // Both branches set text, color, size and background, because a reused row may still carry
        // the other branch's styling.
        if (priority == 1) {
            labelView.setText(ResourceHelper.getString("drop_vote"));
            labelView.setTextColor(Color.RED);
            labelView.getPaint().setTextSize(KeyboardUtil.dpToPx(getContext(), 14.0F));
            labelView.setBackgroundResource(0);

            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(VISIBLE);

            labelView.setText(String.valueOf(actor.number));
            labelView.setTextColor(Color.WHITE);
            labelView.setGravity(Gravity.CENTER);
            labelView.setBackgroundResource(actor.alive ? ResourceHelper.getDrawableId("ui_frame_player_num_06") : ResourceHelper.getDrawableId("ui_frame_player_num_05"));
            labelView.getPaint().setTextSize(KeyboardUtil.dpToPx(getContext(), 14.0F));
        }
    }

    public void setVoteResult(VoteResult result) {
        bindActor(result.actor, result.getPriority());
        setVotedAcotrs(result.voters);
    }

    /**
     * The voter view is created on the first call and inserted at index 1, which needs the label
     * row from bindActor to already be child 0.
     */
    public void setVotedAcotrs(List<VoteActor> actors) {
        if (votedActorsView == null) {
            votedActorsView = new VoteArrayView(getContext());
            LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(votedActorsView, 1, layoutParams);
        }

        // A null or empty list leaves the previous badges in place, because updateActors changes
        // nothing in that case.
        votedActorsView.updateActors(actors);
    }
}
