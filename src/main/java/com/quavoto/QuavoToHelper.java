/*
 * Logs in again with the account saved in the local account database, choosing a guest, Facebook
 * or Google+ login request from the saved type. loginWithSavedAccount checks the network and shows
 * the loading indicator. It then reads the saved rows into the static fields and sends a signed
 * POST to TalsaRen.loginUrl. Each asynchronous callback dismisses the indicator. On code 0 it
 * stores the user id, sign and raw response in TalsaRen, posts message 7 to
 * TalsaRen.restartHandler, and saves the account through both the plain and the Twice insert or
 * update calls before handing the result to the caller's LoginCallback.
 */
package com.quavoto;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.PopupWindow;

import com.iap.IapHelper;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.GameUtil;
import com.talsaren.android.loading.LoadingManager;
import com.talsaren.android.account.AccountReporter;
import com.talsaren.android.utils.ExceptionLogger;
import com.talsaren.android.utils.LogUtil;
import com.talsaren.android.utils.NetworkChecker;
import com.talsaren.android.utils.ToastUtil;
import com.quavoto.update.DialogStrings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自动登录及切换到其他账号种任何一种类型的登录
 */

public class QuavoToHelper {

	public static PopupWindow popupWindow = null;
	
	/**
	 * Values from the last saved row read, shared between loginWithSavedAccount and the callbacks
	 * it creates; they keep their values between calls.
	 */
	static String loginType=null;
	static String nick = null;
	static String account = null;
	static String pwd = null;
	static String userId = null;
	/**
	 * personType, mobId, accessToken and nickName are derived from the row fields and are read by
	 * the social-login callbacks when the response arrives, so they reflect the latest call at
	 * that moment, not necessarily the call that sent the request.
	 */
	static String personType;
	static String mobId;
	static String accessToken;
	static String nickName;

