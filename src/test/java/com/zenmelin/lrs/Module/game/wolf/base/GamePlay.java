package com.zenmelin.lrs.Module.game.wolf.base;

import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.await;
import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.push;
import static com.zenmelin.lrs.Module.game.wolf.RoomTesting.sent;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Module.game.wolf.RoomTesting;
import com.zenmelin.lrs.Module.game.wolf.base.widget.PlayerView;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Game;
import com.zenmelin.wolf.common.protocol.Room;

import java.util.List;
import java.util.concurrent.Callable;

/** A nine-seat room of the app's account (seat 1, or watching) and others, in which the server starts a game. */
public final class GamePlay {
    /**
     * Game id every pushed game message carries; elect() marks a CGameElect whose id differs with
     * " wrong game".
     */
    public static final long GAME = 77;
    public final StubServer.User me;
    public final Room.SRoomInfo info;
    public final NineGameActivity room;
    public final int seats;

    /**
     * Seats the user at 1, the seat that is always made master below.
     */
    public GamePlay(Defined.GameType type, Defined.ActorType... cards) throws Exception {
        this(1, type, cards);
    }

    /** self: the user's seat, or 0 when the user watches a room full of others. */
    public GamePlay(int self, Defined.GameType type, Defined.ActorType... cards) throws Exception {
        me = RoomTesting.login();
        // Double identity is played in six-seat video rooms; single identity in the nine-seat voice room.
        boolean dbl = type == Defined.GameType.DOUBLE;
        seats = dbl ? 6 : 9;
        Room.SRoomInfo created = RoomTesting.createRoom(type, dbl ? Defined.NumType.SIX : Defined.NumType.NINE,
                dbl ? Defined.MediaType.VIDEO : Defined.MediaType.AUDIO);
        // The created room's players are dropped and rebuilt, so every seat from 1 to seats is
        // filled and online. Other seats get ids 9000 + seat (seat 4 is "9004"); self 0 matches no
        // seat, so all seats go to others.
        Room.SRoomInfo.Builder b = created.toBuilder().clearPlayers().setYourNumber(self);
        for (int seat = 1; seat <= seats; seat++) {
            b.addPlayers(Room.SRoomInfo.Player.newBuilder().setNumber(seat).setMaster(seat == 1).setOnline(true)
                    .setUserId(seat == self ? me.id : String.valueOf(9000 + seat)).setNickName("P" + seat).setAvatar(""));
            // In double identity every seat holds two cards, the others' face down.
            for (int c = 0; dbl && c < 2; c++) {
                // seat - 1 is the builder index, as players are added in seat order from 1. For
                // the user's seat, cards needs at least two entries or this throws
                // ArrayIndexOutOfBoundsException.
                b.getPlayersBuilder(seat - 1).addIdCard(Defined.IdCard.newBuilder().setLive(true)
                        .setActorType(seat == self ? cards[c] : Defined.ActorType.UNKNOW));
            }
        }
        info = b.build();
        if (self == 0) {
            // A watcher comes into the full room: the server answers its info, and the room opens with it.
            push(me.id, 4101, info);
            // open() runs only once the pushed info has become the sticky SRoomInfo on the default
            // EventBus.
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return info.equals(org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(Room.SRoomInfo.class));
                }
            });
        }
        // A seated user opens the created room and gets the full info pushed after; a watcher
        // opens straight with the full info.
        room = RoomTesting.open(self > 0 ? created : info);
        // The user's own room fills up around him.
        if (self > 0) push(me.id, 4101, info);
        // The last seat (9, or 6 in double) is filled only by the full info, so its player shows
        // the info has been applied.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return room.getPlayerView(seats).getPlayer() != null;
            }
        });
        // With no cards given, as for a watcher, the start carries no identity.
        Room.SGameStart.Builder start = Room.SGameStart.newBuilder().setRoomNo(info.getRoomNo()).setGameId(GAME)
                .setYourNumber(self).setStartTime(now());
        for (Defined.ActorType card : cards) {
            start.addYourId(Defined.IdCard.newBuilder().setActorType(card).setLive(true));
        }
        push(me.id, 4106, start.build());
        // Expects the client to answer the start with a CGameConfirm.
        sent(me.id, Room.CGameConfirm.class);
    }

    /**
     * Server clock as the app holds it; all end times here are set from it, not from the device
     * clock.
     */
    public static long now() {
        return AppController.getInstance().getServerTime();
    }

    public PlayerView seat(int n) {
        return room.getPlayerView(n);
    }

    /** The server opens a step of the game (30 s long). */
    public void action(Defined.ActionType type, String ext, Integer... dead) throws Exception {
        // Always day 1 at night, ending 30000 ms after server now; a null ext goes out as "". dead
        // lists dead seats, e.g. action(WITCH_DRUG, null, 4).
        Game.SGameAction.Builder a = Game.SGameAction.newBuilder().setGameId(GAME).setActionType(type)
                .setDayNum(1).setNight(true).setEndTime(now() + 30000).setExt(ext == null ? "" : ext);
        for (Integer d : dead) a.addDeadNum(d);
        push(me.id, 3101, a.build());
        // The first step of a run also loads the game's dialogs and sounds: it may take longer.
        long end = System.currentTimeMillis() + 20000;
        // Robolectric's main looper runs posted work only when idled, so it is idled by hand.
        // After 20 s the loop gives up and await below decides.
        while (room.currentActionType != type && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        await(isAction(type));
    }

    public Callable<Boolean> isAction(final Defined.ActionType type) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return room.currentActionType == type;
            }
        };
    }

    public Callable<Boolean> barState(final int state) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return room.bottomBar.getCurrentState() == state;
            }
        };
    }

    /** Count of CGameElect requests the client has sent so far. */
    public int elects() throws Exception {
        int n = 0;
        // Counts every elect this user has sent, earlier steps included; callers take a count
        // before acting and compare.
        for (Object m : RoomTesting.server().received(me.id)) if (m instanceof Game.CGameElect) n++;
        return n;
    }

    /** Waits for the next CGameElect after `before` of them, and returns it as "type,electType,actor,save". */
    public String elect(final int before) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return elects() > before;
            }
        });
        Game.CGameElect e = sent(me.id, Game.CGameElect.class);
        // A vote on seat 9 reads "7,0,9,false".
        return e.getType() + "," + e.getElectType() + "," + e.getActorNum() + "," + e.getSave() + (e.getGameId() == GAME ? "" : " wrong game");
    }

    public static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public void longPress(int n) {
        room.onPlayerViewLongPress(seat(n));
        idle();
    }

    public void click(String id) {
        room.bottomBar.findViewById(com.zenmelin.lrs.ResourceHelper.getViewId(id)).performClick();
        idle();
    }

    /**
     * The win and loss music the game has loaded plays on the device's media player. The room
     * screen has the game's sounds registered in the background: this waits until they are.
     */
    public void allowMusic() throws Exception {
        final com.zenmelin.lrs.Manager.sound.MusicManager manager = com.zenmelin.lrs.Manager.sound.MusicManager.getInstance();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // musicPaths is a private field read by reflection; both keys 12 and 13 must be
                // registered.
                android.util.SparseArray<String> music = org.robolectric.util.ReflectionHelpers.getField(manager, "musicPaths");
                return music != null && music.get(12) != null && music.get(13) != null;
            }
        });
        android.util.SparseArray<String> music = org.robolectric.util.ReflectionHelpers.getField(manager, "musicPaths");
        for (int i = 0; music != null && i < music.size(); i++) {
            // Each path gets a 1000 ms MediaInfo; the shadow player cannot play a data source it
            // has no info for.
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                    music.valueAt(i)), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** The server sends the review (the wolf in seat 1 killed the seer in seat 2 the first night); the client holds it. */
    public void pushReview() throws Exception {
        Game.SGameReview.Actor wolf = Game.SGameReview.Actor.newBuilder().setNumber(1).setUserId(me.id).setAvatar("")
                .addIdCard(Defined.IdCard.newBuilder().setActorType(Defined.ActorType.WOLF).setLive(true))
                .addIdCard(Defined.IdCard.newBuilder().setActorType(Defined.ActorType.HUNTER).setLive(true)).build();
        Game.SGameReview.Actor seer = Game.SGameReview.Actor.newBuilder().setNumber(2).setUserId("9002").setAvatar("")
                .addIdCard(Defined.IdCard.newBuilder().setActorType(Defined.ActorType.SEER).setLive(false))
                .addIdCard(Defined.IdCard.newBuilder().setActorType(Defined.ActorType.VILLAGE).setLive(false)).build();
        push(me.id, 3109, Game.SGameReview.newBuilder().setGameId(GAME).setResult(1).addActors(wolf).addActors(seer)
                .addRecords(Game.SGameReview.GRecord.newBuilder().setDayNum(1).setNight(true)
                        .addActions(Game.SGameReview.GRecord.Action.newBuilder().addFromActor(wolf).setOperate(1).setToActor(seer)))
                .build());
        // hasMessages(1111) means the review is queued on gameHandler but not yet shown;
        // reviewShown() advances the clock.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return room.gameHandler.hasMessages(1111);
            }
        });
    }

    /** Two seconds on, the review dialog is up, its record list filled (actors, the night, its kill). */
    public android.app.Dialog reviewShown() throws Exception {
        // Moves the looper's clock two seconds so the delayed review message runs.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        final android.app.Dialog review = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (!(review instanceof ReviewDialog) || !review.isShowing()) throw new AssertionError("no review");
        final android.support.v7.widget.RecyclerView records = review.findViewById(
                com.zenmelin.lrs.ResourceHelper.getViewId("recyclerView"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The three items follow from pushReview's content; changing that content changes
                // this count.
                return records.getAdapter().getItemCount() == 3;
            }
        });
        return review;
    }
}
