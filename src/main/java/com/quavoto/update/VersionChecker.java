/*
 * Decides whether a forced update is needed by comparing a server version string with
 * TalsaRen.sdkVersionName. When the server's is newer, it builds and shows a dialog whose button
 * opens AccountReporter.updateUrl. Plain integers are compared once; dotted versions are split
 * into the two static maps, padded with zeros and compared part by part. createUpdateDialog takes
 * its texts from DialogStrings and can also be called on its own. The maps are static fields
 * shared by every call.
 */
package com.quavoto.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.account.AccountReporter;
import com.talsaren.android.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares the server's latest version with TalsaRen.sdkVersionName and shows a non-cancelable
 * update dialog when the server's is newer.
 */
@SuppressLint("UseSparseArrays")
public class VersionChecker {
	private static String logTag = "TalsaRenLemonVersionManage";
						
			
	/**
	 * Maps part index to numeric value; checkVersion writes keys from 0 upward and adds
	 * zero-valued keys while the map has at most 10 entries.
	 */
	static HashMap<Integer, Integer> latestVersionParts = new HashMap<Integer, Integer>();
	static HashMap<Integer, Integer> clientVersionParts = new HashMap<Integer, Integer>();
	
			  /**
             * 
             * @param latest_version
             *            新版本号
             * @return true when the server's version is newer, that is an update is pending
             */
			public static boolean checkVersion(final Context context, String latest_version){
				// A null on either side skips the whole check and returns false.
				if (latest_version != null && TalsaRen.sdkVersionName != null) {
					// Any ASCII letter in either string, as in "1.2.0-beta", ends the check with
					// false and no dialog.
					Pattern pattern = Pattern.compile(".*[a-zA-Z]+.*");
					Matcher m = pattern.matcher(latest_version);
					Matcher n = pattern.matcher(TalsaRen.sdkVersionName);
					if (m.matches() || n.matches()) {
						return false;
					}
					// When both are plain integers there is one numeric comparison. For example,
					// "12" against "9" shows the dialog and returns true. If the server's is not
					// greater, neither later branch applies and the method returns false.
					if (!latest_version.contains(".")
							&& !TalsaRen.sdkVersionName.contains(".")) {
						if (Integer.parseInt(latest_version) > Integer.parseInt(TalsaRen.sdkVersionName)
								&& context != null) {
							AlertDialog alertDialog = createUpdateDialog(context);
							// The context is cast to Activity so nothing is shown on a finishing
							// Activity; true is still returned when no dialog appears.
							if (null != alertDialog && !(((Activity) context).isFinishing()))
								alertDialog.show();
							return true;
						}
					}
					// At least one side is dotted. A plain integer on the other side becomes its
					// first part, so "2" against "1.9" compares 2 with 1 and returns true.
					if (latest_version.contains(".")
							|| TalsaRen.sdkVersionName.contains(".")) {

						String latest_version_s = null;
						int length_latest = 0;
						if (latest_version.contains(".")) {
							latest_version_s = new String(
									latest_version);
							LogUtil.log(logTag, "latest_version_s:"
									+ latest_version_s);
							String[] latestStr = latest_version_s
									.split("\\.");
							length_latest = latestStr.length;
							LogUtil.log(logTag, "latest_version_length:"
									+ length_latest);
							int p = 0;
							// A piece that is not a number, such as the empty piece in "1..2",
							// makes parseInt throw NumberFormatException, which this method does
							// not catch.
							for (int i = 0; i < latestStr.length; i++) {
								latestVersionParts.put(p,
										Integer.parseInt(latestStr[i]));
								int size = latestVersionParts.size();
								LogUtil.log(logTag, "map_latest_version_size:"
										+ size);
								p++;
							}
							if (length_latest < 10) {
								int m_len = length_latest;
								// On a map that holds only this call's parts, "1.2.10" gives 1, 2
								// and 10 at keys 0 to 2 and then zeros at keys 3 to 10.
								while (latestVersionParts.size() <= 10) {
									latestVersionParts.put(m_len, 0);
									m_len++;
								}
							}

						} else {
							latestVersionParts.put(0,
									Integer.parseInt(latest_version));
							int k = 0;
							// A plain integer goes to key 0, and zeros are added from key 1 upward
							// while the map has at most 10 entries.
							while (latestVersionParts.size() <= 10) {
								k++;
								latestVersionParts.put(k, 0);

							}

						}
						String newVersionName = null;
						if (TalsaRen.sdkVersionName.contains(".")) {
							newVersionName = new String(TalsaRen.sdkVersionName);
							String[] newversionStr = newVersionName
									.split("\\.");
							int length_new = newversionStr.length;
							int q = 0;
							for (int j = 0; j < newversionStr.length; j++) {
								clientVersionParts.put(q,
										Integer.parseInt(newversionStr[j]));
								q++;
							}
							if (length_new < 10) {
								int n_len = length_new;
								while (clientVersionParts.size() <= 10) {
									clientVersionParts.put(n_len, 0);
									n_len++;
								}
							}

						} else {
							clientVersionParts.put(0,
									Integer.parseInt(TalsaRen.sdkVersionName));
							int k = 0;
							while (clientVersionParts.size() <= 10) {
								k++;
								clientVersionParts.put(k, 0);

							}
						}

						// These two loops only log the map contents and do not affect the result.
						Iterator<Entry<Integer, Integer>> entries = latestVersionParts
								.entrySet().iterator();

						while (entries.hasNext()) {
							LogUtil.log(logTag, "map_latest_version:"
									+ entries.next());
						}

						Iterator<Entry<Integer, Integer>> new_entries = clientVersionParts
								.entrySet().iterator();

						while (new_entries.hasNext()) {
							LogUtil.log(logTag, "map_ClientVersion:"
									+ new_entries.next());
						}

						// Compares parts 0 to 9, starting with the most significant; the first
						// unequal pair decides. For "1.2.10" against "1.2.9", parts 0 and 1 are
						// equal, then 10 > 9 at part 2 gives the dialog and true. Parts from index
						// 10 on are never compared, and versions equal in parts 0 to 9 fall
						// through to false.
						for (int t = 0; t < 10; t++) {
							int latest_version_Num = latestVersionParts.get(t);
							int now_version_Num = clientVersionParts.get(t);
							LogUtil.log(logTag, latest_version_Num);
							LogUtil.log(logTag, now_version_Num);

							if (latest_version_Num > now_version_Num) {
								if (context != null) {
									AlertDialog alertDialog = createUpdateDialog(context);
									if (null != alertDialog && !(((Activity) context).isFinishing()))
										alertDialog.show();
								}
								return true;

							} else if (latest_version_Num < now_version_Num) {
								return false;
							} else if (latest_version_Num == now_version_Num) {
								continue;
							}
						}
					}
				}
				return false;
	  }
	

