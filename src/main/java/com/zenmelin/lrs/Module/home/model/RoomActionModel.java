/*
 * Implements the home page model. Three methods build room messages (match, create with password,
 * and search by room number) and send them through NettyFacade. Each of these does the send on the
 * io scheduler and delivers the result to the caller's observer on the Android main thread. The
 * two REST methods return ApiClient observables without setting schedulers. The user-detail call
 * also refreshes the session user and a stored create-room setting as a side effect.
 */
package com.zenmelin.lrs.Module.home.model;

import android.support.annotation.NonNull;

import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.BannerResponse;
import com.zenmelin.lrs.Http.result.UserResponse;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.basic.bean.User;
import com.zenmelin.lrs.Module.home.contract.HomePageContract;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Room;

import io.reactivex.Observable;

public class RoomActionModel implements HomePageContract.Model {
    @Override
    public void setRoomState(int gameType, int mediaType, int numType, BaseObserver<Boolean> callback) {
        // Each int goes through its enum's valueOf, so callers must pass the enums' numeric
        // values.
        Room.CMatchRoom room = Room.CMatchRoom.newBuilder()
                .setMediaType(Defined.MediaType.valueOf(mediaType))
                .setGameType(Defined.GameType.valueOf(gameType))
                .setNumType(Defined.NumType.valueOf(numType)).build();
        // subscribeOn moves the send off the caller's thread, and observeOn hands the Boolean
        // result to callback on the UI thread.
        NettyFacade.send(room)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    @Override
    public void setRoomStateWithPassword(int gameType, int
            mediaType, int numType, String passWord, BaseObserver<Boolean> callback) {
        Room.CCreateRoom.Builder builder = Room.CCreateRoom.newBuilder();
        // A null password is sent as an empty string; any other value is sent as given.
        if (passWord == null) {
            builder.setPasswd("");
        } else {
            builder.setPasswd(passWord);
        }
        Room.CCreateRoom room = builder
                .setNumType(Defined.NumType.valueOf(numType))
                .setGameType(Defined.GameType.valueOf(gameType))
                .setMediaType(Defined.MediaType.valueOf(mediaType)).build();
        NettyFacade.send(room)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    @Override
    public void updateRoom(String rid, String pwd, BaseObserver<Boolean> callback) {
        // Sends a search-room message with rid as the room number and pwd as the password, and
        // uses the same io and main-thread scheduling as the two methods above.
        Room.CSearchRoom searchRoom = Room.CSearchRoom.newBuilder().
                setRoomNo(rid).setPwd(pwd).build();
        NettyFacade.send(searchRoom).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    @Override
    public Observable<ApiResult<BannerResponse.BannerListResponse>> getRoomInfo(String
                                                                                 gameScene) {
        // Returns the banner request for gameScene unchanged; the subscriber chooses threads.
        return ApiClient.getService().banner(gameScene);
    }

    @Override
    public Observable<ApiResult<UserResponse.DetailResponse>> getUserDetail() {
        // Loads the current user's detail by user id and, before subscribers see it, updates the
        // cached session user.
        return ApiClient.getService().userDetail(UserSession.getInstance().getUserId()).
                doOnNext(new io.reactivex.functions.Consumer<ApiResult<UserResponse.DetailResponse>>() {
                    @Override
                    public void accept(@NonNull ApiResult<UserResponse.DetailResponse> data) {
                        // Only a successful result that carries a user changes anything; otherwise
                        // the session keeps its current user.
                        if (data.isSuccess() && data.data.user != null) {
                            UserSession session = UserSession.getInstance();
                            User user = session.getUser();
                            // Keep the cached stats and bag when the response carries none
                            if (data.data.user.userStat == null) {
                                // bagPack is taken from the cache whenever userStat is missing,
                                // even if the response had its own bagPack.
                                data.data.user.userStat = user.userStat;
                                data.data.user.bagPack = user.bagPack;
                            }
                            session.setUser(data.data.user);
                            // Stores the new user's receiveCreateRoom flag after the session user
                            // has been replaced.
                            ProfileStorageUtil.setCreateRoomEnabled(data.data.user.receiveCreateRoom);
                        }
                    }
                });
    }
}
