/*
 * Maps the first three PlayerViews of each side layout to seats 1 to 6, gives the two sides
 * mirrored badge and handle positions, and sets this room as their callback. Any further children
 * are then appended as seats from 7 up. lockExtraSeats numbers seats 1 to 6 and locks every later
 * seat, replacing the parent's rule of locking above 3.
 */
package com.zenmelin.lrs.Module.game.wolf.video;

import android.util.SparseArray;

import com.zenmelin.lrs.Module.game.wolf.base.widget.PlayerView;

public class DISixGameVideoRoom extends DIGameVideoRoom {

    /**
     * Expects at least three PlayerView children on each side. For example, with five per side the
     * left extras become seats 7 and 8 and the right extras become 9 and 10.
     */
    @Override
    protected void bindPlayerViews() {
        playerViews = new SparseArray<>(leftPlayerLayout.getChildCount() + rightPlayerLayout.getChildCount());
        for (int i = 0; i < 3; i ++) {
            PlayerView playerView = ((PlayerView) leftPlayerLayout.getChildAt(i));
            playerView.setBadgePosition(0);
            playerView.setHandlePosition(1);
            // size() + 1 keeps keys contiguous from 1, which lockExtraSeats relies on.
            playerViews.put(playerViews.size() + 1, playerView);
            playerView.setViewCallback(this);
        }
        for (int i = 0; i < 3; i ++) {
            PlayerView playerView = ((PlayerView) rightPlayerLayout.getChildAt(i));
            playerView.setBadgePosition(1);
            playerView.setHandlePosition(0);
            playerViews.put(playerViews.size() + 1, playerView);
            playerView.setViewCallback(this);
        }

        for (int i = 3; i < leftPlayerLayout.getChildCount(); i ++) {
            PlayerView playerView = ((PlayerView) leftPlayerLayout.getChildAt(i));
            playerViews.put(playerViews.size() + 1, playerView);
        }
        for (int i = 3; i < rightPlayerLayout.getChildCount(); i ++) {
            PlayerView playerView = ((PlayerView) rightPlayerLayout.getChildAt(i));
            playerViews.put(playerViews.size() + 1, playerView);
        }
    }

    @Override
    protected void lockExtraSeats() {
        for (int i = 1; i <= playerViews.size(); i ++) {
            if (i <= 6) {
                getPlayerView(i).setPlayerNum(i);
            } else {
                getPlayerView(i).setAvatarLocked(true);
            }
        }
    }
}
