/*
 * Presenter for one game room: it receives server push packets by numeric code, parses and filters
 * them in a background action, and forwards each accepted message to the matching
 * RoomContract.RoomView method on the view, if it is still attached. bindRoom must run first: it
 * stores roomNo, creates the subscriptions container and registers the codes. Room packets are
 * matched against roomNo and most game packets against gameId, so setGameId has to be called
 * before game traffic is expected. Outgoing commands go through the RoomModel, and their callbacks
 * report back to the view. reset and release add and remove the login-callback registration.
 */
package com.zenmelin.lrs.Module.game.wolf.word.presenter;

import android.support.annotation.NonNull;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Http.HttpCallback;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Http.rx.LoginCallback;
import com.zenmelin.lrs.Http.rx.ResponseUtils;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameLogger;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils.ResultBox;
import com.zenmelin.lrs.Module.game.wolf.word.contract.RoomContract;
import com.zenmelin.lrs.Module.game.wolf.word.model.RoomModelImpl;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.wolf.common.protocol.Auth;
import com.zenmelin.wolf.common.protocol.Game;
import com.zenmelin.wolf.common.protocol.Resp;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.Logger;
import com.zenmelin.wolf.common.util.task.AsyncAction;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Acts as the view's presenter, as the room's response listener and as the login callback, so one
 * instance receives both pushed game data and reconnect notifications.
 */
