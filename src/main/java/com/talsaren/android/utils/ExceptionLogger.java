/*
 * Logs an exception's toString through LogUtil, so it appears only when logLevel is nonzero, and
 * prints its stack trace; any error while logging is swallowed.
 */
package com.talsaren.android.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionLogger {

	private static boolean reportEnabled = true;

	public static void logException(Exception ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			LogUtil.log("TalsaRen_Exception", "Exception:" + ex.toString());
			reportEnabled = true;
			ex.printStackTrace();
		} catch (Exception e) {

		}
	}

}
