package com.zenmelin.lrs.Module.game.wolf.word.contract;

import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.Module.game.wolf.base.bean.RoomMessage;
import com.zenmelin.lrs.Module.game.wolf.base.bean.VoteResult;
import com.zenmelin.wolf.common.protocol.Room;

import java.util.List;

/**
 * Contract for the in-room chat and host message list.
 */
public interface MessageContract {

    interface MessageView extends com.zenmelin.lrs.Base.callback.ExtendedListener<MessagePresenter> {

        void showMessage(RoomMessage message);

        void showToast(String message);

    }

    interface MessageModel extends com.zenmelin.lrs.Base.callback.Marker {
    }

    /**
     * Builds message entries and pushes them to the view; reset must leave room number handling
     * intact.
     */
    interface MessagePresenter extends Resettable {

        /**
         * 主持人消息
         * @param message 消息内容
         */
        void addUserMessage(String message);

        /**
         * 预设消息
         * @param characters 消息列表
         */
        void addPresetMessages(List<String> characters);

        /**
         * 主持人通告
         * @param message 消息内容
         */
        void addSystemMessage(String message);

        /**
         * 投票结果
         * @param voteResults 投票结果消息
         */
        void addVoteResults(List<VoteResult> voteResults);

        /**
         * 聊天消息
         * @param msg 聊天消息
         */
        void addRoomMessage(Room.SRoomMessage msg, int number);
        /**
         * 发送消息
         * @param msg 消息内容
         */
        boolean sendMessage(String msg, int action);

        /**
         * 设置房间号
         * @param roomNo 房间号
         */
        void setRoomNo(String roomNo);

    }
}
