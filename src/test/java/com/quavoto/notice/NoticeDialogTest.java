/*
 * Checks that TalsaRen.showNotice fetches the notice from the shared StubServer and shows it in
 * NoticeDialog's static dialog, with the server's title and the close button gone when can_close
 * is "0". The test sets the server's sdkNotice map before the call and clears it in finally, so
 * later tests sharing the server get no notice.
 */
package com.quavoto.notice;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talsaren.android.SdkTesting;
import com.talsaren.android.TalsaRen;
import com.zenmelin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The notice as TalsaRen.showNotice shows it: the server's title and page; can_close 0 hides close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeDialogTest {

    @Test
    public void showsTheServersNoticeWithoutCloseWhenItCannotBeClosed() throws Exception {
        FragmentActivity activity = SdkTesting.activity();
        // reset clears NoticeDialog.dialog along with the other statics, so the dialog polled
        // below can only be the one this call creates.
        StubServer server = SdkTesting.reset(activity);
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("title", "Maintenance tonight");
        notice.put("content", "<p>From 2:00 to 4:00</p>");
        notice.put("can_close", "0");
        server.sdkNotice = notice;
        try {
            TalsaRen.showNotice(activity);
            SdkTesting.await(new Callable<Boolean>() {
                public Boolean call() {
                    return NoticeDialog.dialog.isShowing()
                            && NoticeDialog.title.getText().toString().equals("Maintenance tonight");
                }
            });
            assertEquals(View.GONE, NoticeDialog.closeButton.getVisibility());
        } finally {
            server.sdkNotice = null;
        }
    }
}
