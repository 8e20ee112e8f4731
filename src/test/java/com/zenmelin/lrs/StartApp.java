package com.zenmelin.lrs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.zenmelin.lrs.Module.index.IndexActivity;
import com.zenmelin.lrs.Module.index.IndexTesting;
import com.zenmelin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start command (not one of the tests): starts the stand-in server, launches the manifest's
 * launcher activity under Robolectric, which does the host's part (lifecycle, the permissions
 * asked, the intro's playback to its end), and goes on as the program does, through the SDK's
 * agreement and guest login, to the home screen. Each screen reached is written to
 * target/screens/ as a PNG.
 *
 * <pre>mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * This path is relative to the working directory, which is the project directory under Maven.
     */
    private final File screens = new File("target/screens");
    /**
     * Numbers the files in the order taken, so 01-intro.png sorts before 02-splash.png.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        StubServer server = IndexTesting.server();
        System.out.println("stand-in server: " + server.httpRoot() + ", socket port " + server.socketPort());
        IndexTesting.newProcess(true);
        screens.mkdirs();

        // The manifest's launcher activity, as the host finds it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Takes the first launcher the package manager returns, so the manifest is expected to
        // declare exactly one.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity intro = Robolectric.buildActivity(launcher, main).setup().get();

        // The host gives the intro its surface and plays the video to its end.
        int video = ResourceHelper.getRawId("global_10801920_040904_kk");
        // The media player knows only registered sources: this one plays for 1000 ms with no
        // preparation delay, and without it playback never completes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + intro.getPackageName() + "/" + video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        TextureView textureView = (TextureView) intro.findViewById(ResourceHelper.getViewId("textureView"));
        // No surface is created here, so the listener is called by hand with a 1080 x 1920 surface
        // to start playback.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        screenshot("intro", intro.getWindow().getDecorView());
        // Advancing 1100 ms passes the 1000 ms duration, so completion fires and the intro starts
        // its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertNotNull("the intro opened no screen", next);
        final IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
        screenshot("splash", index.getWindow().getDecorView());

        // The SDK's first run: its explainer, the permissions (granted by the host), the agreement.
        IndexTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return IndexTesting.shown("imageview") != null;
            }
        });
        screenshot("sdk-permissions", IndexTesting.shown("imageview"));
        com.talsaren.android.SdkTesting.click(IndexTesting.shown("imageview"), "imageview");
        // Grants the permissions the SDK asked for, as the host would after its prompt.
        IndexTesting.grantAsked(index);
        IndexTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return IndexTesting.shown("com_funapps_buttonyes") != null;
            }
        });
        screenshot("sdk-agreement", IndexTesting.shown("com_funapps_buttonyes"));
        com.talsaren.android.SdkTesting.click(IndexTesting.shown("com_funapps_buttonyes"), "com_funapps_buttonyes");

        // The startup checks, then the SDK's login centre: a guest account.
        IndexTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return IndexTesting.shown("com_funapps_guest") != null;
            }
        });
        screenshot("sdk-login", IndexTesting.shown("com_funapps_guest"));
        IndexTesting.guestLogin();

        IndexTesting.awaitHome(index);
        screenshot("home", index.getWindow().getDecorView());
        System.out.println("screens written to " + screens.getAbsolutePath());
    }

    /**
     * Captures the dialog's own window, which is separate from the activity's decor view.
     */
    private void screenshot(String name, Dialog dialog) throws Exception {
        screenshot(name, dialog.getWindow().getDecorView());
    }

    private void screenshot(String name, View view) throws Exception {
        // Runs pending main-thread work first, so the capture shows the screen's latest state.
        shadowOf(Looper.getMainLooper()).idle();
        // A view that was never laid out gets 720 px wide and up to 1280 px high, the 360 x 640 dp
        // screen at xhdpi's factor of 2.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // createBitmap throws on a zero width or height, which is why the layout above has to come
        // first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
