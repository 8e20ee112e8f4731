/*
 * Keeps a lasting yes/no record of whether the user accepted the agreement. It is stored as one
 * boolean in a private SharedPreferences file, which is opened on first use and then cached in a
 * static field.
 */
package com.quavoto.agreement;

import android.content.Context;
import android.content.SharedPreferences;

public class UserAgreement {
	//用于对是否同意过用户协议的永久记录
	private static SharedPreferences preferences = null;
	private static boolean userAgreeFlag = false;
	public static SharedPreferences getPreferences(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(
					"TalsaRenUserAgreeSharedPreferences", Context.MODE_PRIVATE);
		}
		return preferences;
	}

	public static boolean isUserAgreed(Context context) {
		SharedPreferences preferenes = UserAgreement.getPreferences(context);
		// Returns false when the key has never been written, so a fresh install counts as not
		// agreed.
		return preferenes.getBoolean("lemonUserAgree", false);
	}

	public static void setUserAgreed(Context context, boolean userAgreed) {
		SharedPreferences preferenes = UserAgreement.getPreferences(context);
		SharedPreferences.Editor editinfo = preferenes.edit();
		editinfo.putBoolean("lemonUserAgree", userAgreed);
		editinfo.commit();
	}
}
