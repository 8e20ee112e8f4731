/*
 * Starts a Facebook login by showing a FacebookLoginDialog, first making sure AccountReporter's
 * static Facebook credentials are set. If the app id is null, they are loaded once from the local
 * union config and cached there; if that config is missing, the callback gets a failure instead.
 */
package com.quavoto.authorization.TalsaRenLemonBtn;

import android.app.Activity;
import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.account.AccountReporter;
import com.talsaren.android.channel.ChannelConfig;
import com.talsaren.android.utils.LogUtil;
import com.quavoto.authorization.FacebookLoginDialog;

import java.util.HashMap;

/**
 * 授权入口
 */
public class TalsaRenLemonBtnFacebook {
	/**
	 * The context must be an Activity, since it is cast before the dialog is built.
	 */
	public static void authorize(Context context, TalsaRen.LoginCallback callback) {
		if(AccountReporter.facebookAppId==null){
			// The failure path reports code -1 and shows no dialog.
			if (TalsaRen.accountDbHelper.isUnionConfigMissing(ChannelConfig.unionKey, ChannelConfig.facebookKey)) {
				// 数据库中没有此Facebook对应的数据
				callback.onLogin("facebook", -1, "Authorization failed.", "");
			} else {
				// 数据库中有此Facebook对应的数据
				LogUtil.log("TalsaRenLemonBtnFacebook", "sqlite中有facebook对应的数据");
				HashMap facebookDatabase = TalsaRen.accountDbHelper.loadUnionConfig(ChannelConfig.unionKey, ChannelConfig.facebookKey);

				// A stored config lacking any of these keys throws NullPointerException here,
				// before any dialog opens.
				AccountReporter.facebookAppId = facebookDatabase.get("number1").toString();
				AccountReporter.facebookAppSecret = facebookDatabase.get("number2").toString();
				AccountReporter.facebookRedirectUri = facebookDatabase.get("number3").toString();
				LogUtil.log("TalsaRenLemonBtnFacebook",
						"从数据库取facebook数据：" + facebookDatabase.get("number1").toString());
				LogUtil.log("TalsaRenLemonBtnFacebook",
						"从数据库取facebook数据：" + facebookDatabase.get("number2").toString());
				LogUtil.log("TalsaRenLemonBtnFacebook",
						"从数据库取facebook数据：" + facebookDatabase.get("number3").toString());
				// Stores the callback globally as well, replacing any earlier one.
				TalsaRen.loginCallback = callback;
				FacebookLoginDialog loginDialog = new FacebookLoginDialog((Activity) context, callback);
				loginDialog.show();
			}
		}else {
			TalsaRen.loginCallback = callback;
			FacebookLoginDialog loginDialog = new FacebookLoginDialog((Activity) context, callback);
			loginDialog.show();
		}
	}
}
