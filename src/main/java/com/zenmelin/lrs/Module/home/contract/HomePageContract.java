/*
 * Declares the home page contract. The view receives room, search, login, user and badge updates.
 * The model returns user detail and room data as RxJava observables, while its room update methods
 * report through a BaseObserver passed in. The presenter takes room join and entry requests plus
 * lifecycle calls from its host.
 */
package com.zenmelin.lrs.Module.home.contract;

import com.zenmelin.lrs.Base.callback.ExtendedListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.BannerResponse;
import com.zenmelin.lrs.Http.result.UserResponse;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.wolf.common.protocol.Auth;
import com.zenmelin.wolf.common.protocol.Home;
import com.zenmelin.wolf.common.protocol.Room;

import io.reactivex.Observable;

import java.util.List;

public interface HomePageContract {

    interface View extends ExtendedListener<Presenter> {

        /**
         * Takes the room list alongside an error string, so one call covers both the loaded and
         * the failed case.
         */
        void showRoomList(List<BannerResponse.Banner2> rooms, String error);

        /**
         * 房间信息回调
         */
        void showRoomInfo(Room.SRoomInfo sRoomInfo, boolean isPass);

        /**
         * 房间查询回调
         */
        void showSearchResult(Room.SRoomSearch sRoomSearch);

        /**
         * 房间服务器消息回调
         */
        void showRoomServer(Home.SRoomServer sRoomServer);

        /**
         * 登录回调
         */
        void showLogin(Auth.SValidateLogin sValidateLogin);

        /**
         * 用户详情回调
         */
        void showUserDetail(UserResponse.UserDetail userDetail);

        void showUnreadChatDot(boolean shown);

        /**
         * sent tells whether the match request went out; errorMsg explains a failure.
         */
        void showSendResult(boolean sent, String errorMsg);

        void recheckUpdate(boolean forcedPending);

        void showNewFollowerDot(boolean shown);

        void hideLoading();

        void showNetworkError();

        void refreshState();
    }

    interface Model extends Marker {

        /**
         * Unlike the room update methods below, this and getRoomInfo return an Observable that the
         * caller subscribes to.
         */
        Observable<ApiResult<UserResponse.DetailResponse>> getUserDetail();

        Observable<ApiResult<BannerResponse.BannerListResponse>> getRoomInfo(String verCode);

        /**
         * Reports the update through the given observer rather than a returned stream.
         */
        void updateRoom(String roomId, String roomName, BaseObserver<Boolean> observer);

        void setRoomState(int roomId, int roomName, int state, BaseObserver<Boolean> observer);

        void setRoomStateWithPassword(int roomId, int type, int state, String roomName, BaseObserver<Boolean> observer);
    }

    /**
     * Besides room actions, takes calls named after onCreate, onResume, onPause and onDestroy,
     * plus a refresh request.
     */
    interface Presenter extends Resettable {

        void joinRoom(String verCode, String userId);

        void enterRoom(int roomId, int roomType, int yuyueType);

        void enterRoomWithPassword(int roomId, int roomType, int yuyueType, String password);

        void onCreate();

        void onResume();

        void onPause();

        void onDestroy();

        void onRefresh();
    }
}
