/*
 * Opens a URL from the intent in a WebView hosted by a WebContainer fragment, under the shared
 * page header, titled from the intent or a default string. The WebView is configured and loaded in
 * the first onResume, if the fragment has created it by then. Back steps through the web history
 * before leaving the page, while the header back button leaves directly. Load errors show a toast,
 * and SSL errors cancel the load.
 */
package com.zenmelin.lrs.Module.basic;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.NetworkUtil;

public class WebViewActivity extends LrsCommonMVCActivity {

    private WebContainer webContainer;
    private WebView webView;
    /**
     * Cleared on the first onResume even when the WebView was not yet available, so a later resume
     * never loads the page.
     */
    private boolean pendingLoad = true;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        contentView.setPadding(0, 0, 0, 0);
        webContainer = WebContainer.newInstance();
        addFragment(ResourceHelper.getViewId("contentLayout"), webContainer, "webView");
        String title = getIntent().getStringExtra("title");
        // A submit icon of -1 hides the submit button, leaving only the return icon and the title.
        setTitleAndSubmitIcon(title == null ? ResourceHelper.getString("wb_default_title") : title, -1);
    }

    @Override
    protected int getContentLayoutId() {
        return ResourceHelper.getLayoutId("activity_web_view");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            if (webContainer.getWebView() != null) {
                webView = webContainer.getWebView();
                configureCache(webView);
                webView.setWebViewClient(new ErrorHandlingWebViewClient());
                webView.loadUrl(getIntent().getStringExtra("url"));
                // 0 is fully transparent, so whatever lies behind the WebView shows through the
                // page.
                webView.setBackgroundColor(0);
                webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }

            pendingLoad = false;
        }
    }

    private void configureCache(WebView webView) {
        // With a network, the cache is bypassed so pages are always fetched fresh; offline, the
        // default mode lets cached content be used.
        if (NetworkUtil.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onBackClicked() {
        // Calls the base onBackPressed directly and skips the web history, so the header button
        // always closes the page.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (!webContainer.goBack()) {
            super.onBackPressed();
        }
    }


    private static class ErrorHandlingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps link navigation inside this WebView and turns on JavaScript from the first
            // followed link onward; returning true stops the default handling of the URL.
            view.loadUrl(url);
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(view.getContext(), description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }
}
