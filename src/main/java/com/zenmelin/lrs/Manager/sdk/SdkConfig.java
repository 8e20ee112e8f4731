package com.zenmelin.lrs.Manager.sdk;

import com.zenmelin.lrs.Module.basic.bean.UserRelation;

/**
 * Gameplay events the game reports to the SDK's trackers; TrackEventManager implements it.
 */
public interface SdkConfig {
    /** After the game server login. */
    void load();

    /** On entering a game room. */
    void init();

    void trackMainMenu();

    void reportWin();

    void reportLose();

    void reportGameStart(int gameType, int mediaType, int numType);

    /**
     * Adjusts the follow counter of the UserRelation held by the tracker.
     */
    void changeFollowCount(int change);

    void changeBlackCount(int change);

    void reportSergeant();

    void onVoteCast();

    void reportVoteGiveUp();

    void reportFifthGame();

    void reportFirstGame();

    void reportActorType(int actorType);

    /**
     * Replaces the counters that changeFollowCount and changeBlackCount later adjust.
     */
    void updateRelation(UserRelation relation);
}
