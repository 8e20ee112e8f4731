/*
 * Mutable wrapper holding one Player reference, set by the constructor.
 */
package com.zenmelin.lrs.event;

import com.zenmelin.lrs.Module.game.wolf.base.bean.Player;

public class PlayerHolder {
    public Player player;

    public PlayerHolder(Player player) {
        this.player = player;
    }
}
