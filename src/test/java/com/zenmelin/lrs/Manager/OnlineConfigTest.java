package com.zenmelin.lrs.Manager;

import static com.zenmelin.lrs.Module.ProfileTesting.await;
import static org.junit.Assert.assertEquals;

import com.zenmelin.lrs.Module.ProfileTesting;
import com.zenmelin.lrs.event.ListHolder;
import com.zenmelin.lrs.event.UpdateState;
import com.zenmelin.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {

    public static class Notices {
        ListHolder holder;

        @Subscribe
        public void onNotices(ListHolder holder) {
            this.holder = holder;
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
            NoticeChecker.getInstance().checkNotice();
            await(() -> notices.holder != null);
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
        try {
            OnlineConfig.getInstance().setValue("version", "{\"verInfoUrl\":\"http://127.0.0.1:" + port
                    + "/version\",\"currVer\":\"0.9.2\",\"forceVer\":\"\"}");
            UpdateChecker.getInstance().checkUpdate();
            await(() -> {
                UpdateState state = EventBus.getDefault().getStickyEvent(UpdateState.class);
                return state != null && !state.hasUpdate;
            });

            OnlineConfig.getInstance().setValue("version", "{\"verInfoUrl\":\"" + server.httpRoot()
                    + "/version\",\"currVer\":\"0.9.2\",\"forceVer\":\"\"}");
            UpdateChecker.getInstance().checkUpdate();
            await(() -> {
                UpdateState state = EventBus.getDefault().getStickyEvent(UpdateState.class);
                return state != null && state.hasUpdate && state.update.needUpdate;
            });
            assertEquals("0.9.2", EventBus.getDefault().getStickyEvent(UpdateState.class).update.versionNo);
        } finally {
            server.versionNo = "0.9.1";
        }
    }
}
