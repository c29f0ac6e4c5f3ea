/*
 * Keeps an interstitial's WebView hidden while a page loads and shows it when loading finishes, so
 * half-drawn markup is not seen; links are only logged.
 */
package com.torrenix.torrenixSdk.ads;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InterstitialWebViewClient extends WebViewClient {
	protected final String TAG = "TorrenixSDK";
	protected TorrenixView torrenixView;
	
	public InterstitialWebViewClient(TorrenixView torrenixView) {
		this.torrenixView = torrenixView;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		view.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.i(TAG, "ShouldOverrideUrlLoading: " + url);
		// Returning false lets the WebView follow every link itself.
		return false;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		view.setVisibility(View.VISIBLE);
	}
}
