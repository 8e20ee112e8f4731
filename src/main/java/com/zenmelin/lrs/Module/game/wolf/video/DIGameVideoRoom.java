/*
 * Numbers every seat from 1 to the size of playerViews and locks the avatar of each seat above 3.
 */
package com.zenmelin.lrs.Module.game.wolf.video;

public class DIGameVideoRoom extends NineLrsVideoRoom {
    @Override
    protected void lockExtraSeats() {
        for (int i = 1; i <= playerViews.size(); i ++) {
            if (i > 3) {
                getPlayerView(i).setAvatarLocked(true);
            }
            getPlayerView(i).setPlayerNum(i);
        }
    }
}
