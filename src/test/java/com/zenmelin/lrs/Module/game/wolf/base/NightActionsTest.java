/*
 * Plays the night roles of a single game. game() starts a game as the given role, and the test
 * pushes that role's prompt with GamePlay.action. The test then long-presses seats or clicks bar
 * buttons and compares the elect strings sent. refused covers presses the rules turn down: the
 * expected toast appears and the elect count stays the same. Server replies pushed afterwards,
 * such as wolf picks, a seer card or a death, are awaited through seat state.
 */
package com.zenmelin.lrs.Module.game.wolf.base;

import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.await;
import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenmelin.lrs.Module.game.wolf.RoomTesting;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Defined.ActionType;
import com.zenmelin.wolf.common.protocol.Defined.ActorType;
import com.zenmelin.wolf.common.protocol.Game;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The night's roles act on the server's prompts by long-pressing a seat or the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class NightActionsTest {

    @After
    public void tearDown() throws Exception {
        RoomTesting.closeAll();
    }

    /**
     * Every test starts its game before pushing the role's prompt, since the prompts come after
     * GAME_START.
     */
    private static GamePlay game(ActorType role) throws Exception {
        GamePlay g = new GamePlay(Defined.GameType.SINGLE, role);
        g.action(ActionType.GAME_START, null);
        return g;
    }

    /** A long press on seat n that the rules refuse: a toast with this text, nothing sent. */
    private static void refused(GamePlay g, int n, String toast) throws Exception {
        // The toast is read right after the press with no wait, and the unchanged count shows
        // nothing went out.
        int before = g.elects();
        g.longPress(n);
        assertEquals(ResourceHelper.getString(toast), ShadowToast.getTextOfLatestToast());
        assertEquals(before, g.elects());
    }

    @Test
    public void wolvesKillSeeEachOthersPicksAndGiveUp() throws Exception {
        final GamePlay g = game(ActorType.WOLF);
        // The prompt's list carries seats 1 and 4; the next check shows seat 4 then reads as a
        // fellow wolf.
        g.action(ActionType.WOLF_KILL, "[{\"first\":1,\"second\":1},{\"first\":4,\"second\":1}]");
        assertEquals(ActorType.WOLF, g.seat(4).getCurrentAliveActorType());
        int n = g.elects();
        g.longPress(3);
        assertEquals("1,0,3,false", g.elect(n));
        // Wolf 4 picks seat 3 too: the seat shows both wolves' picks.
        push(g.me.id, 3102, Game.SGameWolfElect.newBuilder().setGameId(GamePlay.GAME)
                .addElectList(Game.SGameWolfElect.Elect.newBuilder().setFromActorNum(1).setToActorNum(3))
                .addElectList(Game.SGameWolfElect.Elect.newBuilder().setFromActorNum(4).setToActorNum(3)).build());
        // Waits for seat 3 to list wolf 4's pick; wolf 1's pick must still be there after the
        // update.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return g.seat(3).getWolfSelectedList().contains(4);
            }
        });
        assertTrue(g.seat(3).getWolfSelectedList().contains(1));
        // The user's pick stands: pressing the seat again sends nothing.
        n = g.elects();
        g.longPress(3);
        // Same fixed wait as for a vote, since an absent elect cannot be awaited.
        Thread.sleep(300);
        assertEquals(n, g.elects());
        n = g.elects();
        // Giving up through the red button sends its own elect without a seat press.
        g.click("btn_cancel");
        assertEquals("1,1,0,false", g.elect(n));
    }

    @Test
    public void seerChecksAndSeesTheCard() throws Exception {
        final GamePlay g = game(ActorType.SEER);
        g.action(ActionType.SEER_CHECK, null);
        // The check prompt shows bar state 27 before any seat is pressed.
        await(g.barState(27));
        // The user sits in seat 1, so checking seat 1 is refused as checking self.
        refused(g, 1, "dont_check_self");
        int n = g.elects();
        g.longPress(3);
        assertEquals("2,0,3,false", g.elect(n));
        // The check reply names seat 3 and a wolf identity; the seat turns revealed and an
        // IdentifyCardDialog opens.
        push(g.me.id, 3111, Game.SSeerCheck.newBuilder().setGameId(GamePlay.GAME).setActorNum(3)
                .setIdenType(ActorType.WOLF.getNumber()).setIdCardNum(1).setEndTime(GamePlay.now() + 5000).build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return g.seat(3).isActorRevealed();
            }
        });
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.zenmelin.lrs.Widget.dialog.IdentifyCardDialog);
        // A fresh check prompt still remembers seat 3, so pressing it is refused as already
        // checked.
        g.action(ActionType.SEER_CHECK, null);
        refused(g, 3, "already_checked_this_one");
    }

    @Test
    public void witchSavesAndPoisons() throws Exception {
        GamePlay g = game(ActorType.WITCH);
        // The third argument 5 brings up the save bar, state 18; save sends its elect from the bar
        // alone.
        g.action(ActionType.WITCH_DRUG, null, 5);
        await(g.barState(18));
        int n = g.elects();
        g.click("btn_save");
        assertEquals("3,0,0,true", g.elect(n));
        g.action(ActionType.WITCH_POSION, null);
        await(g.barState(17));
        // The poison bar is state 17, and the witch in seat 1 cannot poison self.
        refused(g, 1, "dont_poison_self");
        n = g.elects();
        g.longPress(6);
        assertEquals("10,0,6,true", g.elect(n));
    }

    @Test
    public void guardProtectsAnotherThanLastNight() throws Exception {
        GamePlay g = game(ActorType.GUARD);
        // The prompt names seat 3 as guarded, so seat 3 is refused and seat 4 is accepted.
        g.action(ActionType.GUARD_ACT, "{\"guarded\":3}");
        await(g.barState(19));
        refused(g, 3, "dont_guard_the_same_player_consequent");
        int n = g.elects();
        g.longPress(4);
        assertEquals("12,0,4,false", g.elect(n));
    }

    @Test
    public void hunterShootsAnotherOrHoldsTheEventShot() throws Exception {
        final GamePlay g = game(ActorType.HUNTER);
        g.action(ActionType.HUNTER_FIRE, null);
        // The hunter in seat 1 cannot shoot self.
        refused(g, 1, "cant_take_self");
        int n = g.elects();
        g.longPress(2);
        assertEquals("5,0,2,false", g.elect(n));
        // The shot's death: the hunter is shown and the dead seat's card comes up.
        push(g.me.id, 3103, Game.SActorDead.newBuilder().setGameId(GamePlay.GAME).setActionType(5).setKiller(1)
                .setEndTime(GamePlay.now() + 5000).addDeadNum(2).build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return g.seat(2).isDeadVisible();
            }
        });
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.zenmelin.lrs.Widget.dialog.OutCardDialog);
        // A shot the server names no hunter for (killer 0) kills all the same.
        push(g.me.id, 3103, Game.SActorDead.newBuilder().setGameId(GamePlay.GAME).setActionType(5)
                .setEndTime(GamePlay.now() + 5000).addDeadNum(5).build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return g.seat(5).isDeadVisible();
            }
        });
        // The EVENT_FIRE prompt is answered from the red button, not by a seat press.
        g.action(ActionType.EVENT_FIRE, null);
        n = g.elects();
        g.click("btn_cancel");
        assertEquals("28,1,1,false", g.elect(n));
    }
}
