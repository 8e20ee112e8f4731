/*
 * Runs a video werewolf room on top of AgoraProxyActivity. Each phase callback from the game
 * protocol switches which area is shown: the single speaker surface videoSurface, the four-tile
 * wolf view in wolfContainer, or chatContent. It also sets the RTC engine's audio and video mutes
 * to match. During speech, the local camera or the current speaker's remote stream is drawn into
 * the one SurfaceView that ensureRendererView keeps as videoSurface's first child, and during the
 * wolf kill phase each living wolf gets a tile in discussView. bindRoomInfo and
 * finishCurrentAction use one order of checks to restore the layout for the current phase.
 */
package com.zenmelin.lrs.Module.game.wolf.video;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Manager.sound.MusicManager;
import com.zenmelin.lrs.Module.game.wolf.AgoraProxyActivity;
import com.zenmelin.lrs.Module.game.wolf.base.bean.Player;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.Module.game.wolf.base.widget.PlayerView;
import com.zenmelin.lrs.Module.game.wolf.base.widget.VideoSurfaceView;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Game;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.NetworkUtil;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class NineLrsVideoRoom extends AgoraProxyActivity {

    /**
     * Holds at most one renderer SurfaceView, created by ensureRendererView and read back as child
     * 0. It is used both for the local camera in scheduleRetry and for a speaker's remote stream
     * in showRemoteVideo.
     */
    public VideoSurfaceView videoSurface;

    /**
     * Parent of discussView; shown only by onWolfKillAction and hidden again by afterWolfKillEnd,
     * scheduleRetry, showPlaceholder and showTimerForNumber.
     */
    public FrameLayout wolfContainer;

    /**
     * Created in onViewsReady, so it is null before that; every phase method that reads it relies
     * on onViewsReady having run.
     */
    protected WerewolfDiscussView discussView;

    // ////////////////////////////////////////////////////////////////////////////
    // 实例化UI
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("activity_video_game_room");
    }

    @Override
    protected void initCommon() {
        videoSurface = findViewById(ResourceHelper.getViewId("video_content"));
        wolfContainer = findViewById(ResourceHelper.getViewId("wolf_content"));
        super.initCommon();
        // Any connection other than Wi-Fi shows a tip toast once, when the room is set up.
        if (!NetworkUtil.isWifiConnected(activity)) {
            showToast(ResourceHelper.getString("video_room_2g_tip"));
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 游戏阶段
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public void showGameStart(Room.SGameStart bean) {
        super.showGameStart(bean);
        // At game start the client role is set to 2, local audio is muted and the camera preview
        // stops; the camera is drawn again only when scheduleRetry or the wolf tiles call
        // startLocalVideo.
        engine().setClientRole(2);
        engine().muteLocalAudio(true);
        engine().stopPreview();
    }

    @Override
    public void showGameReview(Game.SGameReview sGameReview) {
        super.showGameReview(sGameReview);
        engine().muteLocalAudio(true);
    }

    @Override
    protected void bindRoomInfo(Room.SRoomInfo roomInfo) {
        // Null room info changes nothing. For non-null info the microphone is muted first; status
        // 1 rebuilds the layout for the current phase, and status 0 unmutes and enables local
        // video.
        if (roomInfo != null) {
            engine().muteLocalAudio(true);
            // The first matching check wins: WOLF_KILL closes the wolf tiles, LAST_WORD or SPEAK
            // returns to the placeholder, and only after those a triggered skill shows the timer
            // for speakNumber.
            if (roomInfo.getRoomStatus() == 1) {
                engine().setClientRole(2);
                engine().muteAllRemoteAudio(true);
                // 狼刀特殊处理
                if (currentActionType == Defined.ActionType.WOLF_KILL) {
                    afterWolfKillEnd();
                }
                else if (currentActionType == Defined.ActionType.LAST_WORD || currentActionType == Defined.ActionType.SPEAK) {
                    afterSpeak();
                }
                else if (GameUtils.isSkillTriggered(currentActionTypeValue, speakNumber)) {
                    showTimerForNumber(speakNumber);
                }
            }
            else if (roomInfo.getRoomStatus() == 0) {
                engine().muteLocalVideo(false);
                engine().enableVideo(true);
            }
        }
    }

    @Override
    public void showGameResult(Game.SGameResult result) {
        super.showGameResult(result);
        engine().muteLocalAudio(true);
    }

    @Override
    protected void onViewsReady() {
        // The base adds the weak network sign.
        super.onViewsReady();
        // The four-tile view is built once views exist, and its container stays hidden until
        // onWolfKillAction shows it.
        discussView = new WerewolfDiscussView(activity);
        wolfContainer.addView(discussView);
        wolfContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLeaveRoom(Room.SLeaveRoom sLeaveRoom) {
        // The layout reacts only when roomStatus is 1 and the leaving seat held a player. A viewer
        // holding a wolf card sees that player's tile covered, and that player's uid is bound to a
        // canvas holding no view. Anyone else gets the speaker timer again if a skill is
        // triggered.
        if (roomStatus == 1
                && getSeatPlayer(sLeaveRoom.getLeaveNum()) != null) {
            if (getSelfPlayer().hasWolfCard()) {
                // 去掉对应的用户
                for (WerewolfVideoView videoView : discussView.getVideoViews()) {
                    if (videoView.getNum() == sLeaveRoom.getLeaveNum()) {
                        // 设置无网络
                        videoView.setCloseViewVisible(true);
                        PlayerView playerView = getPlayerView(sLeaveRoom.getLeaveNum());
                        if (playerView != null && playerView.getPlayer() != null) {
                            VideoCanvas canvas = new VideoCanvas(null, 1, playerView.getPlayer().getUserIdValue());
                            getRtcEngine().setupRemoteVideo(canvas);
                            playerView.setVoiceInputViewShown(false);
                        }
                    }
                }
            }
            else {
                if (GameUtils.isSkillTriggered(currentActionTypeValue, speakNumber)) {
                    showTimerForNumber(speakNumber);
                }
            }
        }
        // The seat's player is looked up here, ahead of super.showLeaveRoom, and its uid is
        // removed from uidToNum.
        Player player = getSeatPlayer(sLeaveRoom.getLeaveNum());
        if (player != null) {
            uidToNum.delete(player.getUserIdValue());
        }
        super.showLeaveRoom(sLeaveRoom);
    }

    @Override
    protected void afterWolfKill() {
        // Only a seated player (number above 0) presses the bottom bar's center button. An open
        // input dialog is dismissed with state loss allowed, which does not throw after the
        // activity state is saved.
        if (getSelfPlayer().number > 0) {
            bottomBar.pressCenterButton();
        }
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onSelfDestruct() {
        super.onSelfDestruct();
        // A positive speakNumber shows that seat's timer; 0 or below returns to the placeholder.
        if (speakNumber > 0) {
            showTimerForNumber(speakNumber);
        } else {
            afterSpeak();
        }
    }

    @Override
    protected void onDayCommonAction(Game.SGameAction action) {
        super.onDayCommonAction(action);
        // Day actions unmute the remote audio that the night handlers mute.
        engine().muteAllRemoteAudio(false);
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 预言家动作
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onSeerCheckAction(Game.SGameAction action) {
        super.onSeerCheckAction(action);
        // Sends delayed action 5 after 2000 ms, then mutes remote audio for the seer's turn.
        sendDelayedAction(5, false, 2000);
        engine().muteAllRemoteAudio(true);
    }

    @Override
    protected void onGuardAction(Game.SGameAction action) {
        super.onGuardAction(action);
        engine().muteAllRemoteAudio(true);
    }

    @Override
    protected void onNightCommonAction(Game.SGameAction action) {
        super.onNightCommonAction(action);
        // Players who can act send delayed action 14 after 1000 ms. Remote audio is muted unless
        // the viewer holds a wolf card and is seated (selfNum above 0), so only seated wolves
        // leave remote audio as it was.
        if (getSelfPlayer().isActionable()) {
            sendDelayedAction(14, false, 1000);
        }
        if (!getSelfPlayer().hasWolfCard() || selfNum <= 0) {
            engine().muteAllRemoteAudio(true);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 聊天阶段
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onSpeakAction(Game.SGameAction action) {
        super.onSpeakAction(action);
        // The bottom bar goes to state 13, then scheduleRetry shows the local camera.
        bottomBar.setCurrentState(13);
        scheduleRetry();
    }

    /**
     * Shows videoSurface alone, hides the wolf tiles and chat, lights the self voice indicator and
     * starts local video on the renderer. ensureRendererView must run before child 0 is cast,
     * because an empty container would give null.
     */
    protected void scheduleRetry() {
        videoSurface.setVisibility(View.VISIBLE);
        wolfContainer.setVisibility(View.INVISIBLE);
        discussView.setVisibility(View.INVISIBLE);
        chatContent.setVisibility(View.INVISIBLE);
        getSelfView().setVoiceInputViewShown(true);
        ensureRendererView();
        SurfaceView render = (SurfaceView) videoSurface.getChildAt(0);
        engine().startLocalVideo(render);
    }

    /**
     * Reverses scheduleRetry. Chat comes back, the video areas hide, local video is bound to no
     * view, and the self countdown is reset with -1. The renderer is still ensured, so
     * videoSurface keeps one child for reuse.
     */
    protected void showPlaceholder() {
        chatContent.setVisibility(View.VISIBLE);
        videoSurface.setVisibility(View.INVISIBLE);
        wolfContainer.setVisibility(View.INVISIBLE);
        discussView.setVisibility(View.INVISIBLE);
        ensureRendererView();
        engine().setupLocalVideo((SurfaceView) null);
        PlayerView playerView = getSelfView();
        if (playerView != null) {
            playerView.setCountdown(-1L);
            playerView.setVoiceInputViewShown(false);
        }
    }

    @Override
    protected void onLastWordAction(Game.SGameAction action) {
        super.onLastWordAction(action);
        bottomBar.setCurrentState(16);
        scheduleRetry();
    }

    @Override
    public void showCountdown(int number, long time) {
        // An unknown seat only gets sound effect 9. A seat with a view shows its countdown and
        // voice indicator, the role is set to 2 and remote audio is unmuted.
        MusicManager.getInstance().playEffect(9);
        PlayerView view = getPlayerView(number);
        if (view != null) {
            view.setVoiceInputViewShown(true);
            view.setCountdown(time);
            engine().setClientRole(2);
            engine().muteAllRemoteAudio(false);
        }
    }

    @Override
    protected void showTimerForNumber(int num) {
        // A call for the viewer's own seat does nothing.
        if (num == selfNum) return;
        videoSurface.setVisibility(View.INVISIBLE);
        // The old renderer is wiped and removed, so the next ensureRendererView builds a fresh
        // SurfaceView. showRemoteVideo fills it when the speaker's first frame is decoded.
        clearVideoSurface();
        videoSurface.removeAllViews();
        chatContent.setVisibility(View.VISIBLE);
        wolfContainer.setVisibility(View.INVISIBLE);
        discussView.setVisibility(View.INVISIBLE);
        PlayerView view = getPlayerView(num);
        // Only a seat holding a player is handled: its uid is bound to a canvas holding no view,
        // its countdown and voice indicator are reset, and both local and all remote audio are
        // muted.
        if (view != null && view.getPlayer() != null) {
            VideoCanvas canvas = new VideoCanvas(null, 1, view.getPlayer().getUserIdValue());
            getRtcEngine().setupRemoteVideo(canvas);
            view.setCountdown(-1L);
            view.setVoiceInputViewShown(false);
            engine().muteLocalAudio(true);
            engine().muteAllRemoteAudio(true);
        }
    }

    /**
     * Paints the renderer black and then clears it to transparent, so the previous stream's last
     * frame is not left on screen. lockCanvas can return null when the surface is not ready, in
     * which case nothing is drawn or posted. unlockCanvasAndPost sits in finally, so a drawing
     * error still releases the canvas.
     */
    private void clearVideoSurface() {
        if (videoSurface.getChildCount() > 0) {
            View renderer = videoSurface.getChildAt(0);
            if (renderer instanceof SurfaceView) {
                SurfaceHolder holder = ((SurfaceView) renderer).getHolder();
                if (holder != null) {
                    Canvas canvas = holder.lockCanvas(null);
                    try {
                        if (canvas != null) {
                            canvas.drawColor(Color.BLACK);
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (canvas != null) {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void afterSpeak() {
        // Both the end of speech and the end of last words fall back to showPlaceholder.
        showPlaceholder();
    }

    @Override
    protected void afterLastWord() {
        showPlaceholder();
    }

    @Override
    protected void onWolfKillAction(Game.SGameAction action) {
        super.onWolfKillAction(action);
        // Sends delayed action 3 after 2000 ms. The wolf view then replaces chat, the bottom bar
        // goes to state 21 and remote audio is unmuted.
        sendDelayedAction(3, false, 2000);

        wolfContainer.setVisibility(View.VISIBLE);
        discussView.setVisibility(View.VISIBLE);
        chatContent.setVisibility(View.INVISIBLE);
        if (selfView != null) {
            selfView.setVoiceInputViewShown(true);
        }
        bottomBar.setCurrentState(21);
        engine().muteAllRemoteAudio(false);
        // 狼人同屏
        for (int i = 0; i < playerInfos.size(); i++) {
            // Tiles are filled by position: the seat number in the i-th playerInfos entry goes to
            // the i-th of the four tiles, and entries past the fourth get no tile. Each tile
            // starts covered by its close view.
            PlayerView playerView = getPlayerView(playerInfos.get(i).first);
            if (playerView != null) {
                if (i < discussView.getVideoViews().size()) {
                    WerewolfVideoView videoView = discussView.getVideoViews().get(i);
                    videoView.setNum(playerView.getPlayNum());
                    videoView.setNumView(playerView.getPlayNum() == selfNum);
                    videoView.setDead(playerView.isDeadVisible());
                    videoView.setCloseViewVisible(true);
                }
            }
        }

        // For each living player with a view, the matching tile gets a renderer if its video area
        // is empty. Only the viewer's own tile starts local video and is uncovered here; other
        // wolves' tiles are uncovered by bindWolfVideo when their first frame is decoded.
        for (int i = 0; i < playerViews2.size(); i++) {
            PlayerView playerView = playerViews2.valueAt(i);
            if (playerView == null || playerView.getPlayer() == null) continue;
            if (playerView.isDeadVisible()) continue;
            for (int j = 0; j < discussView.getVideoViews().size(); j++) {
                WerewolfVideoView videoView = discussView.getVideoViews().get(j);
                if (videoView.getNum() == playerView.getNum()) {
                    if (videoView.getVideoArea().getChildCount() == 0) {
                        SurfaceView surfaceView = RtcEngine.CreateRendererView(AppController.getAppContext());
                        // Both z-order flags place the surface above the window's own surface, so
                        // the layout does not draw over the video.
                        surfaceView.setZOrderOnTop(true);
                        surfaceView.setZOrderMediaOverlay(true);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        videoView.getVideoArea().addView(surfaceView, lp);
                    }
                    // 设置本地视频
                    if (videoView.getNum() == selfNum) {
                        SurfaceView surfaceView = (SurfaceView) videoView.getVideoArea().getChildAt(0);
                        engine().startLocalVideo(surfaceView);
                        videoView.setCloseViewVisible(false);
                    }
                    // Stops at the first tile carrying this number.
                    break;
                }
            }
        }
    }

    @Override
    protected void afterWolfKillEnd() {
        wolfContainer.setVisibility(View.INVISIBLE);
        discussView.setVisibility(View.INVISIBLE);
        chatContent.setVisibility(View.VISIBLE);
        engine().setupLocalVideo((SurfaceView) null);
        if (playerViews2 != null) {
            for (int i = 0; i < playerViews2.size(); i++) {
                PlayerView view = playerViews2.valueAt(i);
                if (view != null) {
                    view.setKeepVolumeShown(false);
                    view.setVoiceInputViewShown(false);
                    if (view.getPlayer() != null) {
                        VideoCanvas canvas = new VideoCanvas(null, 1, view.getPlayer().getUserIdValue());
                        getRtcEngine().setupRemoteVideo(canvas);
                    }
                }
            }
        }

        if (selfView != null) {
            selfView.setVoiceInputViewShown(false);
        }
        sendDelayedAction(14, false, 1000);
    }

    @Override
    public void onFirstRemoteVideoDecoded2(final int uid, final int width, final int height, final int elapsed) {
        Log.d("NineLrsVideoRoom", "onFirstRemoteVideoDecoded() called with: uid = [" + uid + "], width = [" + width
                + "], height = [" + height + "], elapsed = [" + elapsed + "], currentActionType = [" + currentActionType + "]");
        // The SDK callback is posted to the UI thread and dropped if the activity is finishing.
        // During wolf kill the decoded uid goes to its wolf tile; otherwise, when a skill is
        // triggered for speakNumber, it fills the speaker surface.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                // 绑定狼人的视频
                if (currentActionType == Defined.ActionType.WOLF_KILL) {
                    bindWolfVideo(uid);
                }
                else if (GameUtils.isSkillTriggered(currentActionTypeValue, speakNumber)) {
                    showRemoteVideo(uid);
                }
            }
        });
    }

    /**
     * Acts only for a uid that maps to a player view: videoSurface is shown over chat and the uid
     * is bound to the renderer at child 0.
     */
    private void showRemoteVideo(int uid) {
        PlayerView playerView = getPlayerViewByUid(uid);
        if (playerView != null) {
            ensureRendererView();
            videoSurface.setVisibility(View.VISIBLE);
            chatContent.setVisibility(View.INVISIBLE);
            SurfaceView surfaceView = (SurfaceView) videoSurface.getChildAt(0);
            if (surfaceView == null) {
                ensureRendererView();
            }
            VideoCanvas canvas = new VideoCanvas(surfaceView, 1, uid);
            getRtcEngine().setupRemoteVideo(canvas);
        }
    }

    /**
     * When videoSurface is empty, adds one renderer SurfaceView filling it (-1 is MATCH_PARENT).
     * With a child already present it does nothing, so repeated calls keep a single renderer.
     */
    public void ensureRendererView() {
        if (videoSurface.getChildCount() == 0) {
            SurfaceView surfaceView = RtcEngine.CreateRendererView(AppController.getAppContext());
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            videoSurface.addView(surfaceView, -1, -1);
        }
    }

    /**
     * Ignores unknown or dead players and players without a tile. The tile's renderer must already
     * exist from onWolfKillAction; if it does, the uid is bound to it and the close view is
     * hidden, otherwise only the voice indicator changes.
     */
    public void bindWolfVideo(int uid) {
        PlayerView playerView = getPlayerViewByUid(uid);
        if (playerView != null && !playerView.isDeadVisible()) {
            playerView.setVoiceInputViewShown(true);
            WerewolfVideoView wolfVideoView = discussView.findVideoViewByNum(playerView.getPlayNum());
            if (wolfVideoView != null) {
                SurfaceView surfaceView = (SurfaceView) wolfVideoView.getVideoArea().getChildAt(0);
                if (surfaceView != null && playerView.getPlayer() != null) {
                    VideoCanvas canvas = new VideoCanvas(surfaceView, 1, playerView.getPlayer().getUserIdValue());
                    getRtcEngine().setupRemoteVideo(canvas);
                    wolfVideoView.setCloseViewVisible(false);
                }
            }
        }
    }

    @Override
    public void onUserVideoMuted(final int uid, final boolean muted) {
        Log.d("NineLrsVideoRoom", "onUserMuteVideo() called with: uid = [" + uid + "], muted = [" + muted + "]");
        // Posted to the UI thread like the decode callback, and the voice indicator follows the
        // mute flag. During wolf kill the matching tile's close view shows while muted. Otherwise
        // the speaker surface hides while the current speaker's video is muted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                PlayerView playerView = getPlayerViewByUid(uid);
                if (playerView != null) {
                    playerView.setVoiceInputViewShown(!muted);
                    if (currentActionType == Defined.ActionType.WOLF_KILL) {
                        if (playerView.getPlayer() != null) {
                            for (WerewolfVideoView videoView : discussView.getVideoViews()) {
                                if (videoView.getNum() == playerView.getPlayNum()) {
                                    videoView.setCloseViewVisible(muted);
                                }
                            }
                        }
                    }
                    else {
                        if (getPlayerNumByUid(uid) == speakNumber) {
                            videoSurface.setVisibility(muted ? View.INVISIBLE: View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 返回键
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean finishCurrentAction() {
        // In game, back restores the layout for the current phase and returns false, using the
        // same order of checks as bindRoomInfo.
        if (roomStatus == 1) {
            // 狼人讨论时
            if (currentActionType == Defined.ActionType.WOLF_KILL) {
                afterWolfKillEnd();
                return false;
            }
            else if (currentActionType == Defined.ActionType.LAST_WORD || currentActionType == Defined.ActionType.SPEAK) {
                afterSpeak();
                return false;
            }
            else if (GameUtils.isSkillTriggered(currentActionTypeValue, speakNumber)) {
                showTimerForNumber(speakNumber);
                return false;
            }
            else if (currentActionType == Defined.ActionType.POLICE_SPEAK) {
                endSpeech();
                return false;
            }
        }
        // Outside a game, or when no phase check above matches, the base class decides.
        return super.finishCurrentAction();
    }

    @Override
    public void onTimedJoin(int hintLevel) {
        // Stops the last-mile test and the preview, then configures the engine with 2 and a value
        // that GameUtils.logNetworkQuality derives from hintLevel.
        engine().disableLastmileTest();
        engine().stopPreview();
        engine().configEngine(2, GameUtils.logNetworkQuality(hintLevel));
    }

    @Override
    public void onRoomInfoEvent(Room.SRoomInfo roomInfo) {
        super.onRoomInfoEvent(roomInfo);
        if (roomInfo != null) {
            // Remote audio follows the night flag: it is muted at night and unmuted by day.
            engine().muteAllRemoteAudio(roomInfo.getNight());
        }
    }

    @Override
    protected void onDestroy() {
        // The RTC engine is reset before super.onDestroy. Preview stops for the viewer's uid,
        // video is disabled and remote audio unmuted before the channel is left, and this activity
        // stops listening to dispatched events.
        engine().refreshRemoteStates();
        engine().preview(false, null, getSelfPlayer().getUserIdValue());
        engine().enableVideo(false);
        engine().muteAllRemoteAudio(false);
        engine().leaveChannel(getRoomNo());
        eventDispatcher().removeListener(this);
        MusicManager.getInstance().clearEngine();
        super.onDestroy();
    }
}
