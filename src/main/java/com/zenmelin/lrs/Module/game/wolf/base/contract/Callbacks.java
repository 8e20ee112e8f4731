/*
 * Groups the review callback interfaces. ReviewResultCallback loads a game review and is
 * Resettable, ActionListCallback receives the action items and the winner, and ReviewCallback adds
 * nothing to Marker.
 */
package com.zenmelin.lrs.Module.game.wolf.base.contract;

import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.ExtendedListener;
import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.Module.game.wolf.base.bean.ReviewActionItem;
import com.zenmelin.wolf.common.protocol.Game;

import java.util.List;

public interface Callbacks {

    interface ReviewResultCallback extends Resettable {

        void loadReview(Game.SGameReview gameReview);
    }

    interface ActionListCallback extends ExtendedListener<ReviewResultCallback> {

        void onActionList(List<ReviewActionItem> recordActions, String winner);
    }

    interface ReviewCallback extends Marker {

    }
}
