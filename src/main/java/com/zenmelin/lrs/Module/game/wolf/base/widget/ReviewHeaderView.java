/*
 * Splits a game review's actors into a wolf side and a good side and shows each side in its own
 * grid. The two field lists are created once and handed to the adapters. setReview only adds to
 * those same list objects and then tells both adapters to refresh. The game mode reported by
 * GameUtils decides how many id cards are checked per actor.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.Module.game.wolf.base.review.ReviewActorAdapter;
import com.zenmelin.lrs.Widget.NestedGridView;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Game;

import java.util.ArrayList;
import java.util.List;

public class ReviewHeaderView extends LinearLayout {
    private NestedGridView goodManGridView;
    private NestedGridView badManGridView;

    private List<Game.SGameReview.Actor> goodActors;
    private List<Game.SGameReview.Actor> badActors;

    private ReviewActorAdapter goodAdapter;
    private ReviewActorAdapter badAdapter;

    public ReviewHeaderView(Context context) {
        this(context, null);
    }

    public ReviewHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReviewHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, ResourceHelper.getLayoutId("layout_review_actor"), this);
        goodManGridView = (NestedGridView) findViewById(ResourceHelper.getViewId("goodManGridView"));
        badManGridView = (NestedGridView) findViewById(ResourceHelper.getViewId("badManGridView"));

        goodActors = new ArrayList<>();
        badActors = new ArrayList<>();

        // The adapters keep these list references, which is why setReview fills them in place
        // rather than assigning new lists.
        goodAdapter = new ReviewActorAdapter(context, goodActors);
        badAdapter = new ReviewActorAdapter(context, badActors);

        goodManGridView.setAdapter(goodAdapter);
        badManGridView.setAdapter(badAdapter);
    }

    public void setReview(Game.SGameReview reviewData) {
        List<Game.SGameReview.Actor> actorList  = reviewData.getActorsList();
        List<Game.SGameReview.Actor> wolfActors = new ArrayList<>();
        // This local list shadows the field of the same name, so the field is reached through
        // this.goodActors below.
        List<Game.SGameReview.Actor> goodActors = new ArrayList<>();

        for (Game.SGameReview.Actor actor: actorList) {
            List<Defined.IdCard> actorIDcards = actor.getIdCardList();
            //判断在先非双身份时
            if (GameUtils.isNotDoubleMode()) {
                // In single mode only the first id card counts, so each actor must have at least
                // one card.
                if (actorIDcards.get(0).getActorType() == Defined.ActorType.WOLF) {
                    wolfActors.add(actor);
                } else {
                    goodActors.add(actor);
                }
            } else if (GameUtils.isDoubleMode()) {
                // In double mode an actor is a wolf if either of its first two cards is WOLF, so
                // each actor must have at least two cards. For example, cards VILLAGE then WOLF
                // put the actor on the bad side.
                if (actorIDcards.get(0).getActorType() == Defined.ActorType.WOLF ||
                        actorIDcards.get(1).getActorType() == Defined.ActorType.WOLF) {
                    wolfActors.add(actor);
                } else {
                    goodActors.add(actor);
                }
            }
        }

        badActors.addAll(wolfActors);
        this.goodActors.addAll(goodActors);

        // Both adapters are notified because both backing lists may have grown.
        goodAdapter.notifyDataSetChanged();
        badAdapter.notifyDataSetChanged();
    }
}
