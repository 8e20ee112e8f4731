/*
 * Tests the chat manager against a second signaling client, Alice, that is logged in under another
 * StubServer account and records every callback it gets. setUp logs the app in as a new account,
 * so each test starts with an empty chat database for that user, then builds Alice. Each test acts
 * through AgoraImManager or through Alice and polls with await, which also runs the main looper.
 * Room queries go through db on a worker thread. tearDown logs Alice out, logs the app out if it
 * is still logged in, and resets the game socket.
 */
package com.zenmelin.lrs.Manager.im;

import static com.zenmelin.lrs.Manager.im.ImTesting.await;
import static com.zenmelin.lrs.Manager.im.ImTesting.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.ServerUrlConfig;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.im.db.AGDatabase;
import com.zenmelin.lrs.Manager.im.db.entity.Message2;
import com.zenmelin.lrs.Manager.im.db.entity.MessageDirection;
import com.zenmelin.lrs.Manager.im.db.entity.MessageStatus;
import com.zenmelin.lrs.Module.index.IndexActivity;
import com.zenmelin.lrs.util.SocketManager;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgoraImManagerTest {

    /**
     * Id of the account the app logged in as in setUp; Alice's messages are addressed to it.
     */
    private String me;
    private ImTesting.Peer alice;

    @Before
    public void setUp() throws Exception {
        // loginApp ends any chat login an earlier test left and drops the cached AGDatabase before
        // logging in, so the database opened here belongs to this user.
        me = ImTesting.loginApp().id;
        alice = new ImTesting.Peer(ImTesting.newAccount().id, "Alice");
    }

    @After
    public void tearDown() throws Exception {
        alice.logout();
        // The kick test has already ended the chat login, so logout runs only when one is still
        // active.
        if (AgoraImManager.getInstance().isLoggedIn()) ImTesting.logoutApp();
        // The game socket a test opened would go on reconnecting, with the token the kick cleared.
        NettyFacade.reset();
    }

    /**
     * Reads the stored row by id on a worker thread; a missing row makes getStatus throw inside
     * the task, which fails the test.
     */
    private static MessageStatus status(String msgId) throws Exception {
        return db(() -> AGDatabase.getInstance().getMessageDao().findById(msgId).getStatus());
    }

    @Test
    public void sentMessageReachesThePeerAndIsStoredAsSent() throws Exception {
        // sendNewMessage writes the outgoing row through Room, so it runs inside db as well.
        Message2 out = db(() -> AgoraImManager.getInstance().sendNewMessage(alice.account, "hi Alice"));
        // Passes once Alice gets onMessageInstantReceive with me as its first argument.
        await(alice.has("onMessageInstantReceive", me));
        // The status changes after the send completes asynchronously, so it is polled rather than
        // read once.
        await(() -> status(out.msgId) == MessageStatus.SUCCESS);
        assertEquals(out.msgId, AgoraImManager.getInstance().getSession(alice.account).getLastMsgId());
    }

    @Test
    public void messageToAnAccountNotLoggedInIsStoredAsFailed() throws Exception {
        // With Alice logged out, the send cannot be delivered, and the stored row must end up
        // FAILED.
        alice.logout();
        Message2 out = db(() -> AgoraImManager.getInstance().sendNewMessage(alice.account, "anyone?"));
        await(() -> status(out.msgId) == MessageStatus.FAILED);
    }

    @Test
    public void receivedMessagesAreKeptInTheDatabaseOfTheUserLoggedIn() throws Exception {
        alice.send(me, "hello", 1000);
        // The session for Alice exists only once the received message has been stored.
        await(() -> AgoraImManager.getInstance().getSession(alice.account) != null);
        assertEquals(1, ImTesting.unread());
        Message2 in = db(() -> AgoraImManager.getInstance().queryMessages(alice.account, 0, 10, 2000).get(0));
        assertEquals("hello", in.getContent());
        assertEquals(MessageDirection.RECEIVE, in.getDirection());

        // The app then fetches the peer's name and stores it with the conversation; let it finish
        // first, or the store reopens this user's database after the logout.
        await(() -> "Alice".equals(AgoraImManager.getInstance().getSession(alice.account).getChatUserNickname()));
        // Runs the chat thread's queued work twice and then the main looper, so no database work
        // is still queued when the logout happens.
        ImTesting.drain();
        // Another user on this device starts with an empty database; the first one's stays.
        ImTesting.logoutApp();
        // AGDatabase is already cleared at this point, so this user id opens the database of
        // "other", which has no unread messages.
        UserSession.getInstance().setUserId("other");
        assertEquals(0, ImTesting.unread());
        UserSession.getInstance().setUserId(me);
        // getInstance would keep returning the database of "other", so it is cleared to reopen the
        // one for me, where the single unread message is still stored.
        AGDatabase.getInstance().clearInstance();
        assertEquals(1, ImTesting.unread());
    }

    @Test
    public void kickMessageEndsTheSession() throws Exception {
        // Logged in as on the home screen: with the game socket connected too (not one an earlier
        // test left up).
        NettyFacade.reset();
        SocketManager.getInstance().connect(RuntimeEnvironment.getApplication(), null, UserSession.getInstance().getToken(),
                ProfileStorageUtil.getUserSecretKey(), ServerUrlConfig.getInstance().getSocketUrl(),
                ServerUrlConfig.getInstance().getSocketPort());
        // Sent with sendRaw rather than send, because send would wrap the text in the normal chat
        // envelope, and this must be a type 2 payload.
        alice.sendRaw(me, "{\"type\":2,\"data\":{\"content\":\"Logged in elsewhere\"}}");
        await(() -> !AgoraImManager.getInstance().isLoggedIn());
        // The kick clears the stored token and opens IndexActivity, as well as ending the chat
        // login.
        assertNull(UserSession.getInstance().getToken());
        assertEquals(IndexActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
