/*
 * Turns game and social events into analytics calls. A lazily created singleton owns one
 * TrackingService, a ThirdPartyTracker, and most methods write a debug line under the TrackEvent
 * tag, then send a category/action event, a named event on the application context, or both. The
 * follow and blacklist changes read the UserRelation from UserSession, adjust its counts in place,
 * store it back and only then report the new totals. reportGameStart and reportActorType turn
 * integer codes into events, and codes they do not match send nothing.
 */
package com.zenmelin.lrs.Manager.sdk;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.basic.bean.UserRelation;
import com.zenmelin.wolf.common.util.Logger;

public class TrackEventManager implements SdkConfig {

    /**
     * Volatile so the double-checked locking in getInstance cannot hand another thread a reference
     * to a partly built instance.
     */
    private static volatile TrackEventManager instance;
    /**
     * Fixed at construction and not reassigned in this class, so every event goes through
     * ThirdPartyTracker and its Tapjoy connection check.
     */
    private TrackingService tracker = new ThirdPartyTracker();

    private TrackEventManager() {}

    public static TrackEventManager getInstance() {
        // The unlocked check keeps the common path lock-free once created; the locked recheck
        // stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (TrackEventManager.class) {
                if (instance == null) {
                    instance = new TrackEventManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sent to both sinks; the named event has a null parameter map, which ThirdPartyTracker hands
     * unchanged to TalsaRen.trackEvent.
     */
    @Override
    public void load() {
        Logger.debugWithTag("TrackEvent", "play game login");
        tracker.trackEvent("Playgame", "login");
        tracker.logEvent(AppController.getAppContext(), "login", null);
    }

    @Override
    public void trackMainMenu() {
        Logger.debugWithTag("TrackEvent", "play game main menu");
        tracker.trackEvent("Playgame", "Main Menu");
        tracker.logEvent(AppController.getAppContext(), "Main Menu", null);
    }

    /**
     * Joining reaches only the category/action sink; no named event is logged for it.
     */
    @Override
    public void init() {
        Logger.debugWithTag("TrackEvent", "play game join game");
        tracker.trackEvent("Playgame", "join_game");
    }

    /**
     * The outcome uses different wording per sink: victory as the action but game win as the named
     * event, and likewise defeat against game defeat.
     */
    @Override
    public void reportWin() {
        Logger.debugWithTag("TrackEvent", "play game victory");
        tracker.trackEvent("Playgame", "victory");
        tracker.logEvent(AppController.getAppContext(), "game win", null);
    }

    @Override
    public void reportLose() {
        Logger.debugWithTag("TrackEvent", "play game defeat");
        tracker.trackEvent("Playgame", "defeat");
        tracker.logEvent(AppController.getAppContext(), "game defeat", null);
    }

    /**
     * Only four combinations send anything, all under category Stage: mode 1 style 0 with 9 or 12
     * identities, mode 1 with a non-zero style and 9, and mode 2 style 0 with 3. Other counts of
     * 3, 6, 9 or 12 only log, an unmatched count logs a not-found line, and a mode other than 1 or
     * 2 does nothing at all.
     */
    @Override
    public void reportGameStart(int mode, int style, int identityCount) {
        if (mode == 1) {
            // Only style 0 selects the video switch; every other value, not just 1, falls to the
            // else branch. Example: mode 1, style 2, identityCount 9 sends Stage/game_03.
            if (style == 0) {
                switch (identityCount) {
                    case 3:
                        Logger.debugWithTag("TrackEvent", "start as single three identity video game");
                        break;
                    case 6:
                        Logger.debugWithTag("TrackEvent", "start as single six identity video game");
                        break;
                    case 9:
                        Logger.debugWithTag("TrackEvent", "start as single nine identity video game");
                        tracker.trackEvent("Stage", "game_02");
                        break;
                    case 12:
                        Logger.debugWithTag("TrackEvent", "start as single twelve identity video game");
                        tracker.trackEvent("Stage", "game_04");
                        break;
                    default:
                        Logger.debugWithTag("TrackEvent", "not found single video num type");
                        break;
                }
            }
            else {
                switch (identityCount) {
                    case 3:
                        Logger.debugWithTag("TrackEvent", "start as single three identity voice game");
                        break;
                    case 6:
                        Logger.debugWithTag("TrackEvent", "start as single six identity voice game");
                        break;
                    case 9:
                        Logger.debugWithTag("TrackEvent", "start as single nine identity voice game");
                        tracker.trackEvent("Stage", "game_03");
                        break;
                    case 12:
                        Logger.debugWithTag("TrackEvent", "start as single twelve identity voice game");
                        break;
                    default:
                        Logger.debugWithTag("TrackEvent", "not found single voice num type");
                        break;
                }
            }
        }
        else if (mode == 2) {
            if (style == 0) {
                switch (identityCount) {
                    case 3:
                        Logger.debugWithTag("TrackEvent", "start as double three identity video game");
                        tracker.trackEvent("Stage", "game_01");
                        break;
                    case 6:
                        Logger.debugWithTag("TrackEvent", "start as double six identity video game");
                        break;
                    case 9:
                        Logger.debugWithTag("TrackEvent", "start as double nine identity video game");
                        break;
                    case 12:
                        Logger.debugWithTag("TrackEvent", "start as double twelve identity video game");
                        break;
                    default:
                        Logger.debugWithTag("TrackEvent", "not found double video num type");
                        break;
                }
            }
            else {
                switch (identityCount) {
                    case 3:
                        Logger.debugWithTag("TrackEvent", "start as double three identity voice game");
                        break;
                    case 6:
                        Logger.debugWithTag("TrackEvent", "start as double six identity voice game");
                        break;
                    case 9:
                        Logger.debugWithTag("TrackEvent", "start as double nine identity voice game");
                        break;
                    case 12:
                        Logger.debugWithTag("TrackEvent", "start as double twelve identity voice game");
                        break;
                    default:
                        Logger.debugWithTag("TrackEvent", "not found double voice num type");
                        break;
                }
            }
        }
    }

    /**
     * Only the sign of change matters: any positive value adds exactly one, and zero or any
     * negative value subtracts one. Example: change 5 turns a followingCount of 10 into 11, and
     * change 0 turns it into 9.
     */
    @Override
    public void changeFollowCount(int change) {
        Logger.debugWithTag("TrackEvent", "play game friend follow");
        UserRelation relation = UserSession.getInstance().getRelation();
        // With no relation in the session nothing is adjusted or reported, though the debug line
        // above has already been written.
        if (relation != null) {
            if (change > 0) {
                relation.followingCount++;
            } else {
                relation.followingCount--;
            }

            UserSession.getInstance().setRelation(relation);

            // The new total goes to both sinks, as the value of friend/follow and as the count
            // parameter of the addFriend event.
            tracker.trackEventWithValue("friend", "follow", relation.followingCount);
            tracker.logEventWithParam(AppController.getAppContext(), "addFriend",
                    "count", relation.followingCount);
        }
    }

    /**
     * The sign rule matches changeFollowCount, but a non-positive change also lowers
     * followingCount and reports it first; no named event is logged. Example: follow 10 and black
     * 2 with change -1 sends friend/follow 9, then friend/blacklist 1.
     */
    @Override
    public void changeBlackCount(int change) {
        Logger.debugWithTag("TrackEvent", "play game friend blacklist");
        UserRelation relation = UserSession.getInstance().getRelation();
        if (relation != null) {
            if (change > 0) {
                relation.blackCount++;
            } else {
                relation.blackCount--;
                relation.followingCount--;
                tracker.trackEventWithValue("friend", "follow", relation.followingCount);
            }
            UserSession.getInstance().setRelation(relation);

            tracker.trackEventWithValue("friend", "blacklist", relation.blackCount);
        }
    }

    /**
     * The six job trackers share one shape, a debug line plus a JOB event whose action is the role
     * name; reportActorType reaches them by integer code.
     */
    public void trackWerewolfJob() {
        Logger.debugWithTag("TrackEvent", "play game job werewolf");
        tracker.trackEvent("JOB", "werewolf");
    }

    public void trackHunterJob() {
        Logger.debugWithTag("TrackEvent", "play game job hunter");
        tracker.trackEvent("JOB", "hunter");
    }

    public void trackVillagerJob() {
        Logger.debugWithTag("TrackEvent", "play game job villager");
        tracker.trackEvent("JOB", "villager");
    }

    public void trackProphetJob() {
        Logger.debugWithTag("TrackEvent", "play game job prophet");
        tracker.trackEvent("JOB", "prophet");
    }

    public void trackWitchJob() {
        Logger.debugWithTag("TrackEvent", "play game job witch");
        tracker.trackEvent("JOB", "witch");
    }

    public void trackGuardJob() {
        Logger.debugWithTag("TrackEvent", "play game job guard");
        tracker.trackEvent("JOB", "guard");
    }

    /**
     * Shares the JOB category with the role trackers but has no code in reportActorType.
     */
    @Override
    public void reportSergeant() {
        Logger.debugWithTag("TrackEvent", "play game job sergeant");
        tracker.trackEvent("JOB", "sergeant");
    }

    /**
     * Both vote outcomes use the vote category and differ only by action.
     */
    @Override
    public void onVoteCast() {
        Logger.debugWithTag("TrackEvent", "play game vote participation");
        tracker.trackEvent("vote", "vote_participation");
    }

    @Override
    public void reportVoteGiveUp() {
        Logger.debugWithTag("TrackEvent", "play game drop vote");
        tracker.trackEvent("vote", "drop_vote");
    }

    /**
     * The game-count milestones go only to the named-event sink, never as category/action events.
     */
    @Override
    public void reportFifthGame() {
        Logger.debugWithTag("TrackEvent", "play game join 5 games");
        tracker.logEvent(AppController.getAppContext(), "finish five game", null);
    }

    @Override
    public void reportFirstGame() {
        Logger.debugWithTag("TrackEvent", "play game join 1 games");
        tracker.logEvent(AppController.getAppContext(), "finish one game", null);
    }

    /**
     * Codes 3 to 8 map in order to werewolf, villager, prophet, witch, hunter and guard; any other
     * code sends and logs nothing. Example: job 7 calls trackHunterJob, which sends JOB/hunter.
     */
    @Override
    public void reportActorType(int job) {
        switch (job) {
            case 3:
                trackWerewolfJob();
                break;
            case 4:
                trackVillagerJob();
                break;
            case 5:
                trackProphetJob();
                break;
            case 6:
                trackWitchJob();
                break;
            case 7:
                trackHunterJob();
                break;
            case 8:
                trackGuardJob();
                break;
            default:
                break;
        }
    }

    /**
     * Resends all three totals of the given relation without touching UserSession; followerCount
     * goes out under the action following, and a null relation is ignored.
     */
    @Override
    public void updateRelation(UserRelation relation) {
        if (relation != null) {
            tracker.trackEventWithValue("friend", "follow", relation.followingCount);
            tracker.trackEventWithValue("friend", "blacklist", relation.blackCount);
            tracker.trackEventWithValue("friend", "following", relation.followerCount);
        }
    }
}
