/*
 * Abstract game activity that ties the RTC engine to the seat views: it registers as engine
 * listener, keeps a user-id-to-seat map, and turns engine callbacks on network quality, volume,
 * mute and errors into view updates on the UI thread. Joining is raced: initListeners and
 * onRoomInfoUpdated prepare the channel and start a 3-second timer, and whichever comes first, the
 * last-mile quality callback or the timer feeding quality 4, joins the channel once under the
 * joined flag, while later arrivals only rebind room info. Push-to-talk press and release switch
 * client role and local mute by room status and media type; subclasses supply onTimedJoin and
 * bindRoomInfo.
 */
package com.zenmelin.lrs.Module.game.wolf;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.zenmelin.lrs.Manager.VideoEngineManager;
import com.zenmelin.lrs.Manager.sound.MusicManager;
import com.zenmelin.lrs.Module.game.wolf.base.NineGameActivity;
import com.zenmelin.lrs.Module.game.wolf.base.bean.Player;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.Module.game.wolf.base.widget.PlayerView;
import com.zenmelin.lrs.Module.game.wolf.video.WeakNetworkView;
import com.zenmelin.lrs.Module.game.wolf.video.rtc.AgoraController;
import com.zenmelin.lrs.Module.game.wolf.video.rtc.PlayerSlotState;
import com.zenmelin.lrs.Module.game.wolf.video.rtc.RtcEventDispatcher;
import com.zenmelin.lrs.Module.game.wolf.video.rtc.RtcEventListener;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Game;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.Logger;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AgoraProxyActivity extends NineGameActivity implements RtcEventListener {
    /**
     * User id value to seat number, built by mapUidsToSeats and kept current by joins and seat
     * changes; lookups of absent ids yield 0.
     */
    protected SparseIntArray uidToNum;
    /**
     * Views of alive wolves collected at each wolf-kill action; resetGame sets it back to null.
     */
    protected SparseArray<PlayerView> playerViews2;
    private TimeoutHandler timeoutHandler;
    private VideoEngineManager manager;
    /**
     * Flips false to true once; nothing in this class sets it back, so only the first quality
     * result or timeout per activity joins the channel.
     */
    private AtomicBoolean joined = new AtomicBoolean(false);
    public FrameLayout weakNetworkLayout;
    private WeakNetworkView weakNetworkView;
    /**
     * Set only by onPressed when the mic is actually opened, always cleared by onReleased, and
     * read by isVoiceActive.
     */
    protected boolean talking = false;

    @Override
    public void onNetworkWeak(final int uid) {
        // Posted to the UI thread because it touches views; uid 0 or the own uid means the local
        // link, and the visibility check keeps a shown overlay from restarting its animation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if((uid == 0 || uid == selfUid()) && weakNetworkLayout.getVisibility() == View.GONE) {
                        weakNetworkLayout.setVisibility(View.VISIBLE);
                        if (weakNetworkView != null) {
                            weakNetworkView.startAnimation();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onNetworkFine(final int uid) {
        // Mirror of onNetworkWeak: hides the overlay and stops its animation only when it is
        // currently shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if ((uid == 0 || uid == selfUid()) && weakNetworkLayout.getVisibility() == View.VISIBLE) {
                        weakNetworkLayout.setVisibility(View.GONE);
                        if (weakNetworkView != null) {
                            weakNetworkView.stopAnimation();
                        }
                    }
                }
            }
        });
    }

    /**
     * Called once, just before the join, with the measured quality or 4 when the timer fired
     * first.
     */
    public abstract void onTimedJoin(int quality);

    @Override
    protected void initCommon() {
        // The network callbacks use this field without a null check, so the layout must contain
        // this view.
        weakNetworkLayout = ((FrameLayout) findViewById(ResourceHelper.getViewId("weakNetworkViewLayout")));
        super.initCommon();
    }

    @Override
    protected void onViewsReady() {
        super.onViewsReady();
        // The overlay starts hidden and is shown only by onNetworkWeak.
        weakNetworkView = new WeakNetworkView(activity);
        weakNetworkLayout.addView(weakNetworkView);
        weakNetworkLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        // Handler and manager are created first because eventDispatcher and engine go through
        // manager; the 3-second fallback is started only after the channel is prepared.
        timeoutHandler = new TimeoutHandler(this);
        manager = VideoEngineManager.getInstance();
        eventDispatcher().addListener(this);
        super.initListeners();
        slotState().selfUid = getSelfPlayer().getUserIdValue();
        mapUidsToSeats();
        engine().prepareChannel();
        scheduleRetry();
    }

    private void scheduleRetry() {
        // The handler ignores the message code, so any delivered message triggers the fallback
        // join.
        timeoutHandler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public void onLastmileQuality(final int quality) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both the engine's quality result and the timer end up here; removing pending
                // messages stops a queued timeout, and compareAndSet makes sure only one of the
                // two paths joins even if both run.
                if (!isFinishing()) {
                    if (timeoutHandler != null) {
                        timeoutHandler.removeCallbacksAndMessages(null);
                    }
                    if (joined.compareAndSet(false, true)) {
                        onTimedJoin(quality);
                        joinChannel(getRoomNo(), roomInfo.getChannelKey(), selfUid());
                        Logger.debugWithTag("Agora", "由声网网络检测返回加入到频道(两者同时出现则为倒计时)");
                    } else {
                        bindRoomInfo(roomInfo);
                    }
                }
            }
        });
        // Runs on the calling thread each time, outside the finishing check, including when the
        // timer supplied the quality.
        getRtcEngine().disableLastmileTest();
    }

    @Override
    protected void delayStateChange(int state, boolean delaySpeak) {
        engine().changeState(state, delaySpeak);
    }

    protected abstract void bindRoomInfo(Room.SRoomInfo room);

    @Override
    public void onFirstRemoteVideoDecoded2(int uid, int width, int height, int elapsed) {
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        onStreamReady(uid);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        onStreamReady(uid);
    }

    /**
     * Runs after both first join and rejoin; it hands the raw engine to MusicManager and turns on
     * volume indication, which is what feeds onAudioVolumeIndication.
     */
    public void onStreamReady(int uid) {
        MusicManager.getInstance().setEngine(getRtcEngine());
        engine().enableVolumeIndication(true);
        // With roomStatus 0 local video is sent; otherwise the user becomes role 2 and the others
        // are not heard until the game's phase lets them be.
        if (roomStatus == 0) {
            engine().muteLocalVideo(false);
            engine().enableVideo(true);
        } else {
            engine().setClientRole(2);
            engine().muteAllRemoteAudio(true);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
    }

    @Override
    public void onUserVideoMuted(int uid, boolean muted) {
    }

    @Override
    public void onAudioVolumeIndication(final IRtcEngineEventHandler.AudioVolumeInfo[] speakers, final int totalVolume) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // During a wolf kill, levels are shown only for views whose seat is in
                    // playerInfos; during speech phases, while speakNumber is above 0, or when
                    // roomStatus is 0, every resolvable view gets its level; any other phase
                    // ignores the callback.
                    if (currentActionType == Defined.ActionType.WOLF_KILL) {
                        for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                            int uid = info.uid;
                            int vol = info.volume;
                            PlayerView view = getPlayerViewByUid(uid);
                            if (view != null && playerInfos != null &&
                                    GameUtils.hasPlayerWithId(playerInfos, view.getNum())) {
                                if (!view.isVoiceInputShown()) {
                                    view.setVoiceInputViewShown(true);
                                }
                                view.setVoiceLevel(vol);
                            }
                        }
                    } else if (currentActionType == Defined.ActionType.SPEAK
                            || currentActionType == Defined.ActionType.POLICE_SPEAK
                            || currentActionType == Defined.ActionType.LAST_WORD
                            || speakNumber > 0
                            || roomStatus == 0) {
                        for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                            int uid = info.uid;
                            int vol = info.volume;
                            PlayerView view = getPlayerViewByUid(uid);
                            if (view != null) {
                                if (!view.isVoiceInputShown()) {
                                    view.setVoiceInputViewShown(true);
                                }
                                view.setVoiceLevel(vol);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onUserAudioMuted(final int uid, final boolean muted) {
        Log.d("Agora", "onUserMuteAudio() called with: uid = [" + uid + "], muted = [" + muted + "]");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Mute changes are reflected on the seat only when roomStatus is 0.
                if (!isFinishing() && roomStatus == 0) {
                    PlayerView view = getPlayerViewByUid(uid);
                    if (view != null) {
                        view.setVoiceInputViewShown(!muted);
                    }
                }
            }
        });
    }

    @Override
    public void onError(final int error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // Codes 1002, 1003 and 1001 each show their own resource string as a toast;
                    // any other code is only logged.
                    if (1002 == error) {
                        showToast(ResourceHelper.getString("video_room_video_error"));
                    } else if (1003 == error) {
                        showToast(ResourceHelper.getString("video_room_camera_error"));
                    } else if (1001 == error) {
                        showToast(ResourceHelper.getString("video_room_error"));
                    } else {
                        Logger.debugWithTag("Agora", "agora throw error code: " + error);
                    }
                }
            }
        });
    }

    private void joinChannel(String channel, String key, int uid) {
        Logger.debugWithTag("Agora", "joinChannel() called with: roomName = [" + channel +
                "], uid = [" + uid + "]");
        engine().joinChannel(channel, key, uid);
    }

    protected final RtcEventDispatcher eventDispatcher() {
        return manager.getEngine().getEventDispatcher();
    }

    protected RtcEngine getRtcEngine() {
        return manager.getEngine().getRtcEngine();
    }

    protected final AgoraController engine() {
        return manager.getEngine();
    }

    /**
     * Resolves the seat through getPlayerNumByUid and returns whatever getPlayerView gives for it,
     * so callers must null-check.
     */
    @Nullable
    public PlayerView getPlayerViewByUid(int uid) {
        return getPlayerView(getPlayerNumByUid(uid));
    }

    /**
     * Uid 0 stands for the local user and maps to the own seat; for example an id missing from
     * uidToNum resolves to seat 0.
     */
    public int getPlayerNumByUid(int uid) {
        return uid == 0 ? getSelfPlayer().number : uidToNum.get(uid, 0);
    }

    @Override
    protected void onRoomInfoUpdated(Room.SRoomInfo info) {
        // Preparing again and restarting the timer leads, because joined is already true, to
        // bindRoomInfo rather than a second join.
        super.onRoomInfoUpdated(info);
        engine().prepareChannel();
        scheduleRetry();
    }

    /**
     * Parses the own user id string, so "1024" gives 1024, while an empty or non-digit id such as
     * "abc" gives 0.
     */
    public int selfUid() {
        String userId = super.getSelfUserId();
        return TextUtils.isEmpty(userId) || !TextUtils.isDigitsOnly(userId)
                ? 0 : Integer.parseInt(userId);
    }

    protected final PlayerSlotState slotState() {
        return manager.getEngine().getSlotState();
    }

    protected void mapUidsToSeats() {
        // Rebuilt from scratch; views are read by keys 1 through size(), so seats must be keyed
        // from 1 without gaps, e.g. nine views keyed 1 to 9, and seats without a player are
        // skipped.
        uidToNum = new SparseIntArray();
        SparseArray<PlayerView> posArr = getPlayerViews();
        for (int i = 1; i <= posArr.size(); i++) {
            PlayerView playerView = posArr.get(i);
            Player player = playerView.getPlayer();
            if (player != null) {
                uidToNum.put(player.getUserIdValue(), player.number);
            }
        }
    }

    @Override
    protected void onPlayerJoined(Room.SJoinRoom message, Player source) {
        super.onPlayerJoined(message, source);
        // Only a join that carries a positive seat number gets a map entry.
        if (message.hasNumber() && message.getNumber() > 0) {
            uidToNum.put(source.getUserIdValue(), source.number);
        }
    }

    /**
     * Joins the channel when the last-mile test has not answered in time.
     */
    private static class TimeoutHandler extends Handler {
        /**
         * Weak reference so a queued delayed message does not keep a finished activity reachable.
         */
        private WeakReference<AgoraProxyActivity> activityRef;

        TimeoutHandler(AgoraProxyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AgoraProxyActivity activity = activityRef.get();
            if (activity != null) {
                // Feeds quality 4 into the normal quality path; the log line still runs when the
                // activity is already gone.
                activity.onLastmileQuality(4);
            }
            Logger.debugWithTag("Agora", "由倒计时进入加入到频道");
        }
    }

    @Override
    public void showChangePosition(Room.SChangePosition change) {
        // The map is updated before super handles the move: the player's old entry is removed and,
        // if toNum is positive, re-added at the new seat, so a move from seat 3 to 5 maps the id
        // to 5, while toNum 0 only deletes it.
        PlayerView view = playerViews.get(change.getFromNum());
        if (view != null) {
            Player player = view.getPlayer();
            uidToNum.delete(player.getUserIdValue());
            if (change.hasToNum() && change.getToNum() > 0) {
                uidToNum.put(player.getUserIdValue(), change.getToNum());
            }
        } else {
            // Without a view at the source seat, the id comes from the message's own player,
            // parsed from its user id string.
            if (change.hasToNum() && change.getToNum() > 0 && !TextUtils.isEmpty(change.getFromPlayer().getUserId())) {
                uidToNum.put(Integer.parseInt(change.getFromPlayer().getUserId()), change.getToNum());
            }
        }
        super.showChangePosition(change);
    }

    @Override
    protected void onGuardAction(Game.SGameAction action) {
        super.onGuardAction(action);
        // Every remote stream is muted as soon as the guard action starts.
        engine().muteAllRemoteAudio(true);
    }

    @Override
    protected void onWolfKillAction(Game.SGameAction action) {
        super.onWolfKillAction(action);
        // Reused between wolf kills; it is refilled with alive wolves that have checked their
        // card, and each of them keeps its volume indicator shown.
        if (playerViews2 == null) {
            playerViews2 = new SparseArray<>();
        } else {
            playerViews2.clear();
        }
        for (int i = 0; i < playerInfos.size(); i++) {
            PlayerView view = getPlayerView(playerInfos.get(i).first);
            if (view.getCurrentAliveActorType() == Defined.ActorType.WOLF &&
                    view.getPlayer() != null && view.getPlayer().hasCheckedCard()) {
                playerViews2.put(playerViews.keyAt(i), view);
                view.setKeepVolumeShown(true);
                view.setVoiceInputViewShown(true);
            }
        }
    }

    @Override
    protected void onWitchPoisonAction(Game.SGameAction action) {
        super.onWitchPoisonAction(action);
        // Paired with onWitchDrugAction through speechDone: after a drug action has already set
        // state 4, the following poison action skips the second change and clears the flag, so
        // drug then poison applies state 4 once.
        if (!speechDone) {
            engine().changeState(4, false);
        }
        speechDone = false;
    }

    @Override
    protected void onWitchDrugAction(Game.SGameAction action) {
        super.onWitchDrugAction(action);
        speechDone = true;
        engine().changeState(4, false);
    }

    @Override
    public boolean finishCurrentAction() {
        // In roomStatus 1 four action cases are handled here and return false; the skill check
        // comes before POLICE_SPEAK, so a triggered skill during police speech shows the timer
        // instead of ending the speech.
        if (roomStatus == 1) {
            if (currentActionType == Defined.ActionType.WOLF_KILL) {
                afterWolfKillEnd();
                return false;
            } else if (currentActionType == Defined.ActionType.LAST_WORD || currentActionType == Defined.ActionType.SPEAK) {
                afterSpeak();
                return false;
            } else if (GameUtils.isSkillTriggered(currentActionTypeValue, speakNumber)) {
                showTimerForNumber(speakNumber);
                return false;
            } else if (currentActionType == Defined.ActionType.POLICE_SPEAK) {
                endSpeech();
                return false;
            }
        }
        return super.finishCurrentAction();
    }

    @Override
    protected void onStop() {
        // Stops the overlay animation when the screen is no longer visible.
        if (weakNetworkView != null) {
            weakNetworkView.stopAnimation();
        }
        super.onStop();
    }

    @Override
    public void resetGame() {
        super.resetGame();
        // Dropped so the next wolf kill starts with a fresh array.
        playerViews2 = null;
    }

    @Override
    public boolean onPressed(int viewId) {
        // In roomStatus 0 the press always opens the mic as role 1; in roomStatus 1 only
        // audio-only rooms do, and other statuses change nothing, yet the game handler message is
        // sent in every case and false is returned.
        if (roomStatus == 0) {
            engine().setClientRole(1);
            engine().muteLocalAudio(false);
            if (selfView != null) {
                selfView.setVoiceInputViewShown(true);
            }
            talking = true;
        } else {
            boolean canOnlyVoice = roomStatus == 1 && roomInfo != null && roomInfo.getMediaType() == Defined.MediaType.AUDIO;
            if (canOnlyVoice) {
                engine().setClientRole(1);
                engine().muteLocalAudio(false);
                if (selfView != null) {
                    selfView.setVoiceInputViewShown(true);
                }
                talking = true;
            }
        }
        gameHandler.sendEmptyMessage(32233);
        return false;
    }

    @Override
    protected boolean isVoiceActive(PlayerView view) {
        return talking || super.isVoiceActive(view);
    }

    @Override
    public boolean onReleased(int num) {
        // Mirrors onPressed to mute and drop back to role 2, but talking is cleared in every case,
        // even when the press never opened the mic.
        if (roomStatus == 0) {
            engine().muteLocalAudio(true);
            engine().setClientRole(2);
            if (selfView != null) {
                selfView.setVoiceInputViewShown(false);
            }
        } else {
            boolean canOnlyVoice = roomStatus == 1 && roomInfo != null && roomInfo.getMediaType() == Defined.MediaType.AUDIO;
            if (canOnlyVoice) {
                engine().muteLocalAudio(true);
                engine().setClientRole(2);
                if (selfView != null) {
                    selfView.setVoiceInputViewShown(false);
                }
            }
        }
        talking = false;
        return false;
    }

    @Override
    public void onCancelled() {
    }

    @Override
    protected void onNightChanged(boolean isNight) {
        super.onNightChanged(isNight);
        // Remote states are refreshed only when day begins.
        if (!isNight) {
            engine().refreshRemoteStates();
        }
    }

    @Override
    protected void refreshPlayers() {
        // Replaces the inherited refresh without calling super.
        engine().refreshRemoteStates();
    }


    @Override
    protected void onDestroy() {
        // Removes a pending timeout so the fallback join cannot fire during or after destruction.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
