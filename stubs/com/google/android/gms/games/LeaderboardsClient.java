/*
 * Stand-in for play-services-games' LeaderboardsClient, which no registry here serves. Scores are
 * written to the log under the tag "PlayGames"; the leaderboard intents name the Play Games
 * screens by action, which nothing on this machine answers.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
    }

    /**
     * Only logs; the score never reaches Play Games.
     */
    public void submitScore(String leaderboardId, long score) {
        Log.i("PlayGames", "submitScore " + leaderboardId + " " + score + " by " + account.getId());
    }
}
