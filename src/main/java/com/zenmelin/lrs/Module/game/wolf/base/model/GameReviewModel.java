/*
 * Declares an empty model that implements the review callback and adds no members of its own.
 */
package com.zenmelin.lrs.Module.game.wolf.base.model;

import com.zenmelin.lrs.Module.game.wolf.base.contract.Callbacks;

public class GameReviewModel implements Callbacks.ReviewCallback {
}
