/*
 * Client-side model of one seat in a room: user id, seat number, nickname, avatar, role cards and
 * per-round flags. Static factories build it from server protocol messages, and fromRoomInfoList
 * also marks the seats listed as selected. The card queries branch on GameUtils' double-mode
 * setting, reading the first card in single mode and the first two in double mode. resetRound
 * clears round state but keeps the occupant, while reset also clears identity. The Parcel
 * constructor and writeToParcel must handle the fields in the same order.
 */
package com.zenmelin.lrs.Module.game.wolf.base.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class Player implements Parcelable {

    public String userId;

    // --> 座位号
    public int number;

    // --> 昵称
    public String nickName;

    // --> 头像
    public String avatar;

    // --> 身份牌
    public ArrayList<IdCard> idCards;

    // --> 是否在线
    public boolean online = true;

    // --> 是否准备
    public boolean ready = false;

    // --> 是否是房主
    public boolean master;

    // --> 是不是自己
    public boolean self;

    // --> 是否死亡
    public boolean dead;

    // --> 是否参与警徽
    public boolean sergeant;

    // 是否当前被选中
    public boolean selected;

    /**
     * Only online (true) and ready (false) have initial values; idCards starts null and the other
     * fields keep Java defaults.
     */
    public Player() {

    }

    protected Player(Parcel in) {
        this.userId = in.readString();
        this.number = in.readInt();
        this.nickName = in.readString();
        this.avatar = in.readString();
        // readList appends into a list that already exists, so one is created first.
        this.idCards = new ArrayList<>();
        in.readList(this.idCards, Defined.IdCard.class.getClassLoader());
        this.online = in.readByte() != 0;
        this.ready = in.readByte() != 0;
        this.master = in.readByte() != 0;
        this.self = in.readByte() != 0;
        this.dead = in.readByte() != 0;
        this.sergeant = in.readByte() != 0;
        this.selected = in.readByte() != 0;
    }

    /**
     * A null or empty list gives a fresh checked UNKNOW card. Single mode returns the first card.
     * Double mode returns the first card if it is checked, and otherwise the second, even when
     * that one is unchecked, so [A unchecked, B unchecked] yields B.
     */
    public IdCard currentIdCard() {
        IdCard currentIdCard;
        if(CollectionUtils.isEmpty(idCards)) {
            currentIdCard = IdCard.createUnknown();
        } else if(GameUtils.isNotDoubleMode()) {
            currentIdCard = idCards.get(0);
        } else {
            currentIdCard = idCards.get(0);
            if(!currentIdCard.isChecked()) {
                currentIdCard = idCards.get(1);
            }
        }
        return currentIdCard;
    }

    /**
     * Returns true when there are no cards or no checked card; otherwise it returns
     * GameUtils.isSkillRole of the checked card, and double mode tests the first card before the
     * second. Double mode reads index 1, so the list must hold two cards. If neither mode check
     * passes, the initial true is returned.
     */
    public boolean isActionable() {

        boolean actionable = true;

        if(CollectionUtils.isEmpty(idCards)) {
            actionable = true;
        } else if(GameUtils.isNotDoubleMode()) {
            IdCard card0 = idCards.get(0);
            if(card0.isChecked()) {
                actionable = GameUtils.isSkillRole(card0.getActorType());
            } else {
                actionable = true;
            }
        } else if(GameUtils.isDoubleMode()) {
            IdCard card0 = idCards.get(0);
            IdCard card1 = idCards.get(1);

            if (card0.isChecked() || card1.isChecked()) {
                if(card0.isChecked()) {
                    return GameUtils.isSkillRole(card0.getActorType());
                } else if(card1.isChecked()) {
                    return GameUtils.isSkillRole(card1.getActorType());
                }
            } else {
                return true;
            }
        }

        return actionable;
    }

    /**
     * 是否锁定身份
     */
    public boolean hasCheckedCard() {

        // Returns false for a null or empty list. Otherwise it returns the first card's flag in
        // single mode, or true if either of the first two cards is checked in double mode.
        boolean checked = false;

        if(!CollectionUtils.isEmpty(idCards)) {
            if(GameUtils.isNotDoubleMode()) {
                IdCard card0 = idCards.get(0);
               checked = card0.isChecked();
            } else if(GameUtils.isDoubleMode()) {
                IdCard card0 = idCards.get(0);
                IdCard card1 = idCards.get(1);
                checked = card0.isChecked() || card1.isChecked();
            }
        }

        return checked;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * 是否有恶人牌
     */
    public boolean hasEvilCard() {
        // Unlike hasWolfCard, this ignores the checked flag: any card of type BAD or WOLF counts.
        // A null list gives false, and the loop stops at the first match.
        boolean hasEvilCard = false;
        if(idCards != null) {
            for (IdCard idCard : idCards) {
                if(idCard.getActorType() == Defined.ActorType.BAD
                        || idCard.getActorType() == Defined.ActorType.WOLF) {
                    hasEvilCard = true;
                    break;
                }
            }
        }
        return hasEvilCard;
    }

    /**
     * 狼人牌
     */
    public boolean hasWolfCard() {

        // Only checked WOLF cards count; BAD cards and unchecked cards are ignored.
        if(idCards != null) {

            for (IdCard idCard : idCards) {
                if(idCard.isChecked() && idCard.getActorType() == Defined.ActorType.WOLF) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * 回合重置
     */
    public void resetRound() {
        // Keeps the same occupant for a new round: user id, nickname, avatar, master, self and
        // selected stay. Online becomes true; ready, dead and sergeant become false; the cards go
        // through GameUtils.resetCards.
        this.online = true;
        this.ready = false;
        GameUtils.resetCards(idCards);
        this.dead = false;
        this.sergeant = false;
    }

    /**
     * 重置
     */
    public void reset() {
        // Clears the occupant's identity and the master and self flags on top of the round fields.
        // Number and selected are left untouched, so the seat keeps its position.
        this.userId = null;
        this.nickName = null;
        this.avatar = null;
        this.ready = false;
        GameUtils.resetCards(idCards);
        this.online = true;
        this.master = false;
        this.self = false;
        this.dead = false;
        this.sergeant = false;
    }

    /**
     * Returns 0 for a null or empty id; any other non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getUserIdValue() {
        if(TextUtils.isEmpty(userId)) {
            return 0;
        }

        return Integer.parseInt(userId);
    }

    /**
     * Equality uses only the seat number and the nickname, so players with different user ids but
     * the same seat and name are equal. hashCode uses the same two fields; for example, seat 3
     * with a null name hashes to 31*3 + 0 = 93.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        Player player = (Player) o;

        return  number == player.number &&
                (
                        nickName != null?
                                nickName.equals(player.nickName): player.nickName == null
                );
    }

    @Override
    public int hashCode() {
        int result = number;
        result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
        return result;
    }

    /**
     * Converts each protocol player, flags the one whose seat equals selfPseatNumber as self, and
     * marks selection. Seats that match are removed from the caller's selectedPseatNumbers list,
     * so the list is consumed. The method is synchronized on the Player class, so concurrent calls
     * run one at a time.
     */
    public static synchronized List<Player> fromRoomInfoList(List<Room.SRoomInfo.Player> roomInfoPlayerList, int selfPseatNumber, List<Integer> selectedPseatNumbers) {
        List<Player> playerList = new ArrayList<>(roomInfoPlayerList.size());
        for (Room.SRoomInfo.Player roomInfoPlayer : roomInfoPlayerList) {

            Player player = fromRoomInfoPlayer(selfPseatNumber, roomInfoPlayer);

            markSelected(selectedPseatNumbers, player);

            playerList.add(player);
        }
        return playerList;
    }

    private static void markSelected(List<Integer> selectedPseatNumbers, Player player) {
        if(!selectedPseatNumbers.isEmpty()) {
            // --> 查找满足条件的选中pseatNumber
            int index = selectedPseatNumbers.indexOf(player.number);
            // The match is dropped with remove(int), which removes by position rather than by
            // Integer value. Only that one occurrence goes, so a seat listed twice leaves one copy
            // in the list.
            if(index >= 0) {
                player.selected = true;
                // --> 剔除出去
                selectedPseatNumbers.remove(index);
            } else {
                player.selected = false;
            }
        }
    }

    /**
     * self is only ever set to true here; a new Player already starts false. The cards are
     * converted with GameUtils.toWolfCards.
     */
    @NonNull
    private static Player fromRoomInfoPlayer(int selfPseatNumber, Room.SRoomInfo.Player roomInfoPlayer) {
        Player inQueuePlayer = new Player();
        inQueuePlayer.master = roomInfoPlayer.getMaster();
        inQueuePlayer.avatar = roomInfoPlayer.getAvatar();
        inQueuePlayer.nickName = roomInfoPlayer.getNickName();
        inQueuePlayer.number = roomInfoPlayer.getNumber();
        if(inQueuePlayer.number == selfPseatNumber) {
            inQueuePlayer.self = true;
        }
        inQueuePlayer.userId = roomInfoPlayer.getUserId();
        inQueuePlayer.master = roomInfoPlayer.getMaster();
        inQueuePlayer.idCards = GameUtils.toWolfCards(roomInfoPlayer.getIdCardList());
        inQueuePlayer.online = roomInfoPlayer.getOnline();
        inQueuePlayer.ready = roomInfoPlayer.getReady();
        inQueuePlayer.sergeant = roomInfoPlayer.getIsSergeant();
        return inQueuePlayer;
    }

    /**
     * Ready is forced false and idCards is null, so the card queries fall back to their empty-list
     * answers.
     */
    public static Player fromJoinRoom(Room.SJoinRoom joinRoom) {
        Player p = new Player();
        p.master = joinRoom.getMaster();
        p.avatar = joinRoom.getAvatar();
        p.nickName = joinRoom.getNickName();
        p.number = joinRoom.getNumber();
        p.userId = joinRoom.getUserId();
        p.ready = false;
        p.idCards = null;
        p.online = joinRoom.getOnline();
        return p;
    }

    /**
     * Sets only the avatar, nickname and user id; number stays 0. fromChangePosition copies the
     * same three fields.
     */
    public static Player fromViewerInfo(Room.SViewerInfo.Player player) {
        Player p = new Player();
        p.avatar = player.getAvatar();
        p.nickName = player.getNickName();
        p.userId = player.getUserId();
        return p;
    }

    public static Player fromChangePosition(Room.SChangePosition.Player joinRoom) {
        Player p = new Player();
        p.avatar = joinRoom.getAvatar();
        p.nickName = joinRoom.getNickName();
        p.userId = joinRoom.getUserId();
        return p;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeInt(this.number);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeList(this.idCards);
        dest.writeByte(this.online ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ready ? (byte) 1 : (byte) 0);
        dest.writeByte(this.master ? (byte) 1 : (byte) 0);
        dest.writeByte(this.self ? (byte) 1 : (byte) 0);
        dest.writeByte(this.dead ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sergeant ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel source) {
            return new Player(source);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };
}
