/*
 * Checks the day steps of a single-identity game in which the app's account sits in seat 1 with a
 * villager card. setUp builds the room through GamePlay and opens the game-start step. Each test
 * opens further steps with g.action and waits for the bottom bar state that step needs. It then
 * acts by long press or bar button and compares the next CGameElect the client sends, written as
 * type,electType,actor,save, with the expected string. Counting elects just before each act lets
 * elect pick the request that act produced. Server pushes play the other players' side.
 */
package com.zenmelin.lrs.Module.game.wolf.base;

import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.await;
import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.push;
import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenmelin.lrs.Module.game.wolf.RoomTesting;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.dialog.OutCardDialog;
import com.zenmelin.lrs.Widget.dialog.VoteResultDialog;
import com.zenmelin.lrs.event.PlayerHolder;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Defined.ActionType;
import com.zenmelin.wolf.common.protocol.Defined.ActorType;
import com.zenmelin.wolf.common.protocol.Game;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The day: votes, deaths, the sheriff's election and badge, speeches and the wolf's self-destruct. */
@RunWith(RobolectricTestRunner.class)
public class DayActionsTest {
    /**
     * Built fresh for each test: the logged-in account, the full room and its open room screen.
     */
    private GamePlay g;

    @Before
    public void setUp() throws Exception {
        g = new GamePlay(Defined.GameType.SINGLE, ActorType.VILLAGE);
        // Every test starts after this step, so the room has left its waiting state.
        g.action(ActionType.GAME_START, null);
    }

    @After
    public void tearDown() throws Exception {
        RoomTesting.closeAll();
    }

