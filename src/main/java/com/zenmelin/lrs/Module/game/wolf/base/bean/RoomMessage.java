/*
 * Message model for a room, built by four static factories: one wraps a player's chat message, one
 * carries vote results, and two carry text under the nickname read from the "god" string resource.
 * Each factory sets every field explicitly. Each one stamps the time from AppController's server
 * time, not from the source message.
 */
package com.zenmelin.lrs.Module.game.wolf.base.bean;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.protocol.Room;

import java.util.List;

public class RoomMessage {

    public boolean privateMessage;

    public int number;

    public String nickName;

    public boolean self;

    public String content;

    public long time;

    public boolean system;

    /**
     * The factories here use 0 for chat and notices and 5 for vote results; createGodMessage
     * passes its caller's value through.
     */
    public int type;

    /**
     * Set only by createVoteResultMessage; every other factory here leaves it null.
     */
    public List<VoteResult> voteResults;

    /**
     * No factory here fills it, so it stays null unless it is set from outside.
     */
    public List<Integer> targetNumbers;

    public void setTargetNumbers(List<Integer> targetNumbers) {
        this.targetNumbers = targetNumbers;
    }

    public void setVoteResults(List<VoteResult> voteResults) {
        this.voteResults = voteResults;
    }

    public boolean isPrivateMessage() {
        return privateMessage;
    }

    public void setPrivateMessage(boolean privateMessage) {
        this.privateMessage = privateMessage;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * self needs both a seat match and a selfPlayNumber above 0. With selfPlayNumber 0, even a
     * message from seat 0 is not marked self, while seat 4 with selfPlayNumber 4 gives true.
     */
    public static RoomMessage fromRoomMessage(Room.SRoomMessage roomMessage, int selfPlayNumber) {
        RoomMessage message = new RoomMessage();
        // --> 属性:
        //  是否自己
        message.setSelf(roomMessage.getNumber() == selfPlayNumber && selfPlayNumber > 0);
        //  时间
        message.setTime(AppController.getInstance().getServerTime());
        //  内容
        message.setContent(roomMessage.getText());
        //  类型
        message.setType(0);
        //  是私聊信息
        message.setPrivateMessage(false);
        //  昵称
        message.setNickName(roomMessage.getNickname());
        //  序号
        message.setNumber(roomMessage.getNumber());
        //  是系统信息
        message.setSystem(false);
        message.setVoteResults(null);
        message.setTargetNumbers(null);
        return message;
    }

    /**
     * Builds a system message with no text or nickname, type 5 and number -1001. The results list
     * is stored as given.
     */
    public static RoomMessage createVoteResultMessage(List<VoteResult> results) {
        //note: 选票
        RoomMessage message = new RoomMessage();
        // --> 属性:
        //  是否自己
        message.setSelf(false);
        //  时间
        message.setTime(AppController.getInstance().getServerTime());
        //  内容
        message.setContent(null);
        //  类型
        message.setType(5);
        //  是私聊信息
        message.setPrivateMessage(false);
        //  昵称
        message.setNickName(null);
        //  序号
        message.setNumber(-1001);
        //  是系统信息
        message.setSystem(true);
        message.setVoteResults(results);
        message.setTargetNumbers(null);
        return message;
    }

    /**
     * The caller chooses the type and text; the number is always -1000, as in createGodNotice.
     */
    public static RoomMessage createGodMessage(String text, int type, boolean privateMessage) {
        //note: 上帝发送信息
        RoomMessage message = new RoomMessage();
        // --> 属性:
        //  是否自己
        message.setSelf(false);
        //  时间
        message.setTime(AppController.getInstance().getServerTime());
        //  内容
        message.setContent(text);
        //  类型
        message.setType(type);
        //  是私聊信息
        message.setPrivateMessage(false);
        //  昵称
        message.setNickName(ResourceHelper.getString("god"));
        //  序号
        message.setNumber(-1000);
        // 私聊还是广播
        message.setSystem(privateMessage);
        message.setVoteResults(null);
        message.setTargetNumbers(null);
        return message;
    }

    /**
     * Differs from createGodMessage by fixing type 0 and marking the message both private and
     * system.
     */
    public static RoomMessage createGodNotice(String text) {
        //note: 上帝发送信息
        RoomMessage message = new RoomMessage();
        // --> 属性:
        //  是否自己
        message.setSelf(false);
        //  时间
        message.setTime(AppController.getInstance().getServerTime());
        //  内容
        message.setContent(text);
        //  类型
        message.setType(0);
        //  是私聊信息
        message.setPrivateMessage(true);
        //  昵称
        message.setNickName(ResourceHelper.getString("god"));
        //  序号
        message.setNumber(-1000);
        // 私聊还是广播
        message.setSystem(true);
        message.setVoteResults(null);
        message.setTargetNumbers(null);
        return message;
    }
}
