/*
 * Checks the account centre that TalsaRen.showPersonCenter opens after a guest login: it shows the
 * uid and "Guest" plus the uid, and withdrawal goes through only on an exact confirmation word.
 * The result field records what the AccountCallback gets, so a wrong word leaves it null while the
 * right one ends with code 0 and no saved account.
 */
package com.talsaren.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaren.android.SdkTesting;
import com.talsaren.android.TalsaRen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The account centre as TalsaRen.showPersonCenter opens it, with account withdrawal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonCenterDialogTest {
    /**
     * The test thread polls this while the callback may set it on another thread, hence volatile.
     */
    private volatile String result;

    /**
     * Taps withdrawal, accepts the first AlertDialog with its negative button, then types into the
     * EditText that is the first child of the confirm dialog's custom view and presses its
     * negative button; idling after each step makes the next dialog exist before it is looked up.
     */
    private void withdraw(Dialog centre, String typed) {
        SdkTesting.click(centre, "lemon_closename");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) confirm.findViewById(android.R.id.custom)).getChildAt(0)).setText(typed);
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shows the signed-in user and uid; withdrawal happens only after the exact confirmation word,
     * then the server deletes the account and the SDK logs out.
     */
    @Test
    public void showsUserAndWithdrawsOnlyAfterTheExactWord() throws Exception {
        FragmentActivity activity = SdkTesting.activity();
        SdkTesting.reset(activity);
        SdkTesting.initAgreed(activity);
        String userId = new JSONObject(SdkTesting.login(activity, true).data).getString("user_id");

        TalsaRen.showPersonCenter(activity, new TalsaRen.AccountCallback() {
            public void onAccountResult(String type, int code, String message) {
                result = type + ":" + code;
            }
        });
        Dialog centre = PersonCenterDialog.personCenterDialog;
        assertEquals(userId, ((TextView) SdkTesting.view(centre, "login_uid")).getText().toString());
        assertEquals("Guest" + userId, ((TextView) SdkTesting.view(centre, "login_username")).getText().toString());

        // This text differs from the accepted one only by a space, so it checks for an exact
        // match.
        withdraw(centre, "회원 탈퇴");
        assertEquals("글자를 정확히 입력해주세요!", ShadowToast.getTextOfLatestToast());
        // The pause gives a wrongly sent request time to answer before result is checked as still
        // null.
        Thread.sleep(300);
        assertEquals(null, result);

        withdraw(centre, "회원탈퇴");
        SdkTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return result != null;
            }
        });
        assertEquals("deleteusername:0", result);
        assertFalse(TalsaRen.accountDbHelper.queryLemonAccountTwice().moveToFirst());
    }
}
