package com.zenmelin.lrs.Module.home.presenter;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.HttpCallback;
import com.zenmelin.lrs.Http.result.BannerResponse;
import com.zenmelin.lrs.Http.result.UserResponse;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Http.rx.LoginCallback;
import com.zenmelin.lrs.Http.rx.ResponseUtils;
import com.zenmelin.lrs.Manager.GameStateHolder;
import com.zenmelin.lrs.Manager.NoticeChecker;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.ServerUrlConfig;
import com.zenmelin.lrs.Manager.UpdateChecker;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.im.AsyncExecutor;
import com.zenmelin.lrs.Manager.im.db.AGDatabase;
import com.zenmelin.lrs.Manager.im.message.ImMessageHelper;
import com.zenmelin.lrs.Module.home.contract.HomePageContract;
import com.zenmelin.lrs.Module.home.model.GameItem;
import com.zenmelin.lrs.Module.home.model.RoomActionModel;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.util.SocketManager;
import com.zenmelin.wolf.common.protocol.Auth;
import com.zenmelin.wolf.common.protocol.Home;
import com.zenmelin.wolf.common.protocol.Resp;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.ToastUtils;
import com.google.protobuf.InvalidProtocolBufferException;

import org.greenrobot.eventbus.EventBus;

public class HomePresenter extends BasePresenter<HomePageContract.View, HomePageContract.Model> implements LoginCallback, HttpCallback, HomePageContract.Presenter {

    private boolean visible;
    /** 5分钟刷新banner */
    private long lastRefreshTime = 0L;

    public HomePresenter(HomePageContract.View view) {
        super(view);
    }

    @Override
    protected HomePageContract.Model createModel() {
        return createHomeModel();
    }

    protected HomePageContract.Model createHomeModel() {
        return new RoomActionModel();
    }

