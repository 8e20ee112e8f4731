/*
 * Runs a Facebook authorization-code login inside a full-screen dialog, then signs the user in to
 * the game backend. onCreate builds a hidden WebView that loads the auth URL. AuthWebViewClient
 * watches each page start, and when the redirect URI appears it takes the code, exchanges it for
 * an access token, fetches the profile id and name, and passes them to loginWithFacebook. That
 * static method posts the id and token with an MD5 sign to the backend, stores the account locally
 * on success and reports the result through the LoginCallback. The profile name reaches that last
 * step through the static facebookName field.
 */
package com.quavoto.authorization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.iap.IapHelper;
import com.talsaren.android.GameUtil;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.account.AccountReporter;
import com.talsaren.android.loading.LoadingManager;
import com.talsaren.android.utils.ExceptionLogger;
import com.talsaren.android.utils.LogUtil;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.quavoto.QuavoToHelper;
import com.quavoto.authorization.oauth.OAuthUrls;
import com.quavoto.update.DialogStrings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog owns the WebView and reports results through the listener given to the constructor,
 * except the back-button path, which reports through TalsaRenLemonLoginCenters.listener.
 */
@SuppressLint("SetJavaScriptEnabled") 
public class FacebookLoginDialog extends Dialog {

	private TalsaRen.LoginCallback listener;
	private Activity ownerActivity;

	private WebView webView;
	private FrameLayout container;
	
	/**
	 * Static so it outlives the dialog: it is set from the profile response and read by
	 * loginWithFacebook when it stores the account. It stays null if loginWithFacebook runs before
	 * any profile lookup.
	 */
	private static String facebookName;


	public FacebookLoginDialog(final Activity owner, final TalsaRen.LoginCallback listener) {
		super(owner, android.R.style.Theme_Material_Wallpaper_NoTitleBar);
		this.ownerActivity = owner;
		this.listener = listener;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The spinner is shown before the WebView exists and is dismissed in onPageFinished or on
		// an error path.
		LoadingManager.getInstance().show(this.ownerActivity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.container  = new FrameLayout(getContext());
		setupWebView();
		GameUtil.logDebug("LemonGamefbHttpObject", "LayoutParams.FILL_PARENT = -1");
		// -1 is MATCH_PARENT, so the container fills the dialog in both directions.
		addContentView(this.container, new ViewGroup.LayoutParams(-1, -1));
	}

	private void setupWebView() {

		Context context = getContext();

		LinearLayout layout = new LinearLayout(context);
		this.webView = new WebView(context);
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setHorizontalScrollBarEnabled(false);
		// This client is what catches the redirect carrying the authorization code.
		this.webView.setWebViewClient(new FacebookLoginDialog.AuthWebViewClient());
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setLayoutParams(fillParams);
		// The WebView stays invisible until the first page finishes, so the user sees the spinner
		// instead of a blank page.
		this.webView.setVisibility(View.INVISIBLE);
		this.webView.getSettings().setSavePassword(false);
		this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		Bundle params = new Bundle();
		params.putString("client_id", AccountReporter.facebookAppId);
		params.putString("redirect_uri", AccountReporter.facebookRedirectUri);
		params.putString("scope", "email");
		// The query string is concatenated directly onto the auth URL.
		String authUrl = String.valueOf(OAuthUrls.facebookAuthUrl);
		String query = GameUtil.buildQueryString(params);
		authUrl+= query;

		this.webView.loadUrl(authUrl);
		this.webView.requestFocus();
		layout.addView(this.webView);
		this.container.addView(layout);
	}

	private class AuthWebViewClient extends WebViewClient { 

		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			// Returning false lets the WebView load every URL itself, including the redirect,
			// which onPageStarted then intercepts.
			return false;  
		}  

		@Override  
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
			super.onReceivedError(view, errorCode, description, failingUrl);
			LoadingManager.getInstance().dismiss();
			FacebookLoginDialog.this.dismiss();
			// Code -1 marks a page-load failure in the WebView stage.
			FacebookLoginDialog.this.listener.onLogin("facebook", -1, "Network error.", "");
		}  

		@Override 
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.e("onPageStarted", url + "开始加载界面。。。。。");
			// The spinner is shown on every page start and hidden again in onPageFinished.
			LoadingManager.getInstance().show(FacebookLoginDialog.this.ownerActivity);

