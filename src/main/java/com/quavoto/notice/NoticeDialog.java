/*
 * Shows a server-provided notice in a modal dialog whose body is HTML rendered in a WebView. show
 * builds or reuses the dialog, sizes it for the screen orientation, then requests the notice
 * asynchronously. On a code 0 reply it hides the close button when can_close is 0, posts a message
 * to messageHandler to show the dialog, and sets the title and HTML on the UI thread. The dialog
 * and its views live in static fields shared across calls, so setupDialog must run before
 * adjustSize or the handler touches them.
 */
package com.quavoto.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.ExceptionLogger;
import com.talsaren.android.utils.LogUtil;
import com.talsaren.android.dialogs.DialogOwner;
import com.talsaren.android.utils.ResourceIds;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class NoticeDialog {
	/**
	 * The dialog is reused when DialogOwner reports it was built for the same context, and
	 * recreated otherwise.
	 */
	static Dialog dialog;

	static Button closeButton;

	static TextView title;
	static LinearLayout contentLayout; 
	static WebView webView;

	/**
	 * Built without a Looper argument, so the handler uses the Looper of the thread that first
	 * initialises this class. Message 1 loads the HTML in obj, message 2 shows the dialog, and any
	 * other message is ignored.
	 */
	static Handler messageHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1:
				webView.loadData((String)message.obj, "text/html; charset=utf-8", "UTF-8");
				LogUtil.log("TalsaRenLemonNotice", "handler content:" + (String)message.obj);
				break;
			case 2:
				dialog.show();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled") private static void setupDialog(final Context context) {

		if (!DialogOwner.isBuiltFor(dialog, context)) {
			// The style is looked up by name at runtime from the host package's resources.
			dialog = new Dialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
		}

		// The dialog cannot be cancelled, so back and outside touches do not close it; only the
		// close button can.
		dialog.setCancelable(false);

		// setContentView runs on every call, so the static view fields below are rebound to
		// freshly inflated views.
		dialog.setContentView(ResourceIds.getLayoutId(context, "com_talsaren_skin_notice"));

		title = (TextView) dialog.findViewById(ResourceIds.getIdId(context, "lemonnoticetitle"));
		webView = (WebView) dialog.findViewById(ResourceIds.getIdId(context, "lemonnoticewebview"));
		webView.getSettings().setJavaScriptEnabled(true);  
		webView.setBackgroundColor(Color.BLACK);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient());
		closeButton = (Button) dialog.findViewById(ResourceIds.getIdId(context, "lemonnoticeclose"));
		contentLayout = (LinearLayout) dialog.findViewById(ResourceIds.getIdId(context, "lemonnoticerela"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context != null) {
					dialog.dismiss();
				}
			}
		});
	}

	private static void adjustSize(Context context) {

		//窗体的布局

		//使用WindowManager获取
		final WindowManager wManager = (WindowManager)context.getSystemService(android.content.Context.WINDOW_SERVICE);
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		//设置window type
		wmParams.type = -1; 

		wmParams.gravity = Gravity.CENTER;       
		wmParams.x = 0;   
		wmParams.y = 0;

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
			LogUtil.log("TalsaRenLemonNotice","当前是横屏");
			// The cast requires the context to be an Activity; any other context throws
			// ClassCastException.
			Display disp = ((Activity) context).getWindowManager().getDefaultDisplay();
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			// For a 1920x1080 landscape display this gives a 1536x864 window at 80% opacity.
			// Portrait changes nothing and only logs sizes.
			lp.height = (int) (disp.getHeight() * 0.8);
			lp.width = (int) (disp.getWidth() * 0.8);
			lp.alpha = 0.8f;
			window.setAttributes(lp);
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { 
			LogUtil.log("TalsaRenLemonNotice","当前是竖屏");
			int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay()
					.getWidth();

			int screenHeigth = ((Activity) context).getWindowManager().getDefaultDisplay()
					.getHeight();
			LogUtil.log("TalsaRenLemonNotice","screenWidth："+screenWidth);
			LogUtil.log("TalsaRenLemonNotice", "screenHeigth："+screenHeigth);
			LogUtil.log("TalsaRenLemonNotice", "screenWidth："+(screenWidth*8/10));
			// For a width of 1080 this logs 864 and 1152.
			LogUtil.log("TalsaRenLemonNotice", "screenlength："+(screenWidth*8/10*4/3));
		} 
	} 

	/**
	 * Entry point for the notice. The context must be an Activity, because adjustSize and the
	 * UI-thread update both cast it.
	 */
	@SuppressLint("SetJavaScriptEnabled") public static void show(final Context context) {

		setupDialog(context);
		adjustSize(context);

		Bundle mapParams = new Bundle();
		mapParams.putString("udid2", TalsaRen.googleId);
		mapParams.putString("sdk_version", "Android2.0.2");
		mapParams.putString("client_version", TalsaRen.sdkVersionName);
		mapParams.putString("product_id", TalsaRen.productId);
		mapParams.putString("platform", "android");

		TalsaRen.requestAsync(TalsaRen.noticeUrl, mapParams, "GET", new TalsaRen.StringRequestCallback() {

			@Override
			public void onResponse(String resp) {
				LogUtil.log("TalsaRenLemonNotice", resp);

				try {

					JSONObject jo = new JSONObject(resp);//对一个json数据的处理
					int code = jo.getInt("code");
					String message = jo.getString("message");
					final String data=jo.getString("data");
					if (code == 0) {
						JSONObject joo = new JSONObject(data);//对一个json数据的处理
						final String title=joo.getString("title");
						final String content=joo.getString("content");
						// can_close arrives as a string and is parsed as an int. A non-numeric
						// value throws, is logged below, and the dialog is never shown.
						if (Integer.parseInt(joo.getString("can_close"))==0) {
							closeButton.setVisibility(View.GONE);
						}

						LogUtil.log("TalsaRenLemonNotice", "title："+title);
						LogUtil.log("TalsaRenLemonNotice", "content："+content);

						// Message 2 makes messageHandler show the dialog.
						Message message2 = new Message();
						message2.what = 2;
						messageHandler.sendMessage(message2);

						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {//在Activity的UI线程中执行代码
								// The class qualifier is needed because the local final title
								// shadows the static field.
								NoticeDialog.title.setText(title);

								webView.loadData(content, "text/html; charset=utf-8", "UTF-8");
							}
						});

					} 

				} catch (IllegalStateException e) {
					ExceptionLogger.logException(e);
				} catch (IllegalArgumentException e) {
					ExceptionLogger.logException(e);
				} catch (Exception e) {
					ExceptionLogger.logException(e);
				}
			}

			// Transport failures are ignored, so the notice is simply not shown.
			@Override
			public void onIOException(IOException e) {

			}

			@Override
			public void onFileNotFound(FileNotFoundException e) {

			}

			@Override
			public void onMalformedUrl(MalformedURLException e) {

			}
		});
	}
}
