/*
 * Lazily created singleton holding one ProgressDialog field; show and dismiss both queue their
 * work on the main looper, so their effects run in call order and the field is only read or
 * written on the main thread.
 */
package com.talsaren.android.loading;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局唯一的加载框。show/dismiss 可以在任意线程调用，实际操作都在主线程执行；
 * 再次 show 时先关掉上一个。
 */
public class LoadingManager {

	private static LoadingManager instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ProgressDialog loadingDialog;

	public static synchronized LoadingManager getInstance() {
		if (instance == null) {
			instance = new LoadingManager();
		}
		return instance;
	}

	public void show(final Context context) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				loadingDialog = new ProgressDialog(context);
				loadingDialog.setMessage("Loading...");
				loadingDialog.show();
			}
		});
	}

	public void dismiss() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Cleared even when the dialog had already been hidden, so the next show starts
				// fresh.
				loadingDialog = null;
			}
		});
	}
}
