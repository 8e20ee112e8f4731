package com.zenmelin.lrs.Module.basic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Fragment holding the WebView that WebViewActivity loads its page into.
 */
public class WebContainer extends Fragment {

    private WebView webView;

    /**
     * Takes no arguments, so nothing is kept in the fragment's argument Bundle.
     */
    public static WebContainer newInstance() {
        return new WebContainer();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new WebView is built each time the view is created. A recreated view therefore starts
        // with empty history and no page.
        webView = new WebView(inflater.getContext());
        return webView;
    }

    /**
     * Null until the fragment's view is created.
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Goes one page back in the web history; false when there is none.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