	public static Dialog loadingDialog;



	
	/**
	 * 自动登录或者切换
	 * @param context
	 * @param callback  两次登录流程的一次结果回调
	 */
	public static void loginWithSavedAccount(final Context context,
			final TalsaRen.LoginCallback callback) {
		// personType here still holds the value left by the previous call, or null on the first
		// call.
		LogUtil.log("TalsaRenLemonLoginCenterTwice", "person_type1:"+personType);
		
			NetworkChecker nc = new NetworkChecker(context);
			// With no connection the method shows a toast and returns before the loading indicator
			// is shown, and the callback is never called.
			if (!nc.isConnected()) {
				LogUtil.log("TalsaRenLemonLoginCenterTwice",
						"当前网络不通，请检查网络");
				ToastUtil.showToast(context, DialogStrings.getNetworkErrorText(context));
				return;
			}
			// Every later path dismisses this indicator, either in a request callback or in the
			// null-type branch at the end.
			LoadingManager.getInstance().show(context);
			//读取本地数据库中的所有账号
				Cursor cursor = TalsaRen.accountDbHelper.queryAllLemonAccountTwice();
				// The inner while loop moves the cursor to its end on the first pass, so the
				// fields finish holding the values of the last row returned, and later passes of
				// the for loop find no rows left.
				for (int i = 0; i < cursor.getCount(); i++) {
					while (cursor != null && cursor.moveToNext()) {

						int typeIndex = cursor.getColumnIndex("type");
						int nickIndex = cursor.getColumnIndex("nick");
						int accountIndex = cursor.getColumnIndex("account");
						int pwdIndex = cursor.getColumnIndex("pwd");
						int userIdIndex = cursor.getColumnIndex("user_id");

						// The columns are looked up by name for each row; the stored type decides
						// which login branch runs below.
						loginType = cursor.getString(typeIndex);
						nick = cursor.getString(nickIndex);
						account = cursor.getString(accountIndex);
						pwd = cursor.getString(pwdIndex);
						userId = cursor.getString(userIdIndex);

						Log.d("TalsaRenLemonLoginCenterTwice",loginType);
						Log.d("TalsaRenLemonLoginCenterTwice",nick);
						Log.d("TalsaRenLemonLoginCenterTwice",account);
						Log.d("TalsaRenLemonLoginCenterTwice",userId);

					}
				    
				}
			
			
			// For social logins the saved pwd column is sent as the access token and the saved
			// nick is written back on success.
			nickName=nick;
			accessToken=pwd;
			// A guest whose account needs no binding is saved as "lemon" with "guest" in place of
			// the device id, and logs in again as that device's guest.
			mobId="lemon".equals(loginType) ? TalsaRen.deviceSerial : account;
			// Only "guest", "lemon", "facebook" and "googleplus" start a request; any other
			// non-null type leaves the loading indicator showing and makes no callback.
			personType=loginType;
			
			LogUtil.log("TalsaRenLemonLoginCenterTwice", "person_type2:"+personType);

			if (personType != null) {
				if (personType.equals("guest") || personType.equals("lemon")) {
					Bundle params = new Bundle();
					// mob_id and the sign both use mobId, so the server checks the same id that
					// was signed.
					params.putString("mob_id", mobId);
					String ip = GameUtil.getIpAddress(context);
					params.putString("ip", ip);
					// Unlike the social branches, the guest request also sends the device serial
					// as udid.
					params.putString("udid", TalsaRen.deviceSerial);
					params.putString("udid2", TalsaRen.googleId);
					params.putString("product_id", TalsaRen.productId);
					params.putString("union_id", TalsaRen.unionId);
					params.putString("child_union_id", TalsaRen.childUnionId);
					params.putString("game_code", TalsaRen.gameCode);
					params.putString("clientVersion", "Android2.0.2");
					// The sign is the MD5 of mobId, then the game code, then the sign key,
					// concatenated in that order; the social branches use the same formula.
					params.putString("sign", GameUtil.md5(mobId
							+ TalsaRen.gameCode + TalsaRen.signKey));
					TalsaRen.requestAsync(TalsaRen.loginUrl,
							params, "POST", new TalsaRen.RequestCallback() {

								@Override
								public void onSuccess(int code, String msg,
										String data) {
									// The indicator is dismissed before the code is checked, so a
									// failing response also clears it.
									LoadingManager.getInstance().dismiss();
									if (code == 0) {
										IapHelper.logLogin(context);
										TalsaRen.trackTapjoyEvent("login_type", "Guest",
												"guest_login");// 加入统计
										AccountReporter
												.reportLogin(context,
														TalsaRen.productId,
														TalsaRen.unionId,
														TalsaRen.loginTypeB);
										// Message what 7 carries the context to restartHandler
										// only after a successful login.
										Message message = new Message();
										message.what = 7;
										message.obj = context;
										TalsaRen.restartHandler
												.sendMessage(message);

										try {
											// A response missing user_id, sign, need_bind or
											// user_name throws into the catch below, which skips
											// the database writes.
											JSONObject json = GameUtil
													.parseJson(data);
											String user_id = json
													.getString("user_id");
											String sign = json
													.getString("sign");
											TalsaRen.userId = user_id;
											TalsaRen.userSign = sign;
											TalsaRen.loginData = data;
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("userid", user_id);
											TalsaRen
													.trackEvent(context, "guest_login",
															map);
											// need_bind is read as a string and parsed as an int,
											// so a value that is not a number also ends in the
											// catch.
											String need_bind = json
													.getString("need_bind");
											// A value of 0 saves the account as type "lemon", with
											// the user name and "guest" as the account. Any other
											// value saves a guest trial account of type "guest",
											// with a generated display name and mobId as the
											// account.
											if (Integer.parseInt(need_bind) == 0) {
												String user_name = json
														.getString("user_name");
												// isLemonAccountMissing(user_id) decides between
												// updating an existing row and inserting a new one,
												// keeping one plain row per user id.
												if (!TalsaRen.accountDbHelper
														.isLemonAccountMissing(user_id)) {// 用户id存在
													// Both answers lead to the same updateLemonAccount
													// call; only the log text differs.
													if (TalsaRen.accountDbHelper
															.isGuestAccountMissing("guest")) {// type未增加
														TalsaRen.accountDbHelper
																.updateLemonAccount("lemon",
																		user_name,
																		"guest",
																		TalsaRen.userSign,
																		user_id);

														LogUtil.log(
																"TalsaRenLemonLoginCenterTwice",
																"11111111");
													} else {// type已增加

														TalsaRen.accountDbHelper
																.updateLemonAccount("lemon",
																		user_name,
																		"guest",
																		TalsaRen.userSign,
																		user_id);

														LogUtil.log(
																"TalsaRenLemonLoginCenterTwice",
																"2222222");
													}
												} else if (TalsaRen.accountDbHelper
														.isLemonAccountMissing(user_id)) {// 用户id不存在

													LogUtil.log(
															"TalsaRenLemonLoginCenterTwice",
															"33333333");

													TalsaRen.accountDbHelper
															.insertLemonAccount("lemon",
																	user_name,
																	"guest",
																	TalsaRen.userSign,
																	user_id);

												}
												// 最后的数据库为空

												if (TalsaRen.accountDbHelper
														.queryLemonAccountTwice().getCount() == 0) {
													// The Twice store gets an insert when
													// queryLemonAccountTwice returns no rows and an
													// update otherwise, so the next call to this method
													// finds an entry to read.
													LogUtil.log(
															"TalsaRenLemonLoginCenterTwice",
															"4444444");

													TalsaRen.accountDbHelper
															.insertLemonAccountTwice("lemon",
																	user_name,
																	"guest",
																	TalsaRen.userSign,
																	user_id);

												} else {
													LogUtil.log(
															"TalsaRenLemonLoginCenterTwice",
															"555555555");

													TalsaRen.accountDbHelper
															.updateLemonAccountTwice("lemon",
																	user_name,
																	"guest",
																	TalsaRen.userSign,
																	user_id);

												}

											} else {
												// 游客试玩状态

												StringBuilder str = new StringBuilder();
												// The display name is a localized prefix plus the
												// user id; for example channel "zh-tw" and user id
												// "123" give "遊客123", and an unlisted channel such
												// as "en" gives "Guest123".
												if (TalsaRen.channelName
														.equals("zh-cn")
														|| TalsaRen.channelName
														.equals("zh-sg")) {
													str.append("游客").append(
															user_id);
												} else if (TalsaRen.channelName
														.equals("zh-tw")
														|| TalsaRen.channelName
														.equals("zh-tw2")) {
													str.append("遊客").append(
															user_id);
												} else {
													str.append("Guest").append(
															user_id);
												}

												// Same insert-or-update rule as the bound case, but
												// saving type "guest" with mobId as the account, so
												// the next call logs in with that id again.
												if (!TalsaRen.accountDbHelper
														.isLemonAccountMissing(user_id)) {// 用户id存在
													if (TalsaRen.accountDbHelper
															.isGuestAccountMissing("guest")) {// type未增加
														TalsaRen.accountDbHelper
																.updateLemonAccount("guest",
																		str.toString(),
																		mobId,
																		TalsaRen.userSign,
																		user_id);
													} else {// type已增加
														TalsaRen.accountDbHelper
																.updateLemonAccount("guest",
																		str.toString(),
																		mobId,
																		TalsaRen.userSign,
																		user_id);
													}
												} else if (TalsaRen.accountDbHelper
														.isLemonAccountMissing(user_id)) {// 用户id不存在
													TalsaRen.accountDbHelper
															.insertLemonAccount("guest",
																	str.toString(),
																	mobId,
																	TalsaRen.userSign,
																	user_id);
												}
												// 最后的数据库为空

												if (TalsaRen.accountDbHelper
														.queryLemonAccountTwice().getCount() == 0) {
													// The Twice entry is kept for the guest trial
													// account in the same way as for a bound account.
													TalsaRen.accountDbHelper
															.insertLemonAccountTwice("guest",
																	str.toString(),
																	mobId,
																	TalsaRen.userSign,
																	user_id);
												} else {
													TalsaRen.accountDbHelper
															.updateLemonAccountTwice("guest",
																	str.toString(),
																	mobId,
																	TalsaRen.userSign,
																	user_id);
												}

											}
										} catch (Exception e) {
											// A parse or database failure only dismisses the
											// indicator and writes a debug log; the callback below
											// is still called with the server's code 0.
											LoadingManager.getInstance().dismiss();
											GameUtil.logDebug(
													"TalsaRenLemonLoginCenterTwice",
													":Parse Json error:"
															+ e.getMessage());
										}

									} else {

										// A non-zero code shows the server message to the user and
										// leaves all stored data unchanged.
										ToastUtil.showToast(context, msg);

									}
									// The caller is told "guest" for both guest and "lemon" types,
									// and receives the raw response data.
									callback.onLogin("guest", code, msg,
											data);
								}

								@Override
								public void onMalformedUrl(
										MalformedURLException e) {

									LoadingManager.getInstance().dismiss();
									// Transport failures map to fixed codes: -4 for a malformed
									// URL, -2 for an I/O error and -3 for a missing file. Each
									// passes the exception message and empty data.
									callback.onLogin("guest", -4,
											e.getMessage(), "");

								}

								@Override
								public void onIOException(IOException e) {

									LoadingManager.getInstance().dismiss();
									callback.onLogin("guest", -2,
											e.getMessage(), "");

								}

								@Override
								public void onFileNotFound(
										FileNotFoundException e) {

									LoadingManager.getInstance().dismiss();
									callback.onLogin("guest", -3,
											e.getMessage(), "");

								}
							});

				} else if (personType.equals("facebook")) {
					// The social branches send the saved token and an expand_mark naming the
					// provider, and put the client version under "v" instead of "clientVersion".
					Bundle params = new Bundle();
					params.putString("mob_id", mobId);
					params.putString("access_token", accessToken);
					String ip = GameUtil.getIpAddress(context);
					params.putString("ip", ip);
					params.putString("expand_mark", "facebook");
					params.putString("udid2", TalsaRen.googleId);
					params.putString("product_id",
							TalsaRen.productId);
					params.putString("union_id", TalsaRen.unionId);
					params.putString("child_union_id", TalsaRen.childUnionId);
					params.putString("game_code", TalsaRen.gameCode);
					params.putString("v", "Android2.0.2");
					params.putString("sign", GameUtil.md5(mobId
							+ TalsaRen.gameCode + TalsaRen.signKey));
					TalsaRen.requestAsync(TalsaRen.loginUrl,
							params, "POST", new TalsaRen.RequestCallback() {

								@Override
								public void onMalformedUrl(
										MalformedURLException e) {

									LoadingManager.getInstance().dismiss();
									callback.onLogin("facebook", -4,
											e.getMessage(), "");

								}

								@Override
								public void onIOException(IOException e) {

									LoadingManager.getInstance().dismiss();
									callback.onLogin("facebook", -2,
											e.getMessage(), "");

								}

								@Override
								public void onFileNotFound(
										FileNotFoundException e) {

									LoadingManager.getInstance().dismiss();
									callback.onLogin("facebook", -3,
											e.getMessage(), "");

								}

								@Override
								public void onSuccess(int code, String msg,
										String data) {
									// The response code, message and data are logged before any
									// handling.
									LogUtil.log("TalsaRenLemonLoginCenterTwice", "code:"
											+ code);
									LogUtil.log("TalsaRenLemonLoginCenterTwice", "msg:"
											+ msg);
									LogUtil.log("TalsaRenLemonLoginCenterTwice", "data:"
											+ data);
									LoadingManager.getInstance().dismiss();
									// A non-zero code from the Facebook login shows no toast; only
									// the callback reports it.
									if (code == 0) {
										IapHelper.logLogin(context);
										TalsaRen.trackTapjoyEvent("login_type", "Facebook",
												"facebook_login");
										Message message = new Message();
										message.what = 7;
										message.obj = context;
										TalsaRen.restartHandler
												.sendMessage(message);

										try {
											// The Facebook response is parsed directly with
											// JSONObject, and only user_id and sign are required.
											JSONObject json = new JSONObject(
													data);
											String user_id = json
													.getString("user_id");
											String sign = json
													.getString("sign");
											TalsaRen.userId = user_id;
											TalsaRen.userSign = sign;
											TalsaRen.loginData = data;
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("userid", user_id);
											TalsaRen.trackEvent(context,
													"facebook_login", map);

											// The row is saved with nickName, mobId and
											// accessToken captured from the database read, since
											// the response supplies only the user id and sign.
											if (!TalsaRen.accountDbHelper
													.isLemonAccountMissing(user_id)) {
												TalsaRen.accountDbHelper
														.updateLemonAccount("facebook", nickName,
																mobId,
																accessToken,
																user_id);
											} else if (TalsaRen.accountDbHelper
													.isLemonAccountMissing(user_id)) {

												TalsaRen.accountDbHelper
														.insertLemonAccount("facebook",
																nickName,
																mobId,
																accessToken,
																user_id);

											}

											// The Twice entry gets an insert when none exists and
											// an update otherwise, as in the guest branch.
											if (TalsaRen.accountDbHelper.queryLemonAccountTwice()
													.getCount() == 0) {

												TalsaRen.accountDbHelper
														.insertLemonAccountTwice("facebook",
																nickName,
																mobId,
																accessToken,
																user_id);

											} else {

												TalsaRen.accountDbHelper.updateLemonAccountTwice(
														"facebook", nickName,
														mobId, accessToken,
														user_id);

											}

										} catch (Exception e) {
											// A failure here only dismisses the indicator, with
											// nothing logged, and the callback still reports the
											// server's code.
											LoadingManager.getInstance().dismiss();
										}
									}
									// Called for every server response, whatever the code.
									callback.onLogin("facebook", code,
											msg, data);
								}
							});

				} else if (personType.equals("googleplus")) {

					// The Google+ request has the same fields as the Facebook one, with
					// expand_mark set to "googleplus".
					Bundle params = new Bundle();
					params.putString("mob_id", mobId);
					params.putString("access_token", accessToken);
					String ip = GameUtil.getIpAddress(context);
					params.putString("ip", ip);
					params.putString("expand_mark", "googleplus");
					params.putString("udid2", TalsaRen.googleId);
					params.putString("product_id",
							TalsaRen.productId);
					params.putString("union_id", TalsaRen.unionId);
					params.putString("child_union_id", TalsaRen.childUnionId);
					params.putString("game_code", TalsaRen.gameCode);
					params.putString("v", "Android2.0.2");
					params.putString("sign", GameUtil.md5(mobId
							+ TalsaRen.gameCode + TalsaRen.signKey));
					TalsaRen.requestAsync(TalsaRen.loginUrl,
							params, "POST", new TalsaRen.RequestCallback() {

								@Override
								public void onIOException(IOException e) {

									LoadingManager.getInstance().dismiss();
									callback.onLogin("googleplus", -2,
											e.getMessage(), "");

								}

								@Override
								public void onFileNotFound(
										FileNotFoundException e) {

									LoadingManager.getInstance().dismiss();
									callback.onLogin("googleplus", -3,
											e.getMessage(), "");

								}

								@Override
								public void onMalformedUrl(
										MalformedURLException e) {

									LoadingManager.getInstance().dismiss();
									callback.onLogin("googleplus", -4,
											e.getMessage(), "");

								}

								@Override
								public void onSuccess(int code, String msg,
										String data) {
									LogUtil.log("TalsaRenLemonLoginCenterTwice", "code:"
											+ code);
									LogUtil.log("TalsaRenLemonLoginCenterTwice", "msg:"
											+ msg);
									LogUtil.log("TalsaRenLemonLoginCenterTwice", "data:"
											+ data);
									// Handling follows the Facebook branch, except that a non-zero
									// code also shows a toast.
									LoadingManager.getInstance().dismiss();
									if (code == 0) {
										IapHelper.logLogin(context);
										TalsaRen.trackTapjoyEvent("login_type", "Google",
												"google_login");
										Message message = new Message();
										message.what = 7;
										message.obj = context;
										TalsaRen.restartHandler
												.sendMessage(message);

										try {
											JSONObject json = new JSONObject(
													data);
											String user_id = json
													.getString("user_id");
											String sign = json
													.getString("sign");
											TalsaRen.userId = user_id;
											TalsaRen.userSign = sign;
											TalsaRen.loginData = data;
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("userid", user_id);
											TalsaRen.trackEvent(context, "google_login",
													map);

											// Same insert-or-update rule keyed on user_id, saving
											// type "googleplus" with the saved nick, id and token.
											if (!TalsaRen.accountDbHelper
													.isLemonAccountMissing(user_id)) {
												TalsaRen.accountDbHelper
														.updateLemonAccount("googleplus",
																nickName,
																mobId,
																accessToken,
																user_id);
											} else if (TalsaRen.accountDbHelper
													.isLemonAccountMissing(user_id)) {

												TalsaRen.accountDbHelper
														.insertLemonAccount("googleplus",
																nickName,
																mobId,
																accessToken,
																user_id);

											}

											if (TalsaRen.accountDbHelper.queryLemonAccountTwice()
													.getCount() == 0) {

												TalsaRen.accountDbHelper
														.insertLemonAccountTwice("googleplus",
																nickName,
																mobId,
																accessToken,
																user_id);

											} else {

												TalsaRen.accountDbHelper.updateLemonAccountTwice(
														"googleplus", nickName,
														mobId, accessToken,
														user_id);

											}

										} catch (Exception e) {
											// Unlike the other branches, the exception is also
											// passed to ExceptionLogger.
											LoadingManager.getInstance().dismiss();
											ExceptionLogger.logException(e);
										}

									} else {

										ToastUtil.showToast(context, msg);

									}
									// The caller receives "googleplus" as the login type for both
									// success and server failure.
									callback.onLogin("googleplus", code,
											msg, data);
								}
							});

				}
				
			} else {
				// With no saved type the indicator is dismissed and the method ends without
				// calling the callback.
				LoadingManager.getInstance().dismiss();
		
		}

	}
}
