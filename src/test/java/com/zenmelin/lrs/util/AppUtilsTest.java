/*
 * Checks the version comparisons against the app's own version. A higher major number or patch
 * number counts as newer, and an equal version does not. The range check, given the same version
 * twice, passes for 1.0.0 and fails for 0.9.1.
 */
package com.zenmelin.lrs.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {

    /** The app is 0.9.1; the update check and the forced-update gate compare against it. */
    @Test
    public void versionsCompareAcrossMajorNumbers() {
        assertTrue(AppUtils.isVersionNewer("1.0.0"));
        assertTrue(AppUtils.isVersionNewer("0.9.2"));
        assertFalse(AppUtils.isVersionNewer("0.9.1"));
        assertTrue(AppUtils.isVersionInRange("1.0.0", "1.0.0"));
        assertFalse(AppUtils.isVersionInRange("0.9.1", "0.9.1"));
    }
}
