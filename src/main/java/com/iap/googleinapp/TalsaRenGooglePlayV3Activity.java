/*
 * Hosts a purchase in a full-screen, invisible activity. onCreate shows a loading dialog and
 * starts TalsaRenGoogleInAppPurchaseV3.startPurchase with the productId, pay_ext and serverId
 * extras from the intent. onActivityResult passes the billing result to the shared helper so the
 * purchase listener runs. A tap on the layout or the back key closes it.
 */
package com.iap.googleinapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.ExceptionLogger;

/**
 * 启动透明activity，进行支付
 */
public class TalsaRenGooglePlayV3Activity extends Activity {

	LinearLayout layout;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setRequestedOrientation(0);
		com.talsaren.android.utils.LogUtil.log("LemonGameGooglePlayV3Activity", "TalsaRenGooglePlayV3Activity oncreate");
		// The flag is cleared at the end of this same block, so it only guards re-entry while the
		// block runs; each new instance still starts a purchase.
		if (!initializing) {
			initializing = true;
			activity = this;

			
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			// With alpha 0 the layout is invisible but still fills the window, so a tap anywhere
			// reaches the click listener below.
			layout.setAlpha(0);
			this.setContentView(layout);
			com.talsaren.android.utils.LogUtil.log("LemonGameGooglePlayV3Activity", "new出来的透明的activity：" + this);
			com.talsaren.android.utils.LogUtil.log("LemonGameGooglePlayV3Activity", "new出来的透明的activity_context：" + activity);
			Intent intent = getIntent();
			// startPurchase returns once setup has started; the rest happens in its listeners,
			// which finish this activity.
			TalsaRenGoogleInAppPurchaseV3.startPurchase(TalsaRenGooglePlayV3Activity.this, intent.getStringExtra("productId"),
					intent.getStringExtra("pay_ext"), intent.getStringExtra("serverId"), TalsaRen.callbackHolder);
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					finish();					
				}
			});
			initializing = false;
		}
	}

	static boolean initializing = false;
	static TalsaRenGooglePlayV3Activity activity;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		progressDialog.dismiss();
		
		super.onDestroy();
		Log.d("LemonGameGooglePlayV3Activity", "called ondestroy");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		com.talsaren.android.utils.LogUtil.log("LemonGameGooglePlayV3Activity", "执行onActivityResult方法");
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (TalsaRenGoogleInAppPurchaseV3.helper != null) {
				// A false return means the result was not for the helper's purchase request, and
				// it is handed to the superclass again.
				if (!TalsaRenGoogleInAppPurchaseV3.helper.handleActivityResult(requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
					com.talsaren.android.utils.LogUtil.log("LemonGameGooglePlayV3Activity", "onActivityResult1");
				} else {
					Log.d("LemonGameGooglePlayV3Activity", "onActivityResult handled by IABUtil.");
					com.talsaren.android.utils.LogUtil.log("LemonGameGooglePlayV3Activity", "onActivityResult2");
				}
			}
		} catch (Exception e) {
			// Any exception while handling the result closes this activity, so the user is not
			// left on the blank screen.
			if (TalsaRenGooglePlayV3Activity.activity != null) {
				com.talsaren.android.utils.LogUtil.log("LemonGameGooglePlayV3Activity", "TalsaRenGooglePlayV3Activity.this.finish");
				TalsaRenGooglePlayV3Activity.this.finish();
			}
			com.talsaren.android.utils.LogUtil.log("LemonGameGooglePlayV3Activity", "onActivityResult3");
			ExceptionLogger.logException(e);
		}
	}
}
