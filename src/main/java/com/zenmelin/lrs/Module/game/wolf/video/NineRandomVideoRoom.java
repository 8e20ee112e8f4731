package com.zenmelin.lrs.Module.game.wolf.video;

import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.Module.game.wolf.video.rtc.EventInfo;
import com.zenmelin.wolf.common.protocol.Game;

/**
 * Random-event variant. After every phase change it calls refreshRandomState so the event display
 * follows the game.
 */
public class NineRandomVideoRoom extends NineLrsVideoRoom {

    @Override
    public void showEventAction(Game.SEventAction action) {
        showSystemMessages(action.getSysMsgList());
        // The server's end time is turned into a delta before use.
        long endTime = GameUtils.getTimeDelta(action.getEndTime());
        if (action.hasBoard()) {
            showTimedGodMessage(action.getBoard(), endTime);
        }
        EventInfo info = GameUtils.buildEventInfo(action.getEventType());
        // Event types without an EventInfo show no banner.
        if (info != null) {
            showTitledMessage(info.title, info.desc);
        }
    }

    @Override
    protected void refreshRoomInfo() {
        super.refreshRoomInfo();
        // On a refresh mid-game, the banner of an active event is restored.
        if (roomInfo.hasEventType() && roomInfo.getRoomStatus() == 1) {
            EventInfo buff = GameUtils.buildEventInfo(roomInfo.getEventType());
            if (buff != null) {
                showTitledMessage(buff.title, buff.desc);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 游戏阶段
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onNightCommonAction(Game.SGameAction action) {
        super.onNightCommonAction(action);
        refreshRandomState();
    }

    @Override
    protected void onWolfKillAction(Game.SGameAction action) {
        super.onWolfKillAction(action);
        refreshRandomState();
    }

    @Override
    protected void onGuardAction(Game.SGameAction action) {
        super.onGuardAction(action);
        refreshRandomState();
    }

    @Override
    protected void onSeerCheckAction(Game.SGameAction action) {
        super.onSeerCheckAction(action);
        refreshRandomState();
    }

    @Override
    public void showGameResult(Game.SGameResult result) {
        super.showGameResult(result);
        refreshRandomState();
    }

    @Override
    public void resetGame() {
        super.resetGame();
        refreshRandomState();
    }

    /**
     * An event lasts for the day it was drawn in, so its banner is taken down once a night phase
     * starts or the game ends.
     */
    private void refreshRandomState() {
        hideBroadcast();
    }
}
