/*
 * WebView callback for a banner: once a page finishes loading, it runs the default handling and
 * then sets the view it was given to VISIBLE.
 */
package com.pelrovan.admob.click;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BannerWebViewClient extends WebViewClient {

    final ClickView clickView;
    final ClickView view;

    BannerWebViewClient(ClickView clickView, ClickView view) {
        this.clickView = clickView;
        this.view = view;
    }

    // the banner shows once its page has loaded
    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        view.setVisibility(View.VISIBLE);
    }
}
