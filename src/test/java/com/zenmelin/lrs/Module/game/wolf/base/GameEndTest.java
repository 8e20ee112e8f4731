/*
 * Checks what a single-identity game shows near and at its end, with the app's account in seat 1
 * holding a wolf card. Online pushes toggle seat 1's leave mark, and system messages and the
 * result both appear as chat lines. The review is pushed while the game still runs and shows only
 * two seconds after the room returns to its waiting state. Later, the bar's end button reopens
 * that review; before any review has come, the same button shows a toast instead.
 */
package com.zenmelin.lrs.Module.game.wolf.base;

import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.await;
import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.chatShows;
import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.zenmelin.lrs.Module.game.wolf.RoomTesting;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Defined.ActionType;
import com.zenmelin.wolf.common.protocol.Defined.ActorType;
import com.zenmelin.wolf.common.protocol.Game;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Online marks, system messages, the game's result and its review. */
@RunWith(RobolectricTestRunner.class)
public class GameEndTest {
    private GamePlay g;

    @Before
    public void setUp() throws Exception {
        g = new GamePlay(Defined.GameType.SINGLE, ActorType.WOLF);
        g.action(ActionType.GAME_START, null);
    }

    @After
    public void tearDown() throws Exception {
        RoomTesting.closeAll();
    }

    @Test
    public void onlineMarksAndSystemMessages() throws Exception {
        // Fetched once, so the same view is polled after both the offline and the online push.
        final View leave = g.seat(1).findViewById(ResourceHelper.getViewId("leaveView"));
        push(g.me.id, 3105, Game.SOnline.newBuilder().setNumber(1).setUserId(g.me.id).setOnline(false).build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return leave.getVisibility() == View.VISIBLE;
            }
        });
        push(g.me.id, 3105, Game.SOnline.newBuilder().setNumber(1).setUserId(g.me.id).setOnline(true).build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return leave.getVisibility() == View.GONE;
            }
        });
        push(g.me.id, 3107, Game.SSystemMsg.newBuilder().setGameId(GamePlay.GAME).addText("night falls").build());
        await(chatShows(g.room, "night falls"));
    }

    @Test
    public void resultThenReviewAfterTwoSecondsAndReopen() throws Exception {
        // Registers the loaded win and loss sounds with the media player shadow, so the result can
        // play them.
        g.allowMusic();
        push(g.me.id, 3110, Game.SGameResult.newBuilder().setGameId(GamePlay.GAME).setSysMsg("wolves win").build());
        await(chatShows(g.room, "wolves win"));
        // Returns once the room has queued the review on its game handler; no ReviewDialog may be
        // up yet.
        g.pushReview();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ReviewDialog);
        // The server puts the room back in its waiting state.
        push(g.me.id, 4101, g.info.toBuilder().setRoomStatus(0).setGameId(GamePlay.GAME).build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return g.room.roomStatus == 0;
            }
        });
        // Moves the clock two seconds, then checks the dialog is showing and waits for its three
        // record rows.
        final Dialog review = g.reviewShown();
        // The bar is back to the owner's pre-game state.
        assertEquals(1, g.room.bottomBar.getCurrentState());
        review.dismiss();
        // Back in the room, the end button reopens the last review.
        g.click("btn_end");
        assertTrue(review.isShowing());
    }

    @Test
    public void noReviewIsLostBeforeAGameEnds() throws Exception {
        // No review has reached the room in this test, so the end button shows the lost-review
        // toast.
        g.click("btn_end");
        assertEquals(ResourceHelper.getString("review_info_lost"), ShadowToast.getTextOfLatestToast());
    }
}
