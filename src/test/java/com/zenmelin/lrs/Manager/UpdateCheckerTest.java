package com.zenmelin.lrs.Manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * A forced update sets the flag when the version is past the baseline, compared digit by digit
     * with the leading zero of 0.9.1 counted; an update that is not forced clears it.
     */
    @Test
    public void forcedFlagComparesWholeVersions() {
        // One shared checker: each checkVersion call replaces the flag the previous one left, so
        // the assertions hold only in this order.
        UpdateChecker checker = UpdateChecker.getInstance();
        checker.checkVersion("1.0.0", true);
        assertTrue(checker.isForced());
        checker.checkVersion("1.0.0", false);
        assertFalse(checker.isForced());
        checker.checkVersion("0.9.1", true);
        assertFalse(checker.isForced());
        // Against a kept version the same holds: 0.9.5 is older than 1.0.0.
        checker.saveVersion("1.0.0");
        // With 1.0.0 now kept, a forced 0.9.5 still must not set the flag.
        checker.checkVersion("0.9.5", true);
        assertFalse(checker.isForced());
    }
}
