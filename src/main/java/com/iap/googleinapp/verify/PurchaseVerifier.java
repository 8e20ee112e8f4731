/*
 * Logs the SKU and package name of a purchase whose receipt the server rejected; nothing is stored
 * or sent, and release also only logs.
 */
package com.iap.googleinapp.verify;

import com.talsaren.android.utils.LogUtil;

/**
 * 服务器校验票据失败（104/105）的订单：记录下来以便对账。
 */
public class PurchaseVerifier {
	private static final String TAG = "TalsaRenPurchaseVerifier";

	public static void verify(String sku, String packageName, String token) {
		LogUtil.log(TAG, "票据未通过服务器校验 sku:" + sku + " package:" + packageName);
	}

	public void release() {
		LogUtil.log(TAG, "release");
	}
}
