package com.zenmelin.lrs.Manager;

import static com.zenmelin.lrs.Module.ProfileTesting.await;
import static org.junit.Assert.assertEquals;

import com.zenmelin.lrs.Module.ProfileTesting;
import com.zenmelin.lrs.event.ListHolder;
import com.zenmelin.lrs.event.UpdateState;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {

    public static class Notices {
        ListHolder holder;

        @Subscribe
        public void onNotices(ListHolder holder) {
            this.holder = holder;
        }
    }

    /** The update states the checker posts, the last one kept. */
    public static class States {
        volatile UpdateState last;

        @Subscribe
        public void onState(UpdateState state) {
            last = state;
        }
    }

    /** The config comes from the configured server; the notices it names reach the app as ListHolder. */
    @Test
    public void syncReadsTheConfiguredServerAndNoticesFollow() throws Exception {
        StubServer server = ProfileTesting.server();
        Map<String, Object> notice = new HashMap<>();
        notice.put("title", "Maintenance");
        notice.put("content", "Tonight");
        server.notices.add(notice);
        try {
            OnlineConfig.getInstance().syncConfig().blockingFirst();
            assertEquals(server.httpRoot() + "/notice.json", OnlineConfig.getInstance().getString("noticeUrl", null));

            final Notices notices = new Notices();
            EventBus.getDefault().register(notices);
            // The checker asks at most once in 3 s; an earlier test's screen may just have asked.
            ReflectionHelpers.setField(NoticeChecker.getInstance(), "lastCheckTime", 0L);
            NoticeChecker.getInstance().checkNotice();
            await(() -> notices.holder != null);
            EventBus.getDefault().unregister(notices);
            assertEquals("Maintenance", notices.holder.items.get(0).title);
        } finally {
            server.notices.remove(notice);
        }
    }

    /** After a failed update check the next one asks the server again and finds the new version. */
    @Test
    public void checkAfterAFailedOneAsksAgain() throws Exception {
        StubServer server = ProfileTesting.server();
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        server.versionNo = "0.9.2";
        // Only this test's checks: a game socket an earlier test left up would, on logging in
        // again, have that test's home screen check too (a check while one runs reports an update).
        NettyFacade.reset();
        // A check an earlier test started ends on a main looper that test's end cleared: its state
        // event never came and the checker still counts it as running.
        ReflectionHelpers.setField(UpdateChecker.getInstance(), "checking", new AtomicBoolean());
        // The state is read as posted: the index screen of an earlier test, still subscribed,
        // takes the sticky one away.
        final States states = new States();
        EventBus.getDefault().register(states);
        try {
            OnlineConfig.getInstance().setValue("version", "{\"verInfoUrl\":\"http://127.0.0.1:" + port
                    + "/version\",\"currVer\":\"0.9.2\",\"forceVer\":\"\"}");
            UpdateChecker.getInstance().checkUpdate();
            await(() -> states.last != null && !states.last.hasUpdate);

            states.last = null;
            OnlineConfig.getInstance().setValue("version", "{\"verInfoUrl\":\"" + server.httpRoot()
                    + "/version\",\"currVer\":\"0.9.2\",\"forceVer\":\"\"}");
            UpdateChecker.getInstance().checkUpdate();
            await(() -> states.last != null && states.last.hasUpdate && states.last.update.needUpdate);
            assertEquals("0.9.2", states.last.update.versionNo);
        } finally {
            EventBus.getDefault().unregister(states);
            server.versionNo = "0.9.1";
        }
    }
}
