/*
 * Reuses the video room with six playable seats. bindPlayerViews registers the first three views
 * of each side as seats 1 to 6 and then every further view, and lockExtraSeats numbers those six
 * and locks the rest.
 */
package com.zenmelin.lrs.Module.game.wolf.video;

import android.util.SparseArray;

import com.zenmelin.lrs.Module.game.wolf.base.widget.PlayerView;

public class SixVideoRoom extends NineLrsVideoRoom {


	// ///////////////////////////////////////////////////////////////////////////
	// 头像
	// ///////////////////////////////////////////////////////////////////////////
	@Override
	protected void bindPlayerViews() {
		// Keys start at 1 and follow insertion order, because each put uses size() + 1. Left
		// children 0–2 become 1–3, right children 0–2 become 4–6, then the remaining left and
		// after them the remaining right children follow; with four children per side, left 3 is
		// key 7 and right 3 is key 8. Only the first six get badge and handle positions and the
		// view callback, and each side needs at least three children.
		playerViews = new SparseArray<>(leftPlayerLayout.getChildCount() + rightPlayerLayout.getChildCount());
		for (int i = 0; i < 3; ++i) {
			PlayerView view = (PlayerView) leftPlayerLayout.getChildAt(i);
			view.setBadgePosition(0);
			view.setHandlePosition(1);
			playerViews.put(playerViews.size() + 1, view);
			view.setViewCallback(this);
		}
		for (int i = 0; i < 3; ++i) {
			PlayerView view = (PlayerView) rightPlayerLayout.getChildAt(i);
			view.setBadgePosition(1);
			view.setHandlePosition(0);
			playerViews.put(playerViews.size() + 1, view);
			view.setViewCallback(this);
		}
		for (int i = 3; i < leftPlayerLayout.getChildCount(); i++) {
			PlayerView view = (PlayerView) leftPlayerLayout.getChildAt(i);
			playerViews.put(playerViews.size() + 1, view);
		}
		for (int i = 3; i < rightPlayerLayout.getChildCount(); i++) {
			PlayerView view = (PlayerView) rightPlayerLayout.getChildAt(i);
			playerViews.put(playerViews.size() + 1, view);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// 只用前6个座位，其余锁定
	// ////////////////////////////////////////////////////////////////////////////
	@Override
	protected void lockExtraSeats() {
		// Keys 1 to 6 get their seat numbers; every higher key is locked.
		for (int i = 1; i <= playerViews.size(); i++) {
			if (i <= 6) {
				getPlayerView(i).setPlayerNum(i);
			}
			else {
				getPlayerView(i).setAvatarLocked(true);
			}
		}
	}
}
