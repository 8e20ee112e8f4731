/*
 * Runs one in-app purchase of a single product through IabHelper, hosted by the Activity passed in
 * as context. startPurchase loads the billing public key from the local union config if it is not
 * already set, starts billing setup, and then queries the inventory for that product. The query
 * sends a pay mark with the product's price, then either consumes a purchase the user already owns
 * or launches the purchase flow and consumes its result. After a successful consume,
 * provisionPurchase posts the order to the server and reports the outcome through
 * TalsaRen.callbackHolder. State passes between these asynchronous steps only through the static
 * fields, and the hosting activity reaches the helper through the same static.
 */
package com.iap.googleinapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iap.IapHelper;
import com.iap.googleinapp.pay.PayMarkReporter;
import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.IabResult;
import com.iap.googleinapp.util.Inventory;
import com.iap.googleinapp.util.Purchase;
import com.iap.googleinapp.util.SkuDetails;
import com.talsaren.android.GameUtil;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.account.AccountReporter;
import com.talsaren.android.utils.ExceptionLogger;
import com.talsaren.android.utils.ToastUtil;
import com.quavoto.update.DialogStrings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于支付, 监听google支付过程，并调用lemongame接口
 */
public class TalsaRenGoogleInAppPurchaseV3 extends Activity {

	/**
	 * Replaced on every startPurchase call; the hosting activity's onActivityResult reads it to
	 * route the purchase result, and the listeners below treat null as disposed and stop.
	 */
	public static IabHelper helper;


	/**
	 * These price fields are filled from the SKU details during the inventory query and read later
	 * by the consume handlers, provisionPurchase and logPurchase. If a query returns no details,
	 * they keep the values from an earlier call.
	 */
	static String currencyCode;
	static String amount;
	static long priceMicros =0;
	/**
	 * Kept for the IapHelper.logPurchase call in provisionPurchase, which gets no product id of
	 * its own.
	 */
	private static String productId;

