/*
 * Runs the shared room screen for a seated multiplayer room. It binds the seat views of two side
 * layouts into one map keyed by seat number, then fills them from a room-info protobuf message.
 * Join, leave, seat-change, password and viewer-count messages from the presenter and EventBus
 * keep that map in step with the room. The local user's seat (selfPlayer, selfView, selfNum) is
 * worked out from those messages and decides which state the bottom operation bar shows. Code
 * comments mark roomStatus 0 as the preparation stage and 1 as the game stage. Subclasses supply
 * afterRoomAction and onSelfSeated and may override the empty hooks.
 */
package com.zenmelin.lrs.Module.game.wolf.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ObjectsCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zenmelin.lrs.Base.BaseMvpActivity;
import com.zenmelin.lrs.Manager.BackgroundManager;
import com.zenmelin.lrs.Manager.GameStateHolder;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.sdk.Observer;
import com.zenmelin.lrs.Manager.sdk.SdkManager;
import com.zenmelin.lrs.Manager.sound.MusicManager;
import com.zenmelin.lrs.Module.basic.PhotoViewActivity;
import com.zenmelin.lrs.Module.game.wolf.base.bean.Player;
import com.zenmelin.lrs.Module.game.wolf.base.bean.SortedScore;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.VibrateHelper;
import com.zenmelin.lrs.Module.game.wolf.base.widget.BottomOperationBar;
import com.zenmelin.lrs.Module.game.wolf.base.widget.GamePlayerLayout;
import com.zenmelin.lrs.Module.game.wolf.base.widget.IdentityCardView;
import com.zenmelin.lrs.Module.game.wolf.base.widget.PlayerView;
import com.zenmelin.lrs.Module.game.wolf.base.widget.RoomHeaderBroadView;
import com.zenmelin.lrs.Module.game.wolf.word.ChatAreaFragment;
import com.zenmelin.lrs.Module.game.wolf.word.contract.RoomContract;
import com.zenmelin.lrs.Module.game.wolf.word.presenter.GameApi;
import com.zenmelin.lrs.Module.home.UserGuideActivity;
import com.zenmelin.lrs.Module.index.IndexActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.ActionTimeView;
import com.zenmelin.lrs.Widget.GameAnimationBGView;
import com.zenmelin.lrs.Widget.UserInfoDialog;
import com.zenmelin.lrs.Widget.WolfImageView;
import com.zenmelin.lrs.Widget.dialog.HomeownerBottomDialog;
import com.zenmelin.lrs.Widget.dialog.InputDialog;
import com.zenmelin.lrs.Widget.dialog.InviteFriendDialog;
import com.zenmelin.lrs.Widget.dialog.LoadingDialog;
import com.zenmelin.lrs.Widget.dialog.RoomSettingsDialog;
import com.zenmelin.lrs.event.ConfigData;
import com.zenmelin.lrs.event.IntHolder;
import com.zenmelin.lrs.event.NoticeData;
import com.zenmelin.lrs.event.ResponseHolder;
import com.zenmelin.lrs.event.RoomData;
import com.zenmelin.lrs.listener.CallbackRegistrar;
import com.zenmelin.lrs.listener.RoomCallback;
import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.lrs.util.DialogHelper;
import com.zenmelin.lrs.util.SeatUtils;
import com.zenmelin.lrs.util.SocketManager;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Game;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.CollectionUtils;
import com.zenmelin.wolf.common.util.KeyboardUtil;
import com.zenmelin.wolf.common.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is itself the listener for the bottom bar, every seat view, the chat fragment, the
 * presenter's view contract, the header timer, the input dialog and SDK observer calls, so each of
 * those calls lands on methods of this class.
 */
