package com.zenmelin.lrs.Manager.im;

import static com.zenmelin.lrs.Manager.im.ImTesting.await;
import static com.zenmelin.lrs.Manager.im.ImTesting.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.ServerUrlConfig;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.im.db.AGDatabase;
import com.zenmelin.lrs.Manager.im.db.entity.Message2;
import com.zenmelin.lrs.Manager.im.db.entity.MessageDirection;
import com.zenmelin.lrs.Manager.im.db.entity.MessageStatus;
import com.zenmelin.lrs.Module.index.IndexActivity;
import com.zenmelin.lrs.util.SocketManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgoraImManagerTest {

    private String me;
    private ImTesting.Peer alice;

    @Before
    public void setUp() throws Exception {
        me = ImTesting.loginApp().id;
        alice = new ImTesting.Peer(ImTesting.newAccount().id, "Alice");
    }

    @After
    public void tearDown() throws Exception {
        alice.logout();
        if (AgoraImManager.getInstance().isLoggedIn()) ImTesting.logoutApp();
    }

    private static Callable<MessageStatus> status(final String msgId) {
        return new Callable<MessageStatus>() {
            public MessageStatus call() throws Exception {
                return db(new Callable<MessageStatus>() {
                    public MessageStatus call() {
                        return AGDatabase.getInstance().getMessageDao().findById(msgId).getStatus();
                    }
                });
            }
        };
    }

    private static Callable<Boolean> is(final Callable<MessageStatus> value, final MessageStatus expected) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return value.call() == expected;
            }
        };
    }

    @Test
    public void sentMessageReachesThePeerAndIsStoredAsSent() throws Exception {
        Message2 out = db(new Callable<Message2>() {
            public Message2 call() {
                return AgoraImManager.getInstance().sendNewMessage(alice.account, "hi Alice");
            }
        });
        await(alice.has("onMessageInstantReceive", me));
        await(is(status(out.msgId), MessageStatus.SUCCESS));
        assertEquals(out.msgId, AgoraImManager.getInstance().getSession(alice.account).getLastMsgId());
    }

    @Test
    public void messageToAnAccountNotLoggedInIsStoredAsFailed() throws Exception {
        alice.logout();
        Message2 out = db(new Callable<Message2>() {
            public Message2 call() {
                return AgoraImManager.getInstance().sendNewMessage(alice.account, "anyone?");
            }
        });
        await(is(status(out.msgId), MessageStatus.FAILED));
    }

    @Test
    public void receivedMessagesAreKeptInTheDatabaseOfTheUserLoggedIn() throws Exception {
        alice.send(me, "hello", 1000);
        Callable<Integer> unread = new Callable<Integer>() {
            public Integer call() throws Exception {
                return db(new Callable<Integer>() {
                    public Integer call() {
                        return AGDatabase.getInstance().getConversationDao().countUnread();
                    }
                });
            }
        };
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AgoraImManager.getInstance().getSession(alice.account) != null;
            }
        });
        assertEquals(1, (int) unread.call());
        Message2 in = db(new Callable<Message2>() {
            public Message2 call() {
                return AgoraImManager.getInstance().queryMessages(alice.account, 0, 10, 2000).get(0);
            }
        });
        assertEquals("hello", in.getContent());
        assertEquals(MessageDirection.RECEIVE, in.getDirection());

        // Another user on this device starts with an empty database; the first one's stays.
        ImTesting.logoutApp();
        UserSession.getInstance().setDeviceId("other");
        assertEquals(0, (int) unread.call());
        UserSession.getInstance().setDeviceId(me);
        AGDatabase.getInstance().clearInstance();
        assertEquals(1, (int) unread.call());
    }

    @Test
    public void kickMessageEndsTheSession() throws Exception {
        // Logged in as on the home screen: with the game socket connected too.
        SocketManager.getInstance().connect(RuntimeEnvironment.getApplication(), null, UserSession.getInstance().getToken(),
                ProfileStorageUtil.getUserSecretKey(), ServerUrlConfig.getInstance().getSocketUrl(),
                ServerUrlConfig.getInstance().getSocketPort());
        alice.sendRaw(me, "{\"type\":2,\"data\":{\"content\":\"Logged in elsewhere\"}}");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !AgoraImManager.getInstance().isLoggedIn();
            }
        });
        assertEquals(null, UserSession.getInstance().getToken());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getClassName().equals(IndexActivity.class.getName()));
    }
}