    @Override
    public void reset() {
        AppController.getInstance().registerHttpActivity(this);
        SocketManager.getInstance().connect(AppController.getAppContext(),
                null,
                UserSession.getInstance().getToken(),
                ProfileStorageUtil.getUserSecretKey(),
                ServerUrlConfig.getInstance().getSocketUrl(),
                ServerUrlConfig.getInstance().getSocketPort());
        // listen for socket responses by message id
        AppController.getInstance().addRequestListener(4108, this);
        AppController.getInstance().addRequestListener(4101, this);
        AppController.getInstance().addRequestListener(5102, this);
        AppController.getInstance().addRequestListener(5101, this);
        AppController.getInstance().addRequestListener(5103, this);
        NoticeChecker.getInstance().checkNotice();
        UpdateChecker.getInstance().checkUpdate();
    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onLoginFinished() {

    }

    @Override
    public void onLoginSuccess(Auth.SValidateLogin role) {
        if (isViewDetached() || role == null) return;

        if (role.hasRoomId() && role.getRoomId() > 0) {
            SocketManager.connectGame(AppController.getAppContext());
        } else if (GameStateHolder.getInstance().isActive()) {
            GameItem roomItem = GameStateHolder.getInstance().getRoomItem();
            if (roomItem != null) {
                enterRoom(roomItem.roomId, roomItem.roomType, roomItem.state);
            }
            GameStateHolder.getInstance().setActive(false);
        }

        getView().showLogin(role);
    }

    @Override
    public void release() {
        super.release();
        AppController.getInstance().unregisterHttpActivity(this);
        AppController.getInstance().removeResponseListener(this);
    }

    @Override
    public void onResponse(int hub, Resp.SResponse response) {
        try {
        if (hub == 4101 && visible) {
            if (ResponseUtils.isSuccess(response) && !isViewDetached()) {
                Room.SRoomInfo sRoomInfo = Room.SRoomInfo.parseFrom(response.getData());
                getView().showRoomInfo(sRoomInfo, true);
            }
        } else if (hub == 4108) {
            if (ResponseUtils.isSuccess(response) && !isViewDetached()) {
                Room.SRoomSearch roomSearch = Room.SRoomSearch.parseFrom(response.getData());
                getView().showSearchResult(roomSearch);
            }
        } else if (hub == 5102) {
            if (ResponseUtils.isSuccess(response) && !isViewDetached()) {
                Home.SRoomServer rs = Home.SRoomServer.parseFrom(response.getData());
                getView().showRoomServer(rs);
            }
        } else if (hub == 5101) {
            if (ResponseUtils.isSuccess(response)) {
                Home.SInviteMsg inviteMsg = Home.SInviteMsg.parseFrom(response.getData());
                EventBus.getDefault().postSticky(inviteMsg);
            }
        }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入房间
     *
     * @param roomId   房间ID
     * @param roomType 房间类型
     * @param state    房间状态
     */
    @Override
    public void enterRoom(int roomId, int roomType, final int state) {
        getModel().setRoomState(roomId, roomType, state, new BaseObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean ret) {
                if (!isViewDetached()) {
                    getView().showSendResult(ret, null);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (!isViewDetached()) {
                    getView().showSendResult(false, e.getMessage());
                }
            }
        });
    }

    /**
     * 进入房间
     *
     * @param roomId   房间ID
     * @param roomType 房间类型
     * @param state    房间状态
     */
    @Override
    public void enterRoomWithPassword(int roomId, int roomType, int state, String password) {
        getModel().setRoomStateWithPassword(roomId, roomType, state,password, new BaseObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean ret) {
                if (!isViewDetached() && !ret) {
                    ToastUtils.show(null, ResourceHelper.getString("room_create_failed"));
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (!isViewDetached()) {
                    ToastUtils.show(null, ResourceHelper.getString("room_create_failed"));
                }
            }
        });
    }

    /**
     * 加入房间
     *
     * @param roomId   房间号
     * @param password 房间密码
     */
    @Override
    public void joinRoom(String roomId, String password) {
        getModel().updateRoom(roomId, password, new BaseObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (!isViewDetached() && !result) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (!isViewDetached()) {
                    getView().hideLoading();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        visible = true;
    }

    @Override
    public void onCreate() {
        visible = false;
    }

    @Override
    public void onResume() {
        if (System.currentTimeMillis() - lastRefreshTime >= 5 * 60 * 1000) {
            onDestroy();
            loadBanners();
            lastRefreshTime = System.currentTimeMillis();
        }
        if (!isViewDetached()) {
            AsyncExecutor.runAsync(new AsyncExecutor.Supplier<Integer>() {
                @Override
                public Integer get() {
                    return queryUnreadCount();
                }

                public Integer queryUnreadCount() {
                    return AGDatabase.getInstance().getConversationDao().countUnread();
                }
            }, new AsyncExecutor.ResultCallback<Integer>() {
                @Override
                public void onResult(Integer count) {
                    if (!isViewDetached()) {
                        getView().showUnreadChatDot(count > 0);
                    }
                }
            });
            getView().showNewFollowerDot(ImMessageHelper.getUnreadCount() > 0);
            getView().refreshState();
        }
    }

    @Override
    public void onPause() {
        getModel().getUserDetail().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ApiResult<UserResponse.DetailResponse>>() {
                    @Override
                    public void onSuccess(ApiResult<UserResponse.DetailResponse> response) {
                        if (!isViewDetached() && response.isSuccess() && response.data != null && response.data.user != null) {
                            getView().showUserDetail(response.data.user);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }
                });
    }

    @Override
    public void onDestroy() {
        getView().recheckUpdate(UpdateChecker.getInstance().isForced());
    }

    public void loadBanners() {
        getModel().getRoomInfo("android")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ApiResult<BannerResponse.BannerListResponse>>() {
                    @Override
                    public void onSuccess(ApiResult<BannerResponse.BannerListResponse> t) {
                        if (!HomePresenter.this.isViewDetached()) {
                            if (t.isSuccess() && t.data != null) {
                                getView().showRoomList(t.data.banners,"获取成功");
                            } else {
                                getView().showRoomList(null,"轮播图获取失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (!HomePresenter.this.isViewDetached()) {
                            getView().showRoomList(null,"轮播图获取失败");
                        }

                    }
                });
    }
}
