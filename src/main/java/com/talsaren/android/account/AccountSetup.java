/*
 * Sets up the shared main-looper Handler that other code uses to hand login UI work to the main
 * thread. TalsaRen.restartHandler stays null until init has run, so init must come before anything
 * sends to it.
 */
package com.talsaren.android.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.PopupWindow;

import com.quavoto.TalsaRenLemonLoginCenters;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.LogUtil;

/**
 * 初始化时创建 TalsaRen.restartHandler（主线程）。登录流程通过它发送：
 * 2：关闭 obj 中的弹窗（登录中心等）；8：在 obj（Context）上打开登录中心，结果交给 TalsaRen.loginCallback。
 */
public class AccountSetup {

	public static void init(Context ctx) {
		// Only the first call creates the handler; later calls leave it as it is, whatever context
		// they pass, and ctx itself is never read.
		if (TalsaRen.restartHandler == null) {
			TalsaRen.restartHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case 2:
							// Any other obj, null included, is ignored.
							if (msg.obj instanceof Dialog) {
								((Dialog) msg.obj).dismiss();
							} else if (msg.obj instanceof PopupWindow) {
								((PopupWindow) msg.obj).dismiss();
							}
							break;
						case 8:
							LogUtil.log("TalsaRenAccountSetup", "打开登录中心");
							// obj must be a Context; anything else throws ClassCastException on
							// the main thread.
							TalsaRenLemonLoginCenters.showLoginCenter((Context) msg.obj, TalsaRen.loginCallback);
							break;
						default:
							break;
					}
				}
			};
		}
	}
}
