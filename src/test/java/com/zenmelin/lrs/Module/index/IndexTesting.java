package com.zenmelin.lrs.Module.index;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.TextureView;
import android.view.View;

import com.talsaren.android.SdkTesting;
import com.talsaren.android.TalsaRen;
import com.zenmelin.lrs.HomeActivity;
import com.zenmelin.lrs.Manager.ServerUrlConfig;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.sdk.SdkManager;
import com.zenmelin.lrs.Module.home.HomeFragment;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.stubserver.StubServer;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * The program's start as a test (or the start command) drives it against the stand-in server,
 * with Robolectric doing the host's part: the intro's playback, the permissions asked, taps.
 */
public final class IndexTesting {

    /** The lifecycle of the index screen that launch started last. */
    public static ActivityController<IndexActivity> controller;

    /** The stand-in server, with every address of the app and the SDK pointed at it. */
    public static StubServer server() throws Exception {
        // The app's HTTP, its socket and the SDK all point at one shared server, whose state
        // carries over between tests.
        StubServer server = StubServer.shared();
        ServerUrlConfig.setServer(server.httpRoot(), server.socketPort());
        TalsaRen.setServerUrl(server.httpRoot());
        return server;
    }

    /**
     * What a new process would not have: the session and socket of an earlier test, the SDK's init
     * and dialogs, sticky events. fresh also forgets the SDK's saved account and agreement.
     */
    public static void newProcess(boolean fresh) throws Exception {
        // Each of these is static state that outlives a test in the same JVM.
        NettyFacade.reset();
        UserSession.getInstance().clear();
        EventBus.getDefault().removeAllStickyEvents();
        // The chat database an earlier test opened (another user's, in that test's data directory).
        ReflectionHelpers.setStaticField(com.zenmelin.lrs.Manager.im.db.AGDatabase.class, "instance", null);
        // Cleared by reflection so the SDK's init runs again on the next launch.
        ReflectionHelpers.setField(SdkManager.getInstance(), "initialized", false);
        if (fresh) {
            SdkTesting.reset(SdkTesting.activity());
        }
    }

    /** A device where the SDK's user has agreed, granted and logged in as a guest before. */
    public static void savedAccount() throws Exception {
        // Order matters: reset, agreement, guest login, then newProcess(false), which clears the
        // app's side but keeps the SDK's saved account.
        android.support.v4.app.FragmentActivity activity = SdkTesting.activity();
        SdkTesting.reset(activity);
        SdkTesting.initAgreed(activity);
        SdkTesting.login(activity, true);
        newProcess(false);
    }

    /**
     * Launches the manifest's launcher (HomeActivity), plays its intro to the end on the surface
     * the host gives it, and starts the IndexActivity it opens.
     */
    public static IndexActivity launch() throws Exception {
        ActivityController<HomeActivity> intro = Robolectric.buildActivity(HomeActivity.class).setup();
        int video = ResourceHelper.getRawId("global_10801920_040904_kk");
        // Lets ShadowMediaPlayer play the intro's raw video: 1000 ms long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        TextureView textureView = (TextureView) intro.get().findViewById(ResourceHelper.getViewId("textureView"));
        // No surface is ever made on its own here, so the listener is handed one as the host
        // would.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        // 1100 ms runs past the 1000 ms video, so its completion opens the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        Intent next = shadowOf(intro.get()).getNextStartedActivity();
        if (next == null) fail("the intro opened no screen");
        // Kept so a test can drive the lifecycle, as leaving for the settings does.
        controller = Robolectric.buildActivity(IndexActivity.class, next).setup();
        return controller.get();
    }

    /**
     * The SDK's first run on the index screen: its explainer, the system permission request
     * (granted, as the host does) and the user agreement (agreed).
     */
    public static void agree(IndexActivity activity) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shown("imageview") != null;
            }
        });
        SdkTesting.click(shown("imageview"), "imageview");
        grantAsked(activity);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shown("com_funapps_buttonyes") != null;
            }
        });
        SdkTesting.click(shown("com_funapps_buttonyes"), "com_funapps_buttonyes");
    }

    /** The host grants the permissions the screen asked for and reports them to it. */
    public static void grantAsked(IndexActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Nothing asked, nothing to grant.
        if (request == null) return;
        // Granted on the application first, so later permission checks agree with the result
        // reported.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the splash's login button and taps it. */
    public static void tapLoginButton(final IndexActivity activity) throws Exception {
        awaitLoginButton(activity);
        page(activity).getView().findViewById(ResourceHelper.getViewId("btn_login")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds once the splash shows its login button. */
    public static void awaitLoginButton(final IndexActivity activity) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page(activity).getView().findViewById(ResourceHelper.getViewId("btn_login")).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The SDK's login centre: guest, confirmed. */
    public static void guestLogin() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shown("com_funapps_guest") != null;
            }
        });
        SdkTesting.click(shown("com_funapps_guest"), "com_funapps_guest");
        // In this dialog the negative button is the one that confirms the guest login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog that holds the view named idName, or null. */
    public static Dialog shown(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at, so one beneath a newer dialog counts as not shown.
        return dialog != null && dialog.isShowing() && SdkTesting.view(dialog, idName) != null ? dialog : null;
    }

    /** Holds once the index screen shows the home screen and its socket is logged in. */
    public static HomeFragment awaitHome(final IndexActivity activity) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed; the home page can be in place before its socket is
                // authorized.
                return page(activity) instanceof HomeFragment && NettyFacade.isAuthorized();
            }
        });
        return (HomeFragment) page(activity);
    }

    public static Fragment page(IndexActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ResourceHelper.getViewId("contentView"));
    }

    /** Taps the home screen's tile at position. */
    public static void tapTile(HomeFragment home, int position) {
        tile(home, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen's tile at position, laid out on a 1080 x 1920 screen. */
    public static View tile(HomeFragment home, int position) {
        android.support.v7.widget.RecyclerView tiles = (android.support.v7.widget.RecyclerView)
                home.getView().findViewById(ResourceHelper.getViewId("recyclerView"));
        // Exact specs lay the tiles out on a 1080 x 1920 screen. findViewHolderForAdapterPosition
        // finds only laid-out positions, so position must fit on it.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 1920);
        return tiles.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper until cond holds (20 s at most: startup waits 3 s on purpose). */
    public static void await(Callable<Boolean> cond) throws Exception {
        // 20000 ms deadline, above the 3 s startup wait.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Idles the main looper, then sleeps so background work such as network replies can
            // post to it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Runs what the condition's arrival posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
