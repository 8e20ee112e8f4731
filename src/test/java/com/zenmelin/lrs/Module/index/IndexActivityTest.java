package com.zenmelin.lrs.Module.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.home.HomeFragment;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.dialog.UpdateDialog;
import com.zenmelin.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The program's start, from the launcher through the index screen's checks and login. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = IndexTesting.server();
    }

    @After
    public void tearDown() {
        server.closeT = 0;
        server.maintenance = null;
        server.versionNo = "0.9.1";
        server.forceVer = "";
    }

    /** Fresh install: intro, SDK agreement, guest login, server login, then home on the socket. */
    @Test
    public void freshInstallAgreesLogsInAsGuestAndOpensHome() throws Exception {
        IndexTesting.newProcess(true);
        IndexActivity activity = IndexTesting.launch();
        IndexTesting.agree(activity);
        IndexTesting.guestLogin();
        HomeFragment home = IndexTesting.awaitHome(activity);

        String userId = UserSession.getInstance().getDeviceId();
        assertTrue(server.push(userId, 4111, com.zenmelin.wolf.common.protocol.Room.SViewerCount.getDefaultInstance()));
        assertEquals(server.user(userId).nickname,
                ((TextView) home.getView().findViewById(ResourceHelper.getViewId("nickname"))).getText().toString());
    }

    /** A saved SDK account: no agreement and no login centre on the way home. */
    @Test
    public void savedAccountGoesStraightHome() throws Exception {
        IndexTesting.savedAccount();
        Dialog before = ShadowDialog.getLatestDialog();
        IndexActivity activity = IndexTesting.launch();
        IndexTesting.awaitHome(activity);
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A maintenance window: its notice is shown and the start goes no further. */
    @Test
    public void maintenanceStopsAtItsNotice() throws Exception {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("title", "Maintenance");
        notice.put("content", "Back at noon");
        server.maintenance = notice;
        server.closeT = System.currentTimeMillis() - 60000;
        IndexTesting.savedAccount();
        final IndexActivity activity = IndexTesting.launch();
        IndexTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return IndexTesting.shown("desc") != null;
            }
        });
        Dialog dialog = IndexTesting.shown("desc");
        assertEquals("Back at noon", ((TextView) dialog.findViewById(ResourceHelper.getViewId("desc"))).getText().toString());
        Thread.sleep(1000);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(IndexTesting.page(activity) instanceof HomeFragment);
        assertNull(UserSession.getInstance().getToken());
    }

    /** The server's version is past the forced one: the forced update dialog, and no login. */
    @Test
    public void forcedUpdateShowsItsDialog() throws Exception {
        server.versionNo = "0.9.3";
        server.forceVer = "0.9.2";
        IndexTesting.savedAccount();
        final IndexActivity activity = IndexTesting.launch();
        IndexTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertFalse(IndexTesting.page(activity) instanceof HomeFragment);
        assertNull(UserSession.getInstance().getToken());
    }
}