	/**
	 * The context is cast to Activity for finish and for the purchase flow, so it must be one.
	 * payExt and serverId are passed on unchanged to the pay mark, the purchase cache and the
	 * server request. The callback only receives setup and query failures; later results go to
	 * TalsaRen.callbackHolder.
	 */
	public static void startPurchase(final Context context, final String productId2, final String payExt, final String serverId, final TalsaRen.GoogleIdListener callback) {
		productId = productId2; 

		try {
			
			com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", ">>>>>>>>>>>>>>>");
			com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "开始调用googleInAppPurchasev3()方法");

			com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Creating IAB helper." + productId2);

			// The config lookup runs only when no key is set yet and a database helper exists;
			// with both null the else branch runs, and IabHelper is built with a null key.
			if ( AccountReporter.googlePlayKey==null && TalsaRen.accountDbHelper!=null) {
				if(!TalsaRen.accountDbHelper.isUnionConfigMissing(com.talsaren.android.channel.ChannelConfig.googlePlayType, com.talsaren.android.channel.ChannelConfig.googlePlayName)){
					com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "sqlite中有googleplay对应的数据");
					HashMap<String, Object> hashMap = TalsaRen.accountDbHelper.loadUnionConfig(com.talsaren.android.channel.ChannelConfig.googlePlayType, com.talsaren.android.channel.ChannelConfig.googlePlayName);
					// If the config has no "number1" entry this throws, and the outer catch
					// finishes the activity.
					AccountReporter.googlePlayKey = hashMap.get("number1").toString();
					com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "从数据库取googleplay数据：" + hashMap.get("number1").toString());

				}
			} else {
				com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "从网络取googleplay对应的数据");
				com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "从网络取googleplay对应的数据：" + AccountReporter.googlePlayKey);

			}
			
			com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "google_play_key:" + AccountReporter.googlePlayKey);
			helper = new IabHelper(context, AccountReporter.googlePlayKey);
			helper.enableDebugLogging(true);
			com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Starting setup.");
			
			
			
			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Setup finished." + productId2);


					// Setup failure reports code 1 and closes the host activity, so no query is
					// attempted.
					if (!result.isSuccess()) {
						callback.onResult(1, "支付初始化失败");

						((Activity) context).finish();
						com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Problem setting up in-app billing:" + result);
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (helper != null) { 

					com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Setup successful. Querying inventory." + productId2);
					
					ArrayList<String> skuList2 = new ArrayList<String>();
					skuList2.add(productId2);

					// Passing true requests SKU details as well as owned purchases, limited to
					// this one product; the details supply the price fields used later.
					helper.queryInventoryAsync(true, skuList2, new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result2, Inventory inventory) { 
							if (null == helper) {
								return;
							}
							if (result2.isFailure()) {
								callback.onResult(1, "查询失败");
								((Activity) context).finish();
								return;
							}
							com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Query inventory was successful--." + productId2);

							Purchase myPurchase = null;
							SkuDetails skuDetails = null;
							
								// A purchase of a consumable product stays in the inventory until
								// it is consumed, so an owned entry means an earlier purchase was
								// never consumed.
								if (inventory.hasPurchase(productId2)) {
									myPurchase = inventory.getPurchase(productId2);
									com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", " myPurchase:" + myPurchase);
									
									 if (myPurchase != null){
										 
										 com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Query inventory was successful myPurchase=====");
										 
										 com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", " myPurchase.itemType():" + myPurchase.getItemType());
										 com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", " myPurchase.getOrderId():" + myPurchase.getOrderId());
										 com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", " myPurchase.getOriginalJson():" + myPurchase.getOriginalJson());
										 com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", " myPurchase.getPurchaseState():" + myPurchase.getPurchaseState());
										 com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", " myPurchase.getPurchaseTime():" + myPurchase.getPurchaseTime()+"");
										 com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", " myPurchase.getSku():" + myPurchase.getSku());
										 com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", " myPurchase.getToken():" + myPurchase.getToken());
										 com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", " myPurchase.getSignature():" + myPurchase.getSignature());
										 com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", " myPurchase.getPackageName():" + myPurchase.getPackageName());
										 com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", " myPurchase.getDeveloperPayload():" + myPurchase.getDeveloperPayload());
									
									 }
								}

								if (inventory.hasDetails(productId2)){
									skuDetails = inventory.getSkuDetails(productId2);
									com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "skuDetails my:" + skuDetails);
									if(skuDetails!=null){
										com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Query inventory was successful skuDetails=====");
										com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "skuDetails.getDescription():"+skuDetails.getDescription());
										com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "skuDetails.getPrice():"+skuDetails.getPrice());
										com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "skuDetails.getSku():"+skuDetails.getSku());
										com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "skuDetails.getTitle():"+skuDetails.getTitle());
										com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "skuDetails.getType():"+skuDetails.getType());
										com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "skuDetails.getType():"+skuDetails.getType());
										com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "skuDetails.getPriceCurrencyCode():"+skuDetails.getPriceCurrencyCode());
										com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "skuDetails.getPriceAmountMicros():"+skuDetails.getPriceAmountMicros());
										
										// Currency and amount are set here before any consume or
										// purchase starts, because the consume handlers and
										// provisionPurchase read them.
										currencyCode = skuDetails.getPriceCurrencyCode();
										priceMicros = skuDetails.getPriceAmountMicros();
										// Integer division truncates the fraction: 4,990,000
										// micros gives "4", and 990,000 gives "0".
										amount = String.valueOf(priceMicros / 1000000);
										PayMarkReporter.sendPayMark(payExt, amount, currencyCode, serverId, skuDetails.getSku());
									}
								}

								// An owned purchase is consumed and provisioned instead of
								// starting a new one. Because verifyDeveloperPayload2 returns
								// true, the test depends only on myPurchase.
								if (myPurchase != null && verifyDeveloperPayload2(myPurchase)) {
									if (helper != null) {
										helper.flagEndAsync();
									}
									// This fetches the same purchase again by product id; it is
									// the one held in myPurchase.
									helper.consumeAsync(inventory.getPurchase(productId2), new IabHelper.OnConsumeFinishedListener() {
										@Override
										public void onConsumeFinished(Purchase purch, IabResult result2) {
											com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Consumption finished. Purchase: " + purch + ", result: " + result2);
											
											// The purchase is recorded in the cache before the
											// helper and result checks, so it is stored even when
											// consumption fails.
											TalsaRen.purchaseCache.handleItemPurchased(context, payExt, amount, currencyCode, serverId, purch.getSku(), purch.getPackageName(), purch.getOrderId(),	purch.getToken());

											if (null == helper) {
												return;
											}
											// Only a successful consume leads to provisioning; a
											// failed one closes the activity without sending a
											// result to any callback.
											if (result2.isSuccess()) {
												provisionPurchase(context, serverId, purch, payExt);
											} else {
												((Activity) context).finish();
												com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Consumption error.");
											}

											com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "End consumption flow.");
										}
									});


								}
								// With nothing owned, a new purchase flow starts. Its result comes
								// back through the activity's onActivityResult into
								// helper.handleActivityResult, which matches the request code
								// 10001 given here.
								if (myPurchase == null) {
									if (helper != null) {
										helper.flagEndAsync();
									}

									helper.launchPurchaseFlow((Activity) context, productId2, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
										@Override
										public void onIabPurchaseFinished(IabResult result2, Purchase myPurchaseMy) {
											com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Purchase finished: " + result2 + ", purchase: " + myPurchaseMy);

											// if we were disposed of in the meantime, quit.
											if (null == helper) {
												return;
											}
											// Any failed result reports code 1 with the result
											// text, shows the close-product-failure toast and
											// finishes the activity.
											if (!result2.isSuccess() && result2.isFailure()) {

												TalsaRen.callbackHolder.onResult(1, result2 + "");

												ToastUtil.showToast(context, DialogStrings.getCloseProductFailText(context));
												((Activity) context).finish();
												return;
											}
											// Because verifyDeveloperPayload2 returns true, this
											// early return is never taken.
											if (!verifyDeveloperPayload2(myPurchaseMy)) {
												com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "!verifyDeveloperPayload(purchase)");
												return;
											} else {
												com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Purchase successful.");
												com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "sku:" + myPurchaseMy.getSku());
												com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "token:" + myPurchaseMy.getToken());
												com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "json:" + myPurchaseMy.getOriginalJson());
												com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "orderid:" + myPurchaseMy.getOrderId());
												com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Purchase successful finish.");

												// A purchase whose SKU differs from the requested
												// one is neither consumed nor reported, and the
												// activity stays open.
												if (myPurchaseMy.getSku().equals(productId2)) {
													com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Purchase. Starting consumption.");
													helper.consumeAsync(myPurchaseMy, new IabHelper.OnConsumeFinishedListener() {
														@Override
														public void onConsumeFinished(Purchase purch, IabResult result2) {
															com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Consumption finished. Purchase: " + purch + ", result: " + result2);
															com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "sku:" + purch.getSku());
															com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "token:" + purch.getToken());
															com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "json:" + purch.getOriginalJson());
															com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "orderid:" + purch.getOrderId());
															com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "consumAsync successful finish.");

														TalsaRen.purchaseCache.handleItemPurchased(context, payExt, amount, currencyCode, serverId,
																		purch.getSku(), purch.getPackageName(), purch.getOrderId(), purch.getToken());

															if (null == helper) {
																return;
															}

															if (result2.isSuccess()) {
																provisionPurchase(context, serverId, purch, payExt);
															} else {
																// handle error
																((Activity) context).finish();
																com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Consumption error.");
															}

															com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "End consumption flow.");
														}
													});
												}
											}
										}
									},"");
								}

						}
					});
					}
				}
			});
		} catch (IllegalStateException e) {
			// Both catch blocks cover only the synchronous work up to startSetup returning.
			// Exceptions thrown later inside the listeners do not reach them.
			ExceptionLogger.logException(e);
			com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "google支付出现异常...1");
			if(context!=null &&!((Activity) context).isFinishing())
				((Activity) context).finish();
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "google支付出现异常...2");
			if(context!=null &&!((Activity) context).isFinishing())
				((Activity) context).finish();
		}

	}

	// The developer payload is read but not checked; every purchase is accepted.
	static boolean verifyDeveloperPayload2(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	/**
	 * Sends the consumed purchase to the server together with the session fields from TalsaRen and
	 * the static price fields. The server's result code decides what callbackHolder receives.
	 */
	static void provisionPurchase(final Context context, String serverId, final Purchase purch, String payExt) {

		com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "Consumption successful. Provisioning.");
		
		Bundle bundle=new Bundle();
		bundle.putString("uid", TalsaRen.userId);
		bundle.putString("product_id", TalsaRen.productId);
		bundle.putString("union_id", TalsaRen.unionId);
        bundle.putString("child_union_id", TalsaRen.childUnionId);
        bundle.putString("game_code", TalsaRen.gameCode);
        bundle.putString("v", "Android2.0.2");
        bundle.putString("sign", TalsaRen.userSign);
        bundle.putString("pay_ext", payExt);
        // When no device serial is known, the udid falls back to the value returned by
        // GameUtil.getMacAddress2.
        if(TalsaRen.deviceSerial!=null){
			bundle.putString("udid", TalsaRen.deviceSerial);
			}else {
				bundle.putString("udid", GameUtil.getMacAddress2(context));
			}
		bundle.putString("udid2", TalsaRen.googleId);
        bundle.putString("cid", "13");
        bundle.putString("pay_amount", amount);
        bundle.putString("pay_currency", currencyCode);
        bundle.putString("server_id", serverId);
        bundle.putString("item", purch.getSku());
        bundle.putString("package_name", purch.getPackageName());
        bundle.putString("orderId", purch.getOrderId());
        bundle.putString("token", purch.getToken());
		 // The log lines print every field except sign and token, whose values are masked with
		 // "***".
		 Log.i("LemonGameGoogleInAppPurchaseV3", "2222222222");
		 Log.i("LemonGameGoogleInAppPurchaseV3", "uid:"+TalsaRen.userId);
			 Log.i("LemonGameGoogleInAppPurchaseV3", "product_id:"+TalsaRen.productId);
				 Log.i("LemonGameGoogleInAppPurchaseV3", "union_id:"+TalsaRen.unionId);
					 Log.i("LemonGameGoogleInAppPurchaseV3", "child_union_id:"+TalsaRen.childUnionId);
						 Log.i("LemonGameGoogleInAppPurchaseV3", "game_code:"+TalsaRen.gameCode);
							 Log.i("LemonGameGoogleInAppPurchaseV3", "sdk:Android2.0.2");
								 Log.i("LemonGameGoogleInAppPurchaseV3", "sign:***");
									 Log.i("LemonGameGoogleInAppPurchaseV3", "server_id:"+serverId);
									 Log.i("LemonGameGoogleInAppPurchaseV3", "item:"+purch.getSku());
									 Log.i("LemonGameGoogleInAppPurchaseV3", "package_name:"+purch.getPackageName());
									 Log.i("LemonGameGoogleInAppPurchaseV3", "orderId:"+purch.getOrderId());
									 Log.i("LemonGameGoogleInAppPurchaseV3", "token:***");
		
		try {
			// The three error callbacks only print the stack trace. After a network error the
			// activity stays open and callbackHolder gets no result.
			TalsaRen.requestAsync(TalsaRen.tTag, bundle, "POST",new TalsaRen.RequestCallback() {
						
						@Override
						public void onIOException(IOException arg0)
						{
							arg0.printStackTrace();
							
						}
						
						@Override
						public void onFileNotFound(FileNotFoundException arg0)
						{
							arg0.printStackTrace();
						}
						
						@Override
						public void onMalformedUrl(MalformedURLException arg0)
						{
							arg0.printStackTrace();
						}
						
						
						// The activity is finished first, whatever the code; the finish in the
						// success branch runs again on an already finishing activity.
						@Override
						public void onSuccess(int arg0, String arg1,String extra)
						{
							((Activity)context).finish();
								
							try
							{
								com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "code:" + arg0);
								com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "msg:" + arg1);

								if(0==arg0){
									 // The static productId from the latest startPurchase call is
									 // logged here, not purch.getSku(); the two match because
									 // consumption runs only for that product.
									 IapHelper.logPurchase(context,productId, currencyCode, amount, priceMicros, "google");
									 TalsaRen.callbackHolder.onResult(0, "支付成功");
										if(context!=null ){
											((Activity)context).finish();
										}
								} else if(104==arg0||105==arg0){
									 // Codes 104 and 105 report a ticket check failure to the
									 // caller, then pass the SKU, package and token to
									 // PurchaseVerifier.
									 TalsaRen.callbackHolder.onResult(1, "验证票据失败");
									com.iap.googleinapp.verify.PurchaseVerifier.verify(purch.getSku(), purch.getPackageName(), purch.getToken());
								} else{
									
									TalsaRen.callbackHolder.onResult(1, "支付失败");
								}
						}catch(Exception e){
							com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "google支付出现异常...3");
							ExceptionLogger.logException(e);
						}
							
						}
					});
		} catch (Exception e) {
			com.talsaren.android.utils.LogUtil.log("LemonGameGoogleInAppPurchaseV3", "google支付出现异常...4");
			ExceptionLogger.logException(e);
		}
		
		
	}

}
