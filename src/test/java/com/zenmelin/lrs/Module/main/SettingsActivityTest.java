/*
 * Exercises the settings screen: the invitation switch, saved with PUT users and kept locally on
 * success and put back on failure; the music switch, kept only locally; and each entry that opens
 * another screen. Every test logs its own phone number in on the shared StubServer through
 * ProfileTesting and builds the next screen with Robolectric from the intent the settings screen
 * started. SettingsActivity.isActive is checked to be true while the screen lives and false after
 * destroy.
 */
package com.zenmelin.lrs.Module.main;

import static com.zenmelin.lrs.Module.ProfileTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenmelin.lrs.Manager.OnlineConfig;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.ProfileTesting;
import com.zenmelin.lrs.Module.basic.WebViewActivity;
import com.zenmelin.lrs.Module.home.BlackListActivity;
import com.zenmelin.lrs.Module.main.help.BoardDetailFragment;
import com.zenmelin.lrs.Module.main.help.GameHelpActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static int id(String name) {
        return ResourceHelper.getViewId(name);
    }

    /** Tabs of the boards page inside the game help, or 0 while it is not shown. */
    private static int boardTabs(GameHelpActivity activity) {
        // Walks the child fragments of the help screen's first fragment; the boards page has a
        // view only once the pager has created it, so 0 comes back until then and callers poll.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (tab instanceof BoardDetailFragment && tab.getView() != null) {
                return ((TabLayout) tab.getView().findViewById(id("tabLayout"))).getTabCount();
            }
        }
        return 0;
    }

    /** The invitation switch is saved with PUT users; the music switch is kept locally. */
    @Test
    public void switchesSaveTheirChoice() throws Exception {
        final StubServer server = ProfileTesting.server();
        final StubServer.User me = ProfileTesting.login(server, "13900000401");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        assertTrue(SettingsActivity.isActive);
        final CompoundButton invite = activity.findViewById(id("switchInvite"));
        // A newly logged-in user's invitation switch starts checked.
        assertTrue(invite.isChecked());

        // Turning it off must reach the server record first and then the local preference; both
        // are polled.
        invite.performClick();
        await(() -> !server.user(me.id).receiveCreateRoom);
        await(() -> !ProfileStorageUtil.isCreateRoomEnabled());

        CompoundButton music = activity.findViewById(id("switchMusic"));
        // Setting the music switch to the opposite of the stored value, then comparing, shows the
        // switch writes to local storage at once whatever the starting value.
        music.setChecked(!ProfileStorageUtil.isGameBgmEnabled());
        assertEquals(music.isChecked(), ProfileStorageUtil.isGameBgmEnabled());
        // Destroying the screen must clear the static isActive flag.
        controller.destroy();
        assertFalse(SettingsActivity.isActive);
    }

    /** A refused save puts the invitation switch back. */
    @Test
    public void refusedSwitchGoesBack() throws Exception {
        final StubServer server = ProfileTesting.server();
        final StubServer.User me = ProfileTesting.login(server, "13900000402");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final CompoundButton invite = activity.findViewById(id("switchInvite"));
        // An invalid token makes the server refuse the save, so the switch must come back on and
        // both server and local values stay true.
        UserSession.getInstance().setToken("not-a-token");

        invite.performClick();
        await(invite::isChecked);
        assertTrue(ProfileStorageUtil.isCreateRoomEnabled());
        assertTrue(server.user(me.id).receiveCreateRoom);
    }

    /** Each entry opens its screen: about, feedback, game help with its tabs, blacklist, customer service page. */
    @Test
    public void entriesOpenTheirScreens() throws Exception {
        ProfileTesting.login(ProfileTesting.server(), "13900000403");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        activity.findViewById(id("btn_about")).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about screen shows the app name, a space and "0.9.1".
        assertEquals(ResourceHelper.getString("app_name") + " 0.9.1",
                ((TextView) aboutActivity.findViewById(id("tv_version"))).getText().toString());

        activity.findViewById(id("btn_feedback")).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback screen only has to open and not finish right away.
        assertFalse(Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get().isFinishing());

        activity.findViewById(id("btn_game_help")).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        final GameHelpActivity helpActivity = Robolectric.buildActivity(GameHelpActivity.class, help).setup().get();
        // The tab layout appears later, so the test polls for it before counting four tabs.
        await(() -> helpActivity.findViewById(id("tabLayout")) != null);
        assertEquals(4, ((TabLayout) helpActivity.findViewById(id("tabLayout"))).getTabCount());
        ((ViewPager) helpActivity.findViewById(id("viewPager"))).setCurrentItem(1);
        await(() -> boardTabs(helpActivity) == 7);

        activity.findViewById(id("btn_blacklist")).performClick();
        assertEquals(BlackListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The customer service entry shows the online config's page in the web screen.
        String page = ProfileTesting.server().httpRoot() + "/notice.json";
        OnlineConfig.getInstance().setValue("customerUrl", page);
        // A new settings screen is built after customerUrl is set, and its customer entry is the
        // one tapped.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(id("btn_customer")).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        WebViewActivity webActivity = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // The web screen holds its WebView as the first child of contentLayout; its last loaded
        // URL must be exactly the configured page.
        WebView webView = (WebView) ((ViewGroup) webActivity.findViewById(id("contentLayout"))).getChildAt(0);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }
}
