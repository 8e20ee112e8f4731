/*
 * Writes debug log lines for game board messages and for any game action object. Both methods
 * return at once unless the shared static flag is set.
 */
package com.zenmelin.lrs.Module.game.wolf.base.feedback;

import android.util.Log;

import com.zenmelin.lrs.AppController;
import com.zenmelin.wolf.common.protocol.Game;

public class GameLogger {
    private static boolean debugEnabled = Boolean.TRUE;

    static {
        // The static block runs after the field initializer, so the flag ends up false and both
        // methods log nothing.
        debugEnabled = false;
    }

    public static void printBoardMessage(Game.SGameAction message) {
        if (!debugEnabled) return;
        // The countdown is the whole seconds left until the action's end time by server time, plus
        // one; for example, 4500 ms left gives 4500 / 1000 + 1 = 5.
        Log.d("Board", "print board message called with: action = [" + message.getActionType().name() + "] , board = [" + message.getBoard() + "] ," + "countdown = [" + ((message.getEndTime() - AppController.getInstance().getServerTime()) / 1000 + 1) + "]");
    }

    public static void printGameAction(Object o) {
        if (!debugEnabled) return;
        Log.d("GameAction", "print game action called with: " + o);
    }
}
