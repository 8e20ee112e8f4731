/*
 * Drives the in-game screen of a room-based round: server pushes arrive through the show* methods,
 * which update the seat views, the bottom bar's numbered state, broadcasts and dialogs.
 * showGameAction hands each phase to dispatchAction, which records it in currentActionType and
 * calls the matching on*Action hook that subclasses may override. Long presses on seats and clicks
 * on the bar's buttons then turn into sendGameAct or sendActionStart calls on the presenter, cast
 * to GameApi, and the phase is closed through finishAction or resetAction. currentActionType,
 * currentActionTypeValue, speakNumber and lastWordSpeaking form one shared phase state that
 * finishAction clears together. Timed UI work goes through GameHandler messages keyed by integer
 * codes, so gameHandler must exist, via ensureHandler, before any method posts to it.
 */
package com.zenmelin.lrs.Module.game.wolf.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.PopupWindow;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Manager.GameStateHolder;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.sdk.SdkManager;
import com.zenmelin.lrs.Manager.sound.MusicManager;
import com.zenmelin.lrs.Manager.sound.SoundEffects;
import com.zenmelin.lrs.Module.basic.bean.UserRecord;
import com.zenmelin.lrs.Module.game.wolf.base.bean.IdCard;
import com.zenmelin.lrs.Module.game.wolf.base.bean.NamedCount;
import com.zenmelin.lrs.Module.game.wolf.base.bean.OutPlayer;
import com.zenmelin.lrs.Module.game.wolf.base.bean.Player;
import com.zenmelin.lrs.Module.game.wolf.base.bean.SortedScore;
import com.zenmelin.lrs.Module.game.wolf.base.bean.VoteResult;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameLogger;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.VibrateHelper;
import com.zenmelin.lrs.Module.game.wolf.base.widget.BottomOperationBar;
import com.zenmelin.lrs.Module.game.wolf.base.widget.IdCardView;
import com.zenmelin.lrs.Module.game.wolf.base.widget.IdentityCardView;
import com.zenmelin.lrs.Module.game.wolf.base.widget.PlayerView;
import com.zenmelin.lrs.Module.game.wolf.word.presenter.GameApi;
import com.zenmelin.lrs.Widget.UserInfoDialog;
import com.zenmelin.lrs.Widget.dialog.IdentifyCardDialog;
import com.zenmelin.lrs.Widget.dialog.OutCardDialog;
import com.zenmelin.lrs.Widget.dialog.VoteResultDialog;
import com.zenmelin.lrs.event.PlayerHolder;
import com.zenmelin.lrs.event.TextWrapper;
import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.lrs.util.GameDialogs;
import com.zenmelin.lrs.util.SocketManager;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Game;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.CollectionUtils;
import com.zenmelin.wolf.common.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class NineGameActivity extends RoomReadyActivity implements BottomOperationBar.ShownChangedListener {

    /**
     * Seat numbers parsed from the vote action's ext field in onVoteAction; they are passed to
     * GameUtils.setCanVoteStates, which decides what selectVote's canVote check later sees.
     */
    public List<Integer> wolfTargetList;
    /**
     * True while the current speaker, set by showActorAction for action type 6 or 4, is giving
     * last words; it feeds canSingleWolfAct on long press and is cleared by finishAction.
     */
    private boolean lastWordSpeaking;
    /**
     * Created only by ensureHandler; showGameStart, afterRoomAction, onSelfSeated and
     * onBackPressed post to it directly, so they rely on initListeners having run first.
     */
    public GameHandler gameHandler;
    /**
     * Kept so that showGameStart can close a vote result that is still open when the next round
     * begins.
     */
    private VoteResultDialog voteResultDialog;
    /**
     * Raw action type from the last SActorAction (4, 6 or 18), or -1 when no one is acting;
     * resolveActionEnd passes it to GameUtils.isSkillTriggered.
     */
    public int currentActionTypeValue = -1;
    /**
     * Phase set by dispatchAction, or null when none; it picks the branch in
     * onPlayerViewLongPress, onSaveClick, onCancelClick and onSend.
     */
    public Defined.ActionType currentActionType;
    /**
     * Seat number of the player now speaking, or -1; reset together with currentActionTypeValue.
     */
    public int speakNumber;
    /**
     * Seat guarded in the previous turn, parsed in onGuardAction; selectGuard refuses it.
     * resetGame sets -1, which matches no seat, so the first guard is free to pick anyone.
     */
    private int guardedNum = 0;
    public boolean speechDone = false;
    /**
     * Kept after the review is first shown so that onEndButtonClick can reopen the same dialog
     * without rebuilding it.
     */
    private ReviewDialog reviewDialog;
    /**
     * Copy of the room's game id taken when the game result arrives, before resetGame sets gameId
     * to -1.
     */
    private long gameId2;
    /**
     * MusicManager keeps its handler only weakly, so the activity holds it until it goes.
     */
    private ActivityHandler musicHandler;

    /**
     * Holds the activity weakly so that this handler, kept by the activity and weakly by
     * MusicManager, does not keep a destroyed activity alive.
     */
    private static class ActivityHandler extends Handler {

        WeakReference<NineGameActivity> activityRef;

        ActivityHandler(NineGameActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only code 29919 is handled; any other message posted through MusicManager is
            // ignored.
            switch (msg.what) {
                case 29919:
                    // Does nothing once the activity has been collected, so a late message cannot
                    // reach a destroyed screen.
                    if (activityRef.get() != null) {
                        activityRef.get().releaseResources2();
                    }
                    break;
            }
        }
    }

    /**
     * Runs delayed UI work for the activity, keyed by message code, and holds the activity weakly
     * so pending messages do not keep it alive.
     */
    public static class GameHandler extends Handler {

        WeakReference<NineGameActivity> activityRef;

        /**
         * The long-press hint popup while it is shown; non-null blocks code 21311 from opening a
         * second one until 32233 clears it.
         */
        private PopupWindow popupWindow;

        GameHandler(NineGameActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // May be null after the activity is collected, so each case checks it, and code 1111
            // checks again inside its helper.
            NineGameActivity activity = activityRef.get();
            switch (msg.what) {
                // Posted by scheduleReview two seconds after the review arrives, with the
                // SGameReview in msg.obj.
                case 1111:
                    handleReviewMessage(msg);
                    break;
                // Shows the return button; it is posted 1000 ms after refreshRoomInfo, 10000 ms
                // after the own seat dies, or at once after last words while dead.
                case 2222:
                    if (null != activity) {
                        activity.returnButton.setVisibility(View.VISIBLE);
                    }
                    break;
                // Posted by sendDelayedAction: arg1 carries the state type and arg2 is 1 when the
                // selection should be cleared.
                case 5555:
                    if (activity != null) {
                        activity.delayStateChange(msg.arg1, msg.arg2 == 1);
                    }
                    break;
                // Anchors the hint popup to the bottom bar's input view; posted 500 ms after
                // initListeners and at once from onSelfSeated.
                case 21311:
                    if (activity != null && popupWindow == null) {
                        popupWindow = GameUtils.showLongPressPopup(activity,
                                activity.bottomBar.getInputView());
                    }
                    break;
                // Dismisses and forgets the popup so that a later 21311 may show it again.
                case 32233:
                    if (activity != null) {
                        GameUtils.dismissPopup(popupWindow);
                        popupWindow = null;
                    }
                    break;
            }
        }

        /**
         * Plays the result sound, puts the bar back into its waiting state, reports stats for
         * seated players, then opens the review dialog and tracks the game end.
         */
        private void handleReviewMessage(Message msg) {
            Game.SGameReview gameReview = (Game.SGameReview) msg.obj;
            NineGameActivity activity = activityRef.get();
            if (activity != null) {
                // Result 1 plays effect 1 and result 2 plays effect 0; any other result plays
                // nothing but still shows the review.
                if (gameReview.getResult() == 1) {
                    MusicManager.getInstance().playEffect(1);
                } else if (gameReview.getResult() == 2) {
                    MusicManager.getInstance().playEffect(0);
                }
                // Seated players (number above 0) go to bar state 1 as room master or 3 otherwise
                // and have win or lose reported; watchers get state 26 and report nothing.
                if (activity.getSelfPlayer().number > 0) {
                    activity.bottomBar.setCurrentState(activity.getSelfPlayer()
                            .master ? 1 : 3);

                    applyReviewEffects(gameReview, activity);
                } else {
                    activity.bottomBar.setCurrentState(26);
                }
                // Stored on the activity so onEndButtonClick can show the same dialog again after
                // it is closed.
                activity.reviewDialog = ReviewDialog.show(activity, gameReview);
                activity.reviewDialog.show();
                SdkManager.getInstance().getTracker().trackGameEnd(activity);
            }
        }

        /**
         * Reports a win or a loss by comparing the result with whether the own cards include an
         * evil card; the record-count checks at the end run for any result.
         */
        private void applyReviewEffects(Game.SGameReview gameReview, NineGameActivity activity) {
            if (activity == null || activity.getSelfPlayer() == null) {
                return;
            }

            // Result 1 counts as a win for holders of an evil card and result 2 as a win for
            // holders without one; for example result 2 with no evil card reports a win, the
            // room's number and media types, the current card's actor type, and a sergeant win if
            // the own badge is shown.
            if (gameReview.getResult() == 1) {
                if (activity.getSelfPlayer().hasEvilCard()) {
                    SdkManager.getInstance().getConfig().reportWin();
                    // roomInfo may be null here, so the room-type report is skipped while the
                    // other reports still go out.
                    if (activity.roomInfo != null) {
                        SdkManager.getInstance().getChannel().reportWin(activity,activity.roomInfo.getNumType().getNumber(),
                                activity.roomInfo.getMediaType().getNumber());
                    }
                    SdkManager.getInstance().getChannel().reportWinActor(activity, activity.getSelfPlayer().currentIdCard().getActorType().getNumber());
                    if (activity.getSelfView() != null && activity.getSelfView().isBadgeShown()) {
                        SdkManager.getInstance().getChannel().reportWinSergeant(activity);
                    }
                } else {
                    SdkManager.getInstance().getConfig().reportLose();
                }
            } else if (gameReview.getResult() == 2) {
                if (!activity.getSelfPlayer().hasEvilCard()) {
                    SdkManager.getInstance().getConfig().reportWin();

                    if (activity.roomInfo != null) {
                        SdkManager.getInstance().getChannel().reportWin(activity,activity.roomInfo.getNumType().getNumber(),
                                activity.roomInfo.getMediaType().getNumber());
                    }
                    SdkManager.getInstance().getChannel().reportWinActor(activity, activity.getSelfPlayer().currentIdCard().getActorType().getNumber());
                    if (activity.getSelfView() != null && activity.getSelfView().isBadgeShown()) {
                        SdkManager.getInstance().getChannel().reportWinSergeant(activity);
                    }
                } else {
                    SdkManager.getInstance().getConfig().reportLose();
                }
            }

            // A null record skips both reports; a total count of 0 reports the first game and 4
            // reports the fifth, while 1, 2, 3 and 5 report nothing.
            UserRecord record = UserSession.getInstance().getRecord();
            if (record != null && record.getTotalCount() < 6) {
                if (record.getTotalCount() == 0) {
                    SdkManager.getInstance().getConfig().reportFirstGame();
                } else if (record.getTotalCount() == 4) {
                    SdkManager.getInstance().getConfig().reportFifthGame();
                }
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Lets the bar's shown and hidden events swap it with the identity card view through
        // onShown and onHidden.
        bottomBar.setOnShownChangedListener(this);
        identityCardView.setOnIdentityCardClickListener(new IdentityCardView.OnIdentityCardClickListener() {

            // One dialog per listener, so repeated taps do not stack game mode dialogs while one
            // is still showing.
            private Dialog dialog;

            @Override
            public void onCardClick() {
                if (selfPlayer != null) {
                    // Passing -1 as the time argument here, where onGameStartAction passes a
                    // countdown in seconds.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = GameDialogs.showGameModeDialog(activity, selfPlayer.idCards, -1);
                    }
                    // Rebinds the identity card view to the current cards and seat on every tap,
                    // even when no new dialog was opened.
                    if (selfPlayer != null && selfView != null) {
                        identityCardView.bindCards(selfPlayer.idCards,
                                selfPlayer.number);
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The handler must exist before anything below posts to it, and other methods rely on this
        // call.
        ensureHandler();
        // MusicManager holds its handler only weakly, so the strong reference is kept in
        // musicHandler for the activity's lifetime.
        MusicManager.getInstance().attachHandler(musicHandler = new ActivityHandler(this));

        // Only a seated player in a room that is not in a game (roomStatus 0) gets the long-press
        // hint, 500 ms after setup.
        if (roomStatus == 0 && getSelfPlayer().number > 0) {
            gameHandler.sendEmptyMessageDelayed(21311, 500L);
        }
    }

    /**
     * Creates the handler once and always returns true, so callers write it at the head of an &&
     * condition just to make sure gameHandler exists before hasMessages.
     */
    private boolean ensureHandler() {
        if (gameHandler == null) {
            gameHandler = new GameHandler(this);
        }
        return true;
    }

    @Override
    protected void refreshRoomInfo() {
        super.refreshRoomInfo();
        // Until the own card has been checked, any pending 2222 is replaced by one due 1000 ms
        // from now, so at most one such message is queued.
        if (!getSelfPlayer().hasCheckedCard()) {
            if (ensureHandler() && gameHandler.hasMessages(2222)) {
                gameHandler.removeMessages(2222);
            }
            gameHandler.sendEmptyMessageDelayed(2222, 1000L);
        }
    }

    @Override
    public void showReadyPlayers(Room.SReadyPlayers readyPlayers) {
        // Seats without a view or without a player are skipped, so ready flags for empty seats are
        // ignored.
        List<Room.SReadyPlayers.Player> ps = readyPlayers.getPlayersList();
        for (Room.SReadyPlayers.Player p : ps) {
            PlayerView view = getPlayerView(p.getNumber());
            if (view != null && view.getPlayer() != null) {
                view.setReadyState(p.getReady());
            }
        }
    }

    /**
     * state is the code readyOne sent. 1 or 2 is handled first, and on success the switch below
     * then acts on the bar state that was just set. For example, a successful 1 sets state 5, and
     * the switch then moves 5 to 2. A failed 1 or 2 has shown its toast and skips the switch.
     */
    @Override
    public void onReadyResult(boolean success, int state, String msg) {
        if (state == 1) {
            if (success) {
                bottomBar.setCurrentState(5);
            } else {
                showToast(msg);
            }
            // Re-enables the red button that onCenterStartButtonClick disabled when it sent the
            // request.
            bottomBar.setRedButtonEnable(true);
        } else if (state == 2) {
            if (success) {
                bottomBar.setCurrentState(2);
            } else {
                showToast(msg);
            }
            bottomBar.setRedButtonEnable(true);
        }
        // Codes other than 1 and 2 fall straight into the switch, which then acts on the bar's
        // current state; a bar state outside 2, 3, 5 and 6 leaves everything as is.
        if (success || (state != 1 && state != 2)) {
        switch (bottomBar.getCurrentState()) {
            case 2:
                if (success) {
                    bottomBar.setCurrentState(5);
                } else {
                    showToast(msg);
                }
                bottomBar.setRedButtonEnable(true);
                break;
            case 3:
                if (success) {
                    bottomBar.setCurrentState(6);
                } else {
                    showToast(msg);
                }
                bottomBar.setRedButtonEnable(true);
                break;
            case 5:
                if (success) {
                    bottomBar.setCurrentState(2);
                } else {
                    showToast(msg);
                }
                bottomBar.setRedButtonEnable(true);
                break;
            case 6:
                if (success) {
                    bottomBar.setCurrentState(3);
                } else {
                    showToast(msg);
                }
                bottomBar.setRedButtonEnable(true);
                break;
        }
        }
    }

    /**
     * Answer to the start-game request; on failure the server message is shown, and the red button
     * is re-enabled either way.
     */
    @Override
    public void onCommandResult(boolean success, String msg) {
        if (success) {
            Logger.debug("游戏开始成功");
        } else {
            showToast(msg);
        }
        bottomBar.setRedButtonEnable(true);
    }

    @Override
    public void showGameStart(Room.SGameStart gameStart) {
        // Removes the long-press hint first, then confirms the game and gives the new game id to
        // both roomInfo and the presenter so later acts carry it.
        gameHandler.sendEmptyMessage(32233);
        ((GameApi) presenter).confirmGame(roomNo);
        // roomInfo is an immutable protocol message, so a rebuilt copy with the new game id
        // replaces it.
        roomInfo = roomInfo.toBuilder().setGameId(gameStart.getGameId()).build();
        ((GameApi) presenter).setGameId(gameId = gameStart.getGameId());
        inviteButton.setVisibility(View.INVISIBLE);
        // A seated player (number above 0) gets the dealt cards on its seat view and the bar
        // hidden; a watcher gets watch state 24 with the own avatar.
        if (gameStart.getYourNumber() > 0) {
            PlayerView view = getPlayerView(gameStart.getYourNumber());
            selfNum = gameStart.getYourNumber();
            view.updateIdCardsQuietly(GameUtils.toWolfCards(gameStart.getYourIdList()));
            bottomBar.cancelAllTouches();
            bottomBar.hide();
            returnButton.setVisibility(View.INVISIBLE);
        } else {
            bottomBar.cancelAllTouches();
            bottomBar.setWatchImageUrl(getSelfPlayer().avatar);
            bottomBar.setCurrentState(24);
        }
        roomStatus = 1;
        // Every seat view is switched to in-game status 1 to match roomStatus.
        for (int i = 0; i < playerViews.size(); i++) {
            playerViews.valueAt(i).setRoomStatus(1);
        }
        // The broadcast lasts until the start time on the server clock, for example a start of
        // 1,005,000 against a server time of 1,000,000 gives 5,000 ms.
        final long serverTime = AppController.getInstance().getServerTime();
        final long startTime = gameStart.getStartTime();
        showBroadcast(99, ResourceHelper.getString("game_start_now"), startTime - serverTime);
        // Each room-phase dialog still open is closed; the three closed with
        // dismissAllowingStateLoss are fragment dialogs, which that call lets close even after the
        // activity state was saved.
        if (reviewDialog != null && reviewDialog.isShowing()) {
            reviewDialog.dismiss();
        }
        if (playerInfoDialog != null && playerInfoDialog.isShowing()) {
            playerInfoDialog.dismiss();
        }
        if (homeownerDialog != null && homeownerDialog.isShowing()) {
            homeownerDialog.dismissAllowingStateLoss();
        }
        if (voteResultDialog != null && voteResultDialog.isShowing()) {
            voteResultDialog.dismiss();
        }
        if (inviteDialog != null && inviteDialog.isShowing()) {
            inviteDialog.dismissAllowingStateLoss();
        }
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismissAllowingStateLoss();
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void showGameAction(Game.SGameAction action) {
        // The header timer shows the time left on the server clock, end time minus server time in
        // milliseconds.
        headerBroadView.setActionTime(action.getEndTime()
                - AppController.getInstance().getServerTime());
        showSystemMessages(action.getSysMsgList());
        // dispatchAction runs after the day and night view is updated and before the dead check,
        // so phase hooks see the new time of day.
        updateDayNight2(action.getDayNum(), action.getNight());
        dispatchAction(action);
        clearNotElected(action.getNotElectList());
        // Reads the action's own type, not currentActionType, so it works even when dispatchAction
        // has left the field null.
        checkAllDeadHandled(action);
    }

    @Override
    public void showWolfElect(Game.SGameWolfElect wolfElect) {
        MusicManager.getInstance().playEffect(8);
        // Clearing every seat first drops marks from an earlier elect that no longer has any
        // votes.
        for (int i = 0; i < playerViews.size(); i++) {
            playerViews.valueAt(i).setKillNums((int[]) null);
        }
        // Each elect with a nonzero target marks the target view with the voting wolves' numbers; a
        // target of 0 means no choice. The cards are cleared above first.
        SparseArray<List<Integer>> picks = new SparseArray<>();
        int max = wolfElect.getElectListCount();
        for (int i = 0; i < max; i++) {
            Game.SGameWolfElect.Elect elect = wolfElect.getElectList(i);
            if (elect.getToActorNum() != 0) {
                if (picks.get(elect.getToActorNum()) == null) {
                    picks.put(elect.getToActorNum(), new ArrayList<Integer>());
                }
                picks.get(elect.getToActorNum()).add(elect.getFromActorNum());
            }
        }
        // For example elects 3 to 5, 7 to 5 and 2 to 0 build one entry, so seat 5 shows wolves [3,
        // 7] and the pick of 0 is ignored.
        for (int i = 0; i < picks.size(); i++) {
            int[] wolves = new int[picks.valueAt(i).size()];
            for (int k = 0; k < wolves.length; k++) {
                wolves[k] = picks.valueAt(i).get(k);
            }
            getPlayerView(picks.keyAt(i)).setKillNums(wolves);
        }
    }

    @Override
    public void showActorDead(Game.SActorDead actorDead) {
        // timeSpan is in milliseconds and the dialog gets whole seconds, so 4,900 ms becomes 4.
        long timeSpan = GameUtils.getTimeDelta(actorDead.getEndTime());
        int grayTimeSpan = (int) (timeSpan / 1000L);
        String board = ResourceHelper.getString("notice_out_result");
        // Type 16 and type 8 pick their own board text; every other type keeps the default result
        // notice.
        if (actorDead.getActionType() == 16) {
            board = ResourceHelper.getString("werewolf_blew");
        } else if (actorDead.getActionType() == 8) {
            board = ResourceHelper.getString("notice_night_info");
        }
        showTimedGodMessage(board, timeSpan);
        showSystemMessages(actorDead.getSysMsgList());

        List<Integer> deadNums = actorDead.getDeadNumList();
        List<OutPlayer> outPlayers = new ArrayList<>(deadNums.size());
        // Type 5 marks the killer as hunter (killer 0 names no seat); type 16 shows the first dead
        // number as wolf and calls onSelfDestruct, which needs a non-empty dead list.
        if (actorDead.getActionType() == 5 && playerViews.get(actorDead.getKiller()) != null) {
            playerViews.get(actorDead.getKiller()).showHunter();
        } else if (actorDead.getActionType() == 16) {
            playerViews.get(deadNums.get(0)).showWolf();
            onSelfDestruct();
        }

        // A seat newly marked dead (done true) goes into outPlayers and plays effect 10; otherwise
        // effect 22 plays and the seat's scratch mark is cleared.
        for (Integer deadNum : deadNums) {
            PlayerView deadPlayerView = getPlayerView(deadNum);
            boolean done= deadPlayerView.markDeadIfNeeded();
            // In double mode the own identity card view is rebound to the dead seat's cards as
            // soon as the own seat appears in the list.
            if (deadNum > 0 && deadNum == selfNum && GameUtils.isDoubleMode()) {
                identityCardView.bindCards(deadPlayerView.getPlayer().idCards, deadPlayerView.getPlayNum());
            }
            if (done) {
                outPlayers.add(new OutPlayer(deadNum, deadPlayerView.getPlayer().avatar));
                // The own death replaces any pending 2222 with one due ten seconds later.
                if (deadNum == selfNum) {
                    if (ensureHandler() && gameHandler.hasMessages(2222)) {
                        gameHandler.removeMessages(2222);
                    }
                    gameHandler.sendEmptyMessageDelayed(2222, 10000L);
                }
                MusicManager.getInstance().playEffect(10);
            } else {
                MusicManager.getInstance().playEffect(22);
                deadPlayerView.clearScratched();
            }
        }
        // The out-card dialog appears only for these action types and only when every dead number
        // was newly marked; with two dead and one already marked, count 2 against size 1 shows no
        // dialog.
        if (actorDead.getActionType() == 7
                || actorDead.getActionType() == 8
                || actorDead.getActionType() == 5
                || actorDead.getActionType() == 28
                || actorDead.getActionType() == 30
                || actorDead.getActionType() == 16) {
            if (actorDead.getDeadNumCount() == outPlayers.size()) {
                new OutCardDialog(activity, outPlayers,
                        Defined.ActionType.valueOf(actorDead.getActionType()), grayTimeSpan).show();
            }
        }
    }

    /**
     * Called by showActorDead for action type 16; the default does nothing, so subclasses override
     * it to react.
     */
    protected void onSelfDestruct() {

    }

    @Override
    public void showActorAction(Game.SActorAction actorAction) {
        // Types 6 and 4 announce a speaker, with the last-word text when the flag is set, for
        // example "[3]" followed by that text; type 18 uses the plain speak text. Any other type
        // is ignored.
        if (actorAction.getActionType() == 6
                || actorAction.getActionType() == 4) {
            showOptionalMessage(null);
            String tip = String.format(Locale.getDefault(), "[%d]%s", actorAction.getNumber(),
                    actorAction.hasLastWord() && actorAction.getLastWord() ?
                            ResourceHelper.getString("leave_speak") : ResourceHelper.getString("speak_action"));
            showBroadcast(6, tip,
                    actorAction.getEndTime() - AppController.getInstance().getServerTime());
            // These fields are what long-press checks and resolveActionEnd read until finishAction
            // resets them.
            speakNumber = actorAction.getNumber();
            currentActionTypeValue = actorAction.getActionType();
            lastWordSpeaking = actorAction.hasLastWord() && actorAction.getLastWord();
            showCountdown(actorAction.getNumber(), actorAction.getEndTime() - AppController.getInstance().getServerTime());
        } else if (actorAction.getActionType() == 18) {
            showOptionalMessage(null);
            String tip = String.format(Locale.getDefault(), "[%d]%s",
                    actorAction.getNumber(), ResourceHelper.getString("speak_action"));
            showBroadcast(18, tip, actorAction.getEndTime()
                    - AppController.getInstance().getServerTime());
            speakNumber = actorAction.getNumber();
            currentActionTypeValue = actorAction.getActionType();
            // A speaker during type 18 whose own hand is up gets bar state 7.
            if (selfView != null && selfView.isHandleShown()) {
                bottomBar.setCurrentState(7);
            }
            showCountdown(actorAction.getNumber(), actorAction.getEndTime() - AppController.getInstance().getServerTime());
        }
    }

    @Override
    public void showGameResult(Game.SGameResult gameResult) {
        Logger.debugWithTag("NineGameActivity", "onNineGameGameResultIssued() called with: gameResult = [" + gameResult + "]");
        showMessage(gameResult.getSysMsg());
        if (roomInfo != null) {
            // roomInfo may be null, in which case gameId2 keeps its last value.
            gameId2 = roomInfo.getGameId();
        }
    }

    @Override
    public void onRoomReset() {
        super.onRoomReset();

        // Dismiss can throw when the dialog's window is already gone, so the exception is printed
        // instead of breaking the reset.
        try {
            if (playerInfoDialog != null && playerInfoDialog.isShowing()) {
                playerInfoDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the room back into its waiting state: seat views, phase fields and game id are cleared
     * and the bar gets the same waiting state as after a review.
     */
    public void resetGame() {
        showOptionalMessage(null);
        identityCardView.hide();
        if (playerViews != null) {
            for (int i = 0; i < playerViews.size(); i++) {
                playerViews.valueAt(i).resetRound();
                playerViews.valueAt(i).setRoomStatus(0);
            }
        }
        speakNumber = -1;
        // Day 0 and not night is the waiting look.
        updateDayNight(0, false);
        gameId = -1;
        roomStatus = 0;
        currentActionType = null;
        guardedNum = -1;
        currentActionTypeValue = -1;
        // Seated players get state 1 when room master or 3 otherwise; a watcher, number 0 or
        // below, gets 26.
        if (getSelfPlayer().number > 0) {
            bottomBar.setCurrentState(selfPlayer != null && selfPlayer.master
                    ? 1 : 3);
        }else{
            bottomBar.setCurrentState(26);
        }
        showGodMessage(ResourceHelper.getString("game_start_imm"));
        speechDone = false;
        getSelfPlayer().resetRound();
        returnButton.setVisibility(View.VISIBLE);
        inviteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVoteResult(Game.SVoteResult voteResult) {
        // The open action is ended quietly before the results show, so the optional message stays
        // and selections are cleared.
        resetAction(false);
        // The dialog gets the remaining time in whole seconds, for example 7,600 ms gives 7.
        final long timeSpan = GameUtils.getTimeDelta(voteResult.getEndTime());
        final int secondSpan = (int) (timeSpan / 1000L);
        showTimedGodMessage(voteResult.getBoard(), timeSpan);
        ArrayList<VoteResult> results = VoteResult.buildResults(voteResult.getElectListList(), playerViews, selfNum);
        // The message callback only receives non-empty results, while the dialog is shown even for
        // an empty list.
        if (messageCallback != null && !CollectionUtils.isEmpty(results)) {
            messageCallback.onVoteResults(results);
        }
        voteResultDialog = VoteResultDialog.newInstance(activity, results, secondSpan);
        voteResultDialog.show();

        // Raised hands on every seat are lowered once the vote is counted.
        GameUtils.setHandUpStates(playerViews, false);
        showSystemMessages(voteResult.getSysMsgList());
    }

    @Override
    public void showOnline(Game.SOnline online) {
        PlayerView playerView = playerViews.get(online.getNumber());
        // The state is applied only when the message's user id matches the seat's player id as a
        // decimal string, for example "1024" against 1024, so a message for a seat that now holds
        // another player is ignored.
        if (playerView != null && online.getUserId() != null && playerView.getPlayer() != null
                && online.getUserId().equals(String.valueOf(playerView.getPlayer()
                .getUserIdValue()))) {
            playerView.setOnlineState(online.getOnline());
        }
    }

    @Override
    public void showActionFinished(Game.SActionFinished actionFinished) {
        showSystemMessages(actionFinished.getSysMsgList());
        // The hunter's fire finishes with mute false, keeping the optional message; every other
        // type clears it.
        if (actionFinished.getActionType() == Defined.ActionType.HUNTER_FIRE) {
            finishAction(false, actionFinished.getActionType());
        } else {
            finishAction(true, actionFinished.getActionType());
        }
    }

    @Override
    public void showEventAction(Game.SEventAction eventAction) {
    }

    @Override
    public void showSpeakTimeIncrease(Game.SIncrSpeakTime incrSpeakTime) {
        showSystemMessages(incrSpeakTime.getSysMsgList());
        // Only the player who got the extra time sees the toast.
        if (selfNum > 0 && incrSpeakTime.getUserNum() == selfNum) {
            showToast(ResourceHelper.getString("overtime_success"));
        }
        PlayerView playerView = getPlayerView(incrSpeakTime.getUserNum());
        // The new countdown is calcRemainTime of the added seconds converted to milliseconds, and
        // it only replaces a countdown that is already running.
        if (playerView != null && playerView.isCountingDown()) {
            playerView.setCountdown(calcRemainTime(incrSpeakTime.getIncrSec()) * 1000L);
        }
    }

    @Override
    public void onItemUsed(boolean success) {
        // Success needs no message here; a failure shows the overtime-failed toast.
        if (!success) {
            showToast(ResourceHelper.getString("overtime_failed"));
        }
    }

    @Override
    public void showSeerCheck(Game.SSeerCheck seerCheck) {
        Logger.debugWithTag("SeerCheck", seerCheck);
        // Remaining time in whole seconds for the result dialog.
        final int secondSpan = (int) (GameUtils.getTimeDelta(seerCheck.getEndTime()) / 1000L);
        PlayerView view = getPlayerView(seerCheck.getActorNum());
        Defined.ActorType type = GameUtils.actorTypeFromId(seerCheck.getIdenType());
        // The card index and actor type are written on the checked seat, so later checks see
        // isActorRevealed on it.
        view.showActorType(seerCheck.getIdCardNum(), type);
        view.setSelected(false);
        // Ends the seer phase without clearing the optional message, then shows the result dialog.
        finishAction(false, Defined.ActionType.SEER_CHECK);
        IdentifyCardDialog.newInstance(activity, seerCheck.getActorNum(), seerCheck.getIdenType(), secondSpan).show();
    }

    @Override
    public void showGameReview(Game.SGameReview gameReview) {
        Logger.debugWithTag("NineGameActivity", "onNineGameReviewIssued() called with: gameReview = [" + gameReview + "]");
        // The empty TextWrapper event goes out before the review is stored and scheduled.
        EventBus.getDefault().post(new TextWrapper());

        // Stored with the own cards so onEndButtonClick can rebuild the review dialog after this
        // screen's dialog field is lost.
        GameStateHolder.getInstance().setReviewData(getSelfPlayer().idCards, gameReview);

        scheduleReview(gameReview);
    }

    @Override
    public void showPoliceInsignia(Game.SPoliceInsignia policeInsignia) {
        showSystemMessages(policeInsignia.getSysMsgList());
        int oldSergeantNum = policeInsignia.getOldSergeantNum();
        // A previous sergeant above 0 has its badge lowered; with none, every seat's raised hand
        // is lowered instead.
        if (oldSergeantNum > 0) {
            PlayerView oldView = getPlayerView(oldSergeantNum);
            if (oldView != null) {
                oldView.setBadgeUp(false);
            }
        } else {
            GameUtils.setHandUpStates(playerViews, false);
        }

        // grayTimeSpan is milliseconds cast to int and showTimeSpan is whole seconds, for example
        // 12,400 ms gives 12.
        final int grayTimeSpan = (int) GameUtils.getTimeDelta(policeInsignia.getEndTime());
        final int showTimeSpan = grayTimeSpan / 1000;
        if (policeInsignia.hasBoard()) {
            showTimedGodMessage(policeInsignia.getBoard(), grayTimeSpan);
        }
        // A sergeant above 0 gets the badge and an info dialog, and the own win of the badge is
        // reported; 0 or below shows the dialog with no player.
        if (policeInsignia.getSergeantNum() > 0) {
            PlayerView view = getPlayerView(policeInsignia.getSergeantNum());
            if (view != null) {
                view.setBadgeUp(true);
                final Player player = view.getPlayer();
                if (player != null) {
                    final NamedCount namedCount = new NamedCount(player.avatar, policeInsignia.getSergeantNum());
                    GameDialogs.showPlayerInfoDialog(activity, namedCount, showTimeSpan);
                    if (player.self) {
                        SdkManager.getInstance().getConfig().reportSergeant();
                    }
                }
            }
        } else {
            GameDialogs.showPlayerInfoDialog(activity, (NamedCount) null, showTimeSpan);
        }
    }

    @Override
    public void showPoliceElect(Game.SPoliceElect policeElect) {
        if (policeElect.getSysMsgCount() > 0) {
            showSystemMessages(policeElect.getSysMsgList());
        }
        boolean done = false;
        // done turns true once any listed actor with a view is the own seat and stays true for the
        // rest of the loop.
        List<Game.SPoliceElect.Actor> actors = policeElect.getActorsList();
        for (Game.SPoliceElect.Actor actor : actors) {
            PlayerView view = getPlayerView(actor.getActorNum());
            if (view != null) {
                view.setHandleUp(actor.getHand());
                if (!done) {
                    done = actor.getActorNum() == selfNum;
                }
            }
        }
        // The own seat listed during POLICE_SPEAK with its hand not shown moves the bar to 23,
        // unless it is already there.
        if (done && currentActionType == Defined.ActionType.POLICE_SPEAK &&
                selfView != null && !selfView.isHandleShown() && bottomBar.getCurrentState() != 23) {
            bottomBar.setCurrentState(23);
        }

        // State 22, set by onSergeantAction, is cleared to -1 after each election update.
        if (bottomBar.getCurrentState() == 22) {
            bottomBar.setCurrentState(-1);
        }
    }

    @Override
    public void showPk(Game.SPK pk) {
        showSystemMessages(pk.getSysMsgList());
        // Seats without a view are skipped.
        for (Integer pknum : pk.getPkNumList()) {
            PlayerView view = getPlayerView(pknum);
            if (view != null) {
                view.setHandleUp(true);
            }
        }
    }

    @Override
    public boolean onPlayerViewLongPress(PlayerView playerView) {
        // A true result from the base class means it handled the press, so this returns true
        // without routing.
        if (!super.onPlayerViewLongPress(playerView)) {
            MusicManager.getInstance().playEffect(8);

            // Watchers, number 0 or below, only ever see the limited player info.
            if (getSelfPlayer().number <= 0) {
                showDeadPlayerInfo(playerView);
                return false;
            }

            // Each phase branch hands the press to its selector and returns false; the first match
            // wins.
            if (currentActionType == Defined.ActionType.WOLF_KILL) {
                showHomeownerMenu(playerView);
                return false;
            }

            if (currentActionType == Defined.ActionType.SEER_CHECK) {
                selectSeerCheck(playerView);
                return false;
            }

            if (currentActionType == Defined.ActionType.WITCH_POSION) {
                selectWitchPoison(playerView);
                return false;
            }

            if (currentActionType == Defined.ActionType.HUNTER_FIRE) {
                selectHunterFire(playerView);
                return false;
            }

            if (currentActionType == Defined.ActionType.VOTE) {
                selectVote(playerView);
                return false;
            }

            if (currentActionType == Defined.ActionType.GUARD_ACT) {
                selectGuard(playerView);
                return false;
            }

            if (currentActionType == Defined.ActionType.CHANGE_POLICE) {
                selectChangePolice(playerView);
                return false;
            }
            if (currentActionType == Defined.ActionType.EVENT_FIRE) {
                selectEventFire(playerView);
                return false;
            }

            // With no matching phase, canSingleWolfAct decides between the full player dialog and
            // the limited one.
            if (GameUtils.canSingleWolfAct(roomInfo, currentActionType,
                    currentActionTypeValue, speakNumber, lastWordSpeaking,
                    playerView.getPlayNum() == selfNum, playerView.getCurrentAliveActorType(), playerView.getPlayer())) {
                showPlayerInfo(playerView);
            } else {
                showDeadPlayerInfo(playerView);
            }
            return false;
        }
        return true;
    }

    /**
     * Ignores an empty, dead or already selected seat, sends code 15 with the target's seat, then
     * ends the phase without clearing the optional message.
     */
    private void selectChangePolice(PlayerView playerView) {
        Player player = playerView.getPlayer();
        if (player == null || playerView.isDeadVisible() || playerView.isSelected()) {
            return;
        }

        clearSelections();
        playerView.setSelected(true);
        ((GameApi) presenter).sendGameAct(gameId, 15,
                0, player.number, false);
        finishAction(false, Defined.ActionType.CHANGE_POLICE);
    }

    /**
     * Returns early only when the player is null and the seat shows dead; otherwise it opens a
     * dialog unless one is already showing.
     */
    private void showPlayerInfo(PlayerView playerView) {
        final Player player = playerView.getPlayer();
        if (player == null && playerView.isDeadVisible()) {
            return;
        }
        if ((playerInfoDialog == null) || (!playerInfoDialog.isShowing())) {
            playerInfoDialog = UserInfoDialog.newInstance(this, player);
            playerInfoDialog.setCancelable(true);
            playerInfoDialog.show();
        }
    }

    /**
     * No dialog for an empty seat, the own seat, or a player without a user id.
     */
    private void showDeadPlayerInfo(PlayerView playerView) {
        final Player player = playerView.getPlayer();
        if (player == null || player.self || player.userId == null) {
            return;
        }
        if ((playerInfoDialog == null) || (!playerInfoDialog.isShowing())) {
            playerInfoDialog = UserInfoDialog.newInstance(this, player);
            playerInfoDialog.setCancelable(true);
            playerInfoDialog.show();
        }
    }

    /**
     * Sends code 7 once per newly selected target; the phase stays open, so another tap on a
     * different seat changes the vote and a tap on the selected seat does nothing.
     */
    private void selectVote(PlayerView playerView) {
        final Player player = playerView.getPlayer();
        if (player == null || playerView.isDeadVisible()) {
            return;
        }

        // canVote comes from setCanVoteStates in onVoteAction.
        if (!playerView.canVote()) {
            showToast(ResourceHelper.getString("dont_vote_this_one"));
            return;
        }

        if (!playerView.isSelected()) {
            clearSelections();
            playerView.setSelected(true);
            // The circle is kept after selection, so the chosen target stays marked until the
            // phase ends.
            playerView.setSelectedCircleAutoClear(false);
            ((GameApi) presenter).sendGameAct(gameId, 7,
                    0, player.number, false);
        }
    }

    /**
     * Refuses an empty, dead or already selected seat and the seat in guardedNum; the phase is
     * finished before the act is sent.
     */
    private void selectGuard(PlayerView playerView) {
        final Player player = playerView.getPlayer();
        if (player == null || playerView.isDeadVisible() || playerView.isSelected()) {
            return;
        }

        if (guardedNum == playerView.getPlayNum()) {
            showToast(ResourceHelper.getString("dont_guard_the_same_player_consequent"));
            return;
        }

        clearSelections();
        playerView.setSelected(true);
        // finishAction reaches endGuardAction, which schedules delayed state 14 one second later,
        // before the guard act goes out.
        finishAction(true, Defined.ActionType.GUARD_ACT);
        ((GameApi) presenter).sendGameAct(gameId, 12,
                0, player.number, false);
    }

    /**
     * The hunter cannot pick the own seat; a new pick ends the phase and then sends code 5 with
     * the target's seat.
     */
    private void selectHunterFire(PlayerView playerView) {
        final Player player = playerView.getPlayer();
        if (player == null || playerView.isDeadVisible()) {
            return;
        }

        if (player.number == selfNum) {
            showToast(ResourceHelper.getString("cant_take_self"));
            return;
        }

        if (!playerView.isSelected()) {
            clearSelections();
            playerView.setSelected(true);
            finishAction(true, Defined.ActionType.HUNTER_FIRE);
            ((GameApi) presenter).sendGameAct(gameId, 5,
                    0, player.number, false);
        }
    }

    /**
     * Same flow as the hunter's fire, with code 28 for the event fire.
     */
    private void selectEventFire(PlayerView playerView) {
        final Player player = playerView.getPlayer();
        if (player == null || playerView.isDeadVisible()) {
            return;
        }

        if (player.number == selfNum) {
            showToast(ResourceHelper.getString("cant_take_self"));
            return;
        }

        if (!playerView.isSelected()) {
            clearSelections();
            playerView.setSelected(true);
            finishAction(true, Defined.ActionType.EVENT_FIRE);
            ((GameApi) presenter).sendGameAct(gameId, 28,
                    0, player.number, false);
        }
    }

    /**
     * The own seat is refused; a new pick ends the phase and sends code 10 with the last argument
     * true, unlike the other selectors.
     */
    private void selectWitchPoison(PlayerView playerView) {
        final Player player = playerView.getPlayer();
        if (player == null || playerView.isDeadVisible()) {
            return;
        }

        if (player.number == selfNum) {
            showToast(ResourceHelper.getString("dont_poison_self"));
            return;
        }

        if (!playerView.isSelected()) {
            clearSelections();
            playerView.setSelected(true);
            finishAction(true, Defined.ActionType.WITCH_POSION);
            ((GameApi) presenter).sendGameAct(gameId, 10,
                    0, player.number, true);
        }
    }

    /**
     * Checks run in order: own seat, dead seat, seat already revealed, then in double mode a seat
     * whose cards are visible; each shows its own toast.
     */
    private void selectSeerCheck(PlayerView playerView) {
        final Player player = playerView.getPlayer();
        if (player == null) {
            return;
        }

        if (player.number == selfNum) {
            showToast(ResourceHelper.getString("dont_check_self"));
            return;
        }

        if (playerView.isDeadVisible()) {
            showToast(ResourceHelper.getString("dont_check_out_player"));
            return;
        }

        if (playerView.isActorRevealed()) {
            showToast(ResourceHelper.getString("already_checked_this_one"));
            return;
        }

        if (GameUtils.isDoubleMode() && playerView.areCardsVisible()) {
            showToast(ResourceHelper.getString("no_need_check_this_one"));
            return;
        }
        if (!playerView.isSelected()) {
            clearSelections();
            playerView.setSelected(true);
            // finishAction reaches endSeerCheck, which schedules state 14 with clearing one second
            // later, before code 2 is sent.
            finishAction(true, Defined.ActionType.SEER_CHECK);
            ((GameApi) presenter).sendGameAct(gameId, 2,
                    0, player.number, false);
        }
    }

    /**
     * Unselects every seat before a selector marks its one choice.
     */
    private void clearSelections() {
        for (int i = 0; i < playerViews.size(); i++) {
            playerViews.valueAt(i).setSelected(false);
        }
    }

    /**
     * The base updateDayNight gets roomStatus as its first argument, while the header gets the
     * real day number.
     */
    private void updateDayNight2(int dayNum, boolean isNight) {
        updateDayNight(roomStatus, isNight);
        headerBroadView.setDayTime(dayNum, isNight);
    }

    protected void checkAllDeadHandled(Game.SGameAction action) {
        // Witch actions skip the dead check, leaving deaths to later messages.
        if (action.getActionType() == Defined.ActionType.WITCH_POSION
                || action.getActionType() == Defined.ActionType.WITCH_DRUG) {
            return;
        }
        // The loop stops at the first seat not newly marked; for example [2, 5] with 2 marked and
        // 5 not leaves allDead false and plays no sound.
        List<Integer> deads = action.getDeadNumList();
        boolean allDead = true;
        for (Integer number : deads) {
            PlayerView view = getPlayerView(number);
            boolean done = view.markDeadIfNeeded();
            if (!done) {
                allDead = false;
                break;
            } else {
                // The own death replaces any pending 2222 with one due ten seconds later.
                if (number == selfNum) {
                    if (ensureHandler() && gameHandler.hasMessages(2222)) {
                        gameHandler.removeMessages(2222);
                    }
                    gameHandler.sendEmptyMessageDelayed(2222, 10000L);
                }
            }
        }
        if (allDead && action.getDeadNumCount() > 0) {
            MusicManager.getInstance().playEffect(10);
        }
    }

    /**
     * Sends the wolf kill, code 1, for a live seat while the bar is shown, unless that seat's wolf
     * list already holds the own seat.
     */
    protected void showHomeownerMenu(PlayerView clicked) {
        Player player = clicked.getPlayer();
        if (player == null || clicked.isDeadVisible() || bottomBar.isHidden()) {
            return;
        }

        List<Integer> canceledNums = clicked.getWolfSelectedList();
        if (CollectionUtils.isEmpty(canceledNums)
                || !canceledNums.contains(selfNum)) {

            ((GameApi) presenter).sendGameAct(gameId, 1,
                    0, player.number, false);
        }
    }

    @Override
    public void onCountdownEnd(int number) {
        // Any seat's countdown ending closes the current phase and clears the optional message,
        // whatever the number.
        resetAction(true);
    }

    @Override
    public void onSaveClick(View view, int index) {
        // A player with seat number 0 has nothing to confirm.
        if (getSelfPlayer().number == 0) {
            return;
        }
        // The branch follows the phase first; bar state 10 with no matching phase starts the
        // police speech.
        if (currentActionType == Defined.ActionType.WITCH_DRUG) {
            ((GameApi) presenter).sendGameAct(gameId, 3,
                    0, 0, true);
            bottomBar.hide();
        } else if (currentActionType == Defined.ActionType.SERGEANT) {
            ((GameApi) presenter).sendGameAct(gameId, 13, 0, selfNum, false);
            if (selfView != null) {
                selfView.setHandleUp(true);
            }
            bottomBar.setCurrentState(-1);
        } else if (currentActionType == Defined.ActionType.DECIDE_ORDER) { // 决定警徽顺序
            ((GameApi) presenter).sendGameAct(gameId, 17, 1, selfNum, false);
            resetAction(false);
        } else if (bottomBar.getCurrentState() == 10) {
            startPoliceSpeak();
        }
    }

    @Override
    public void onCancelClick(View v, int currentState) {
        // Outside a game the base class handles the cancel button.
        if (roomStatus == 0) {
            super.onCancelClick(v, currentState);
            return;
        }

        // The wolf kill cancel clears playerInfos and the phase by hand and calls afterWolfKill
        // instead of resetAction, so finishAction's cleanup does not run here.
        if (currentActionType == Defined.ActionType.WOLF_KILL) {
            ((GameApi) presenter).sendGameAct(gameId, 1,
                    1, 0, false);
            playerInfos = null;
            currentActionType = null;
            afterWolfKill();
        } else if (currentActionType == Defined.ActionType.SEER_CHECK) {
            // Finishing first schedules the delayed state from endSeerCheck, then code 2 with
            // argument 1 goes out.
            finishAction(false, Defined.ActionType.SEER_CHECK);
            ((GameApi) presenter).sendGameAct(gameId, 2,
                    1, 0, false);
        } else if (currentActionType == Defined.ActionType.WITCH_DRUG) {
            ((GameApi) presenter).sendGameAct(gameId, 3,
                    1, 0, false);
            resetAction(false);
        } else if (currentActionType == Defined.ActionType.WITCH_POSION) {
            ((GameApi) presenter).sendGameAct(gameId, 10,
                    1, 0, false);
            clearSelections();
            resetAction(false);
        } else if (currentActionType == Defined.ActionType.LAST_WORD) {
            ((GameApi) presenter).sendGameAct(gameId, 4,
                    1, selfNum, false);
            ((GameApi) presenter).sendActionStart(gameId, roomNo, Game.CActionStart.ActType.END, 0);
            resetAction(false);
        } else if (currentActionType == Defined.ActionType.HUNTER_FIRE) {
            ((GameApi) presenter).sendGameAct(gameId, 5,
                    1, selfNum, false);
            resetAction(false);
        } else if (currentActionType == Defined.ActionType.EVENT_FIRE) {

            ((GameApi) presenter).sendGameAct(gameId, 28,
                    1, selfNum, false);
            resetAction(false);

        } else if (currentActionType == Defined.ActionType.SPEAK) {
            ((GameApi) presenter).sendActionStart(gameId, roomNo, Game.CActionStart.ActType.END,
                    inputDialog != null && inputDialog.isShowing() ? 1 : 0);
            resetAction(false);
        } else if (currentActionType == Defined.ActionType.VOTE) {
            ((GameApi) presenter).sendGameAct(gameId, 7,
                    1, selfNum, false);
            clearSelections();
            resetAction(false);
            // Giving up the vote is also reported to stats.
            SdkManager.getInstance().getConfig().reportVoteGiveUp();
        } else if (currentActionType == Defined.ActionType.GUARD_ACT) {
            ((GameApi) presenter).sendGameAct(gameId, 12,
                    1, selfNum, false);
            clearSelections();
            resetAction(false);
        } else if (currentActionType == Defined.ActionType.SERGEANT) { // 不举手
            ((GameApi) presenter).sendGameAct(gameId, 13,
                    1, selfNum, false);
            resetAction(false);
        } else if (currentActionType == Defined.ActionType.DECIDE_ORDER) { // 决定警徽顺序
            ((GameApi) presenter).sendGameAct(gameId, 17, 0, selfNum, false);
            resetAction(false);
        } else if (currentActionType == Defined.ActionType.CHANGE_POLICE) {
            ((GameApi) presenter).sendGameAct(gameId, 15, 1, 0, false);
            resetAction(false);
        } else if (bottomBar.getCurrentState() == 10) {
            ((GameApi) presenter).sendActionStart(gameId, roomNo, Game.CActionStart.ActType.END,
                    inputDialog != null && inputDialog.isShowing() ? 1 : 0);
            endSpeech();
            if (selfView != null && selfView.isHandleShown()) {
                bottomBar.setCurrentState(7);
            }
        } else if (bottomBar.getCurrentState() == 7) {
            if (selfView != null) {
                selfView.setHandleUp(false);
                // The own hand is lowered and the bar cleared only when selfView exists, but code
                // 13 goes out either way.
                bottomBar.setCurrentState(-1);
            }
            ((GameApi) presenter).sendGameAct(gameId, 13, 1, selfNum, false);
        } else if (bottomBar.getCurrentState() == 23) {
            ((GameApi) presenter).sendActionStart(gameId, roomNo, Game.CActionStart.ActType.END,
                    inputDialog != null && inputDialog.isShowing() ? 1 : 0);
            endSpeech();
            if (selfView != null && selfView.isHandleShown()) {
                bottomBar.setCurrentState(7);
            }
        }
    }

    @Override
    public void onOvertimeButtonClick(View v) {
        ((GameApi) presenter).useItem(roomInfo, selfNum, "");
    }

    /**
     * Lowers the own hand and moves the bar to 23 before telling the server, with code 13 and
     * argument 1.
     */
    private void startPoliceSpeak() {
        if (selfView != null) {
            selfView.setHandleUp(false);

            bottomBar.setCurrentState(23);
        }
        ((GameApi) presenter).sendGameAct(gameId, 13, 1, selfNum, false);
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void onCenterStartButtonClick(View v) {
        // States 0 and 1 start the game; states 2 to 6 send readyOne with the current state, and
        // onReadyResult receives that state back; any other state does nothing.
        switch (bottomBar.getCurrentState()) {
            case 0:
            case 1:
                ((GameApi) presenter).startGame(roomNo);
                // The red button stays disabled until a result handler such as onCommandResult
                // turns it back on.
                bottomBar.setRedButtonEnable(false);
                break;
            case 2:
            case 3:
            case 4:
            case 5:

            case 6:
                ((GameApi) presenter).readyOne(roomNo, bottomBar.getCurrentState());
                bottomBar.setRedButtonEnable(false);
                showGodMessage(ResourceHelper
                        .getString("game_start_imm"));
                break;
        }
    }

    @Override
    public void onEndButtonClick(View v) {
        // Only between games: the kept dialog is shown first, then one rebuilt from
        // GameStateHolder, and otherwise the toast says the review is lost.
        if (roomStatus == 0
                && reviewDialog != null) {
            reviewDialog.show();
        } else if (roomStatus == 0
                && GameStateHolder.getInstance().getGameReview() != null) {
            reviewDialog = ReviewDialog.show(activity, GameStateHolder.getInstance().getGameReview());
            reviewDialog.show();
        } else {
            showToast(ResourceHelper.getString("review_info_lost"));
        }
    }

    public void resetAction(boolean mute) {
        // Ends whatever phase is current; with none, resolveActionEnd falls to its default branch.
        finishAction(mute, currentActionType);
    }

    @Override
    public void onStartButtonClick(View v) {
        super.onStartButtonClick(v);
    }

    public void finishAction(boolean mute, Defined.ActionType actionType) {
        // Nothing is touched while the activity is finishing.
        if (isFinishing()) {
            return;
        }

        if (mute) {
            showOptionalMessage(null);
        }

        resetPlayerSelection();
        // Only a seated player's bar is hidden; a watcher's bar keeps its state.
        if (selfNum > 0) {
            bottomBar.hide();
        }
        // Runs before the fields are cleared, because its default branch reads
        // currentActionTypeValue and speakNumber.
        resolveActionEnd(actionType);
        speakNumber = -1;
        currentActionTypeValue = -1;
        lastWordSpeaking = false;
        currentActionType = null;
    }

    /**
     * Does the phase-specific cleanup; types without their own branch fall to the default branch.
     */
    private void resolveActionEnd(Defined.ActionType actionType) {
        if (actionType == Defined.ActionType.WOLF_KILL) {
            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismissAllowingStateLoss();
            }
            afterWolfKillEnd();
        } else if (actionType == Defined.ActionType.LAST_WORD) {
            bottomBar.cancelAllTouches();
            afterLastWord();
            // A player who dies and finishes last words gets the return button at once, replacing
            // any delayed one.
            if (selfView != null && selfView.isDeadVisible()) {
                if (ensureHandler() && gameHandler.hasMessages(2222)) {
                    gameHandler.removeMessages(2222);
                }
                gameHandler.sendEmptyMessage(2222);
            }
            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismissAllowingStateLoss();
            }
        } else if (actionType == Defined.ActionType.SPEAK) {
            bottomBar.cancelAllTouches();
            afterSpeak();
            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismissAllowingStateLoss();
            }
        } else if (actionType == Defined.ActionType.SEER_CHECK) {
            endSeerCheck();
        } else if (actionType == Defined.ActionType.GUARD_ACT) {
            endGuardAction();
        } else if (actionType == Defined.ActionType.WITCH_POSION
                || actionType == Defined.ActionType.WITCH_DRUG) {
            onWitchEnd();
        } else {
            // The skill check takes priority over the police speech, vote and game-start cases
            // below.
            if (GameUtils.isSkillTriggered(currentActionTypeValue, speakNumber)) {
                showTimerForNumber(speakNumber);
            } else if (actionType == Defined.ActionType.POLICE_SPEAK) {
                endSpeech();
            } else if (actionType == Defined.ActionType.VOTE) {
                clearSelections();
            } else if (actionType == Defined.ActionType.GAME_START) {
                bottomBar.setRedButtonEnable(true);
            }
        }
    }

    /**
     * Clears the speech without phase-specific cleanup; lastWordSpeaking is left as it is and the
     * seat test uses getSelfPlayer rather than selfNum.
     */
    protected void endSpeech() {
        if (isFinishing()) {
            return;
        }

        showOptionalMessage(null);

        resetPlayerSelection();
        if (getSelfPlayer().number > 0) {
            bottomBar.hide();
        }
        speakNumber = -1;
        currentActionTypeValue = -1;
        currentActionType = null;
    }

    protected void endGuardAction() {
        // Type 14 reaches delayStateChange one second later without clearing the selection.
        sendDelayedAction(14, false, 1000);
    }

    /**
     * Called for both witch phases; the default does nothing.
     */
    protected void onWitchEnd() {
    }

    protected void endSeerCheck() {
        // Same delayed type 14 as the guard, but with the selection cleared.
        sendDelayedAction(14, true, 1000);
    }

    public void resetPlayerSelection() {
        if (playerViews != null) {
            for (int i = 0; i < playerViews.size(); i++) {
                // Every seat resets with selection cleared.
                playerViews.valueAt(i).resetWithSelection(true);
            }
        }
    }

    /**
     * Called from the cancel button during the wolf kill, while afterWolfKillEnd is called when
     * the phase is finished through finishAction.
     */
    protected abstract void afterWolfKill();

    protected abstract void afterSpeak();

    protected abstract void afterLastWord();

    protected abstract void afterWolfKillEnd();

    protected void onChangePoliceAction(Game.SGameAction action) {
        bottomBar.setCurrentState(8);
    }

    protected void onDecideOrderAction(Game.SGameAction action) {
        bottomBar.setCurrentState(9);
    }

    protected void onPoliceSpeakAction(Game.SGameAction action) {
        // Needs getSelfView to be non-null, as it is dereferenced without a check.
        getSelfView().setCountdown(action.getEndTime()
                - AppController.getInstance().getServerTime());
        MusicManager.getInstance().playEffect(9);
        if (getSelfPlayer().number > 0) {
            // Only a seated player gets state 10, which onSaveClick and onCancelClick read.
            bottomBar.setCurrentState(10);
        }
    }

    private void onLastDeadAction(Game.SGameAction gameAction) {
        checkAllDeadHandled(gameAction);
    }

    protected void onGameStartAction(Game.SGameAction action) {
        // A game start removes any pending 2222, so the return button stays hidden.
        if (ensureHandler() && gameHandler.hasMessages(2222)) {
            gameHandler.removeMessages(2222);
        }
        bottomBar.setRedButtonEnable(true);

        // gray is the time left in whole seconds, raised to at least 5; for example 3 becomes 5
        // and 12 stays 12.
        int gray = (int) ((action.getEndTime() - AppController.getInstance()
                .getServerTime()) / 1000L);
        gray = gray > 5 ? gray : 5;
        roomStatus = 1;
        // Seated players get their cards bound and shown, the game mode dialog with that
        // countdown, and one report per card's actor type.
        if (getSelfPlayer().number > 0 && selfPlayer != null) {
            identityCardView.bindCards(selfPlayer.idCards,
                    getSelfPlayer().number);
            identityCardView.show();
            if (selfPlayer != null) {
                GameDialogs.showGameModeDialog(this, selfPlayer.idCards, gray);
            }
            for(IdCard idCard : selfPlayer.idCards) {
                Defined.ActorType type = idCard.getActorType();
                SdkManager.getInstance().getConfig()
                        .reportActorType(type.getNumber());
            }
        }
        // In double mode every seat's actor icon is refreshed; otherwise only the own one is.
        if (GameUtils.isNotDoubleMode()) {
            if (selfView != null) {
                selfView.refreshActorIcon();
            }
        } else if (GameUtils.isDoubleMode()) {
            for (int i = 0; i < playerViews.size(); i++) {
                PlayerView view = playerViews.valueAt(i);
                if (view != null) {
                    view.refreshActorIcon();
                }
            }
        }
        checkIdCardPrompt();

        // A seated master reports the start with the room's game, media and number types, so
        // roomInfo must be set; other seated players report joining.
        if (selfPlayer != null && selfPlayer.number > 0) {
            if (selfPlayer.master) {
                SdkManager.getInstance().getConfig().reportGameStart(roomInfo.getGameType().getNumber(),
                        roomInfo.getMediaType().getNumber(), roomInfo.getNumType().getNumber());
            } else {
                SdkManager.getInstance().getChannel()
                        .reportGameJoin(this);
            }
        }
    }

    /**
     * In double mode the partner seat is 2 for seat 1 and selfNum - 1 for seats from 0 up, so seat
     * 6 pairs with 5 and seat 0 with -1; a negative selfNum keeps 1.
     */
    private void checkIdCardPrompt() {
        if (GameUtils.isDoubleMode()) {
            int pairNum = 1;
            if (selfNum == 1) {
                pairNum = 2;
            } else if (selfNum >= 0) {
                pairNum = selfNum - 1;
            }
            PlayerView pairView = playerViews.get(pairNum);
            if (pairView != null) {
                IdCardView pairCard = pairView.getmCardView();
                // A partner seat whose card view is missing, has no cards or is gone triggers a
                // game socket connect; a seat with no view does nothing.
                if (pairCard == null || pairCard.getIdCards()
                        == null || pairCard.getIdCards().size() == 0
                        || pairCard.getVisibility() == View.GONE) {
                    SocketManager.connectGame(AppController.getAppContext());
                }
            }
        }
    }

    @Override
    public void onShown() {
        // Only during a game does the bar replace the identity card view while it is shown.
        if (roomStatus == 1) {
            identityCardView.invisible();
        }
    }

    @Override
    public void onHidden() {
        if (roomStatus == 1) {
            identityCardView.show();
        }
    }

    @Override
    public boolean onSend(View view, String text) {
        // During the wolf kill, chat goes through messageCallback.sendWolfMessage instead of the
        // normal send.
        return currentActionType != Defined.ActionType.WOLF_KILL
                ? super.onSend(view, text) : messageCallback.sendWolfMessage(text);
    }

    protected void onDayCommonAction(Game.SGameAction action) {
        // Own current cards other than VILLAGE and HUNTER have their seat selections cleared at
        // daybreak.
        if (getSelfPlayer().currentIdCard().getActorType() != Defined.ActorType.VILLAGE
                && getSelfPlayer().currentIdCard().getActorType() != Defined.ActorType.HUNTER) {
            clearSelections();
        }
        // Only a seated player's visible bar is hidden.
        if (!bottomBar.isHidden() && getSelfPlayer().number > 0) {
            bottomBar.hide();
        }

        refreshPlayers();

        MusicManager.getInstance().playEffect(7);
    }

    protected abstract void refreshPlayers();

    protected void onNightCommonAction(Game.SGameAction action) {
        // Unlike the day hook, the bar is hidden for watchers too.
        bottomBar.hide();
        MusicManager.getInstance().playEffect(6);
        dismissMessageDialog();
        if (selfView != null) {
            selfView.refreshActorIcon();
        }
    }

    protected void onVoteAction(Game.SGameAction action) {
        bottomBar.setCurrentState(11);
        MusicManager.getInstance().playEffect(2);
        dismissMessageDialog();
        // The ext field is parsed into seat numbers that set which seats can be voted for.
        wolfTargetList = GameUtils.parseIntList(action.getExt());
        GameUtils.setCanVoteStates(playerViews, wolfTargetList);
    }

    private void dismissMessageDialog() {
        // Dismiss can throw when the window is already gone, so the exception is printed instead
        // of rethrown.
        try {
            if (playerInfoDialog != null && playerInfoDialog.isShowing()) {
                playerInfoDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onSpeakAction(Game.SGameAction action) {
        // Needs getSelfView to be non-null.
        getSelfView().setCountdown(action.getEndTime()
                - AppController.getInstance().getServerTime());
        MusicManager.getInstance().playEffect(9);
    }

    protected void onHunterFireAction(Game.SGameAction action) {
        bottomBar.setCurrentState(14);
    }

    protected void onEventFireAction(Game.SGameAction action) {
        bottomBar.setCurrentState(28);
    }

    /**
     * Only one 5555 is pending at a time: a new call replaces an earlier one; for example a seer
     * who picks within 2 s of onSeerCheckAction replaces its type 5 with type 14 due 1 s later. A
     * delay of 0 posts at once.
     */
    public void sendDelayedAction(int type, boolean clearSelection, int delayMillis) {
        if (ensureHandler() && gameHandler.hasMessages(5555)) {
            gameHandler.removeMessages(5555);
        }
        Message msg = gameHandler
                .obtainMessage();
        msg.what = 5555;
        msg.arg1 = type;
        msg.arg2 = clearSelection ? 1 : 0;
        if (delayMillis == 0) {
            gameHandler.sendMessage(msg);
        } else {
            gameHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    protected void onWolfKillAction(Game.SGameAction action) {
        MusicManager.getInstance().playEffect(6);
        // The ext field becomes (seat, card) pairs; pair (4, 2) marks card index 1 of seat 4 as
        // WOLF.
        playerInfos = AppUtils.parseSortedPlayers(action.getExt());
        for (SortedScore score : playerInfos) {
            getPlayerView(score.first).setCardActorType(score.second - 1, Defined.ActorType.WOLF);
        }
    }

    /**
     * Writes the field currentActionType, not the argument, to each seat; dispatchAction sets the
     * field to the same value just before.
     */
    private void refreshActionType(Defined.ActionType actionType) {
        if (playerViews != null && playerViews.size() > 0) {
            for (int i = 0; i < playerViews.size(); i++) {
                PlayerView wolf = playerViews.valueAt(i);

                if (wolf != null) {
                    wolf.setCurrentActionType(currentActionType);
                }
            }
        }
    }

    private void clearNotElected(List<Integer> notElects) {
    }

    private void dispatchAction(Game.SGameAction action) {
        // Cleared first, so NO_ACTION or any type without a case still leaves a consistent field.
        currentActionType = null;
        if (action.getActionType() != Defined.ActionType.NO_ACTION) {
            currentActionType = action.getActionType();
            refreshActionType(action.getActionType());
            if (currentActionType != null) {
                // Types with no case only update the field and the seats.
                switch (currentActionType) {
                    case GAME_START:
                        onGameStartAction(action);
                        break;
                    case NIGHT_COMMON:
                        onNightCommonAction(action);
                        break;
                    case DAY_COMMON:
                        onDayCommonAction(action);
                        break;
                    case VOTE:
                        onVoteAction(action);

                        VibrateHelper.vibrate();

                        break;
                    case SPEAK: // 请发言
                        onSpeakAction(action);

                        VibrateHelper.vibrate();

                        break;
                    case POLICE_SPEAK: // 警长发言
                        onPoliceSpeakAction(action);

                        VibrateHelper.vibrate();

                        break;
                    case HUNTER_FIRE: // 猎人开枪
                        onHunterFireAction(action);

                        VibrateHelper.vibrate();
                        break;
                    case EVENT_FIRE: // 事件开枪
                        onEventFireAction(action);

                        VibrateHelper.vibrate();
                        break;
                    case LAST_WORD: // 遗言
                        onLastWordAction(action);

                        VibrateHelper.vibrate();
                        break;
                    case GUARD_ACT: // 守卫请睁眼
                        onGuardAction(action);
                        break;
                    case WOLF_KILL: // 狼人请杀人
                        onWolfKillAction(action);
                        break;
                    case SEER_CHECK: // 预言家请验人
                        onSeerCheckAction(action);
                        break;
                    case WITCH_POSION: // 女巫请用毒
                        onWitchPoisonAction(action);
                        break;
                    case WITCH_DRUG: // 女巫请用药
                        onWitchDrugAction(action);
                        break;
                    case LAST_DEAD: // 昨夜死亡者
                        onLastDeadAction(action);
                        break;
                    case DECIDE_ORDER:
                        onDecideOrderAction(action);

                        VibrateHelper.vibrate();

                        break;
                    case SERGEANT:
                        onSergeantAction(action);
                        break;
                    case CHANGE_POLICE:
                        onChangePoliceAction(action);
                        VibrateHelper.vibrate();
                        break;
                }
            }
            // A non-empty board is logged and shown until the action's end on the server clock,
            // whether or not there is an action.
            if (!TextUtils.isEmpty(action.getBoard())) {
                GameLogger.printBoardMessage(action);
                showTimedGodMessage(action.getBoard(),
                        action.getEndTime() - AppController.getInstance().getServerTime());
            }
        } else if (!TextUtils.isEmpty(action.getBoard())) {
            GameLogger.printBoardMessage(action);
            showTimedGodMessage(action.getBoard(),
                    action.getEndTime() - AppController.getInstance().getServerTime());
        }
    }

    protected void onSergeantAction(Game.SGameAction action) {
        // Only seated players get state 22; showPoliceElect later clears it to -1.
        if (getSelfPlayer().number > 0) {
            bottomBar.setCurrentState(22);
        }
    }

    protected void onLastWordAction(Game.SGameAction action) {
        getSelfView().setCountdown(action.getEndTime()
                - AppController.getInstance().getServerTime());
        MusicManager.getInstance().playEffect(9);
        // Any pending 2222 is dropped so the return button stays hidden during last words;
        // resolveActionEnd shows it afterwards if the seat is dead.
        if (ensureHandler() && gameHandler.hasMessages(2222)) {
            gameHandler.removeMessages(2222);
        }
    }

    protected void onWitchPoisonAction(Game.SGameAction action) {
        bottomBar.setCurrentState(17);
    }

    protected void onWitchDrugAction(Game.SGameAction action) {
        // Bar state 18 appears only when the action lists at least one dead seat.
        if (!action.getDeadNumList().isEmpty()) {
            bottomBar.setCurrentState(18);
        }
    }

    protected void onSeerCheckAction(Game.SGameAction action) {
        MusicManager.getInstance().playEffect(6);
        // Type 5 reaches delayStateChange after two seconds unless a pick replaces it first.
        sendDelayedAction(5, false, 2000);
        bottomBar.setCurrentState(27);
    }

    protected void onGuardAction(Game.SGameAction action) {
        // The previous guard target from ext is what selectGuard refuses this turn.
        guardedNum = GameUtils.parseGuarded(action.getExt());
        bottomBar.setCurrentState(19);
        MusicManager.getInstance().playEffect(6);
        sendDelayedAction(19, false, 2000);
    }

    public abstract void showCountdown(int number, long remainTime);

    protected abstract void showTimerForNumber(int num);

    protected abstract void delayStateChange(int msg, boolean clear);

    public void scheduleReview(Game.SGameReview gameReview) {
        int reviewResult = gameReview.getResult();
        // Result 1 plays music 13 and result 2 plays 12; any other result plays none.
        if (reviewResult == 1) {
            MusicManager.getInstance().playMusic(13, false, false);
        } else if (reviewResult == 2) {
            MusicManager.getInstance().playMusic(12, false, false);
        }

        // A newer review replaces a pending one, and the dialog appears two seconds later through
        // code 1111.
        if (ensureHandler() && gameHandler.hasMessages(1111)) {
            gameHandler.removeMessages(1111);
        }
        Message message = gameHandler.obtainMessage(1111, gameReview);
        gameHandler.sendMessageDelayed(message, 2000L);
    }

    @Override
    protected void afterRoomAction() {
        // Dismisses the long-press hint through the handler.
        gameHandler.sendEmptyMessageDelayed(32233, 0L);
    }

    @Override
    protected void onSelfSeated() {
        // Shows the hint once the player sits down.
        gameHandler.sendEmptyMessageDelayed(21311, 0L);
    }

    @Override
    protected boolean needsEventBus() {
        // Needed for onBombEvent to receive PlayerHolder events.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The long-press hint is dismissed before the back key is handled.
        gameHandler.sendEmptyMessage(32233);
        // A room screen may first use the key to restore the layout of the current phase.
        if (finishCurrentAction()) {
            super.onBackPressed();
        }
    }

    /**
     * Called on the back key; returns false when the room screen handled it itself, true to go on
     * to the exit dialog.
     */
    public boolean finishCurrentAction() {
        return true;
    }

    /**
     * Whether the seat's player is heard right now, as its voice indicator shows.
     */
    protected boolean isVoiceActive(PlayerView view) {
        return view != null && view.isVoiceInputShown();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBombEvent(PlayerHolder player) {
        if (presenter != null) {
            ((GameApi) presenter).sendGameAct(gameId, 16, 0,
                    player.player.number, false);
        }
    }

    @Override
    protected void onDestroy() {
        if (gameHandler != null) {
            // Drops every pending 1111, 2222, 5555 and popup message so none runs after
            // destruction.
            gameHandler.removeCallbacksAndMessages(null);
        }
        // Review data is cleared so a later screen cannot reopen a review from this room.
        GameStateHolder.getInstance().clearReviewData();
        super.onDestroy();
    }

    private void releaseResources2() {
        // Runs when MusicManager sends code 29919 to musicHandler.
        SoundEffects.registerGameSounds();
    }

    @Override
    protected void onRoomInfoUpdated(Room.SRoomInfo info) {
        super.onRoomInfoUpdated(info);

        // The game is reset before the new room info is stored, so resetGame still works with the
        // old roomInfo.
        resetGame();

        hideLoading();

        roomInfo = info;
        refreshPlayers();
        // Runs after refreshPlayers, and may queue the return button message for a player who has
        // not checked the card.
        refreshRoomInfo();
    }
}
