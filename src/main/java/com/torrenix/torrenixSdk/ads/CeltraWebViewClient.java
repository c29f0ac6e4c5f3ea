/*
 * Turns navigations whose URL contains ad command markers into actions on the owning TorrenixView:
 * collapse requests a fresh ad, maximize opens the full-screen activity, and expandTo is only
 * logged. Any other URL loads normally.
 */
package com.torrenix.torrenixSdk.ads;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CeltraWebViewClient extends WebViewClient {
	protected final String TAG = "TorrenixSDK";
	protected TorrenixView torrenixView;
	
	public CeltraWebViewClient(TorrenixView torrenixView) {
		this.torrenixView = torrenixView;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.i(TAG, "ShouldOverrideUrlLoading: " + url);

		// indexOf is a substring test, checked in this order, so the first marker found wins.
		if(url.indexOf("admarveljavascript:collapse") != -1) {
			Log.i(TAG, "Collapse banner");
			torrenixView.refreshAd();
		} else if(url.indexOf("admarveljavascript:expandTo") != -1) {
			Log.i(TAG, "Expand banner");
		} else if(url.indexOf("admarveljavascript:maximize") != -1) {
			Log.i(TAG, "Maximize banner");
			torrenixView.expandBanner();
		} else {
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		view.setVisibility(View.VISIBLE);
	}
}
