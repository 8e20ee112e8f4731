package com.zenmelin.lrs.listener;

import com.zenmelin.lrs.Module.game.wolf.base.bean.VoteResult;
import com.zenmelin.wolf.common.protocol.Room;

import java.util.List;

/**
 * Room events pushed to a UI; canVote is asked before a vote for userId.
 */
public interface RoomCallback {
    void onPlayersUpdated(List<String> playerIds);

    void onVoteResults(List<VoteResult> roles);

    void onRoomMessage(Room.SRoomMessage message, int pushId);

    void onMessage(String message);

    void onTip(String msg);

    boolean canVote(String userId);

    /**
     * Sends chat typed during the wolf kill; true when it was sent.
     */
    boolean sendWolfMessage(String message);
}