	  // 强制升级弹窗
	public static AlertDialog createUpdateDialog(final Context context) {
		AlertDialog alertDialog= null;
		// Returns null only when the context is an Activity that is finishing; any other context
		// gets a built dialog.
		if(!(context instanceof Activity)||!(((Activity)context).isFinishing())){
			AlertDialog.OnClickListener buttonListener = null;
					// The theme is looked up by the name "Translucent_NoTitle" in the app's own
					// package.
					AlertDialog.Builder build = new  AlertDialog.Builder(new ContextThemeWrapper(context,
						context.getResources().getIdentifier(
								"Translucent_NoTitle", "style",
								context.getPackageName())));
				
				
				String title = DialogStrings.getVersionUpdateNotice(context);
				String msg = DialogStrings.getVersionUpdateText1(context) + AccountReporter.updateVersionText + DialogStrings.getVersionUpdateText2(context);
				build.setTitle(title);
				build.setMessage(msg);
					
				  buttonListener = new AlertDialog.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the browser intent starts; with a null
						// updateUrl the click only closes the dialog.
						dialog.dismiss();

						if (AccountReporter.updateUrl != null) {
							// Only the zh-cn channel appends TalsaRen.updateUrlSuffix to the URL.
							if (TalsaRen.channelName.toLowerCase(Locale.US).equals(
									"zh-cn")) {
								Intent browserIntent = new Intent(
										"android.intent.action.VIEW", Uri
												.parse(AccountReporter.updateUrl
														+ TalsaRen.updateUrlSuffix));
								context.startActivity(browserIntent);
							} else {
								Intent browserIntent = new Intent(
										"android.intent.action.VIEW", Uri
												.parse(AccountReporter.updateUrl));
								context.startActivity(browserIntent);
							}
						}

					}

				};

					// With setCancelable(false), back presses and outside taps do nothing, so the
					// button is the only way to close the dialog.
					build.setCancelable(false);
					build.setPositiveButton(DialogStrings.getVersionUpdateOkText(context),
							buttonListener
							);
					alertDialog = build.create();
				}
		
		
		
		return alertDialog;
	}

}
