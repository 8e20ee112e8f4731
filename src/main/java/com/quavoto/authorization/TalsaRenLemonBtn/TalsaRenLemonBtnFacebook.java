package com.quavoto.authorization.TalsaRenLemonBtn;

import android.app.Activity;
import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.account.AccountReporter;
import com.talsaren.android.utils.LogUtil;
import com.quavoto.authorization.FacebookLoginDialog;

import java.util.HashMap;

/**
 * 授权入口
 */
public class TalsaRenLemonBtnFacebook {
	public static void authorize(Context context, TalsaRen.LoginCallback callback) {
		if(AccountReporter.facebookNumber1==null){
			if (TalsaRen.localDatabase.isUnionConfigMissing(com.constants.UnionConstants.unionKey, com.constants.UnionConstants.facebookKey)) {
				// 数据库中没有此Facebook对应的数据
			} else {
				// 数据库中有此Facebook对应的数据
				LogUtil.log("TalsaRenLemonBtnFacebook", "sqlite中有facebook对应的数据");
				HashMap facebookDatabase = TalsaRen.localDatabase.loadUnionConfig(com.constants.UnionConstants.unionKey, com.constants.UnionConstants.facebookKey);

				AccountReporter.facebookNumber1 = facebookDatabase.get("number1").toString();
				AccountReporter.facebookNumber2 = facebookDatabase.get("number2").toString();
				AccountReporter.facebookNumber3 = facebookDatabase.get("number3").toString();
				LogUtil.log("TalsaRenLemonBtnFacebook",
						"从数据库取facebook数据：" + facebookDatabase.get("number1").toString());
				LogUtil.log("TalsaRenLemonBtnFacebook",
						"从数据库取facebook数据：" + facebookDatabase.get("number2").toString());
				LogUtil.log("TalsaRenLemonBtnFacebook",
						"从数据库取facebook数据：" + facebookDatabase.get("number3").toString());
				TalsaRen.serverListener = callback;
				FacebookLoginDialog loginDialog = new FacebookLoginDialog((Activity) context, callback);
				loginDialog.show();
			}
		}else {
			TalsaRen.serverListener = callback;
			FacebookLoginDialog loginDialog = new FacebookLoginDialog((Activity) context, callback);
			loginDialog.show();
		}
	}
}