    /**
     * True only while the latest dialog is of this type and showing; once another dialog opens, an
     * earlier one of the type no longer counts.
     */
    private Callable<Boolean> dialog(final Class<?> type) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
            }
        };
    }

    @Test
    public void voteChooseGiveUpAndResult() throws Exception {
        // The ext lists seats 2 and 3; the long press on seat 4 below is refused with a toast and
        // sends nothing, while the press on seat 2 sends an elect.
        g.action(ActionType.VOTE, "[2,3]");
        await(g.barState(11));
        // Counted before the press, so elect(n) waits for a request beyond these and returns the
        // one this press sent.
        int n = g.elects();
        g.longPress(4);
        assertEquals(ResourceHelper.getString("dont_vote_this_one"), ShadowToast.getTextOfLatestToast());
        g.longPress(2);
        // The third field is the pressed seat, 2.
        assertEquals("7,0,2,false", g.elect(n));
        // Voters 1 and 3 chose seat 2 and voter 4 chose 0; the room shows the tally in a
        // VoteResultDialog.
        push(g.me.id, 3106, Game.SVoteResult.newBuilder().setGameId(GamePlay.GAME).setEndTime(GamePlay.now() + 5000)
                .addElectList(Game.SVoteResult.Elect.newBuilder().setFromActorNum(1).setToActorNum(2))
                .addElectList(Game.SVoteResult.Elect.newBuilder().setFromActorNum(3).setToActorNum(2))
                .addElectList(Game.SVoteResult.Elect.newBuilder().setFromActorNum(4).setToActorNum(0)).build());
        await(dialog(VoteResultDialog.class));
        // A second vote step, answered this time with the bar's cancel button; the elect then
        // carries 1 in its second and third fields instead of 0 and a seat.
        g.action(ActionType.VOTE, "[2,3]");
        n = g.elects();
        g.click("btn_cancel");
        assertEquals("7,1,1,false", g.elect(n));
    }

    @Test
    public void deathsMarkSeatsAndShowTheirCards() throws Exception {
        // Seats 3 and 5 die; the room marks both seats dead and shows their cards in an
        // OutCardDialog.
        push(g.me.id, 3103, Game.SActorDead.newBuilder().setGameId(GamePlay.GAME).setActionType(8)
                .setEndTime(GamePlay.now() + 5000).addDeadNum(3).addDeadNum(5).build());
        await(dialog(OutCardDialog.class));
        assertTrue(g.seat(3).isDeadVisible() && g.seat(5).isDeadVisible());
        // The dead may not be voted for.
        g.action(ActionType.VOTE, "[3,4]");
        // Seat 3 is in this vote's list but dead, so the long press sends nothing and the count
        // stays at n.
        int n = g.elects();
        g.longPress(3);
        assertEquals(n, g.elects());
    }

    @Test
    public void sheriffElectionWithdrawBadgeOrderAndTransfer() throws Exception {
        // In the election state the bar's btn_save sends the candidacy, target seat 1, the user's
        // own.
        g.action(ActionType.SERGEANT, null);
        await(g.barState(22));
        int n = g.elects();
        g.click("btn_save");
        assertEquals("13,0,1,false", g.elect(n));
        // The user's own seat shows the raised hand at once, before any server answer.
        assertTrue(g.seat(1).isHandleShown());
        // The server's list of candidates adds seat 2, whose hand the room then shows as well.
        push(g.me.id, 3113, Game.SPoliceElect.newBuilder().setGameId(GamePlay.GAME)
                .addActors(Game.SPoliceElect.Actor.newBuilder().setActorNum(1).setHand(true))
                .addActors(Game.SPoliceElect.Actor.newBuilder().setActorNum(2).setHand(true)).build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return g.seat(2).isHandleShown();
            }
        });
        // Speaking as a candidate, the user withdraws.
        g.action(ActionType.POLICE_SPEAK, null);
        await(g.barState(10));
        n = g.elects();
        // The same btn_save in the candidate's speaking state sends a withdrawal: the second field
        // turns from 0 to 1.
        g.click("btn_save");
        assertEquals("13,1,1,false", g.elect(n));
        // Seat 2 gets the badge; once it shows, the sheriff alert dialog must already be up.
        push(g.me.id, 3112, Game.SPoliceInsignia.newBuilder().setGameId(GamePlay.GAME).setSergeantNum(2)
                .setEndTime(GamePlay.now() + 3000).build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return g.seat(2).isBadgeShown();
            }
        });
        assertTrue(dialog(com.zenmelin.lrs.Widget.dialog.SheriffAlertDialog.class).call());
        // Further badge steps: the speaking order is confirmed with btn_save, then the badge is
        // handed on by long press on seat 4.
        g.action(ActionType.DECIDE_ORDER, null);
        await(g.barState(9));
        n = g.elects();
        g.click("btn_save");
        assertEquals("17,1,1,false", g.elect(n));
        g.action(ActionType.CHANGE_POLICE, null);
        await(g.barState(8));
        n = g.elects();
        g.longPress(4);
        assertEquals("15,0,4,false", g.elect(n));
    }

    @Test
    public void speechLastWordsAndOvertime() throws Exception {
        // Seat 1, the user's own, gets a 30 s turn; the SPEAK step that follows makes the room
        // start the countdown on that seat.
        push(g.me.id, 3104, Game.SActorAction.newBuilder().setGameId(GamePlay.GAME).setActionType(6).setNumber(1)
                .setEndTime(GamePlay.now() + 30000).build());
        g.action(ActionType.SPEAK, null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return g.seat(1).isCountingDown();
            }
        });
        // On the user's own turn the overtime button shows.
        assertEquals(android.view.View.VISIBLE, g.room.bottomBar.findViewById(ResourceHelper.getViewId("overtimeView")).getVisibility());
        // ...with its hint beside it until the state changes.
        final android.widget.PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(ResourceHelper.getString("overtime_hint"), ((android.widget.TextView) hint.getContentView()).getText().toString());
        assertTrue(hint.isShowing());
        // The tap sends CUseItem for seat 1; the server's SIncrSpeakTime of 30 s then brings the
        // success toast.
        g.click("overtimeView");
        assertEquals(1, sent(g.me.id, Game.CUseItem.class).getUserNum());
        push(g.me.id, 3116, Game.SIncrSpeakTime.newBuilder().setRoomNo(g.room.roomNo).setUserNum(1).setIncrSec(30).build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ResourceHelper.getString("overtime_success").equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Cancel ends the speech early, sent as CActionStart with act type END.
        g.click("btn_cancel");
        assertEquals(Game.CActionStart.ActType.END, sent(g.me.id, Game.CActionStart.class).getActType());
        // Changing the step closes the overtime hint popup.
        g.action(ActionType.LAST_WORD, null);
        assertFalse(hint.isShowing());
        int n = g.elects();
        // Cancel in last words sends an elect with 1 in its second and third fields.
        g.click("btn_cancel");
        assertEquals("4,1,1,false", g.elect(n));
    }

    @Test
    public void wolfSelfDestructs() throws Exception {
        // Posting a PlayerHolder for seat 1 on the event bus makes the room send an elect
        // targeting seat 1.
        int n = g.elects();
        EventBus.getDefault().post(new PlayerHolder(g.seat(1).getPlayer()));
        assertEquals("16,0,1,false", g.elect(n));
    }
}
