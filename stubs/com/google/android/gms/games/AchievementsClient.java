/*
 * Stand-in for play-services-games' AchievementsClient, which no registry here serves. Unlocks and
 * increments are written to the log under the tag "PlayGames".
 */
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class AchievementsClient {
    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Only logs; nothing reaches Play Games.
     */
    public void unlock(String achievementId) {
        Log.i("PlayGames", "unlock " + achievementId + " by " + account.getId());
    }

    public void increment(String achievementId, int numSteps) {
        Log.i("PlayGames", "increment " + achievementId + " " + numSteps + " by " + account.getId());
    }
}
