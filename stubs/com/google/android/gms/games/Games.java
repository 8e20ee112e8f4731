/*
 * Stand-in for play-services-games' com.google.android.gms.games.Games, which no registry here
 * serves ("not-served"). Only the client getters the SDK's leaderboard/achievement code calls.
 * Like the real API, a client needs the signed-in Google account.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {

    /**
     * The activity goes unused here, unlike the real client.
     */
    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        if (account == null) {
            throw new NullPointerException("GoogleSignInAccount must not be null");
        }
        return new LeaderboardsClient(account);
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        if (account == null) {
            throw new NullPointerException("GoogleSignInAccount must not be null");
        }
        return new AchievementsClient(account);
    }
}
