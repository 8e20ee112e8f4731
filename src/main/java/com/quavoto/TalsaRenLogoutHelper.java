/*
 * Logs out by clearing the stored account table through the shared database helper, re-querying
 * it, and reporting to the callback. It reports code 0 and signs out of Google when no account or
 * password is left, and code 1 otherwise. Exceptions go to the logger, and the cursor is closed in
 * finally.
 */
package com.quavoto;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.ExceptionLogger;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGoogle;

public class TalsaRenLogoutHelper {
	
	/**
	 * Static fields keep the values of the last row read, and they persist between logout calls.
	 */
	private static String type;
	private static String account;
	private static String pwd;
	private static Cursor cursor;


	public static void logout(Context context, final TalsaRen.LogoutCallback callback) {
		TalsaRen.accountDbHelper.clearLemonAccountTwice();
		TalsaRen.accountDbHelper.clearLemonAccountTwice();
		try {
			cursor = TalsaRen.accountDbHelper.queryLemonAccountTwice();
			for (int i = 0; i < cursor.getCount(); i++) {
				while (cursor != null && cursor.moveToNext()) {

					int typeIndex = cursor.getColumnIndex("type");
					int accountIndex = cursor.getColumnIndex("account");
					int pwdIndex = cursor.getColumnIndex("pwd");

					type = cursor.getString(typeIndex);
					account = cursor.getString(accountIndex);
					pwd = cursor.getString(pwdIndex);

					Log.d("TalsaRenLemonLogout", type);
					Log.d("TalsaRenLemonLogout", account);

				}

			}
			// Only the last row's account and pwd are checked. An empty result leaves the values
			// from any earlier call.
			if (account== null&&pwd==null) {
				
				callback.onLogout(0, "注销成功");
				// Google sign-out runs only on success, after the callback has been notified.
				TalsaRenLemonBtnGoogle.signOut();

			} else {

				callback.onLogout(1, "注销失败");

			}

		} catch (Exception e) {
			ExceptionLogger.logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}


}
