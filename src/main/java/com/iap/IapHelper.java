/*
 * Reports purchases, logins and app activations to analytics SDKs. A purchase goes to Tapjoy, then
 * AppsFlyer, then the Facebook app-events logger. The AppsFlyer and Facebook steps each sit in
 * their own try block, so a failure there only prints a stack trace.
 */
package com.iap;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.talsaren.android.utils.LogUtil;
import com.tapjoy.Tapjoy;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class IapHelper
{
	private static String TAG = IapHelper.class.getSimpleName();
	
	public static void logPurchase(Context context, String productID, String currencyType, String revenueMoney, long revenueMoney_lf, String idIns) {
		LogUtil.log(TAG, "DemoAD商品ID：" + productID);
		LogUtil.log(TAG, "DemoAD货币类型：" + currencyType);
		LogUtil.log(TAG, "DemoAD货币钱数：" + revenueMoney);
		// Double.valueOf throws NumberFormatException for non-numeric revenueMoney, and because
		// this call is outside the try blocks the method then stops before AppsFlyer and Facebook
		// are told.
		Tapjoy.trackPurchase(productID, currencyType, Double.valueOf(revenueMoney.toString()).doubleValue(), null);
		try {
			AppsFlyerLib.getInstance().setCurrencyCode(currencyType);
			LogUtil.log(TAG, "Appsflyer Add to cart event");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", revenueMoney);
			eventValue.put("af_content_type", idIns);
			eventValue.put("af_content_id", productID);
			eventValue.put("af_currency", currencyType);
			AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
		}catch (Exception e){
			e.printStackTrace();
		}

		try {
			// Facebook gets the long revenueMoney_lf rather than the string; BigDecimal.valueOf
			// gives scale 0, so 499 stays 499.
			BigDecimal aamount = BigDecimal.valueOf(revenueMoney_lf);
			// An unknown currency code makes getInstance throw, and the catch then skips the
			// Facebook event.
			Currency currency   = Currency.getInstance(currencyType);
			// Facebook purchase event
			AppEventsLogger.newLogger(context).logPurchase(aamount, currency);
			LogUtil.log(TAG, "FB Add to cart event.amount:" + revenueMoney);
			LogUtil.log(TAG, "FB Add to cart event.currency:" + currency);
			LogUtil.log(TAG, "FB Add to cart event");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void logLogin(Context context) {
		try {
			// Facebook named event
			AppEventsLogger.newLogger(context).logEvent("login");
			LogUtil.log(TAG, "FB Add to login event");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void logInit(Context context) {
		try {
			AppEventsLogger.newLogger(context).logEvent("fb_mobile_activate_app");
			LogUtil.log(TAG, "FB Add to init event");
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
