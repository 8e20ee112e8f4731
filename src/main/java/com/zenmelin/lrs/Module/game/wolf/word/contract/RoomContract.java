/*
 * Declares the room screen's three roles. RoomView receives one show callback per server push
 * message type, plus result callbacks for user commands. RoomModel lists the commands the client
 * sends to the server for a room or a running game, and RoomPresenter adds nothing beyond reset.
 * Most commands are keyed by room number, and in-game ones also carry the game id. Results come
 * back asynchronously through BaseObserver callbacks when one is accepted.
 */
package com.zenmelin.lrs.Module.game.wolf.word.contract;

import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.wolf.common.protocol.Game;
import com.zenmelin.wolf.common.protocol.Room;

public interface RoomContract {

    /**
     * Each show method takes one decoded server message from the Game or Room protocol. The
     * on*Result methods report the outcome of a command the local user started.
     */
    interface RoomView extends com.zenmelin.lrs.Base.callback.BaseListener {
        boolean onServerDisconnected();
        void showActionFinished(Game.SActionFinished game);
        void showActorAction(Game.SActorAction game);
        void showActorDead(Game.SActorDead game);
        void showEventAction(Game.SEventAction game);
        void showGameAction(Game.SGameAction game);
        void showGameResult(Game.SGameResult game);
        void showGameReview(Game.SGameReview game);
        void showWolfElect(Game.SGameWolfElect game);
        void showSpeakTimeIncrease(Game.SIncrSpeakTime game);
        void showOnline(Game.SOnline game);
        void showPk(Game.SPK game);
        void showPoliceElect(Game.SPoliceElect game);
        void showPoliceInsignia(Game.SPoliceInsignia game);
        void showSeerCheck(Game.SSeerCheck game);
        void showSystemMsg(Game.SSystemMsg game);
        void showVoteResult(Game.SVoteResult game);
        void showChangePosition(Room.SChangePosition game);
        void showGameStart(Room.SGameStart game);
        void showJoinRoom(Room.SJoinRoom game);
        void showLeaveRoom(Room.SLeaveRoom game);
        void showReadyPlayers(Room.SReadyPlayers game);
        void showRoomMessage(Room.SRoomMessage game);
        void showRoomPassword(Room.SRoomPwd game);
        void showRoomInfo(Room.SRoomInfo game);
        void showViewerCount(Room.SViewerCount game);
        void onRoomReset();
        void onLeaveResult(boolean success, String reason);
        void onKickResult(boolean success, String reason);
        void onReadyResult(boolean success, int state, String msg);
        void onCommandResult(boolean success, String reason);
        void onItemUsed(boolean success);
        void onAgreeResult();
        void onEnterActionStage();
    }

    /**
     * Declares no members of its own, so a presenter only has to supply reset.
     */
    interface RoomPresenter extends Resettable {

    }

    /**
     * Every method here only issues a request and returns nothing. Replies, if any, reach the
     * caller through the BaseObserver argument.
     */
    interface RoomModel extends com.zenmelin.lrs.Base.callback.Marker {
        /**
         * The action value is passed through unchanged as the ready request's action field. The
         * callback receives the server's Boolean reply.
         */
        void readyOne(String roomNo, Room.CReadyOne.Action action, BaseObserver<Boolean> callback);
        void startGame(String roomNo, BaseObserver<Boolean> callback);
        /**
         * 房主踢人
         * @param roomNo 房间号
         * @param number 玩家编号
         * @param callback 回调
         */
        void kickPlayer(String roomNo, int number, BaseObserver<Boolean> callback);
        /**
         * toNum is the seat number the player asks to move to.
         */
        void changePosition(String roomNo, int toNum, BaseObserver<Boolean> callback);
        /**
         * 离开房间
         * @param roomNo 房间号
         */
        void leaveRoom(String roomNo, BaseObserver<Boolean> callback);
        /**
         * 投票
         * @param gameId 游戏唯一id
         * @param roomNo 房间号
         */
        void electWolf(long gameId, String roomNo, int type, int electType, int actorNum, boolean save);
        /**
         * 开始行动
         * @param gameId 游戏唯一id
         * @param roomNo 房间号
         */
        void startAction(long gameId, String roomNo, Game.CActionStart.ActType actType, int cat);

        /**
         * Takes no callback, so the caller gets no notice of success or failure.
         */
        void confirmGame(String roomNo);

        /**
         * The game id and room number are read from roomInfo rather than passed separately. In the
         * implementation, a number of 0 or an empty id leaves that request field unset.
         */
        void useItem(Room.SRoomInfo roomInfo, int number, String id, BaseObserver<Boolean> observer);

        /**
         * No callback is taken, so any feedback to the user has to come from the implementation
         * itself.
         */
        void changePassword(String roomNo, String pwd);

    }

}
