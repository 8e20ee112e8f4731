/*
 * List entry for a sectioned adapter. It is either a section header built from a string or a
 * game-review action tagged with a view type.
 */
package com.zenmelin.lrs.Module.game.wolf.base.bean;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.zenmelin.wolf.common.protocol.Game;

public class ReviewActionItem extends SectionEntity<Game.SGameReview.GRecord.Action> {

    public int viewType = 1;

    public ReviewActionItem(Game.SGameReview.GRecord.Action action, int viewType) {
        super(action);
        this.viewType = viewType;
    }

    public ReviewActionItem(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
