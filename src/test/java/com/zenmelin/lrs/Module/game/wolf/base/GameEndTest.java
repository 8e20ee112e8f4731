package com.zenmelin.lrs.Module.game.wolf.base;

import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.await;
import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.chatShows;
import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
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

import java.time.Duration;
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
        assertEquals(0, g.seat(1).getVisibility() == View.VISIBLE ? 0 : 1);
        push(g.me.id, 3110, Game.SGameResult.newBuilder().setGameId(GamePlay.GAME).setSysMsg("wolves win").build());
        await(chatShows(g.room, "wolves win"));
        Game.SGameReview.Actor wolf = Game.SGameReview.Actor.newBuilder().setNumber(1).setUserId(g.me.id).setAvatar("")
                .addIdCard(Defined.IdCard.newBuilder().setActorType(ActorType.WOLF).setLive(true)).build();
        Game.SGameReview.Actor seer = Game.SGameReview.Actor.newBuilder().setNumber(2).setUserId("9002").setAvatar("")
                .addIdCard(Defined.IdCard.newBuilder().setActorType(ActorType.SEER).setLive(false)).build();
        push(g.me.id, 3109, Game.SGameReview.newBuilder().setGameId(GamePlay.GAME).setResult(1).addActors(wolf).addActors(seer)
                .addRecords(Game.SGameReview.GRecord.newBuilder().setDayNum(1).setNight(true)
                        .addActions(Game.SGameReview.GRecord.Action.newBuilder().addFromActor(wolf).setOperate(1).setToActor(seer)))
                .build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return g.room.gameHandler.hasMessages(1111);
            }
        });
        assertFalse(ShadowDialog.getLatestDialog() instanceof ReviewDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review instanceof ReviewDialog && review.isShowing());
        // The bar is back to the owner's pre-game state.
        assertEquals(1, g.room.bottomBar.getCurrentState());
        review.dismiss();
        // Back in the room, the end button reopens the last review.
        push(g.me.id, 4101, g.info.toBuilder().setRoomStatus(0).build());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return g.room.roomStatus == 0;
            }
        });
        g.click("btn_end");
        assertTrue(review.isShowing());
    }

    @Test
    public void noReviewIsLostBeforeAGameEnds() throws Exception {
        g.click("btn_end");
        assertEquals(ResourceHelper.getString("review_info_lost"), ShadowToast.getTextOfLatestToast());
    }
}