public class GameApi extends BasePresenter
        implements LoginCallback, HttpCallback, RoomContract.RoomPresenter {

    private static final String TAG = GameApi.class.getSimpleName();
    /**
     * Becomes true in resume and is never cleared here; scheduleCheck and its countdown only reach
     * the view while it is true.
     */
    private boolean resumed;
    /**
     * Starts at 0, so until setGameId runs, game packets pass the id filter only if they carry
     * game id 0.
     */
    private long gameId;
    /**
     * Stays null until bindRoom, so addSubscription, removeSubscription and clearSubscriptions do
     * nothing before then.
     */
    private CompositeDisposable subscriptions;
    /**
     * Holds the countdown most recently started by scheduleCheck, so the next call can cancel it
     * before starting another.
     */
    private Disposable subscription;
    /**
     * When set, resume runs one deferred scheduleCheck and then clears the flag.
     */
    private boolean pendingResume;

    /**
     * Put back to -1 at the end of each handled login success.
     */
    private long loginRoomId = -1;

    /**
     * Time in milliseconds of the last useItem request. The initial 0 lets the first call pass the
     * one-second throttle, because the current time minus 0 is far above 1000.
     */
    private long lastActionTime;
    /**
     * Room number that every room-scoped packet must equal; a null value makes all of them fail
     * the filter, because equals(null) is false.
     */
    private String roomNo;
    private int pendingIndex = -1;

    /**
     * Builds the model through newModel, so a subclass can supply another RoomModel by overriding
     * that hook alone.
     */
    @Override
    protected Marker createModel() {
        return newModel();
    }

    public GameApi(RoomContract.RoomView view) {
        super(view);
    }

    /**
     * Only sets the filter value; packets parsed after this call are compared against the new id.
     */
    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    /**
     * The cast selects the LoginCallback form of the registration, so onLoginSuccess,
     * onLoginFinished and onLoginFailed start reaching this presenter.
     */
    @Override
    public void reset() {
        AppController.getInstance().registerHttpActivity((LoginCallback) this);
    }

    /**
     * Unregisters first so no new login callbacks arrive, then disposes all tracked work (pending
     * parses and the countdown) before the base class releases the view.
     */
    @Override
    public void release() {
        AppController.getInstance().unregisterHttpActivity(this);
        clearSubscriptions();
        super.release();
    }

    /**
     * Each packet is parsed and filtered off the calling thread, and only the filtered result
     * comes back to dispatch; the sequence number is logged first for ordering checks.
     */
    @Override
    public void onResponse(int code, Resp.SResponse response) {
        Logger.errorFormat("Sequence", "游戏包序号:" + response.getSequence());
        // Tracked in subscriptions so release or a new login can cancel parses still in flight;
        // before bindRoom the action is not tracked.
        addSubscription(GameUtils.runActionAsync(new AsyncAction<ResultBox>() {
            @NonNull
            @Override
            public ResultBox runInBackground() throws Exception {
                return buildResult();
            }

            @NonNull
            public ResultBox buildResult() throws Exception {
                // Failed responses are dropped before any parsing, whatever their code.
                if (!ResponseUtils.isSuccess(response)) {
                    return ResultBox.empty();
                }
                // Each case parses the payload for its code and keeps it only if it belongs to
                // this room or game. Anything filtered out or unknown becomes ResultBox.empty()
                // instead of a typed payload.
                switch (code) {
                    case 4101: {
                        final Room.SRoomInfo info = Room.SRoomInfo.parseFrom(response.getData());
                        // Worked example: with roomNo "A12", a room-info packet for "A12" is boxed
                        // with code 4101, while one for "B07" gives an empty box.
                        return !info.getRoomNo().equals(roomNo) ? ResultBox.empty() : ResultBox.create(code, info);
                    }

                    case 4102: {
                        final Room.SReadyPlayers readyPlayers = Room.SReadyPlayers.parseFrom(response.getData());
                        return !readyPlayers.getRoomNo().equals(roomNo) ? ResultBox.empty() : ResultBox.create(code, readyPlayers);
                    }

                    case 4103: {
                        final Room.SRoomMessage roomMessage = Room.SRoomMessage.parseFrom(response.getData());
                        return !roomMessage.getRoomNo().equals(roomNo) ? ResultBox.empty() : ResultBox.create(code, roomMessage);
                    }

                    case 4104: {
                        final Room.SJoinRoom joinRoom = Room.SJoinRoom.parseFrom(response.getData());
                        return !joinRoom.getRoomNo().equals(roomNo) ? ResultBox.empty() : ResultBox.create(code, joinRoom);
                    }

                    case 4105: {
                        final Room.SLeaveRoom leaveRoom = Room.SLeaveRoom.parseFrom(response.getData());
                        return !leaveRoom.getRoomNo().equals(roomNo) ? ResultBox.empty() : ResultBox.create(code, leaveRoom);
                    }

                    case 4106: {
                        final Room.SGameStart gameStart = Room.SGameStart.parseFrom(response.getData());
                        return !gameStart.getRoomNo().equals(roomNo) ? ResultBox.empty() : ResultBox.create(code, gameStart);
                    }

                    case 4107: {
                        final Room.SRoomPwd roomPwd = Room.SRoomPwd.parseFrom(response.getData());
                        return !roomPwd.getRoomNo().equals(roomNo) ? ResultBox.empty() : ResultBox.create(code, roomPwd);
                    }

                    case 3101: {
                        final Game.SGameAction gameAction = Game.SGameAction.parseFrom(response.getData());
                        // Game-scoped packets compare the numeric game id, e.g. a packet for game
                        // 42 is dropped while gameId is 7.
                        return gameAction.getGameId() != gameId ? ResultBox.empty() : ResultBox.create(code, gameAction);
                    }

                    case 3113: {
                        final Game.SPoliceElect policeElect = Game.SPoliceElect.parseFrom(response.getData());
                        return policeElect.getGameId() != gameId ? ResultBox.empty() : ResultBox.create(code, policeElect);
                    }

                    case 3112: {
                        final Game.SPoliceInsignia policeInsignia = Game.SPoliceInsignia.parseFrom(response.getData());
                        return policeInsignia.getGameId() != gameId ? ResultBox.empty() : ResultBox.create(code, policeInsignia);
                    }

                    case 3114: {
                        final Game.SPK pk = Game.SPK.parseFrom(response.getData());
                        return pk.getGameId() != gameId ? ResultBox.empty() : ResultBox.create(code, pk);
                    }

                    case 3102: {
                        final Game.SGameWolfElect wolfElect = Game.SGameWolfElect.parseFrom(response.getData());
                        return wolfElect.getGameId() != gameId ? ResultBox.empty() : ResultBox.create(code, wolfElect);
                    }

                    case 3103: {
                        final Game.SActorDead actorDead = Game.SActorDead.parseFrom(response.getData());
                        return actorDead.getGameId() != gameId ? ResultBox.empty() : ResultBox.create(code, actorDead);
                    }

                    case 3107: {
                        final Game.SSystemMsg sysMsg = Game.SSystemMsg.parseFrom(response.getData());
                        return sysMsg.getGameId() != gameId ? ResultBox.empty() : ResultBox.create(code, sysMsg);
                    }

                    case 3108: {
                        final Game.SActionFinished sActionFinished = Game.SActionFinished.parseFrom(response.getData());
                        return sActionFinished.getGameId() != gameId ? ResultBox.empty() : ResultBox.create(code, sActionFinished);
                    }

                    case 3105: {
                        final Game.SOnline sOnline = Game.SOnline.parseFrom(response.getData());
                        // Online-status packets are the one case accepted without a room or game
                        // check.
                        return ResultBox.create(code, sOnline);
                    }

                    case 3106: {
                        final Game.SVoteResult sVoteResult = Game.SVoteResult.parseFrom(response.getData());
                        return sVoteResult.getGameId() != gameId ? ResultBox.empty() : ResultBox.create(code, sVoteResult);
                    }

                    case 3104: {
                        final Game.SActorAction sActorAction = Game.SActorAction.parseFrom(response.getData());
                        return sActorAction.getGameId() != gameId ? ResultBox.empty() : ResultBox.create(code, sActorAction);
                    }

                    case 3111: {
                        final Game.SSeerCheck sSeerCheck = Game.SSeerCheck.parseFrom(response.getData());
                        return sSeerCheck.getGameId() != gameId ? ResultBox.empty() : ResultBox.create(code, sSeerCheck);
                    }

                    case 3110: {
                        final Game.SGameResult sGameResult = Game.SGameResult.parseFrom(response.getData());
                        return sGameResult.getGameId() != gameId ? ResultBox.empty() : ResultBox.create(code, sGameResult);
                    }

                    case 3109: {
                        final Game.SGameReview sGameReview = Game.SGameReview.parseFrom(response.getData());
                        return sGameReview.getGameId() != gameId ? ResultBox.empty() : ResultBox.create(code, sGameReview);
                    }

                    case 4109: {
                        final Room.SChangePosition sChangePosition = Room.SChangePosition.parseFrom(response.getData());
                        return !sChangePosition.getRoomNo().equals(roomNo) ? ResultBox.empty() : ResultBox.create(code, sChangePosition);
                    }

                    case 3115: {
                        final Game.SEventAction sEventAction = Game.SEventAction.parseFrom(response.getData());
                        // This game-side message is scoped by room number, not by gameId, unlike
                        // the other Game packets.
                        return !sEventAction.getRoomNo().equals(roomNo) ? ResultBox.empty() : ResultBox.create(code, sEventAction);
                    }

                    // Code 9001 is registered in bindRoom but ends in the empty box below, with
                    // nothing parsed.
                    case 9001:
                        break;

                    case 4111: {
                        final Room.SViewerCount viewerCount = Room.SViewerCount.parseFrom(response.getData());
                        return !viewerCount.getRoomNo().equals(roomNo) ? ResultBox.empty() : ResultBox.create(code, viewerCount);
                    }

                    case 3116: {
                        final Game.SIncrSpeakTime incrSpeakTime = Game.SIncrSpeakTime.parseFrom(response.getData());
                        return !incrSpeakTime.getRoomNo().equals(roomNo) ? ResultBox.empty() : ResultBox.create(code, incrSpeakTime);
                    }

                    default:
                }
                // Reached by 9001, by 3100 (registered but with no case) and by any other code.
                return ResultBox.empty();
            }

            @Override
            public void onResult(ResultBox it) {
                handleResult(it);
            }

            // Passes the boxed code and payload to the outer presenter's dispatch.
            public void handleResult(ResultBox result) {
                GameApi.this.dispatch(result.code, result.payload);
            }

        }));
    }
    /**
     * Routes a filtered payload to its handler by code. Each cast relies on buildResult boxing
     * exactly the type parsed for that code. A new message type therefore needs matching entries
     * in bindRoom, buildResult, this switch and the view.
     */
    private void dispatch(int code, Object payload) {
        // Logged before routing, so payloads from codes with no case here are logged too.
        GameLogger.printGameAction(payload);
        switch (code) {
            case 3101: {
                onGameAction((Game.SGameAction) payload);
                break;
            }

            case 3102: {
                onWolfElect((Game.SGameWolfElect) payload);
                break;
            }

            case 3103: {
                onActorDead((Game.SActorDead) payload);
                break;
            }

            case 3107: {
                onSystemMsg((Game.SSystemMsg) payload);
                break;
            }

            case 3108: {
                onActionFinished((Game.SActionFinished) payload);
                break;
            }

            case 3105: {
                onOnline((Game.SOnline) payload);
                break;
            }

            case 3106: {
                onVoteResult((Game.SVoteResult) payload);
                break;
            }

            case 3104: {
                onActorAction((Game.SActorAction) payload);
                break;
            }

            case 3111: {
                onSeerCheck((Game.SSeerCheck) payload);
                break;
            }

            case 3110: {
                onGameResult((Game.SGameResult) payload);
                break;
            }

            case 3109: {
                onGameReview((Game.SGameReview) payload);
                break;
            }

            case 4102: {
                onReadyPlayers((Room.SReadyPlayers) payload);
                break;
            }

            case 4105: {
                onLeaveRoom((Room.SLeaveRoom) payload);
                break;
            }

            case 4104: {
                onJoinRoom((Room.SJoinRoom) payload);
                break;
            }

            case 4106: {
                onGameStart((Room.SGameStart) payload);
                break;
            }

            case 3112: {
                onPoliceInsignia((Game.SPoliceInsignia) payload);
                break;
            }

            case 3113: {
                onPoliceElect((Game.SPoliceElect) payload);
                break;
            }

            case 3114: {
                onPk((Game.SPK) payload);
                break;
            }

            case 4103: {
                onRoomMessage((Room.SRoomMessage) payload);
                break;
            }

            case 4107: {
                onRoomPwd((Room.SRoomPwd) payload);
                break;
            }

            case 4101: {
                onRoomInfo((Room.SRoomInfo) payload);
                break;
            }

            case 4109: {
                onChangePosition((Room.SChangePosition) payload);
                break;
            }

            case 3116: {
                onIncrSpeakTime((Game.SIncrSpeakTime) payload);
                break;
            }

            case 3115: {
                onEventAction((Game.SEventAction) payload);
                break;
            }

            case 4111: {
                onViewerCount((Room.SViewerCount) payload);
                break;
            }
        }
    }

    /**
     * Every on-handler below follows this shape: drop the message when the view has gone,
     * otherwise cast the view to RoomContract.RoomView and pass the message on unchanged.
     */
    public void onGameAction(Game.SGameAction action) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showGameAction(action);
    }

    public void onWolfElect(Game.SGameWolfElect elect) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showWolfElect(elect);
    }

    public void onActorDead(Game.SActorDead dead) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showActorDead(dead);
    }

    public void onSystemMsg(Game.SSystemMsg msg) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showSystemMsg(msg);
    }

    public void onActionFinished(Game.SActionFinished finished) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showActionFinished(finished);
    }

    public void onOnline(Game.SOnline online) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showOnline(online);
    }

    public void onVoteResult(Game.SVoteResult result) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showVoteResult(result);
    }

    public void onActorAction(Game.SActorAction action) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showActorAction(action);
    }

    public void onSeerCheck(Game.SSeerCheck check) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showSeerCheck(check);
    }

    public void onGameResult(Game.SGameResult result) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showGameResult(result);
    }

    public void onReadyPlayers(Room.SReadyPlayers readyPlayers) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showReadyPlayers(readyPlayers);
    }

    public void onLeaveRoom(Room.SLeaveRoom leaveRoom) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showLeaveRoom(leaveRoom);
    }

    public void onJoinRoom(Room.SJoinRoom joinRoom) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showJoinRoom(joinRoom);
    }

    public void onGameStart(Room.SGameStart gameStart) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showGameStart(gameStart);
    }

    public void onPoliceInsignia(Game.SPoliceInsignia policeInsignia) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showPoliceInsignia(policeInsignia);
    }

    public void onPoliceElect(Game.SPoliceElect policeElect) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showPoliceElect(policeElect);
    }

    /**
     * Password updates go to showRoomPassword, whose name differs from the handler's.
     */
    public void onRoomPwd(Room.SRoomPwd roomPwd) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showRoomPassword(roomPwd);
    }

    public void onGameReview(Game.SGameReview review) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showGameReview(review);
    }

    public void onPk(Game.SPK pk) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showPk(pk);
    }

    public void onRoomInfo(Room.SRoomInfo info) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showRoomInfo(info);
    }

    public void onChangePosition(Room.SChangePosition changePosition) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showChangePosition(changePosition);
    }

    public void onEventAction(Game.SEventAction sEventAction) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showEventAction(sEventAction);
    }

    public void onViewerCount(Room.SViewerCount viewerCount) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showViewerCount(viewerCount);
    }

    /**
     * Speak-time increases go to showSpeakTimeIncrease.
     */
    public void onIncrSpeakTime(Game.SIncrSpeakTime speakTime) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showSpeakTimeIncrease(speakTime);
    }

    public void onRoomMessage(Room.SRoomMessage roomMessage) {
        if (isViewDetached()) {
            return;
        }
        ((RoomContract.RoomView) getView()).showRoomMessage(roomMessage);
    }

    /**
     * Login failure is ignored here; the view is not told.
     */
    @Override
    public void onLoginFailed() {

    }

    /**
     * The end of a login cycle is reported to the view as a server disconnect, if the view is
     * still attached.
     */
    @Override
    public void onLoginFinished() {
        if (!isViewDetached()) {
            ((RoomContract.RoomView) getView()).onServerDisconnected();
        }
    }

    /**
     * Runs after a re-login. It cancels parses still pending from the old session, resets the room
     * view, and then calls onAgreeResult unless the auth names a positive room id.
     */
    @Override
    public void onLoginSuccess(Auth.SValidateLogin auth) {
        Logger.debug("AuthResult" + auth.toString());
        try {
            if (isViewDetached()) {
                return;
            }
            // Cleared rather than disposed, so later packets can still be tracked in the same
            // container.
            if (subscriptions != null) {
                subscriptions.clear();
            }
            ((RoomContract.RoomView) getView()).onRoomReset();
            if (auth.hasRoomId()) {
                final long roomId = auth.getRoomId();
                // Worked example: room id 0 or -3 triggers onAgreeResult, room id 57 triggers
                // nothing, and an auth with no room id triggers it through the else branch.
                if (roomId <= 0) {
                    ((RoomContract.RoomView) getView()).onAgreeResult();
                }
            } else {
                ((RoomContract.RoomView) getView()).onAgreeResult();
            }
        } catch (Exception e) {
            // Any exception from the view calls is only printed, so the login flow continues.
            e.printStackTrace();
        }
        // Skipped when the view was detached, because the early return inside the try leaves
        // before this line.
        loginRoomId = -1;
    }

    /**
     * Starts an 800 ms countdown that ends in onEnterActionStage; any earlier countdown is
     * cancelled first, so repeated calls only restart the wait.
     */
    void scheduleCheck() {
        if (subscription != null) {
            // CompositeDisposable.remove also disposes, which stops the old countdown from
            // completing.
            removeSubscription(subscription);
        }
        // Returns only when the view is detached and the presenter was never resumed; if either
        // condition is false, the countdown still starts.
        if (isViewDetached() && !resumed) {
            return;
        }
        AppUtils.countdownMillis(800L)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The handle is stored before it is tracked, so the next scheduleCheck can
                        // cancel it even if subscriptions was still null.
                        addSubscription(subscription = disposable);
                    }

                    @Override
                    public void onNext(Object value) {
                        // Each emitted value is cast to Long and handed to onTick, which does
                        // nothing.
                        onTick((Long) value);
                    }

                    public void onTick(Long tick) {

                    }

                    // Countdown errors are ignored, so onEnterActionStage is then never called for
                    // that countdown.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Checked again at completion, because the view may have been detached
                        // during the 800 ms.
                        if (isViewDetached()) {
                            return;
                        }
                        if (!resumed) {
                            return;
                        }
                        ((RoomContract.RoomView) getView()).onEnterActionStage();
                    }
                });
    }

    /**
     * Default model factory used by createModel; subclasses override it to swap the model.
     */
    protected RoomContract.RoomModel newModel() {
        return new RoomModelImpl();
    }

    /**
     * roomNo is set before any listener is added, so packets that arrive right after registration
     * are filtered against the new room. The container is created once and kept across later
     * binds.
     */
    public void bindRoom(String roomNo) {
        this.roomNo = roomNo;
        if (subscriptions == null) {
            subscriptions = new CompositeDisposable();
        }
        AppController.getInstance().addRequestListener(4102, this);
        AppController.getInstance().addRequestListener(4107, this);
        AppController.getInstance().addRequestListener(4105, this);
        AppController.getInstance().addRequestListener(4104, this);
        AppController.getInstance().addRequestListener(4106, this);
        AppController.getInstance().addRequestListener(4103, this);
        AppController.getInstance().addRequestListener(4101, this);
        // 3100 is registered, but buildResult has no case for it, so it produces an empty box.
        AppController.getInstance().addRequestListener(3100, this);
        AppController.getInstance().addRequestListener(3101, this);
        AppController.getInstance().addRequestListener(3102, this);
        AppController.getInstance().addRequestListener(3103, this);
        AppController.getInstance().addRequestListener(3108, this);
        AppController.getInstance().addRequestListener(3105, this);
        AppController.getInstance().addRequestListener(3107, this);
        AppController.getInstance().addRequestListener(3106, this);
        AppController.getInstance().addRequestListener(3104, this);
        AppController.getInstance().addRequestListener(3110, this);
        AppController.getInstance().addRequestListener(3109, this);
        AppController.getInstance().addRequestListener(9001, this);
        AppController.getInstance().addRequestListener(3111, this);
        AppController.getInstance().addRequestListener(3109, this);
        AppController.getInstance().addRequestListener(3112, this);
        AppController.getInstance().addRequestListener(3113, this);
        AppController.getInstance().addRequestListener(3114, this);
        AppController.getInstance().addRequestListener(4109, this);
        AppController.getInstance().addRequestListener(3115, this);
        AppController.getInstance().addRequestListener(4111, this);
        AppController.getInstance().addRequestListener(3116, this);
    }

    /**
     * Undoes bindRoom when the room screen goes: every code registered there stops reaching this
     * presenter, while listeners of a newer room screen stay.
     */
    public void detachRoom(String roomNo) {
        // SocketManager.removeListener, behind this call, removes the callback from every code.
        AppController.getInstance().removeResponseListener(this);
    }

    /**
     * Does nothing until bindRoom has created the container, so disposables added earlier are not
     * cancelled by release.
     */
    @Override
    public void addSubscription(Disposable subscription) {
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
    }

    /**
     * Removing through CompositeDisposable also disposes the item.
     */
    public void removeSubscription(Disposable subscription) {
        if (subscriptions != null) {
            subscriptions.remove(subscription);
        }
    }

    /**
     * Disposes every tracked item but keeps the container usable, so tracking can continue after a
     * clear.
     */
    public void clearSubscriptions() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    /**
     * Throttles item use to one request per second. Worked example: after a request at 10000 ms, a
     * call at 10600 is ignored (600 < 1000) and one at 11200 goes through.
     */
    public void useItem(Room.SRoomInfo roomInfo, int index, String targetPlayer) {
        final long actionTime = System.currentTimeMillis();
        if (actionTime - lastActionTime < 1000) {
            // at most one request per second
            return;
        }
        // A null room info returns without touching lastActionTime, so it does not start a new
        // throttle window.
        if (roomInfo == null) {
            return;
        }
        ((RoomContract.RoomModel) getModel()).useItem(roomInfo, index, targetPlayer, new BaseObserver<Boolean>() {
            // The model's Boolean result goes straight to the view; onFailure reports false
            // instead.
            @Override
            public void onSuccess(Boolean result) {
                if (isViewDetached()) {
                    return;
                }
                ((RoomContract.RoomView) GameApi.this.getView()).onItemUsed(result.booleanValue());
            }

            @Override
            public void onFailure(Throwable e) {
                if (isViewDetached()) {
                    return;
                }
                ((RoomContract.RoomView) getView()).onItemUsed(false);
            }
        });
        // The time is taken again after the request is issued, so the one-second window starts
        // when the request went out.
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * Marks the presenter resumed, then runs a countdown that was deferred while it was paused, at
     * most once per pending request.
     */
    public void resume() {
        resumed = true;
        if (pendingResume) {
            scheduleCheck();
            pendingResume = false;
        }
    }

    /**
     * Unregisters by code alone, so leave-room pushes stop arriving while the other codes
     * registered in bindRoom stay active.
     */
    public void removeLeaveRoomListener() {
        AppController.getInstance().removeRequestListener(4105);
    }

    /**
     * The outcome of a seat change is reported through onKickResult: a null message on success and
     * the exception's message on failure.
     */
    public void changePosition(String roomNo, int position) {
        ((RoomContract.RoomModel) getModel()).changePosition(roomNo, position, new BaseObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (isViewDetached()) {
                    return;
                }
                ((RoomContract.RoomView) getView()).onKickResult(result.booleanValue(), null);
            }

            @Override
            public void onFailure(Throwable e) {
                if (isViewDetached()) {
                    return;
                }
                ((RoomContract.RoomView) getView()).onKickResult(false, e.getMessage());
            }
        });
    }

    /**
     * Success passes the model's Boolean with no message; failure passes false with the
     * exception's message.
     */
    public void leaveRoom(String roomNo) {
        ((RoomContract.RoomModel) getModel()).leaveRoom(roomNo, new BaseObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (isViewDetached()) {
                    return;
                }
                ((RoomContract.RoomView) getView()).onLeaveResult(result.booleanValue(), null);
            }

            @Override
            public void onFailure(Throwable e) {
                if (isViewDetached()) {
                    return;
                }
                ((RoomContract.RoomView) getView()).onLeaveResult(false, e.getMessage());
            }
        });
    }

    /**
     * Codes 2, 3 and 4 map to READY and every other value to CANCEL, e.g. 0 or 5 send CANCEL. The
     * original code is echoed back to the view either way.
     */
    public void readyOne(String roomNo, int code) {
        final Room.CReadyOne.Action action;
        switch (code) {
            case 2:
            case 3:
            case 4:
                action = Room.CReadyOne.Action.READY;
                break;
            default:
                action = Room.CReadyOne.Action.CANCEL;
                break;
        }
        ((RoomContract.RoomModel) getModel()).readyOne(roomNo, action, new BaseObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (isViewDetached()) {
                    return;
                }
                ((RoomContract.RoomView) getView()).onReadyResult(result.booleanValue(), code, null);
            }

            @Override
            public void onFailure(Throwable e) {
                if (isViewDetached()) {
                    return;
                }
                ((RoomContract.RoomView) getView()).onReadyResult(false, code, ResourceHelper.getString("operate_failed"));
            }
        });
    }

    /**
     * Start failures show a fixed localized message rather than the exception text.
     */
    public void startGame(String roomNo) {
        ((RoomContract.RoomModel) getModel()).startGame(roomNo, new BaseObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (isViewDetached()) {
                    return;
                }
                ((RoomContract.RoomView) getView()).onCommandResult(result.booleanValue(), null);
            }

            @Override
            public void onFailure(Throwable e) {
                if (isViewDetached()) {
                    return;
                }
                ((RoomContract.RoomView) getView()).onCommandResult(false, ResourceHelper.getString("game_start_failed_restart_after"));
            }
        });
    }

    /**
     * Both callbacks are empty, so the view gets no direct response to a kick.
     */
    public void kickPlayer(String roomNo, int position) {
        ((RoomContract.RoomModel) getModel()).kickPlayer(roomNo, position, new BaseObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
    }

    /**
     * Sent with no callback, so any effect can only reach the view through later pushed packets.
     */
    public void confirmGame(String roomNo) {
        ((RoomContract.RoomModel) getModel()).confirmGame(roomNo);
    }

    /**
     * Also sent with no callback; a resulting password packet, code 4107, would reach
     * showRoomPassword.
     */
    public void changePassword(String roomNo, String password) {
        ((RoomContract.RoomModel) getModel()).changePassword(roomNo, password);
    }

    /**
     * Sends the bound roomNo field along with the gameId passed in, so bindRoom must have run
     * before this call.
     */
    public void sendGameAct(long gameId, int target1, int target2, int target3, boolean auto) {
        ((RoomContract.RoomModel) getModel()).electWolf(gameId, roomNo, target1, target2, target3, auto);
    }

    /**
     * Forwards the action start to the model unchanged and gives no result back to the view.
     */
    public void sendActionStart(long gameId, String rawData, Game.CActionStart.ActType type, int index) {
        ((RoomContract.RoomModel) getModel()).startAction(gameId, rawData, type, index);
    }
}
