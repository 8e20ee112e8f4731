/*
 * Sends room and game commands to the server. Each method builds one protocol request with
 * newBuilder, hands it to NettyFacade.send and subscribes to the reply. Requests run on the io
 * scheduler and replies are observed on the Android main thread, so callers' BaseObserver
 * callbacks can touch views. confirmGame, electWolf and startAction subscribe with no observer, so
 * their replies never reach a caller. changePassword handles its own reply by showing a toast.
 */
package com.zenmelin.lrs.Module.game.wolf.word.model;

import android.text.TextUtils;

import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Module.game.wolf.word.contract.RoomContract;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.protocol.Game;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RoomModelImpl implements RoomContract.RoomModel {
    @Override
    public void leaveRoom(String roomNo, BaseObserver<Boolean> callback) {
        // The caller's callback receives the server's Boolean reply on the main thread.
        NettyFacade.send(Room.CLeaveRoom.newBuilder()
                .setRoomNo(roomNo)
                .build()
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    @Override
    public void readyOne(String roomNo, Room.CReadyOne.Action action, BaseObserver<Boolean> callback) {
        NettyFacade.send(Room.CReadyOne.newBuilder()
                .setRoomNo(roomNo)
                .setAction(action)
                .build()
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    @Override
    public void startGame(String roomNo, BaseObserver<Boolean> callback) {
        NettyFacade.send(Room.CGameStart.newBuilder()
                    .setRoomNo(roomNo)
                    .build()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(callback);
    }

    @Override
    public void kickPlayer(String roomNo, int number, BaseObserver<Boolean> callback) {
        NettyFacade.send(Room.CRoomKick.newBuilder()
                .setRoomNo(roomNo)
                .setNumber(number)
                .build()
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    @Override
    public void confirmGame(String roomNo) {
        NettyFacade.send(Room.CGameConfirm.newBuilder()
                .setRoomNo(roomNo)
                .build()
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public void changePassword(String roomNo, String password) {
        // A null password is sent as an empty string rather than left unset.
        NettyFacade.send(Room.CRoomPwd.newBuilder()
                .setRoomNo(roomNo)
                .setPwd(password == null ? "" : password)
                .build()
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isSuccess) {
                        // A false reply and a transport failure both show the same
                        // "modify_password_failed" text. A true reply shows nothing.
                        if (!isSuccess){
                            ToastUtils.show(null, ResourceHelper.getString("modify_password_failed"));
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtils.show(null, ResourceHelper.getString("modify_password_failed"));
                    }
                });
    }

    @Override
    public void electWolf(long gameId, String roomNo, int type, int electType, int actorNum, boolean save) {
        // Every argument is copied into the request as is. There is no check on the type or seat
        // values, and the reply is not handed to anyone.
        NettyFacade.send(Game.CGameElect.newBuilder()
                .setGameId(gameId)
                .setRoomNo(roomNo)
                .setType(type)
                .setElectType(electType)
                .setActorNum(actorNum)
                .setSave(save)
                .build()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe();
    }

    @Override
    public void startAction(long gameId, String roomNo, Game.CActionStart.ActType actType, int cat) {
        NettyFacade.send(Game.CActionStart.newBuilder()
                .setGameId(gameId)
                .setRoomNo(roomNo)
                .setActType(actType)
                .setCat(cat)
                .build()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe();
    }

    @Override
    public void changePosition(String roomNo, int toNum, BaseObserver<Boolean> callback) {
        NettyFacade.send(Room.CChangePosition.newBuilder()
                        .setRoomNo(roomNo)
                        .setToNum(toNum)
                        .build()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    @Override
    public void useItem(Room.SRoomInfo roomInfo, int number, String id, BaseObserver<Boolean> observer) {
        // The game id and room number come from roomInfo, so it must not be null.
        Game.CUseItem.Builder builder = Game.CUseItem.newBuilder()
                .setGameId(roomInfo.getGameId())
                .setRoomNo(roomInfo.getRoomNo());

        // An empty or null id leaves the item id field unset instead of sending an empty string.
        if (!TextUtils.isEmpty(id)) {
            builder.setItemId(id);
        }

        // A number of 0 means no target player, so the user number field is only set when it is
        // nonzero. For example, number 5 sets it to 5, while 0 omits it.
        if (number != 0) {
            builder.setUserNum(number);
        }

        NettyFacade.send(builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
