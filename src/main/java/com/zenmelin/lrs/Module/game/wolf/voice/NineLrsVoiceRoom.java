/*
 * Drives the game's voice channel and each seat's mic indicator as room, action and countdown
 * events arrive. Most handlers first let the base activity react. They then mute or unmute the
 * local mic and all remote audio through engine(), and show or hide the voice-input indicator on
 * the PlayerView for a seat. The decisions rest on state held by the base activity: roomStatus,
 * selfNum, speakNumber, currentActionType, playerViews2, selfView and bottomBar. Ending a turn
 * (afterSpeak, afterLastWord, showTimerForNumber) mutes the local mic, while showCountdown makes
 * the other players audible again.
 */
package com.zenmelin.lrs.Module.game.wolf.voice;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Manager.sound.MusicManager;
import com.zenmelin.lrs.Module.game.wolf.AgoraProxyActivity;
import com.zenmelin.lrs.Module.game.wolf.base.bean.Player;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.Module.game.wolf.base.widget.PlayerView;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Game;
import com.zenmelin.wolf.common.protocol.Room;

import io.agora.rtc.video.VideoCanvas;

/**
 * Voice-room screen for the nine-player game; reacts to room, action and countdown events by
 * toggling player mic indicators and the voice channel.
 */
public class NineLrsVoiceRoom extends AgoraProxyActivity {

  @Override public int getLayoutId() {
    return ResourceHelper.getLayoutId("activiy_voice_game_room");
  }

