/*
 * Checks that AvatarLoader.loadImage issues a Glide request into an ImageView. It only checks that
 * the request was issued, so the URL can point at port 1 on localhost.
 */
package com.zenmelin.lrs.util;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.zenmelin.wolf.common.util.GlideRequestManager;
import com.zenmelin.wolf.common.util.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AvatarLoaderTest {

    @Test
    public void imageRequestIsIssuedIntoTheView() {
        Application app = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(app);

        AvatarLoader.loadImage(app, view, "http://localhost:1/avatar.png");

        // The app's Glide module hands out GlideRequestManager, which ImageLoader casts to.
        assertTrue(ImageLoader.with(app) instanceof GlideRequestManager);
        // Glide keeps its request in the view's tag, so a Request there shows the load targeted
        // this view.
        assertTrue(view.getTag() instanceof Request);
    }
}
