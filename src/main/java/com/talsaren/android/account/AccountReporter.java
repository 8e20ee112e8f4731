/*
 * Sends two reports to TalsaRen.reportUrl through TalsaRen.requestAsync. initAccount sends the
 * activation report, whose data carries the SDK configuration, and reportLogin sends a login
 * report whose outcome is only logged. On a successful activation the data is parsed and
 * loadConfig copies each key into TalsaRen, Ticket and the static fields here, and saves the
 * Facebook and Google Play settings to the account database when one exists. Initialization then
 * finishes through the InitCallback, sometimes only after a version check on the main thread.
 */
package com.talsaren.android.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.account.db.AccountDbHelper;
import com.quavoto.update.VersionChecker;
import com.talsaren.android.GameUtil;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.channel.ChannelConfig;
import com.talsaren.android.utils.ExceptionLogger;
import com.talsaren.android.utils.LogUtil;
import com.ticket.Ticket;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * SDK 上报：激活上报（type 1，初始化时或同意用户协议后）和登录上报（type 2）都发往
 * TalsaRen.reportUrl。激活上报的返回 data 是 SDK 配置，保存到下面的静态字段
 * （Facebook 与 Google Play 的配置另存一份到联运配置表），然后通过 InitCallback 结束初始化。
 */
public class AccountReporter {

	private static final String TAG = "TalsaRenAccountReporter";

	/** 为 0 时 LogUtil 不输出日志 */
	public static int logLevel = 0;

	/** 0：普通请求；1：ticket 请求（TalsaRen.requestAsync） */
	public static int requestMode = 0;

	/**
	 * These start null and keep their previous value when a key is absent, because loadConfig
	 * passes each one as its own optString fallback.
	 */
	public static String facebookAppId;
	public static String facebookAppSecret;
	public static String facebookRedirectUri;
	public static String googleClientId;
	public static String googlePlayKey;
	public static String updateUrl;
	public static String updateVersionText;

