/*
 * Shows the review's action records in a sectioned list: header items show a text label, and each
 * record row shows who acted, the operation and its target. The constructor picks the row layout
 * from GameUtils.isSingleMode(), and convert checks the mode again to decide which views to fill,
 * so the two checks must match the layout in use. Each row's viewType chooses a background
 * drawable and whether the divider shows. Single mode lists every acting player's number with the
 * first one's identity icon; double mode shows card views for the first actor and the target.
 */
package com.zenmelin.lrs.Module.game.wolf.base.review;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.zenmelin.lrs.Module.game.wolf.base.bean.ReviewActionItem;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.Module.game.wolf.base.widget.ReviewCardView;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.GradientTextView;
import com.zenmelin.lrs.Widget.WFFlexBoxLayout;
import com.zenmelin.wolf.common.protocol.Game;

import java.util.List;

public class ReviewRecordAdapter extends BaseSectionQuickAdapter<ReviewActionItem, BaseViewHolder> {

    /**
     * Single mode gets item_review_record and any other mode item_double_review_record; the header
     * layout is shared, and null starts the adapter with no data.
     */
    public ReviewRecordAdapter(){
        super(GameUtils.isSingleMode() ? ResourceHelper.getLayoutId("item_review_record") :
                        ResourceHelper.getLayoutId("item_double_review_record"),
                ResourceHelper.getLayoutId("item_review_record_header"), null);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, ReviewActionItem item){
        // Header rows only set their label from item.header.
        helper.setText(ResourceHelper.getViewId("actorDescView"), item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReviewActionItem item){
        // Fetched before the mode check and used without a null test, so both row layouts must
        // contain a view with this id.
        View line = helper.getView(ResourceHelper.getViewId("line1"));

        // A null item or null action leaves the row's views unchanged.
        if (item != null && item.t != null){
            // 0 gives the top background with divider, 2 the bottom one and 3 the lone-row one,
            // both without divider; any other value, for example 1, falls to the center background
            // with the divider shown.
            if (item.viewType == 0){
                helper.itemView.setBackgroundResource(ResourceHelper.getDrawableId("drawable_review_top"));
                line.setVisibility(View.VISIBLE);
            }else if (item.viewType == 2){
                helper.itemView.setBackgroundResource(ResourceHelper.getDrawableId("drawable_review_bottom"));
                line.setVisibility(View.GONE);
            }else if (item.viewType == 3){
                helper.itemView.setBackgroundResource(ResourceHelper.getDrawableId("drawable_review_one"));
                line.setVisibility(View.GONE);
            }else {
                helper.itemView.setBackgroundResource(ResourceHelper.getDrawableId("drawable_review_center"));
                line.setVisibility(View.VISIBLE);
            }

            Game.SGameReview.GRecord.Action action = item.t;
            if (GameUtils.isSingleMode()) {
                WFFlexBoxLayout actorBoxLayout = helper.getView(ResourceHelper.getViewId("actorBoxLayout"));
                // Cleared first because a recycled row still holds the number views from its
                // earlier bind, and addActorNumbers only appends.
                actorBoxLayout.removeAllViews();
                ImageView fromActorType = helper.getView(ResourceHelper.getViewId("fromActorType"));
                GradientTextView fromAction = helper.getView(ResourceHelper.getViewId("fromActionType"));
                GradientTextView toActorNumber = helper.getView(ResourceHelper.getViewId("toActorNumber"));
                ImageView toActorType = helper.getView(ResourceHelper.getViewId("toActorType"));

                // from actors
                if (action.getFromActorCount() > 0) {
                    actorBoxLayout.setVisibility(View.VISIBLE);
                    fromActorType.setVisibility(View.VISIBLE);

                    addActorNumbers(actorBoxLayout, action.getFromActorList());
                    // Only the first from-actor's first id card sets the icon; an actor with no id
                    // cards hides the icon.
                    if (action.getFromActor(0).getIdCardCount() > 0) {
                        fromActorType.setImageResource(GameUtils.getIdentityIcon(action.getFromActor(0).getIdCard(0)
                                .getActorType()));
                    } else {
                        fromActorType.setVisibility(View.INVISIBLE);
                    }
                } else {
                    actorBoxLayout.setVisibility(View.INVISIBLE);
                    fromActorType.setVisibility(View.INVISIBLE);
                }

                // Action
                fromAction.setText(GameUtils.getActionDescription(action.getOperate()));

                // to actor
                if (action.hasToActor()) {
                    toActorNumber.setVisibility(View.VISIBLE);
                    toActorType.setVisibility(View.VISIBLE);

                    // The target's seat number is shown as plain text.
                    toActorNumber.setText(String.valueOf(action.getToActor().getNumber()));
                    // The target's first id card sets the icon; a target with no id cards hides
                    // the icon.
                    if (action.getToActor().getIdCardCount() > 0) {
                        toActorType.setImageResource(GameUtils.getIdentityIcon(action.getToActor().getIdCard(0).getActorType()));
                    } else {
                        toActorType.setVisibility(View.INVISIBLE);
                    }
                } else {
                    toActorNumber.setVisibility(View.INVISIBLE);
                    toActorType.setVisibility(View.INVISIBLE);
                }
            } else if (GameUtils.isDoubleMode()) {
                TextView fromAction = helper.getView(ResourceHelper.getViewId("fromActionType"));

                // Card
                ReviewCardView fromCard = helper.getView(ResourceHelper.getViewId("fromReviewCard"));
                ReviewCardView toCard = helper.getView(ResourceHelper.getViewId("toReviewCard"));

                // From card
                if(action.getFromActorCount() > 0){
                    fromCard.setVisibility(View.VISIBLE);
                    // Double mode shows only the first acting player, while single mode lists the
                    // numbers of all of them.
                    Game.SGameReview.Actor fromActor = action.getFromActor(0);
                    fromCard.setActors(GameUtils.toWolfCards(fromActor.getIdCardList()));
                    fromCard.setActorNum(fromActor.getNumber());
                }else{
                    fromCard.setVisibility(View.INVISIBLE);
                }

                // To card
                if (action.hasToActor()){
                    toCard.setVisibility(View.VISIBLE);
                    toCard.setActors(GameUtils.toWolfCards(action.getToActor().getIdCardList()));
                    toCard.setActorNum(action.getToActor().getNumber());
                }else{
                    toCard.setVisibility(View.INVISIBLE);
                }

                // Action
                fromAction.setText(GameUtils.getActionDescription(action.getOperate()));
            }

        }
    }

    /**
     * Appends one number view per actor to the given layout and makes it visible. The root of
     * layout_game_number is cast to GradientTextView, so it must be one. Inflating with a null
     * parent drops the root's layout attributes, so each number gets the flexbox's default params.
     */
    private void addActorNumbers(FlexboxLayout actorBoxLayout, List<Game.SGameReview.Actor> actors){
        actorBoxLayout.setVisibility(View.VISIBLE);

        for (Game.SGameReview.Actor actor : actors){
            View view = mLayoutInflater.inflate(ResourceHelper.getLayoutId("layout_game_number"), null);
            GradientTextView numberView = (GradientTextView)view;
            numberView.setText(String.valueOf(actor.getNumber()));
            numberView.setGravity(Gravity.CENTER);
            actorBoxLayout.addView(numberView);
        }
    }
}