  @Override public void showLeaveRoom(Room.SLeaveRoom leaveRoom) {
    // The leaving seat's player is looked up here, before super.showLeaveRoom is called at the
    // end; the same reference is used for the uidToNum cleanup below.
    Player leaved = getSeatPlayer(leaveRoom.getLeaveNum());
    if (roomStatus == 1) {
      if (leaved != null) {
        // When the own player holds a wolf card, the leaver's view is found by scanning every
        // entry of playerViews2 and comparing getPlayNum, not by indexing the array by seat.
        if (getSelfPlayer().hasWolfCard() && playerViews2 != null) {
          for (int i = 0; i < playerViews2.size(); i++) {
            PlayerView view = playerViews2.valueAt(i);
            if (view != null && view.getPlayNum() == leaveRoom.getLeaveNum()) {
              Player player = view.getPlayer();
              if (player != null) {
                // Binding a VideoCanvas with a null view to the leaver's uid detaches remote
                // rendering for that user before the indicator is hidden.
                getRtcEngine().setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, player.getUserIdValue()));
                view.setVoiceInputViewShown(false);
              }
            }
          }
        } else if (GameUtils.isSkillTriggered(currentActionTypeValue, speakNumber)) {
          showTimerForNumber(speakNumber);
        }
      }
    }
    if (leaved != null) {
      // This runs for any known leaver, whatever roomStatus is, so the uid no longer maps to the
      // vacated seat.
      uidToNum.delete(leaved.getUserIdValue());
    }
    super.showLeaveRoom(leaveRoom);
  }

  @Override public void onTimedJoin(int elapse) {
    // The network test and preview are stopped before the engine is reconfigured with a quality
    // value that GameUtils derives from the join delay.
    engine().disableLastmileTest();
    engine().stopPreview();
    engine().configEngine(2, GameUtils.logNetworkQuality(elapse));
  }

  /**
   * A null room info changes nothing. Status 1 resumes the in-progress phase from
   * currentActionType; status 0 lets the other players be heard.
   */
  @Override protected void bindRoomInfo(Room.SRoomInfo roomInfo) {
    if (roomInfo != null) {
      // The local mic is muted for every non-null room info, before the status is checked.
      engine().muteLocalAudio(true);
      if (roomInfo.getRoomStatus() == 1) {
        engine().setClientRole(2);
        engine().muteAllRemoteAudio(true);
        // The branch follows currentActionType. For example, status 1 with SPEAK or LAST_WORD runs
        // afterSpeak, which clears the own countdown and keeps the mic muted.
        if (currentActionType == Defined.ActionType.WOLF_KILL) {
          afterWolfKillEnd();
        } else if (currentActionType == Defined.ActionType.LAST_WORD || currentActionType == Defined.ActionType.SPEAK) {
          afterSpeak();
        } else if (GameUtils.isSkillTriggered(currentActionTypeValue, speakNumber)) {
          showTimerForNumber(speakNumber);
        }
      } else if (roomInfo.getRoomStatus() == 0) {
        engine().muteAllRemoteAudio(false);
      }
    }
  }

  @Override public void showGameStart(Room.SGameStart gameStart) {
    super.showGameStart(gameStart);
    // At game start, both directions of audio are silenced and the network test is stopped.
    engine().setClientRole(2);
    engine().muteAllRemoteAudio(true);
    engine().muteLocalAudio(true);
    engine().disableLastmileTest();
  }

  @Override public void showGameReview(Game.SGameReview gameReview) {
    super.showGameReview(gameReview);
    engine().muteLocalAudio(true);
  }

  @Override public void showGameResult(Game.SGameResult gameResult) {
    super.showGameResult(gameResult);
    engine().muteLocalAudio(true);
  }

  @Override protected void onSpeakAction(Game.SGameAction action) {
    super.onSpeakAction(action);
    // The own indicator is shown, but local audio stays muted here; only remote audio state
    // changes later in showCountdown.
    bottomBar.setCurrentState(12);
    getSelfView().setVoiceInputViewShown(true);
    engine().muteAllRemoteAudio(true);
    engine().muteLocalAudio(true);
  }

  @Override protected void onLastWordAction(Game.SGameAction action) {
    super.onLastWordAction(action);
    getSelfView().setVoiceInputViewShown(true);
    bottomBar.setCurrentState(15);
    engine().muteAllRemoteAudio(true);
    engine().muteLocalAudio(true);
  }

  // 狼同学
  @Override protected void onWolfKillAction(Game.SGameAction action) {
    super.onWolfKillAction(action);
    // Unlike the seer action, which mutes remote audio, this handler unmutes remote audio and
    // stops the preview.
    sendDelayedAction(3, false, 2000);
    bottomBar.setCurrentState(21);
    engine().stopPreview();
    engine().muteAllRemoteAudio(false);

    if (selfView != null) {
      selfView.setVoiceInputViewShown(true);
    }
  }

  @Override protected void afterWolfKill() {
    // The center button is pressed only for a seated player, meaning a number greater than 0.
    if (getSelfPlayer().number > 0) {
      bottomBar.pressCenterButton();
    }
    if (inputDialog != null && inputDialog.isShowing()) {
      // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
      // state.
      inputDialog.dismissAllowingStateLoss();
    }
    engine().setClientRole(2);
    engine().muteLocalAudio(true);
  }

  // 预言家
  @Override protected void onSeerCheckAction(Game.SGameAction action) {
    super.onSeerCheckAction(action);
    sendDelayedAction(5, false, 2000);
    engine().muteAllRemoteAudio(true);
  }

  // 天亮/天黑
  @Override protected void onDayCommonAction(Game.SGameAction action) {
    super.onDayCommonAction(action);
    engine().muteAllRemoteAudio(false);
  }

  // 天亮/天黑
  @Override protected void onNightCommonAction(Game.SGameAction action) {
    super.onNightCommonAction(action);

    // The delayed action is sent only when the own player is actionable; afterWolfKillEnd sends
    // the same action without this check.
    if (getSelfPlayer().isActionable()) {
      sendDelayedAction(14, true, 1000);
    }
    // Players without a wolf card, or without a seat (selfNum 0 or less), stop hearing the others
    // at night.
    if (!getSelfPlayer().hasWolfCard() || selfNum <= 0) {
      engine().muteAllRemoteAudio(true);
    }
  }

  @Override protected void showTimerForNumber(int number) {
    // The own seat is skipped; for another seat a countdown of -1 clears the timer and the
    // channel goes quiet.
    if (number != selfNum) {
      PlayerView view = getPlayerView(number);
      if (view != null) {
        view.setVoiceInputViewShown(false);
        view.setCountdown(-1L);
        engine().setClientRole(2);
        engine().muteAllRemoteAudio(true);
        engine().muteLocalAudio(true);
      }
    }
  }

  /**
   * Playing effect 9 and hearing the others again only happen if a view exists for that seat
   * number.
   */
  @Override public void showCountdown(int num, long countdown) {
    PlayerView view = getPlayerView(num);
    if (view != null) {
      view.setVoiceInputViewShown(true);
      view.setCountdown(countdown);
      MusicManager.getInstance().playEffect(9);
      engine().setClientRole(2);
      engine().muteAllRemoteAudio(false);
    }
  }

  @Override protected void afterSpeak() {
    // Only the own seat is touched. If no view exists for selfNum, nothing is muted and the role
    // is left unchanged.
    PlayerView view = getPlayerView(selfNum);
    if (view != null) {
      view.setVoiceInputViewShown(false);
      view.setCountdown(-1L);
      engine().setClientRole(2);
      engine().muteLocalAudio(true);
    }
  }

  @Override protected void afterLastWord() {
    PlayerView pv = getPlayerView(selfNum);
    if (pv != null) {
      pv.setVoiceInputViewShown(false);
      pv.setCountdown(-1L);
      engine().setClientRole(2);
      engine().muteLocalAudio(true);
    }
  }

  @Override protected void afterWolfKillEnd() {
    // Every seat's keep-volume and voice-input flags are cleared, all audio is muted, and the same
    // delayed action as in onNightCommonAction is then sent after 1000 ms.
    bottomBar.cancelAllTouches();
    engine().setClientRole(2);
    engine().muteLocalAudio(true);
    engine().muteAllRemoteAudio(true);

    if (playerViews2 != null) {
      for (int i = 0; i < playerViews2.size(); i++) {
        PlayerView view = playerViews2.valueAt(i);
        if (view != null) {
          view.setKeepVolumeShown(false);
          view.setVoiceInputViewShown(false);
        }
      }
    }

    if (selfView != null) {
      selfView.setVoiceInputViewShown(false);
    }

    sendDelayedAction(14, true, 1000);
  }

  /**
   * The channel named by the room number is left while the room number can still be read;
   * callbacks are cleared before super.
   */
  @Override protected void onDestroy() {
    engine().refreshRemoteStates();
    engine().stopPreview();
    engine().enableVideo(false);
    engine().leaveChannel(getRoomNo());
    eventDispatcher().removeListener(this);
    // The music engine is cleared only after the channel is left and the listener is removed.
    MusicManager.getInstance().clearEngine();
    super.onDestroy();
  }

  @Override protected void onSelfDestruct() {
    super.onSelfDestruct();
    bottomBar.cancelAllTouches();
    // With speakNumber 3 and selfNum 5, seat 3's timer is cleared. With speakNumber 0, the own
    // seat is reset through afterSpeak instead.
    if (speakNumber > 0) {
      showTimerForNumber(speakNumber);
    } else {
      afterSpeak();
    }
  }

  @Override protected void onRoomInfoUpdated(Room.SRoomInfo roomInfo) {
    super.onRoomInfoUpdated(roomInfo);
  }

  @Override protected void refreshPlayers() {
    // Refreshing the players only stops the background music here.
    MusicManager.getInstance().stopMusic();
  }

  @Override protected void onNightChanged(boolean nightValue) {
    super.onNightChanged(nightValue);
    // Music stops only when the room switches to day, that is, when nightValue is false.
    if (!nightValue) {
      MusicManager.getInstance().stopMusic();
    }
  }

  @Override public void onRoomInfoEvent(Room.SRoomInfo roomInfoEvent) {
    super.onRoomInfoEvent(roomInfoEvent);
    if (roomInfoEvent != null) {
      // The other players are muted only while the room reports night.
      engine().muteAllRemoteAudio(roomInfoEvent.getNight());
    }
  }
}