public abstract class RoomReadyActivity extends BaseMvpActivity<GameApi> implements BottomOperationBar.OperationListener,
        PlayerView.ViewCallback, ChatAreaFragment.ChatAreaProvider, RoomContract.RoomView,
        ActionTimeView.ActionDownListener, InputDialog.InputListener, CallbackRegistrar, Observer {

    /**
     * Time in milliseconds of the last accepted back press. It starts at 0, so the first press
     * always passes the 2000 ms throttle in onBackPressed.
     */
    long lastBackPressTime;
    protected AlertDialog exitDialog;
    /**
     * Latest room snapshot. It is replaced by showRoomInfo, rebuilt with a new password by
     * showRoomPassword, and set to null in onDestroy.
     */
    public Room.SRoomInfo roomInfo;

    public GamePlayerLayout leftPlayerLayout;
    public GamePlayerLayout rightPlayerLayout;
    public GameAnimationBGView animationBgView;
    public FrameLayout chatContent;

    public WolfImageView returnButton;
    public WolfImageView helpButton;
    public WolfImageView inviteButton;
    public WolfImageView settingsButton;

    public IdentityCardView identityCardView;
    /**
     * Copied from roomInfo by refreshRoomInfo. Values other than 0 and 1 make showLeaveRoom and
     * onServerDisconnected do nothing.
     */
    public int roomStatus;
    public BottomOperationBar bottomBar;

    public String password;

    public List<SortedScore> playerInfos;

    /**
     * Chat-area callback registered through setCallback. It receives tips, system text and room
     * messages.
     */
    public RoomCallback messageCallback;

    public ChatAreaFragment chatFragment;

    public HomeownerBottomDialog homeownerDialog;
    public UserInfoDialog playerInfoDialog;
    public InviteFriendDialog inviteDialog;
    public InputDialog inputDialog;
    /**
     * Room number cached by refreshRoomInfo and passed to every presenter call. onDestroy uses it
     * to detach before roomInfo is cleared.
     */
    public String roomNo;

    RoomHeaderBroadView headerBroadView;

    /**
     * Set only when a refresh finds the game stage. forceClose sends it with the END action.
     */
    public long gameId;

    @Nullable public PlayerView selfView;
    @Nullable public Player selfPlayer;
    /**
     * Local user's seat number, or 0 when the user holds no seat. Leaving a seat in
     * showChangePosition resets it to 0.
     */
    public int selfNum = 0;
    /**
     * Set by forceClose so that showLeaveRoom skips the "you are out" toast for the user's own
     * exit.
     */
    private boolean forceClosed;
    /**
     * Seat views keyed from 1, filled by bindPlayerViews. The left layout's children come first,
     * then the right layout's. onDestroy sets it to null.
     */
    public SparseArray<PlayerView> playerViews;
    private LoadingDialog loadingDialog;



    public int getSelfNum() {
        return selfNum;
    }

    /**
     * Never returns null. When no seat is held it returns the player from
     * GameUtils.createLocalPlayer, so checks such as getSelfPlayer().master read that fallback's
     * values.
     */
    public Player getSelfPlayer() {
        if (selfPlayer == null) return GameUtils.createLocalPlayer(); else return selfPlayer;
    }

    public PlayerView getSelfView() {
        return selfView;
    }


    public SparseArray<PlayerView> getPlayerViews() {
        return playerViews;
    }

    public String getSelfUserId() {
        return getSelfPlayer().userId;
    }

    /**
     * Becomes null once roomInfo is cleared, so room-number checks in onGameDelayEvent then fail
     * for every message.
     */
    public String getRoomNo() {
        return roomInfo != null ? roomInfo.getRoomNo() : null;
    }

    @Override
    public GameApi createPresenter() {
        return new GameApi(this);
    }

    @Override
    protected boolean needsEventBus() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A non-null saved state means the system recreated this activity after process death; the
        // room screen is not rebuilt from saved state, so the app is sent back to the index screen.
        // super.onCreate must still run on this path, and the screen closes at once.
        if (savedInstanceState != null) {
            IndexActivity.start(this, false);
            super.onCreate(null);
            finish();
        } else {
            super.onCreate(null);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        // Runs on both branches above, including the one that has already called finish.
        SdkManager.getInstance().getConfig().init();
        SdkManager.getInstance().getTracker().onCreate(this);
    }

    @Override
    protected void handleIntent(Intent intent, Bundle bundle) {
        super.handleIntent(intent, bundle);
        if (intent != null) {
            // Reads the extra under the key that start() writes. refreshRoomInfo later reads from
            // this value.
            roomInfo = (Room.SRoomInfo) intent.getSerializableExtra("roomInfo");
        }
    }

    @Override
    protected boolean setupWindow(Bundle savedInstanceState) {
        return super.setupWindow(savedInstanceState);
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        animationBgView = (GameAnimationBGView) findViewById(ResourceHelper.getViewId("animationBG"));
        leftPlayerLayout = (GamePlayerLayout) findViewById(ResourceHelper.getViewId("leftGamePlayers"));
        rightPlayerLayout = (GamePlayerLayout) findViewById(ResourceHelper.getViewId("rightGamePlayers"));

        chatContent = (FrameLayout) findViewById(ResourceHelper.getViewId("chat_content"));
        returnButton = (WolfImageView) findViewById(ResourceHelper.getViewId("btn_return"));
        helpButton = (WolfImageView) findViewById(ResourceHelper.getViewId("btn_help"));
        inviteButton = (WolfImageView) findViewById(ResourceHelper.getViewId("btn_invite"));
        identityCardView = (IdentityCardView) findViewById(ResourceHelper.getViewId("identityView"));
        bottomBar = (BottomOperationBar) findViewById(ResourceHelper.getViewId("bottomOperationBar"));
        settingsButton = (WolfImageView) findViewById(ResourceHelper.getViewId("btn_settings"));
        headerBroadView = (RoomHeaderBroadView) findViewById(ResourceHelper.getViewId("headerBroadView"));
        bindPlayerViews();
        if (chatFragment == null) {
            chatFragment = ChatAreaFragment.newInstance();
        }
        addFragment(ResourceHelper.getViewId("chat_content"), chatFragment, "BaseRoom");
        onViewsReady();
        Logger.debug("创建了新的游戏页面");
    }

    /**
     * Hook for subclasses, called at the end of initCommon once the views and chat fragment are in
     * place.
     */
    protected void onViewsReady() {
    }

    /**
     * Every child of both layouts must be a PlayerView, or the cast fails. Keys are size()+1 at
     * each insert, so seats are numbered without gaps. With six children per side, the left seats
     * become 1 to 6 and the right seats 7 to 12, and each side gets mirrored badge and handle
     * positions.
     */
    protected void bindPlayerViews() {
        playerViews = new SparseArray<>(leftPlayerLayout.getChildCount() + rightPlayerLayout.getChildCount());
        for (int i = 0; i < leftPlayerLayout.getChildCount(); i++) {
            final PlayerView playerView = (PlayerView) leftPlayerLayout.getChildAt(i);
            playerView.setBadgePosition(0);
            playerView.setHandlePosition(1);
            playerViews.put(playerViews.size() + 1, playerView);
            playerView.setViewCallback(this);
        }
        for (int i = 0; i < rightPlayerLayout.getChildCount(); i++) {
            final PlayerView playerView = (PlayerView) rightPlayerLayout.getChildAt(i);
            playerViews.put(playerViews.size() + 1, playerView);
            playerView.setBadgePosition(1);
            playerView.setHandlePosition(0);
            playerView.setViewCallback(this);
        }
    }

    /**
     * 获取playerview，player以view上显示的为准
     */
    @Nullable
    public Player getSeatPlayer(@IntRange(from = 1, to = 12) int seatNum) {
        PlayerView playerView = getPlayerView(seatNum);
        return playerView != null ? playerView.getPlayer() : null;
    }

    public PlayerView getPlayerView(@IntRange(from = 1, to = 12) int seatNum) {
        // SparseArray.get returns null for a seat with no view, such as 0 for an unseated user or
        // a number above the view count.
        return playerViews.get(seatNum);
    }

    @Override
    protected void initViews() {
        bottomBar.addListener(this);
        chatFragment.setChatHost(this);
        headerBroadView.setActionDownCallback(this);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReturnButtonClick();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInvite();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettings();
            }
        });
        headerBroadView.setOnWatchViewClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatcherPopup.show(activity, v, roomInfo.getRoomNo());
            }
        });
    }

    @Override
    protected void onPause() {
        // dismissAllowingStateLoss is used because a plain dismiss after the fragment state has
        // been saved throws IllegalStateException.
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismissAllowingStateLoss();
        }
        if (inviteDialog != null && inviteDialog.isShowing()) {
            inviteDialog.dismissAllowingStateLoss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        if (bottomBar != null) {
            bottomBar.removeListener(this);
        }
        SdkManager.getInstance().removeObserver(this);
        if (presenter != null) {
            presenter.detachRoom(roomNo);
        }
        roomInfo = null;
        playerViews = null;
        selfNum = 0;
        releaseResources();
        if (!AppUtils.loggedOut) {
            SocketManager.connectHome(this);
        }
        super.onDestroy();
    }

    @Override
    protected void initListeners() {
        VibrateHelper.getInstance().init(activity);
        // Fills the screen from the roomInfo that handleIntent read from the launch intent.
        refreshRoomInfo();
    }

    /**
     * Rebuilds the whole screen from roomInfo. It is called at start and again on every
     * showRoomInfo, so each step must work when repeated on views that already hold players.
     */
    protected void refreshRoomInfo() {
        GameStateHolder.getInstance().clearRoomItem();
        this.roomStatus = roomInfo.getRoomStatus();
        Logger.debugWithTag("RoomInfo", roomInfo.toString());
        GameUtils.setGameType(roomInfo.getGameType());
        this.roomNo = roomInfo.getRoomNo();
        ProfileStorageUtil.setLatestGameNo(roomNo);
        // Needs playerViews, so it depends on bindPlayerViews having run in initCommon.
        lockExtraSeats();
        headerBroadView.setViewerCount(roomInfo.getViewerCount());
        // Assigns roomNo again before binding the presenter to this room.
        presenter.bindRoom(this.roomNo = roomInfo.getRoomNo());
        headerBroadView.setRoomNo(roomNo);// 房间号提示
        // fromRoomInfoList removes from the list it is given, and a message's lists cannot change.
        List<Player> allPlayers = Player.fromRoomInfoList(roomInfo.getPlayersList(), roomInfo.getYourNumber(), new ArrayList<Integer>(roomInfo.getHandsUpList()));
        // Empty seats are cleared before the players are bound, so a seat emptied since the last
        // snapshot does not keep its old player.
        clearEmptySeats(roomInfo.getNumType(), allPlayers);
        bottomBar.setWatchImageUrl(UserSession.getInstance().getUser().avatar);
        //遍历每个用户
        for (int i = 0; i < allPlayers.size(); i++) {
            Player temp = allPlayers.get(i);
            getPlayerView(temp.number).setRoomStatus(roomInfo.getRoomStatus());
            getPlayerView(temp.number).bindPlayer(temp);
        }
        //重新赋值我自己的
        this.selfPlayer = getSeatPlayer(roomInfo.getYourNumber());
        this.selfView = getPlayerView(roomInfo.getYourNumber());
        selfNum = roomInfo.getYourNumber();
        updateDayNight(roomStatus, roomInfo.getNight());
        if (roomStatus == 0) {
            // 准备阶段
            returnButton.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
            // Bottom bar states used here: 0 for the master, 5 for a ready player, 2 for a seated
            // player who is not ready, and 25 when no seat is held.
            if (selfNum > 0) {
                if (getSelfPlayer().master) {
                    bottomBar.setCurrentState(0);
                } else if (getSelfPlayer().isReady()) {
                    bottomBar.setCurrentState(5);
                } else {
                    bottomBar.setCurrentState(2);
                }
            } else {
                bottomBar.setCurrentState(25);
            }
        } else if (roomStatus == 1) {
            // 游戏阶段
            headerBroadView.setDayTime(roomInfo.getDayNum(), roomInfo.getNight());
            // The game id goes to the presenter and the field alike, because forceClose later
            // sends it with the END action.
            presenter.setGameId(roomInfo.getGameId());
            gameId = roomInfo.getGameId();
            showGodMessage(ResourceHelper.getString("wait_next_links"));
            if (messageCallback != null) {
                messageCallback.onTip(ResourceHelper.getString("reconned_success_join_next"));
            }
            for (int i = 0; i < playerViews.size(); i++) {
                PlayerView playerView = playerViews.valueAt(i);
                if (playerView != null) {
                    playerView.refreshActorIcon();
                }
            }

            //更新我自己的身份
            if (selfView != null && selfNum > 0 && selfPlayer != null) {
                selfView.updateIdCards(getSelfPlayer().idCards);
                identityCardView.bindCards(selfPlayer.idCards, getSelfPlayer().number);
                identityCardView.show();
            }

            returnButton.setVisibility(View.INVISIBLE);
            inviteButton.setVisibility(View.INVISIBLE);
            // A seated player gets no bottom bar during the game. A user without a seat gets state
            // 24.
            if (getSelfPlayer().number > 0) bottomBar.hide();
            else bottomBar.setCurrentState(24);
            onNightChanged(roomInfo.getNight());
        }
        // Kept apart from roomInfo so that showSettings and showInvite read the current password.
        password = roomInfo.getPwd();
    }

    /**
     * Applies only to the nine-player type. Each seat view gets its number, and seats above 9 are
     * shown locked. With twelve views, seats 10, 11 and 12 are locked.
     */
    protected void lockExtraSeats() {
        if (roomInfo.getNumType() == Defined.NumType.NINE) {
            for (int i = 1; i <= playerViews.size(); i++) {
                if (i > 9) {
                    getPlayerView(i).setAvatarLocked(true);
                }
                getPlayerView(i).setPlayerNum(i);
            }
        }
    }

    /**
     * Hook called with the night flag at the end of a game-stage refresh.
     */
    protected void onNightChanged(boolean night) {
    }

    protected void clearEmptySeats(Defined.NumType numType, List<Player> allPlayers) {
        // SeatUtils is given the seat count of numType and the occupied list, and returns the
        // seats to clear.
        List<Integer> unoccupiedSeats = SeatUtils.unoccupiedSeats(numType.getNumber(), allPlayers);
        for (Integer unoccupiedSeat : unoccupiedSeats) {
            getPlayerView(unoccupiedSeat).clearPlayer();
        }
    }

    @Override
    protected void onResume() {
        // Cancels a pending exit in BackgroundManager and resumes the presenter. The SDK observer
        // is added here and removed in onDestroy.
        BackgroundManager.getInstance().cancelExit();
        presenter.resume();
        super.onResume();
        SdkManager.getInstance().addObserver(this);
    }

    public void releaseResources() {
        presenter.release();
    }

    public void showBroadcast(int type, String text, long delay) {
        // The type is passed to the timer with the delay, so the countdown runs in steps.
        headerBroadView.setGodMessage(text);
        headerBroadView.startActionTimerWithStep(type, delay);
    }

    public void showTimedGodMessage(String text, long delay) {
        showGodMessage(text);
        headerBroadView.startActionTimer(delay);
    }

    public long calcRemainTime(long delay) {
        // Returns the header's remaining action time for the given delay.
        return headerBroadView.getRemainingActionTime(delay);
    }

    public void showOptionalMessage(String text) {
        // A null text keeps the current message, but the action timer is still stopped.
        if (text != null) {
            headerBroadView.setGodMessage(text);
        }
        headerBroadView.stopActionTimer();
    }

    /**
     * Launches the given subclass with the room message stored under the extra key that
     * handleIntent reads.
     */
    public static void start(Context context, Class<? extends RoomReadyActivity> clz, Room.SRoomInfo roomInfo) {
        Intent intent = new Intent(context, clz);
        intent.putExtra("roomInfo", roomInfo);
        context.startActivity(intent);
    }


    @Override
    public void onLeaveResult(boolean isSuccess, String errMsg) {
        if (!isSuccess) {
            showToast(ResourceHelper.getString("room_exit_failed"));
        }
    }

    @Override
    public void showLeaveRoom(Room.SLeaveRoom leaveRoom) {
        if (roomStatus == 0) {
            if (leaveRoom.getLeaveNum() == selfNum || leaveRoom.getLeaveNum() == 0) {
                //自己退出房间
                if (!forceClosed) {
                    showToast(ResourceHelper.getString("you_are_out_T"));
                }
                MusicManager.getInstance().stopMusic();
                Logger.debugWithTag("BaseRoom", "onNineGameRoomPlayerLeaveIssued() called with: leaveRoom = [" + leaveRoom + "]");
                presenter.leaveRoom(roomNo);
                EventBus.getDefault().post(new ConfigData());
                finish();
                return;
            }
            PlayerView playerView = playerViews.get(leaveRoom.getLeaveNum());
            if (playerView != null) {
                playerView.clearPlayer();
            }
            //新的房主数字
            int newMasterNum = leaveRoom.getMasterNum();
            if (newMasterNum > 0) {
                //转移给别人
                PlayerView masterPlayer = playerViews.get(newMasterNum);
                if (masterPlayer != null) {
                    //新房主赋值
                    masterPlayer.getPlayer().master = true;
                    //房主自动准备
                    masterPlayer.setReadyState(true);

                    // The bar switches to the master state only when the new master is the local
                    // user.
                    if (masterPlayer.getPlayer() != null && masterPlayer.getPlayer().self && roomStatus == 0) {
                        bottomBar.setCurrentState(0);
                    }
                }
            }

        } else if (roomStatus == 1) {
            if (leaveRoom.getLeaveNum() == selfNum || leaveRoom.getLeaveNum() == 0) {
                //自己退出房间
                if (!forceClosed) {
                    showToast(ResourceHelper.getString("you_are_out_T"));
                }
                dismissLoading();
                MusicManager.getInstance().stopMusic();
                Logger.debugWithTag("BaseRoom", "onNineGameRoomPlayerLeaveIssued() called with: leaveRoom = [" + leaveRoom + "]");
                presenter.leaveRoom(roomNo);
                EventBus.getDefault().post(new ConfigData());
                finish();
                return;
            }
            PlayerView player = playerViews.get(leaveRoom.getLeaveNum());
            if (player != null) {
                player.setOnlineState(false);
            }
            int newMasterNum = leaveRoom.getMasterNum();
            if (newMasterNum > 0) {
                //转移给别人
                PlayerView masterPlayer = playerViews.get(newMasterNum);
                if (masterPlayer != null) {
                    //新房主赋值
                    masterPlayer.getPlayer().master = true;
                }
            }
        }
    }

    @Override
    public void showJoinRoom(Room.SJoinRoom joinRoom) {
        if (!ObjectsCompat.equals(joinRoom.getUserId(), UserSession.getInstance().getUserId())) {
            PlayerView player = getPlayerView(joinRoom.getNumber());
            Player joinedPlayer = Player.fromJoinRoom(joinRoom);
            player.bindPlayer(joinedPlayer);
            showMessage(String.format(ResourceHelper.getString("who_join_room"), joinedPlayer.nickName));
            onPlayerJoined(joinRoom, joinedPlayer);
        }
    }

    /**
     * Hook called after another user's join has been bound to its seat view.
     */
    protected void onPlayerJoined(Room.SJoinRoom joinRoom, Player player) {
    }

    @Override
    public boolean onServerDisconnected() {
        boolean handled = false;
        if (roomStatus == 0) {
            handled = true;
            showToast(ResourceHelper.getString("connect_cut"));
            finish();
            Log.d("BaseRoom", "onServerDisconnected() called + 连接断开 房间状态为准备");
        } else if (roomStatus == 1) {
            if (messageCallback != null) {
                messageCallback.onTip(ResourceHelper.getString("disconnect_check_network"));
                messageCallback.onTip(ResourceHelper.getString("is_connecting_now"));
            }
        }
        return handled;
    }

    protected void updateDayNight(int roomStatus, boolean night) {
        animationBgView.setNightMode(night);
        // The day-time part of the header is hidden in preparation and shown in any other status.
        headerBroadView.setDayTimeVisible(roomStatus != 0);
        headerBroadView.setHighlighted(night);
    }

    @Override
    public void showRoomPassword(Room.SRoomPwd roomPwd) {
        password = roomPwd.getPwd();
        roomInfo = roomInfo.toBuilder().setPwd(roomPwd.getPwd()).build();
        if (getSelfPlayer().master)
            showToast(ResourceHelper.getString("password_change_success"));
        if (messageCallback != null) {
            messageCallback.onPlayersUpdated(Collections.singletonList(ResourceHelper.getString("password_changed")));
        }
    }

    /**
     * 显示系统信息
     */
    @Override
    public void showSystemMsg(Game.SSystemMsg response) {
        showSystemMessages(response.getTextList());
    }

    @Override
    public void showRoomInfo(Room.SRoomInfo data) {
        roomInfo = data;
        refreshRoomInfo();
    }

    public void showSystemMessages(List<String> strings) {
        // Null or empty lists, and a missing callback, produce no chat output.
        if (messageCallback != null && !CollectionUtils.isEmpty(strings)) {
            messageCallback.onPlayersUpdated(strings);
        }
    }

    public void showMessage(String strings) {
        if (messageCallback != null && strings != null) {
            messageCallback.onPlayersUpdated(Collections.singletonList(strings));
        }
    }

    public void showGodMessage(String string) {
        headerBroadView.setGodMessage(string);
    }

    public void showTitledMessage(String title, String content) {
        headerBroadView.showBlessing(title, content);
    }

    public void hideBroadcast() {
        headerBroadView.hideBlessing();
    }

    @Override
    public void showGameReview(Game.SGameReview gameReview) {
    }



    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            if ((roomStatus == 0 || !getSelfPlayer().hasCheckedCard()) && returnButton.getVisibility() == View.VISIBLE || getSelfPlayer().number <= 0) {
                exitDialog = DialogHelper.showConfirmDialog(this, null, ResourceHelper.getString("sure_to_exit_game_room"), new ExitDialogListener(this));
            } else {
                Logger.debug("游戏已经开始不能返回");
            }
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Sends the END action only when a seat is held, with 1 if the input dialog is showing and 0
     * otherwise. Any exception from that send is printed and ignored. The dialog that follows
     * offers the exit through ExitDialogListener after 3000 ms.
     */
    public void forceClose() {
        Logger.debugWithTag("BaseRoom", "forceClose() called 游戏页面强制关闭");
        forceClosed = true;
        presenter.detachRoom(roomNo);
        try {
            if (selfNum > 0 && selfPlayer != null) {
                presenter.sendActionStart(gameId, roomNo, Game.CActionStart.ActType.END, inputDialog != null && inputDialog.isShowing() ? 1 : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogHelper.showDelayedButtonDialog(this, ResourceHelper.getString("exiting"), ResourceHelper.getString("force_exit"), 3000L, new ExitDialogListener(this));
    }

    public void onReturnButtonClick() {
        // Goes through the same throttle and exit rules as the hardware back key.
        onBackPressed();
    }

    public void showSettings() {
        // The confirm listener sends a password change only when the new value differs from the
        // field. Old "1234" and new "1234" sends nothing, new "5678" sends it, and old "1234" with
        // new null also sends it. Both null sends nothing.
        RoomSettingsDialog settingsDialog = RoomSettingsDialog.newInstance(this, roomInfo.getMediaType().getNumber(), password, getSelfPlayer().master, roomStatus);
        settingsDialog.setCallback(new RoomSettingsDialog.OnSettingsConfirmListener() {
            @Override
            public void onConfirm(int type, String password, boolean isMusic) {
                if (RoomReadyActivity.this.password != null || password != null) {
                    if (password == null || !password.equals(RoomReadyActivity.this.password)) {
                        presenter.changePassword(roomNo, password);
                    }
                }
            }
        });
        settingsDialog.show();
    }

    public void showInvite() {
        // The invite carries the room number, the user's nickname and the current password.
        inviteDialog = InviteFriendDialog.newInstance(roomNo, UserSession.getInstance().getUser().nickname, password);
        InviteFriendDialog.showFragment(this, inviteDialog, "invite");
    }

    public void showHelp() {
        // The guide opens for the number of the room's game type.
        UserGuideActivity.start(activity, roomInfo.getGameType().getNumber());
    }

    @Override
    @CallSuper
    public void onCancelClick(View view, int state) {
        switch (state) {
            case 0:
                presenter.readyOne(roomNo, 2);
                bottomBar.setRedButtonEnable(false);
                break;
            case 1:
            case 2:

                presenter.startGame(roomNo);
                bottomBar.setRedButtonEnable(false);
                showGodMessage(ResourceHelper.getString("game_start_imm"));
        }
    }

    @Override
    public void onStartButtonClick(View view) {
        if (inputDialog == null) {
            inputDialog = InputDialog.newInstance();
            inputDialog.setListener(this);
        }
        if (!inputDialog.isShowing()) {
            InputDialog.showFragment(this, inputDialog, "inputDialog");
        }
    }

    @Override
    public void onCenterEndButtonClick(View view) {
        if (bottomBar.getCurrentState() == 2 ||
                bottomBar.getCurrentState() == 0 ||
                bottomBar.getCurrentState() == 1 ||
                bottomBar.getCurrentState() == 6 ||
                bottomBar.getCurrentState() == 5 ||
                bottomBar.getCurrentState() == 3) {
            presenter.changePosition(roomInfo.getRoomNo(), 0);
            afterRoomAction();
        }
    }

    /**
     * Called after each position change requested from the bottom bar.
     */
    protected abstract void afterRoomAction();

    @Override
    public void onLeaveButtonClick(View view) {
        if (bottomBar.getCurrentState() == 4) {
            presenter.changePosition(roomInfo.getRoomNo(), 0);
            afterRoomAction();
        } else if (bottomBar.getCurrentState() == 25
                || bottomBar.getCurrentState() == 26) {
            presenter.changePosition(roomInfo.getRoomNo(), 99);
            afterRoomAction();
        }
    }

    @Override
    public void setCallback(RoomCallback callback) {
        messageCallback = callback;
    }

    @Override
    public boolean onPlayerViewLongPress(PlayerView playerView) {
        boolean handled = true;
        if (roomStatus == 0 && playerView.getPlayer() != null && playerView.getPlayer().getUserIdValue() > 0 && getSelfPlayer().master && !playerView.getPlayer().self) {
            showHomeownerMenu(playerView);
            MusicManager.getInstance().playEffect(8);
        } else if (roomStatus == 0 && (playerView.getPlayer() == null || playerView.getPlayer().getUserIdValue() <= 0) && !playerView.isLockedShown()) {
            MusicManager.getInstance().playEffect(8);
            handled = requestSeat(playerView);
        } else if (!playerView.isLockedShown()) {
            handled = false;
        }

        return handled;
    }

    protected boolean requestSeat(PlayerView playerView) {
        // Checks the status inside roomInfo, not the roomStatus field. It returns true even when
        // no request is sent.
        if (roomInfo != null && roomInfo.getRoomStatus() == 0) {
            presenter.changePosition(roomNo, playerView.getPlayNum());
        }
        return true;
    }

    /**
     * Both actions need the seat's player to have an avatar before kicking or showing a profile. A
     * profile dialog already showing is not opened again.
     */
    private void showHomeownerMenu(final PlayerView playerView) {
        homeownerDialog = HomeownerBottomDialog.newInstance();
        homeownerDialog.setActionListener(new HomeownerBottomDialog.ActionListener() {
            @Override
            public void onKick(View view, DialogFragment dialog) {
                if (playerView.getPlayer() == null || playerView.getPlayer().avatar == null) {
                    return;
                }
                presenter.kickPlayer(roomNo, playerView.getPlayer().number);
            }

            @Override
            public void onProfile(View view, DialogFragment dialog) {
                if (playerView.getPlayer() != null && playerView.getPlayer().avatar != null) {
                    if (playerInfoDialog == null || !playerInfoDialog.isShowing()) {
                        playerInfoDialog = UserInfoDialog.newInstance(RoomReadyActivity.this, playerView.getPlayer());
                        playerInfoDialog.show();
                    }
                } else {
                    showToast(ResourceHelper.getString("the_player_outed"));
                }
            }
        });
        HomeownerBottomDialog.showFragment(this, homeownerDialog, "homeowner_bottom");
    }

    @Override
    public void onActionDown(int currentStep, io.reactivex.disposables.Disposable countdown, long delayTime) {
    }

    @Override
    protected boolean keepScreenOn() {
        return true;
    }

    @Override
    public void onEnterActionStage() {
        if (!isFinishing()) {
            loadingDialog = DialogHelper.showExitDialog(loadingDialog, this);
        }
    }

    public void hideLoading() {
        DialogHelper.dismissSafely(loadingDialog);
    }

    @Override
    public void onAgreeResult() {
        onBackPressed();
    }

    @Override
    public void onKickResult(boolean isSuccess, String errMsg) {
        if (!isSuccess) {
            showToast(ResourceHelper.getString("change_position_failed"));
        }
    }

    @Override
    public void showViewerCount(Room.SViewerCount viewerCount) {
        headerBroadView.setViewerCount(viewerCount.getCount());
    }

    @Override
    public void showRoomMessage(Room.SRoomMessage roomMessage) {
        messageCallback.onRoomMessage(roomMessage, selfNum);
    }

    @Override
    public void showChangePosition(Room.SChangePosition changePosition) {
        if (changePosition.getFromNum() == 0 && changePosition.hasFromPlayer()) {
            //首次加入
            Player player = Player.fromChangePosition(changePosition.getFromPlayer());
            player.master = changePosition.getToNum() == changePosition.getMasterNum();
            PlayerView playerView = playerViews.get(changePosition.getToNum());
            if (playerView != null) {
                Player newPlayer = GameUtils.copyPlayer(player);
                // The numeric user id is turned into a string so it can be compared with the
                // session's user id.
                newPlayer.self = ObjectsCompat.equals(String.valueOf(newPlayer.getUserIdValue()), UserSession.getInstance().getUserId());
                newPlayer.number = changePosition.getToNum();
                playerView.bindPlayer(newPlayer);
                // The local seat is identified by comparing the server user id with the user id
                // held by UserSession.
                if (ObjectsCompat.equals(changePosition.getFromPlayer().getUserId(), UserSession.getInstance().getUserId())) {
                    selfPlayer = newPlayer;
                    selfPlayer.self = true;
                    selfView = playerView;
                    selfNum = changePosition.getToNum();
                    if (getSelfPlayer().master) {
                        bottomBar.setCurrentState(GameStateHolder.getInstance().getGameReview() == null ? 0 : 1);
                    } else {
                        bottomBar.setCurrentState(GameStateHolder.getInstance().getGameReview() != null ? 3 : 2);
                    }
                    // Runs only when the local user takes a seat for the first time, not on moves
                    // between seats.
                    onSelfSeated();
                }
                playerViews.setValueAt(playerViews.indexOfKey(changePosition.getToNum()), playerView);
            }
        } else if (changePosition.getToNum() == 0) {
            //下座
            PlayerView oldView = playerViews.get(changePosition.getFromNum());
            if (oldView != null) {
                oldView.clearPlayer();
                playerViews.setValueAt(playerViews.indexOfKey(changePosition.getFromNum()), oldView);

                // When the local user leaves a seat, the bar shows the no-seat state and all local
                // seat fields are cleared before the master check below.
                if (changePosition.getFromNum() == selfNum) {
                    bottomBar.setCurrentState(25);
                    selfNum = 0;
                    selfPlayer = null;
                    selfView = null;
                }

                int masterNum = changePosition.getMasterNum();
                if (masterNum > 0) {
                    PlayerView masterPlayer = getPlayerView(masterNum);
                    if (masterPlayer != null && masterPlayer.getPlayer() != null && masterPlayer.getPlayer().number > 0) {
                        masterPlayer.getPlayer().master = true;
                        masterPlayer.setReadyState(false);

                        // selfNum is already 0 when the local user has just left a seat, and
                        // masterNum is above 0 here. The master bar state is therefore set only
                        // for a master who is still seated.
                        if (masterNum == selfNum) {
                            bottomBar.setCurrentState(GameStateHolder.getInstance().getGameReview() == null ? 0 : 1);
                        }
                    }
                }
            }
        } else {
            // 换座
            PlayerView oldView = playerViews.get(changePosition.getFromNum());
            if (oldView != null) {
                Player oldPlayer = oldView.getPlayer();
                PlayerView newView = playerViews.get(changePosition.getToNum());

                if (newView != null) {
                    // The moved player is copied rather than moved. The master flag is recomputed
                    // only when the message carries a master number, and the self flag is
                    // recomputed from the user id. The old view is cleared only after the new view
                    // has bound the copy.
                    Player newPlayer = GameUtils.copyPlayer(oldPlayer);
                    newPlayer.number = changePosition.getToNum();
                    if (changePosition.hasMasterNum()) {
                        newPlayer.master = newPlayer.number == changePosition.getMasterNum();
                    }
                    newPlayer.self = ObjectsCompat.equals(String.valueOf(newPlayer.getUserIdValue()), UserSession.getInstance().getUserId());
                    newView.bindPlayer(newPlayer);

                    if (newPlayer.self) {
                        selfPlayer = newPlayer;
                        selfView = newView;
                        selfNum = changePosition.getToNum();
                    }
                    oldView.clearPlayer();
                    playerViews.setValueAt(playerViews.indexOfKey(changePosition.getFromNum()), oldView);
                    playerViews.setValueAt(playerViews.indexOfKey(changePosition.getToNum()), newView);
                }
            }
        }
    }

    @Override
    public void onRoomReset() {
        if (messageCallback != null) {
            messageCallback.onTip(ResourceHelper.getString("reconned_success_join_next"));
        }
    }

    /**
     * Subclass hook run after the local user's first seat is bound and the bar state is set.
     */
    protected abstract void onSelfSeated();

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRoomInfoEvent(Room.SRoomInfo roomInfo) {
        if (roomInfo != null) {
            onRoomInfoUpdated(roomInfo);
        }
        EventBus.getDefault().removeStickyEvent(Room.SRoomInfo.class);
    }

    /**
     * Hook for subclasses. The base class does nothing with a sticky snapshot.
     */
    protected void onRoomInfoUpdated(Room.SRoomInfo roomInfo) {

    }

    @Override
    protected void handleStopServer(NoticeData response) {
        forceClose();
    }

    @Override
    public void showEditTextKeyboard(EditText editText) {
        KeyboardUtil.showKeyboard(editText.getContext(), editText);
    }

    @Override
    public void onStartClick(View view) {
        inputDialog.dismissAllowingStateLoss();
    }

    @Override
    public boolean onSend(View view, String input) {
        return messageCallback.canVote(input);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGameDelayEvent(ResponseHolder holder) {
        try {
            if (holder.code == 4104) {
                Room.SJoinRoom joinRoom = Room.SJoinRoom.parseFrom(holder.response.getData());
                if (joinRoom.getRoomNo() != null && joinRoom.getRoomNo().equals(getRoomNo())) {
                    showJoinRoom(joinRoom);
                }
            } else if (holder.code == 4105) {
                Room.SLeaveRoom leaveRoom = Room.SLeaveRoom.parseFrom(holder.response.getData());
                if (leaveRoom.getRoomNo() != null && leaveRoom.getRoomNo().equals(getRoomNo())) {
                    showLeaveRoom(leaveRoom);
                }
            } else if (holder.code == 4102) {
                Room.SReadyPlayers readyPlayers = Room.SReadyPlayers.parseFrom(holder.response.getData());
                if (readyPlayers.getRoomNo() != null && readyPlayers.getRoomNo().equals(getRoomNo())) {
                    showReadyPlayers(readyPlayers);
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().removeStickyEvent(holder);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvatarClickEvent(IntHolder holder) {
        PlayerView playerView = getPlayerView(holder.value);
        if (playerView != null) {
            PhotoViewActivity.start(this, playerView.getAvatarView(), playerView.getPlayer().avatar);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDestroyGameRoomEvent(RoomData s) {
        forceClose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkManager.getInstance().onActivityResultCompat(requestCode, resultCode, data);
    }

    @Override
    public int getChatMode() {
        return getSelfNum();
    }

    @Override
    public String getRoomTip() {
        messageCallback.onMessage(roomInfo.getRoomNo());
        return GameUtils.buildRoomTip(this, roomInfo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        SdkManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Holds the activity through a WeakReference, so a dialog outliving the screen does not keep
     * it in memory. Music stops on every click. The room is left only when the activity still
     * exists and is not finishing.
     */
    private static class ExitDialogListener implements DialogInterface.OnClickListener {

        private WeakReference<RoomReadyActivity> activityRef;

        ExitDialogListener(RoomReadyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            MusicManager.getInstance().stopMusic();
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing())
                return;
            activityRef.get().presenter.leaveRoom(activityRef.get().roomNo);
            EventBus.getDefault().post(new ConfigData());
            activityRef.get().finish();
        }
    }
}
