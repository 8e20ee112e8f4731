/*
 * Full-screen dialog that shows one web page in a WebView and reports results through the
 * AccountCallback. onCreate builds a FrameLayout container, and setupWebView puts the WebView
 * inside it, hidden. The WebViewClient shows a shared progress dialog while a page loads and
 * reveals the WebView when it finishes. Page scripts can call into Java through the JsBridge
 * object, and the Back key asks for confirmation before closing with code 1.
 */
package com.talsaren.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talsaren.android.GameUtil;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.LogUtil;
import com.quavoto.update.DialogStrings;

public class PurchaseWebDialog extends Dialog {
	
    private Activity activity;
    TalsaRen.AccountCallback callback;
    private WebView webView;
    private FrameLayout container;
    /** 页面加载时显示的等待对话框 */
    private ProgressDialog progressDialog;

    private String url;
    
    /**
     * The activity is both the dialog's owner and the context for every view and sub-dialog;
     * nothing loads until onCreate runs on the first show().
     */
    public PurchaseWebDialog(final Activity activity,final TalsaRen.AccountCallback callback, String url) {
        super(activity,  android.R.style.Theme_Material_Wallpaper_NoTitleBar);
        this.activity = activity;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("TalsaRenPurchaseObject", "url:"+url);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The container must exist before setupWebView, which adds its views to it.
        container = new FrameLayout(activity);
        setupWebView();
        GameUtil.logDebug("TalsaRenPurchaseObject","LayoutParams.FILL_PARENT = "+ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    /** 加载url的同时设置好WebViewClient */
    private void setupWebView() {
    	LinearLayout root=new LinearLayout(activity);
        webView = new WebView(activity);
        webView.loadUrl(url);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new PurchaseWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach JsBridge's annotated methods under the global name _script_2_java_.
        webView.addJavascriptInterface(new JsBridge(),
                "_script_2_java_");
        // fullScreenParams is one static object shared by every instance.
        webView.setLayoutParams(fullScreenParams);
        /** 先让webView隐藏，页面加载完成后再显示 */
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.requestFocus();
        root.addView(webView);
        container.addView(root);
    }
    
    @Override
    public void onBackPressed() {
    	// Back never closes directly: the confirm button dismisses and reports code 1 with the
    	// message onBackPressed, while the other button leaves the page open.
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle(DialogStrings.getClosePageText(activity));
		builder.setPositiveButton(DialogStrings.getClosePageOkText(activity), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PurchaseWebDialog.this.dismiss();
				PurchaseWebDialog.this.callback.onAccountResult(null, 1, "onBackPressed");
			}
		});
		builder.setNegativeButton(DialogStrings.getClosePageCancelText(activity), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
        
    }

    private class PurchaseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load each navigated URL itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress dialog is created once per instance and shown again at each page start;
            // onPageFinished dismisses it and clears the container background before revealing the
            // WebView.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog
                        .requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage("Loading...");
            }
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
            container.setBackgroundColor(Color.TRANSPARENT);
            webView.setVisibility(View.VISIBLE);
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load.
            handler.cancel();
        }
    }

    /**
     * doClose reports code 1 and doFinish code 0; both finish the hosting activity instead of
     * dismissing this dialog.
     */
    final class JsBridge {
        @JavascriptInterface
        public void doClose() {
            activity.finish();
            
			callback.onAccountResult(null, 1, "cmd_close");
        }
        
        @JavascriptInterface
        public void doFinish(Context context,String extra) {
            activity.finish();
            
			callback.onAccountResult(null, 0, "cmd_finish");
			 LogUtil.log("TalsaRenPurchaseObject", "mycard_str" +"：" +extra);
        }
        
    }

    static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
}
