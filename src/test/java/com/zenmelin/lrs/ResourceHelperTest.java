/*
 * Checks that ResourceHelper, set up with the application context and its package name, resolves
 * resources by name at run time. A shipped string gets a nonzero id and the same text as the
 * compiled R reference, and an unknown layout name yields 0.
 */
package com.zenmelin.lrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceHelperTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Lookups rely on init having run, so setUp repeats it before each test.
        ResourceHelper.init(context, context.getPackageName());
    }

    @Test
    public void findsShippedResourceByNameAndZeroForMissing() {
        int id = ResourceHelper.getStringId("app_name");
        assertNotEquals(0, id);
        assertEquals(context.getString(R.string.app_name), ResourceHelper.getString("app_name"));
        assertEquals(0, ResourceHelper.getLayoutId("no_such_layout"));
    }
}
