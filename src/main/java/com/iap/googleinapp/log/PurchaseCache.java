/*
 * Records one consumed purchase to a local log file and then uploads that file.
 * handleItemPurchased builds the entry through PurchaseLogger, appends it to a file under the
 * app's files directory named by PurchaseLogger, and starts a new thread for the upload only when
 * the append reports success.
 */
package com.iap.googleinapp.log;

import android.content.Context;

import java.io.File;

/**
 * 消耗成功的订单先追加到当天的购买日志文件（应用私有目录），再在后台把该文件上传到
 * TalsaRen.uploadLogUrl。
 */
public class PurchaseCache {
	private static PurchaseCache instance;

	private PurchaseCache() {
	}

	/**
	 * Synchronized so two threads calling at once cannot each create an instance.
	 */
	public static synchronized PurchaseCache getInstance(Context context) {
		if (instance == null) {
			instance = new PurchaseCache();
		}
		return instance;
	}

	public void handleItemPurchased(final Context context, String payExt, String amount, String currency,
			String serverId, String sku, String packageName, String orderId, String token) {
		String entry = PurchaseLogger.buildLogEntry(context, payExt, amount, currency, serverId, sku, packageName,
				orderId, token);
		final File file = new File(context.getFilesDir(), PurchaseLogger.getLogFileName(context).toString());
		// A failed append skips the upload, so the file is sent only after this entry is in it.
		if (PurchaseLogger.appendToFile(context, entry, file)) {
			new Thread() {
				@Override
				public void run() {
					PurchaseLogger.uploadFile(context, file);
				}
			}.start();
		}
	}
}
