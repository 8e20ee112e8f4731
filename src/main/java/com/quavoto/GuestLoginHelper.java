/*
 * Wires the guest option of the shared login dialog to a confirm-then-login flow. On the ko-kr
 * channel, clicking it shows a confirmation dialog whose negative button posts the device's
 * identifiers to the guest login endpoint. On a zero response code the helper reports the login
 * and sends two messages to TalsaRen.restartHandler. It then stores the returned user id, sign and
 * raw result in TalsaRen's static fields and upserts the account in both local account tables.
 * Every request outcome, including transport failures, ends in the caller's LoginCallback with
 * "guest" as the type.
 */
package com.quavoto;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;

import com.iap.IapHelper;
import com.talsaren.android.GameUtil;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.account.AccountReporter;
import com.talsaren.android.utils.LogUtil;
import com.talsaren.android.utils.NetworkChecker;
import com.talsaren.android.utils.ResourceIds;
import com.talsaren.android.utils.ToastUtil;
import com.quavoto.update.DialogStrings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GuestLoginHelper {

	/**
	 * Shared between the click handler that creates it and the request callbacks that dismiss it;
	 * each confirmed login replaces it with a new dialog.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Must run after TalsaRenLemonLoginCenters.loginDialog holds the inflated login layout,
	 * because the guest radio button is looked up inside it.
	 */
	public static void bindGuestLogin( final Context context,final TalsaRen.LoginCallback lemonloginCenterListener) {
		RadioButton guestButton = (RadioButton)TalsaRenLemonLoginCenters.loginDialog.findViewById(ResourceIds.getIdId(context, "com_funapps_guest"));
		guestButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
             AlertDialog.Builder mbuilder = new AlertDialog.Builder(context);
                 StringBuilder alert_str = new StringBuilder();
                 // The whole confirmation dialog, including its show() call, sits inside this
                 // branch, so for any other channel the click builds and shows nothing.
                 if(TalsaRen.channelName.equals("ko-kr"))
         		{
                     alert_str.append(context.getString(ResourceIds.getStringId(context, "ko_kr_login_diglo")));
                     
                 mbuilder.setTitle(context.getString(ResourceIds.getStringId(context,
         					"ko_kr_downResoursetitle")));
                 
                 mbuilder.setMessage(alert_str); 
                 // The positive button only closes the confirmation; the login itself starts from
                 // the negative button below.
                 mbuilder.setPositiveButton((context.getString(ResourceIds.getStringId(context,
         					"ko_kr_downResoursecancel"))),  new DialogInterface.OnClickListener()
                    {
                    	@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							
						 return;
						}
                    });
                 mbuilder.setNegativeButton((context.getString(ResourceIds.getStringId(context,
         					"ko_kr_downResoursesure"))),  new DialogInterface.OnClickListener()
                    {
                    	@Override
						public void onClick(DialogInterface dialog, int which)
						{
                    		NetworkChecker checker = new NetworkChecker(context);
		        			// With no connection a toast is shown, and no progress dialog or
		        			// request is created.
		        			if (checker.isConnected() == false) {
		        				LogUtil.log("TalsaRenLemonLoginCenterFirst", "当前网络不通，请检查网络");
		        				ToastUtil.showToast(context, DialogStrings.getNetworkErrorText(context));
		        				
		        			} else {
							progressDialog = new ProgressDialog(context);
							progressDialog.setMessage("Loading...");
							progressDialog.show();

							Bundle params = new Bundle();
							params.putString("mob_id", TalsaRen.deviceSerial);
							params.putString("ip", GameUtil.getIpAddress(context));
							params.putString("udid", TalsaRen.deviceSerial);
							params.putString("udid2", TalsaRen.googleId);
							params.putString("product_id", TalsaRen.productId);
							params.putString("union_id", TalsaRen.unionId);
							params.putString("child_union_id", TalsaRen.childUnionId);// 子渠道
							params.putString("game_code", TalsaRen.gameCode);
							params.putString("clientVersion", "Android2.0.2");
							// The sign is the MD5 of deviceSerial, gameCode and signKey
							// concatenated in that order; the same serial is also sent as both
							// mob_id and udid.
							params.putString("sign", GameUtil.md5(
									TalsaRen.deviceSerial + TalsaRen.gameCode + TalsaRen.signKey));
							LogUtil.log("TalsaRenLemonLoginCenterFirst", "mob_id=" + TalsaRen.deviceSerial);
	 
							TalsaRen.requestAsync(TalsaRen.guestLoginUrl, params, "POST",
									new TalsaRen.RequestCallback() {
										@Override
										public void onSuccess(int responseCode, String message, String result) {
											progressDialog.dismiss();
											// Zero means the server accepted the guest login; only
											// then are events tracked, handler messages sent and
											// the account saved locally.
											if (responseCode == 0) {
												TalsaRen.trackTapjoyEvent("login_type", "Guest", "guest_login");

												IapHelper.logLogin(context);
												AccountReporter.reportLogin(context, TalsaRen.productId, TalsaRen.unionId,
														TalsaRen.loginTypeB);
												// Message 2 carries the login dialog and message 7
												// carries the context; both go to restartHandler in
												// that order, before the response is parsed.
												Message msg1 = new Message();
												msg1.what = 2;
												msg1.obj = TalsaRenLemonLoginCenters.loginDialog;
												TalsaRen.restartHandler.sendMessage(msg1);
												Message showloginpanel = new Message();
												showloginpanel.what = 7;
												showloginpanel.obj = context;
												TalsaRen.restartHandler.sendMessage(showloginpanel);

												try {
													JSONObject s = GameUtil.parseJson(result);
													String id = s.getString("user_id");
													String sign = s.getString("sign");
													TalsaRen.userId = id;

													TalsaRen.userSign = sign;

													TalsaRen.loginData = result;
													Map<String, Object> props = new HashMap<String, Object>();
													props.put("userid", id);
													TalsaRen.trackEvent(context, "guest_login", props);
													// need_bind arrives as a string; a non-numeric value
													// throws into the catch below, after userId,
													// userSign and loginData are already set.
													int need = Integer.parseInt(s.getString("need_bind"));
													if (need == 0) {
														String name = s.getString("user_name");

														// Each table is upserted: the main table by whether
														// a row for this id exists, the second table by
														// whether it has any rows at all. In this branch the
														// account is stored as type lemon under the server's
														// user_name.
														if (!TalsaRen.accountDbHelper.isLemonAccountMissing(id)) {
															TalsaRen.accountDbHelper.updateLemonAccount("lemon", name, "guest",
																	TalsaRen.userSign, id);
														} else if (TalsaRen.accountDbHelper.isLemonAccountMissing(id)) {
															TalsaRen.accountDbHelper.insertLemonAccount("lemon", name, "guest",
																	TalsaRen.userSign, id);
														}
														// 是否为第一次登陆游客帐户
														if (TalsaRen.accountDbHelper.queryLemonAccountTwice().getCount() == 0) {
															TalsaRen.accountDbHelper.insertLemonAccountTwice("lemon", name, "guest",
																	TalsaRen.userSign, id);
														} else {
															TalsaRen.accountDbHelper.updateLemonAccountTwice("lemon", name, "guest",
																	TalsaRen.userSign, id);
														}

													} else {
														// When need_bind is nonzero, the name is built
														// locally from a channel prefix plus the id; for
														// example, channel us and id 42 give Guest42. The
														// device serial is passed where the other branch
														// passes "guest".
														StringBuilder guestName = new StringBuilder();

														if (TalsaRen.channelName.equals("zh-cn")
																|| TalsaRen.channelName.equals("zh-sg")) {
															guestName.append("游客").append(id);
														} else if (TalsaRen.channelName.equals("zh-tw")
																|| TalsaRen.channelName.equals("zh-tw2")) {
															
															guestName.append("遊客").append(id);
														
														} else {
															guestName.append("Guest").append(id);
														}
														if (!TalsaRen.accountDbHelper.isLemonAccountMissing(id)) {

															TalsaRen.accountDbHelper.updateLemonAccount("guest",
																	guestName.toString(), TalsaRen.deviceSerial,
																	TalsaRen.userSign, id);
															
														} else if (TalsaRen.accountDbHelper.isLemonAccountMissing(id)) {

															TalsaRen.accountDbHelper.insertLemonAccount("guest",
																	guestName.toString(), TalsaRen.deviceSerial,
																	TalsaRen.userSign, id);
														}
														// 是否为第一次登陆游客帐户
														if (TalsaRen.accountDbHelper.queryLemonAccountTwice().getCount() == 0) {

															TalsaRen.accountDbHelper.insertLemonAccountTwice("guest", guestName.toString(),
																	TalsaRen.deviceSerial, TalsaRen.userSign, id);
															
														} else {

															TalsaRen.accountDbHelper.updateLemonAccountTwice("guest", guestName.toString(),
																	TalsaRen.deviceSerial, TalsaRen.userSign, id);
														}

													}
												} catch (Exception e) {
													// Parse failures are only logged; the listener call
													// below still runs with the original code and
													// result.
													GameUtil.logDebug("TalsaRenLemonLoginCenterFirst",
															":Parse Json error:" + e.getMessage());
													progressDialog.dismiss();
												}
											
											} else {

												// A nonzero code shows the server's message as a
												// toast and skips all local storage.
												ToastUtil.showToast(context, message);

											}

											if (lemonloginCenterListener == null) {
												LogUtil.log("TalsaRenLemonLoginCenterFirst",
														"lemonloginCenterListener is null");
											}
											// Reached for both success and server error codes, so
											// the caller sees the server's responseCode unchanged
											// along with the raw result.
											lemonloginCenterListener.onLogin("guest", responseCode, message, result);
										}

										@Override
										public void onIOException(IOException io_exception) {
											progressDialog.dismiss();
											
											// Transport failures map to fixed codes: -2 for I/O,
											// -3 for file not found and -4 for a malformed URL.
											// Each passes the exception message and an empty
											// result.
											lemonloginCenterListener.onLogin("guest", -2,
													io_exception.getMessage(), "");
										}

										@Override
										public void onFileNotFound(FileNotFoundException notfound_exception) {
											progressDialog.dismiss();
											
											lemonloginCenterListener.onLogin("guest", -3,
													notfound_exception.getMessage(), "");
										}

										@Override
										public void onMalformedUrl(MalformedURLException url_exception) {
											progressDialog.dismiss();
											
											lemonloginCenterListener.onLogin("guest", -4,
													url_exception.getMessage(), "");
										}
									});
							
			                
							// The confirmation is dismissed as soon as the request call returns,
							// without waiting for its callback.
							dialog.dismiss();
								}
							}
			        });
                 mbuilder.setCancelable(false);
                 mbuilder.create().show();
				}}
        
		});
 
	}
}
