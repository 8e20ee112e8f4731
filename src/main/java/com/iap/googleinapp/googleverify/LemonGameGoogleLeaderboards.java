/*
 * Wraps the Google Play Games leaderboards client for three actions: showing all leaderboards,
 * submitting a score, and showing one leaderboard. Each method first reads the last signed-in
 * Google account, and if there is none it logs and returns, so sign-in has to happen elsewhere
 * beforehand. The two display methods fetch an intent asynchronously and start it from the given
 * activity under one shared request code.
 */
package com.iap.googleinapp.googleverify;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.talsaren.android.utils.LogUtil;

/**
 * Google Play 游戏排行榜；需要已登录的 Google 帐号，未登录时不做任何操作。
 */
public class LemonGameGoogleLeaderboards {
	private static final String TAG = "LemonGameGoogleLeaderboards";
	/**
	 * Both leaderboard screens return to the activity's onActivityResult under this code, so it
	 * must differ from the activity's other request codes.
	 */
	private static final int RC_LEADERBOARD_UI = 9004;

	public static void showLeaderboards(final Activity activity) {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
		if (account == null) {
			LogUtil.log(TAG, "google account not signed in");
			return;
		}
		// The intent arrives later through the task's success listener, which is why activity is
		// final: the callback starts the screen from that same activity.
		Games.getLeaderboardsClient(activity, account).getAllLeaderboardsIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
					}
				});
	}

	public static void submitScore(Activity activity, String leaderboardId, int score) {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
		if (account == null) {
			LogUtil.log(TAG, "google account not signed in");
			return;
		}
		// The returned task is not observed, so the caller gets no confirmation that the score was
		// recorded.
		Games.getLeaderboardsClient(activity, account).submitScore(leaderboardId, score);
	}

	public static void showLeaderboard(final Activity activity, String leaderboardId) {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
		if (account == null) {
			LogUtil.log(TAG, "google account not signed in");
			return;
		}
		Games.getLeaderboardsClient(activity, account).getLeaderboardIntent(leaderboardId)
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
					}
				});
	}
}
