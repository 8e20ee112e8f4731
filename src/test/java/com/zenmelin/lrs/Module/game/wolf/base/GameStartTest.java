/*
 * Sets up a room in play through the GamePlay helper, with a game type and the actor or actors
 * dealt, then sends a GAME_START action and checks the screen. A seated player sees the identity
 * card view and an actor dialog, and a watcher sees no card but keeps its watch controls. A double
 * game deals two cards that survive a Parcel round trip and appear in the review.
 * RoomTesting.closeAll runs after each test.
 */
package com.zenmelin.lrs.Module.game.wolf.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.View;

import com.zenmelin.lrs.Module.game.wolf.RoomTesting;
import com.zenmelin.lrs.Module.game.wolf.base.bean.Player;
import com.zenmelin.wolf.common.protocol.Defined;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The game starts: the client confirms it and shows the user's identity card. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @After
    public void tearDown() throws Exception {
        // Closes the room screens each test opens, so the next test starts without them.
        RoomTesting.closeAll();
    }

    @Test
    public void singleIdentityCardShows() throws Exception {
        // With a type and one actor, the user is seated at 1, as asserted next, and dealt SEER.
        GamePlay g = new GamePlay(Defined.GameType.SINGLE, Defined.ActorType.SEER);
        assertEquals(1, g.room.selfNum);
        g.action(Defined.ActionType.GAME_START, null);
        assertEquals(View.VISIBLE, g.room.identityCardView.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.zenmelin.lrs.Widget.dialog.ShowActorDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // idCards lists the dealt cards in order; a single game's only card is at index 0.
        assertEquals(Defined.ActorType.SEER, g.seat(1).getPlayer().idCards.get(0).getActorType());
    }

    @Test
    public void aWatcherSeesTheGameBeginWithoutACard() throws Exception {
        // Called with 0 before the game type, this builds the watcher case; the bottom bar is in
        // state 24 with watchIDView visible.
        GamePlay g = new GamePlay(0, Defined.GameType.SINGLE);
        assertEquals(24, g.room.bottomBar.getCurrentState());
        assertEquals(View.VISIBLE, g.room.bottomBar.findViewById(com.zenmelin.lrs.ResourceHelper.getViewId("watchIDView")).getVisibility());
        g.action(Defined.ActionType.GAME_START, null);
        // assertNotEquals allows both GONE and INVISIBLE for the card view.
        assertNotEquals(View.VISIBLE, g.room.identityCardView.getVisibility());
        // Game start leaves the watcher's bar state unchanged.
        assertEquals(24, g.room.bottomBar.getCurrentState());
        // The watcher's chat button shows and opens the chat input.
        assertEquals(View.VISIBLE, g.room.bottomBar.findViewById(com.zenmelin.lrs.ResourceHelper.getViewId("btn_watch_input")).getVisibility());
        g.click("btn_watch_input");
        assertTrue(g.room.inputDialog.isShowing());
    }

    @Test
    public void doubleIdentityShowsBothCards() throws Exception {
        GamePlay g = new GamePlay(Defined.GameType.DOUBLE, Defined.ActorType.WOLF, Defined.ActorType.HUNTER);
        g.action(Defined.ActionType.GAME_START, null);
        assertEquals(View.VISIBLE, g.room.identityCardView.getVisibility());
        // Both cards are kept in the order the actors were passed, so HUNTER is second.
        assertEquals(2, g.seat(1).getPlayer().idCards.size());
        assertEquals(Defined.ActorType.HUNTER, g.seat(1).getPlayer().idCards.get(1).getActorType());
        // The dealt player travels in a parcel with both cards.
        Parcel parcel = Parcel.obtain();
        g.seat(1).getPlayer().writeToParcel(parcel, 0);
        // Rewinding to position 0 makes createFromParcel read from the start; otherwise reading
        // would begin after the written data.
        parcel.setDataPosition(0);
        assertEquals(Defined.ActorType.HUNTER, Player.CREATOR.createFromParcel(parcel).idCards.get(1).getActorType());
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.zenmelin.lrs.Widget.dialog.DoubleActorDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The double game's review shows both cards of each actor.
        g.allowMusic();
        g.pushReview();
        g.reviewShown();
    }
}