			// The redirect is matched by prefix, and its load is stopped so that page never
			// renders.
			if (url.startsWith(AccountReporter.facebookRedirectUri)) {
				view.cancelLongPress();

				view.stopLoading();

				// For a redirect such as redirectUri?code=abc this yields "abc". It yields null
				// when the URL has no code parameter.
				String code = Uri.parse(url) .getQueryParameter("code");
				// the authorization code itself is not logged
				String accessTokenUrl = String.valueOf(OAuthUrls.facebookTokenUrl);
				Log.e("LemonGamefbHttpObject", accessTokenUrl);

				if (code != null) {
					// The spinner is hidden here even though the token and profile requests are
					// still pending.
					LoadingManager.getInstance().dismiss();
					Bundle params = new Bundle();
					params.putString("client_id", AccountReporter.facebookAppId);
					params.putString("redirect_uri", AccountReporter.facebookRedirectUri);
					params.putString("client_secret", AccountReporter.facebookAppSecret);

					String tokenUrl = String.valueOf(OAuthUrls.facebookTokenUrl);
					String query = GameUtil.buildQueryString(params);
					tokenUrl += query;
					// The code is appended as received, after the params built by
					// buildQueryString.
					tokenUrl += "&code=";
					tokenUrl += code;

					TalsaRen.requestAsync(tokenUrl, null, "GET", new TalsaRen.StringRequestCallback() {
						@Override
						public void onResponse(String response) {
							LogUtil.log("LemonGamefbHttpObject","resp received");

							try {
								JSONObject jo = new JSONObject(response);//对一个json数据的处理
								// getString throws JSONException if the response has no
								// access_token; that case is caught at the outer catch.
								final String token=jo.getString("access_token");

								Bundle mapParams = new Bundle();
								mapParams.putString("access_token", token);

								// This second request sends the token to the profile URL, whose
								// reply must contain id and name.
								TalsaRen.requestAsync(OAuthUrls.facebookMeUrl, mapParams, "GET", new TalsaRen.StringRequestCallback() {
									@Override
									public void onResponse(String resp) {

										LogUtil.log("LemonGamefbHttpObject", resp);

										try {
											JSONObject jo = new JSONObject(resp);//对一个json数据的处理
											String id = jo.getString("id");
											facebookName=jo.getString("name");
											// The dialog is dismissed before the backend login, so
											// the next spinner appears over the owner activity.
											FacebookLoginDialog.this.dismiss();
											loginWithFacebook(ownerActivity, id, token.toString(), listener);

										} catch (Exception e) {
											// A malformed profile response is only logged, and no
											// callback follows.
											ExceptionLogger.logException(e);

										} 
									}

									@Override
									public void onIOException(IOException e) {
										LoadingManager.getInstance().dismiss();
										FacebookLoginDialog.this.dismiss();
										// In this stage, all three transport failures report code
										// -2 with the exception message.
										FacebookLoginDialog.this.listener.onLogin("facebook", -2, e.getMessage(), "");
									}
									@Override
									public void onFileNotFound(FileNotFoundException e) {
										LoadingManager.getInstance().dismiss();
										FacebookLoginDialog.this.dismiss();
										FacebookLoginDialog.this.listener.onLogin("facebook", -2, e.getMessage(), "");
									}
									@Override
									public void onMalformedUrl(MalformedURLException e) {
										LoadingManager.getInstance().dismiss();
										FacebookLoginDialog.this.dismiss();
										FacebookLoginDialog.this.listener.onLogin("facebook", -2, e.getMessage(), "");
									}
								});

							} catch (JSONException e) {
								// A token response that cannot be parsed is only printed. The
								// dialog stays open and no callback follows.
								e.printStackTrace();
							}


						}

						@Override
						public void onIOException(IOException e) {
							LoadingManager.getInstance().dismiss();
							FacebookLoginDialog.this.dismiss();
							FacebookLoginDialog.this.listener.onLogin("facebook", -2, e.getMessage(), "");
						}
						@Override
						public void onFileNotFound(FileNotFoundException e) {
							LoadingManager.getInstance().dismiss();
							FacebookLoginDialog.this.dismiss();
							FacebookLoginDialog.this.listener.onLogin("facebook", -2, e.getMessage(), "");
						}
						@Override
						public void onMalformedUrl(MalformedURLException e) {
							LoadingManager.getInstance().dismiss();
							FacebookLoginDialog.this.dismiss();
							FacebookLoginDialog.this.listener.onLogin("facebook", -2, e.getMessage(), "");
						}
					});
				} else {
					// The redirect arrived without a code, so the login ends with -1
					// "Authorization failed.".
					LoadingManager.getInstance().dismiss();
					FacebookLoginDialog.this.dismiss();
					FacebookLoginDialog.this.listener.onLogin("facebook", -1, "Authorization failed.", "");
				}
			}
		}

		@Override 
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LoadingManager.getInstance().dismiss();
			LogUtil.log("LemonGamefbHttpObject","11111");
			// Colour 0 is fully transparent, so the page shows without a backing colour once
			// loaded.
			FacebookLoginDialog.this.container.setBackgroundColor(0);
			FacebookLoginDialog.this.webView.setVisibility(View.VISIBLE);
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel(); 
		} 
	}

	@Override 
	public void onBackPressed() {
		// Back asks for confirmation first. Confirming dismisses the dialog and reports code 1
		// with "cmd_OnBackPressed", while cancelling only closes the alert.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(DialogStrings.getClosePageText(getContext()));
		builder.setPositiveButton(DialogStrings.getClosePageOkText(getContext()), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				LoadingManager.getInstance().dismiss();
				FacebookLoginDialog.this.dismiss();
				TalsaRenLemonLoginCenters.listener.onLogin("facebook", 1, "cmd_OnBackPressed", "");
			}
		});
		builder.setNegativeButton(DialogStrings.getClosePageCancelText(getContext()), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Signs the user in to the backend with the Facebook id and token. On code 0 it stores the
	 * account locally before calling listener. The stored name comes from facebookName, so this
	 * method depends on the profile step that runs before it.
	 */
	public static void loginWithFacebook(final Context context, String mobId, String token, final TalsaRen.LoginCallback listener) {

		Bundle mapParams = new Bundle();
		mapParams.putString("mob_id", mobId);
		mapParams.putString("access_token", token);
		mapParams.putString("ip", GameUtil.getIpAddress(context));
		mapParams.putString("expand_mark", "facebook");
		mapParams.putString("udid", TalsaRen.deviceSerial);// 手机序列号
		mapParams.putString("udid2", TalsaRen.googleId);// 新手机序列号
		mapParams.putString("product_id", TalsaRen.productId);// 产品ID
		mapParams.putString("union_id", TalsaRen.unionId);// 用户注册渠道标识号
		mapParams.putString("child_union_id", TalsaRen.childUnionId);// 用户注册渠道子用户标识
		mapParams.putString("game_code", TalsaRen.gameCode);// 游戏标识号

		mapParams.putString("v", "Android2.0.2");// sdk版本号

		// The sign is md5(mobId + gameCode + signKey); the concatenation order must match what the
		// backend expects.
		String sign = mobId + TalsaRen.gameCode + TalsaRen.signKey;
		sign = GameUtil.md5(sign);
		mapParams.putString("sign", sign);

		LoadingManager.getInstance().show(context);

		TalsaRen.requestAsync(TalsaRen.facebookLoginUrl, mapParams, "POST", new TalsaRen.RequestCallback() {

			@Override
			public void onSuccess(int code, String msg, String data) {

				LogUtil.log("LemonGamefbHttpObject", "code:" + code);
				LogUtil.log("LemonGamefbHttpObject", "msg:" + msg);
				LogUtil.log("LemonGamefbHttpObject", "data:" + data);

				LoadingManager.getInstance().dismiss();

				// Only code 0 triggers the local bookkeeping. Any other code goes straight to the
				// listener with the server's msg and data.
				if (code == 0) {
					IapHelper.logLogin(context);
					
					
					// facebook登录成功，发送消息
					Message message1 = new Message();
					// Message 7 carries the context to restartHandler.
					message1.what = 7;
					message1.obj = context;
					TalsaRen.restartHandler.sendMessage(message1);

					TalsaRen.trackTapjoyEvent("login_type", "Facebook", "facebook_login");

					LogUtil.log("LemonGamefbHttpObject","消失参数"+TalsaRen.accountDbHelper.queryAccounts().getCount());
					LogUtil.log("LemonGamefbHttpObject","消失参数"+TalsaRen.accountDbHelper.queryLemonAccountTwice().getCount());
					LogUtil.log("LemonGamefbHttpObject","消失参数"+TalsaRen.accountDbHelper.queryLemonAccounts().getCount());

					//判断哪个分窗口还在，还在的就消失
					if (TalsaRenLemonLoginCenters.loginDialog != null || QuavoToHelper.loadingDialog != null) {
						if (TalsaRen.accountDbHelper.queryAccounts().getCount() == 0 ) {
							LogUtil.log("LemonGamefbHttpObject","让popup消失");
							// 登录中心弹出来的窗口消失
							Message message2 = new Message();
							message2.what = 2;
							message2.obj = TalsaRenLemonLoginCenters.loginDialog;
							TalsaRen.restartHandler.sendMessage(message2);

						} else if (TalsaRen.accountDbHelper.queryAccounts().getCount() != 0) {
							LogUtil.log("LemonGamefbHttpObject","让dialog消失");
							// 如果当前的登录界面不是弹窗，则选择消失
							Message message2 = new Message();
							message2.what = 2;
							message2.obj = QuavoToHelper.loadingDialog;
							TalsaRen.restartHandler.sendMessage(message2);
						}
					}

					// 首先解析数据，然后插入sql表数据
					try {
						// data must contain user_id and sign. If either is missing, the exception
						// is logged and the listener below is still called.
						JSONObject jsonobject = new JSONObject(data);
						String user_id = jsonobject.getString("user_id");
						String sign = jsonobject.getString("sign");

						TalsaRen.userId = user_id;
						TalsaRen.userSign = sign;
						TalsaRen.loginData = data;

						Map<String, Object> userIdAttributes = new HashMap<String, Object>();
						userIdAttributes.put("userid", user_id);
						TalsaRen.trackEvent(context, "facebook_login", userIdAttributes);

						// 查询ID是否存在
						if (TalsaRen.accountDbHelper.isLemonAccountMissing(user_id)) {
							LogUtil.log("LemonGamefbHttpObject",user_id);
							LogUtil.log("LemonGamefbHttpObject","进行插入");
							TalsaRen.accountDbHelper.insertLemonAccount("facebook", facebookName, mobId, token,user_id);
						} else if (!TalsaRen.accountDbHelper.isLemonAccountMissing(user_id)) {
							LogUtil.log("LemonGamefbHttpObject","进行修改");
							TalsaRen.accountDbHelper.updateLemonAccount("facebook", facebookName, mobId,token, user_id);
						}

						// The second table is inserted into when it is empty and updated
						// otherwise.
						if (TalsaRen.accountDbHelper.queryLemonAccountTwice().getCount() == 0) {
							TalsaRen.accountDbHelper.insertLemonAccountTwice("facebook", facebookName, mobId, token,user_id);
						} else {
							TalsaRen.accountDbHelper.updateLemonAccountTwice("facebook", facebookName, mobId, token,user_id);
						}

					} catch (Exception ex) {
						LoadingManager.getInstance().dismiss();
						ExceptionLogger.logException(ex);
					}
				}
				// This call is reached for every server response code, after any local storage
				// work has finished.
				listener.onLogin("facebook", code, msg, data);
			}

			@Override
			public void onIOException(IOException ex) {
				LoadingManager.getInstance().dismiss();
				// This stage maps the failures to distinct codes: -2 for IO, -3 for file not found
				// and -4 for a malformed URL. The dialog stage uses -2 for all three.
				listener.onLogin("facebook", -2, ex.getMessage(), "");
			}

			@Override
			public void onFileNotFound(FileNotFoundException ex) {
				LoadingManager.getInstance().dismiss();
				listener.onLogin("facebook", -3, ex.getMessage(), "");
			}

			@Override
			public void onMalformedUrl(MalformedURLException ex) {
				LoadingManager.getInstance().dismiss();
				listener.onLogin("facebook", -4, ex.getMessage(), "");
			}

		});

	}

	/**
	 * These shared static params are MATCH_PARENT in both directions and are applied to the
	 * WebView in setupWebView.
	 */
	static final FrameLayout.LayoutParams fillParams;

	static {
		fillParams = new FrameLayout.LayoutParams(-1, -1);
	}
}
