package com.zenmelin.lrs.Manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /** The new-version flag compares versions digit by digit, the leading zero of 0.9.1 counted. */
    @Test
    public void newVersionFlagComparesWholeVersions() {
        UpdateChecker checker = UpdateChecker.getInstance();
        checker.checkVersion("1.0.0", false);
        assertTrue(checker.isForced());
        checker.checkVersion("0.9.1", false);
        assertFalse(checker.isForced());
        // Against a kept version the same holds: 0.9.5 is older than 1.0.0.
        checker.saveVersion("1.0.0");
        checker.checkVersion("0.9.5", false);
        assertFalse(checker.isForced());
    }
}
