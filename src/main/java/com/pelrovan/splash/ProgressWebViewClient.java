/*
 * Ties a WebView's page loading to a progress bar and to flags on the activity. The bar is shown
 * when a load starts or a link is followed, and hidden when a page finishes. A link whose URL is
 * null or does not start with "http" (which includes "https") goes to another app through an
 * ACTION_VIEW intent, and the activity is then closed. Links starting with "http" stay in the
 * WebView.
 */
package com.pelrovan.splash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

class ProgressWebViewClient extends WebViewClient {
	final MainActivity activity;
	final ProgressBar bar;
	ProgressWebViewClient(MainActivity activity, ProgressBar bar){
		this.activity = activity;
		this.bar = bar;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		bar.setVisibility(View.INVISIBLE);
		// The display report is sent only while First_WebView_Load is set; this class only reads
		// that flag and never clears it.
		if (activity.First_WebView_Load)
			activity.senddisplaymessage();
		// Each finished page clears Back_Locked on the activity, including pages loaded after the
		// first one.
		activity.Back_Locked = false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		bar.setVisibility(View.VISIBLE);

		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean ret = false;
		
		bar.setVisibility(View.VISIBLE);
		
		activity.Clicked_on_WebView = true;
		
		// non-http links are handed to another app
		if (url == null || !url.startsWith("http")){
		try {
			Intent I = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.getContext().startActivity(I);
		} catch (Exception e) {
		}
		// Finish runs even when the launch threw, because the exception is swallowed; returning
		// true stops the WebView from loading that URL itself.
		activity.finish();
		ret = true;
		}
		
		return ret;
	}
}
