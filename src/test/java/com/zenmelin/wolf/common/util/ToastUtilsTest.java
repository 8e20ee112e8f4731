/*
 * Checks toast set-up at startup. ResourceHelper is initialised with the application, ToastUtils
 * gets the application and the font ResourceHelper loaded, and a toast can then be shown with a
 * null context.
 */
package com.zenmelin.wolf.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenmelin.lrs.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastUtilsTest {

    @Test
    public void startupFontLoadsAndToastShowsWithoutContext() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceHelper.init(app, app.getPackageName());
        ToastUtils.init(app, ResourceHelper.getFont());
        assertNotNull(ResourceHelper.getFont());

        ToastUtils.showToast(null, "hello");
        // Idling the main looper runs any work queued on it before the toast text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
