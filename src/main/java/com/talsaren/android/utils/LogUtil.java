/*
 * Writes log lines at Android's info level only when AccountReporter.logLevel is nonzero; the
 * boolean and int overloads convert to strings first.
 */
package com.talsaren.android.utils;

import android.util.Log;

import com.talsaren.android.account.AccountReporter;

public class LogUtil {
	
	private static String tag = "TalsaRenLogUtil";
	
	public static void log(String tag, String msg) {
		if(AccountReporter.logLevel!=0)
			Log.i(tag, msg);
	}
	
	public static void log(String tag, boolean msg) {
		log(tag, String.valueOf(msg));
	}
	
	public static void log(String tag, int msg) {
		log(tag, String.valueOf(msg));
	}
}
