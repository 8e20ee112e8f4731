/*
 * Numbers every registered seat and gives police speech the speech layout: the local camera when
 * it starts, and at its end either the speaker's timer or the placeholder.
 */
package com.zenmelin.lrs.Module.game.wolf.video;

import com.zenmelin.wolf.common.protocol.Game;

public class TwelveLrsVideoRoom extends NineLrsVideoRoom {


	@Override
	protected void lockExtraSeats() {
		for (int i = 1; i <= playerViews.size(); i++) {
			getPlayerView(i).setPlayerNum(i);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// 游戏阶段
	// ////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onPoliceSpeakAction(Game.SGameAction action) {
		super.onPoliceSpeakAction(action);
		scheduleRetry();
	}

	@Override
	protected void onSergeantAction(Game.SGameAction action) {
		super.onSergeantAction(action);
	}

	@Override
	protected void endSpeech() {
		super.endSpeech();
		// A speakNumber of 0 or below, or the viewer's own seat, ends in the placeholder; any
		// other seat shows that seat's timer.
		if (speakNumber > 0 && speakNumber != selfNum)
			showTimerForNumber(speakNumber);
		else
			afterSpeak();

	}

}