	/**
	 * 激活上报并读取 SDK 配置；结果（code 0 为成功）交给 callback，回调在请求线程上，
	 * 配置带版本号时在版本检查之后的主线程上；有待强制升级时初始化停在升级弹窗，不再回调。
	 */
	public static void initAccount(final Context ctx, String gameId, String wValue, String loginType,
			final TalsaRen.InitCallback callback) {
		Bundle params = new Bundle();
		params.putString("game_id", gameId);
		params.putString("w", wValue);
		params.putString("type", loginType);
		params.putString("lang", TalsaRen.channelName);
		params.putString("game_code", TalsaRen.gameCode);
		params.putString("udid", TalsaRen.deviceSerial);
		params.putString("udid2", TalsaRen.googleId);
		params.putString("client_version", TalsaRen.sdkVersionName);
		params.putString("v", "Android2.0.2");
		TalsaRen.requestAsync(TalsaRen.reportUrl, params, "POST", new TalsaRen.RequestCallback() {
			@Override
			public void onSuccess(final int code, final String message, String data) {
				LogUtil.log(TAG, "init code:" + code + " message:" + message);
				// Only code 0 carries configuration; any other code skips parsing and reaches the
				// callback with the server's code and message.
				if (code == 0) {
					final String version;
					try {
						JSONObject config = GameUtil.parseJson(data);
						loadConfig(ctx, config);
						// The version is read after loadConfig, so the configuration is applied
						// even when the version check later holds initialization.
						version = config.optString("version", "");
					} catch (Exception e) {
						// Any parse or load failure is reported as -1; fields loadConfig set
						// before the exception keep their new values.
						ExceptionLogger.logException(e);
						callback.onResult(-1, "Config parse error.");
						return;
					}
					if (!TextUtils.isEmpty(version)) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (!VersionChecker.checkVersion(ctx, version)) {
									callback.onResult(code, message);
								}
							}
						});
						// Returning here keeps the shared onResult call below from also running,
						// so each response triggers the callback at most once.
						return;
					}
				}
				callback.onResult(code, message);
			}

			@Override
			public void onFileNotFound(FileNotFoundException e) {
				// Local failures get their own negative codes: -1 config parse, -2 I/O, -3 file
				// not found, -4 malformed URL.
				callback.onResult(-3, e.getMessage());
			}

			@Override
			public void onMalformedUrl(MalformedURLException e) {
				callback.onResult(-4, e.getMessage());
			}

			@Override
			public void onIOException(IOException e) {
				callback.onResult(-2, e.getMessage());
			}
		});
	}

	/**
	 * 登录上报，只记录结果。
	 */
	public static void reportLogin(Context ctx, String productId, String unionId, String loginType) {
		Bundle params = new Bundle();
		// TalsaRen.gameId and TalsaRen.userId are read when the report is built, so it carries
		// whatever those fields hold at that moment.
		params.putString("game_id", TalsaRen.gameId);
		params.putString("type", loginType);
		params.putString("product_id", productId);
		params.putString("union_id", unionId);
		params.putString("game_code", TalsaRen.gameCode);
		params.putString("user_id", TalsaRen.userId);
		params.putString("udid", TalsaRen.deviceSerial);
		params.putString("udid2", TalsaRen.googleId);
		params.putString("v", "Android2.0.2");
		TalsaRen.requestAsync(TalsaRen.reportUrl, params, "POST", new TalsaRen.RequestCallback() {
			@Override
			public void onSuccess(int code, String message, String data) {
				LogUtil.log(TAG, "login report code:" + code + " message:" + message);
			}

			@Override
			public void onFileNotFound(FileNotFoundException e) {
				LogUtil.log(TAG, "login report:" + e.getMessage());
			}

			@Override
			public void onMalformedUrl(MalformedURLException e) {
				LogUtil.log(TAG, "login report:" + e.getMessage());
			}

			@Override
			public void onIOException(IOException e) {
				LogUtil.log(TAG, "login report:" + e.getMessage());
			}
		});
	}

	/**
	 * Runs on the request callback thread. A missing key leaves its target unchanged; request_mode
	 * switches between plain and ticket requests for later calls.
	 */
	private static void loadConfig(final Context ctx, JSONObject config) {
		TalsaRen.unionId = config.optString("union_id", TalsaRen.unionId);
		TalsaRen.childUnionId = config.optString("child_union_id", TalsaRen.childUnionId);
		TalsaRen.signKey = config.optString("sign_key", TalsaRen.signKey);
		Ticket.signKey = config.optString("ticket_key", Ticket.signKey);
		requestMode = config.optInt("request_mode", requestMode);
		facebookAppId = config.optString("facebook_app_id", facebookAppId);
		facebookAppSecret = config.optString("facebook_app_secret", facebookAppSecret);
		facebookRedirectUri = config.optString("facebook_redirect_uri", facebookRedirectUri);
		googleClientId = config.optString("google_client_id", googleClientId);
		googlePlayKey = config.optString("google_play_key", googlePlayKey);
		updateUrl = config.optString("update_url", updateUrl);
		updateVersionText = config.optString("update_text", updateVersionText);

		AccountDbHelper db = TalsaRen.accountDbHelper;
		// Without a database only the static fields are updated.
		if (db != null) {
			// The Facebook row is written only when an app id is present; the secret and redirect
			// URI may be null or empty.
			if (!TextUtils.isEmpty(facebookAppId)) {
				saveUnionConfig(db, ChannelConfig.unionKey, ChannelConfig.facebookKey, facebookAppId,
						facebookAppSecret, facebookRedirectUri);
			}
			if (!TextUtils.isEmpty(googlePlayKey)) {
				// The Play key goes in the first value column and the other two are empty.
				saveUnionConfig(db, ChannelConfig.googlePlayType, ChannelConfig.googlePlayName, googlePlayKey, "", "");
			}
		}

	}

	private static void saveUnionConfig(AccountDbHelper db, String segment, String channel, String number1,
			String number2, String number3) {
		// Inserts when no row exists for this segment and channel and updates it otherwise, so a
		// repeated init overwrites the row instead of adding another.
		if (db.isUnionConfigMissing(segment, channel)) {
			db.insertUnionConfig(segment, channel, number1, number2, number3);
		} else {
			db.updateUnionConfig(segment, channel, number1, number2, number3);
		}
	}
}
