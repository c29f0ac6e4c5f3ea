/*
 * Hosts an HTML ad in an embedded WebView and fetches it from the ad server. requestAd or
 * requestInterstitial stores the IDs and starts RequestAsyncTask, which builds the query from
 * AdUtils and targetParams on a worker thread. The response is wrapped in an HTML page and either
 * shown as a banner, or loaded and handed to TorrenixActivity as an interstitial. Every instance
 * registers in a static list, and its index travels in intents so other code can look the view up,
 * take its WebView out and give it back through the static index methods.
 */
package com.torrenix.torrenixSdk.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class TorrenixView extends RelativeLayout {
	public static final String TAG = "TorrenixSDK";

	/**
	 * Key/value targeting sent with each request; initTargetParams replaces the map, so
	 * setTargetParameter calls must come after construction, and a later put replaces a default.
	 */
	protected HashMap<String, String> targetParams;

	protected String partnerId;
	protected String bannerId;

	protected WebView webView;
	protected Context context;
	/**
	 * Slot of this view in ads; fixed at construction and passed in intents as TORRENIX_AD_INDEX.
	 */
	protected int adIndex;
	protected AdUtils adUtils;

	/**
	 * Full HTML last loaded into webView, built by loadWebView or showInterstitial.
	 */
	protected String bannerContent;

	/**
	 * Set by requestInterstitial and never cleared here, so later refreshes of this view also go
	 * through showInterstitial.
	 */
	protected boolean isInterstitial;

	/**
	 * Shared by all instances; grows by one per constructed view and never shrinks here, and slots
	 * go null while a view is detached, so index lookups can return null.
	 */
	protected static ArrayList<TorrenixView> ads = new ArrayList<TorrenixView>();

	public static final String TORRENIX_AD_INDEX = "TorrenixViewIndex";
	public static final String TORRENIX_IS_INTERSTITIAL = "TorrenixInterstitial";

	public static final String BUTTON_URL = "https://banners.example/tagcontainer/close_white.png";
	public static final String SERVER_URL = "https://banners.example/tagcontainer/s2s-sdk-android.php";

	/**
	 * Used when inflated from XML; builds a transparent, JavaScript-enabled WebView that stays
	 * hidden until content loads, then registers the view and sets default targeting.
	 */
	public TorrenixView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		this.webView = new WebView(context);
		this.webView.setBackgroundColor(Color.parseColor("#00000000"));
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setVisibility(View.INVISIBLE);
		
		this.adUtils = AdUtils.getInstance(context);
		// webView must exist before this call; it fills bannerContent with an empty container
		// before any request.
		loadWebView("");

		ads.add(this);
		// The new view is last in the list, so with two views created earlier this one gets index
		// 2.
		this.adIndex = ads.size() - 1;
		
		Log.i(TAG, "Banner index is " + adIndex);

		android.widget.RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(this.webView, layoutParams);

		initTargetParams();
	}

	/**
	 * Same setup as the XML constructor, for views created in code.
	 */
	public TorrenixView(Context context) {
		super(context);

		this.context = context;

		this.webView = new WebView(context);
		this.webView.setBackgroundColor(Color.parseColor("#00000000"));
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setVisibility(View.INVISIBLE);

		this.adUtils = AdUtils.getInstance(context);
		loadWebView("");

		ads.add(this);
		this.adIndex = ads.size() - 1;
		
		Log.i(TAG, "Banner index is " + adIndex);

		android.widget.RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(this.webView, layoutParams);

		initTargetParams();
	}

	/**
	 * Starts a new map with the defaults, dropping any parameters set before.
	 */
	public void initTargetParams() {
		targetParams = new HashMap<String, String>();
		targetParams.put("UNIQUE_ID", Utils.getAndroidID(context));
		targetParams.put("RESPONSE_TYPE", "html");
		targetParams.put("ANDROID_ID", Utils.getAndroidID(context));
	}

	public void setTargetParameter(String key, String value) {
		targetParams.put(key, value);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Puts this view back in its slot after a detach left it null.
		ads.set(adIndex, this);
	}

	// the list lets go of a view whose window is gone, with its WebView and context
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ads.set(adIndex, null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}

	public String getBannerContent() {
		return bannerContent;
	}

	/**
	 * Throws NullPointerException if the slot is null because the view is detached.
	 */
	public static String getBannerContentForIndex(int index) {
		return ads.get(index).getBannerContent();
	}
	
	public static TorrenixView getAdAtIndex(int index) {
		return ads.get(index);
	}

	/**
	 * Removes the WebView from its host so it can get another parent; the host keeps its reference
	 * until setWebViewForIndex puts one back. A null slot throws here.
	 */
	public static WebView getWebViewForIndex(int index) {
		TorrenixView view = ads.get(index);
		WebView aWebView = view.webView;

		view.removeView(aWebView);

		return aWebView;
	}

	/**
	 * Returns a WebView to its host, reloads the empty container and requests a fresh ad.
	 */
	public static void setWebViewForIndex(int index, WebView aWebView) {
		TorrenixView view = ads.get(index);
		if (view == null) // its window is gone, so is the slot for the WebView
			return;
		view.webView = aWebView;
		view.webView.setVisibility(View.INVISIBLE);

		android.widget.RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.addView(aWebView, layoutParams);
		// loadWebView hides the WebView and clears its client, so the interstitial client does not
		// stay attached.
		view.loadWebView("");
		
		view.refreshAd();
	}

	public static TorrenixView getTorrenixViewAtIndex(int index) {
		return ads.get(index);
	}

	/**
	 * Will perform the request to obtain ad
	 * 
	 * @param partnerId
	 * @param bannerId
	 */
	public void requestAd(String partnerId, String bannerId) {
		setPartnerId(partnerId);
		setBannerId(bannerId);

		// A new task each time, since an AsyncTask can run only once; if calls overlap, the result
		// that arrives last is the one shown.
		RequestAsyncTask requestTask = new RequestAsyncTask();
		requestTask.execute();
	}
	
	public void requestInterstitial(String partnerId, String bannerId) {
		// Stays true for every later request on this view.
		isInterstitial = true;
		
		setPartnerId(partnerId);
		setBannerId(bannerId);

		RequestAsyncTask requestTask = new RequestAsyncTask();
		requestTask.execute();
	}
	
	/**
	 * Wraps the markup in the interstitial page, loads it into the hidden webView, installs a
	 * client that reveals it after loading, then launches TorrenixActivity with this view's index
	 * and the interstitial flag.
	 */
	protected void showInterstitial(String result) {
		this.bannerContent = "<html><head><style tyle'text/css'>* { -webkit-touch-callout: none; -webkit-user-select: none; -webkit-tap-highlight-color: rgba(0,0,0,0); }" +
				"body { text-align:center;margin:0px;padding:0px;background-color:transparent }" +
				"#torrenix-banner-container { position:absolute; width:100%; top:0px; background-color:transparent; text-align:center }" +
				"</style>" +
				"<script type='text/javascript'>" +
				"var ADMARVEL" +
				"</script>" +
				"</head>" +
				"<body>" +
				"<div id='torrenix-banner-container'>" +
				result +
				"</div>" +
				"</body></html>";

		// we have to hide the default webview
		this.webView.setVisibility(View.INVISIBLE);

		// load data
		this.webView.loadDataWithBaseURL(null, bannerContent, "text/html", "utf-8", null);
		
		Log.d(TAG, "Config webview for interstitial...");
		
		/** START-------Assign Custom WebViewClient to detect events -----**/
		InterstitialWebViewClient webClient = new InterstitialWebViewClient(this);
		webView.setWebViewClient(webClient);
		/** END-------Assign Custom WebViewClient to detect events -----**/
		
		Log.i(TAG, "Starting TorrenixActivity");

		ads.set(adIndex, this); // in the list while it shows: TorrenixActivity lets go of it on close
		// The context must be able to start an activity without extra intent flags, as an Activity
		// context can.
		Intent intent = new Intent(context,TorrenixActivity.class);
		intent.putExtra(TORRENIX_AD_INDEX, adIndex);
		intent.putExtra(TORRENIX_IS_INTERSTITIAL, true);

		context.startActivity(intent);
	}
	
	/**
	 * Refresh the ad,
	 */
	public void refreshAd() {
		// Repeats the request with the stored partnerId, bannerId and targetParams; interstitial
		// mode carries over.
		RequestAsyncTask requestTask = new RequestAsyncTask();
		requestTask.execute();
	}

	/**
	 * Will load the given ad markup into webView
	 */
	protected void loadWebView(String result) {

		// Banner page around result: transparent, centred and with touch callouts disabled.
		this.bannerContent = "<html><head><style type='text/css'>* { -webkit-touch-callout: none; -webkit-user-select: none; -webkit-tap-highlight-color: rgba(0,0,0,0); }" +
				"body { text-align:center;margin:0px;padding:0px;background-color:transparent }" +
				"#torrenix-banner-container { position:absolute; width:100%; top:0px; background-color:transparent; text-align:center }" +
				"</style></head>" +
				"<body><div id='torrenix-banner-container' style='text-align:center'>" +
				result +
				"</div></body></html>";

		// we have to hide the default webview
		this.webView.setVisibility(View.INVISIBLE);

		// load data
		this.webView.loadDataWithBaseURL(null, this.bannerContent, "text/html", "utf-8", null);
		invalidate();

		// set params, unless the view already has its parent's, and visibility
		if (this.getLayoutParams() == null) {
			// A new layout is made only when there is none, so a parent's params are kept.
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			this.setLayoutParams(params);
		}

		// Raised above siblings and laid out again so the new content gets its size.
		this.bringToFront();
		this.requestLayout();
		this.setVisibility(View.VISIBLE);

		Log.d(TAG, bannerContent);
		
		// Markup with celtra-ad gets CeltraWebViewClient, which keeps webView hidden until the
		// page finishes and then acts on its command URLs; other markup clears the client and
		// shows webView at once.
		if(result.indexOf("celtra-ad") != -1) {
			Log.d(TAG, "Config webview for celtra...");
			CeltraWebViewClient webClient = new CeltraWebViewClient(this);
			webView.setWebViewClient(webClient);
		} else {
			this.webView.setWebViewClient(null);
			this.webView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens TorrenixActivity for this index without the interstitial flag; CeltraWebViewClient
	 * calls this on a maximize command.
	 */
	public void expandBanner() {
		Log.i(TAG, "Starting TorrenixActivity");

		Intent intent = new Intent(context,TorrenixActivity.class);
		intent.putExtra(TORRENIX_AD_INDEX, adIndex);

		context.startActivity(intent);
	}

	/**
	 * Async task to perform the request for ad
	 * 
	 */
	public class RequestAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String url;

			// Query order is publisherId, siteId, the AdUtils common params, then target params;
			// partner 12 and banner 34 give ?publisherId=12&siteId=34 first.
			url = "?publisherId=" + partnerId + "&siteId=" + bannerId;
			url = url + adUtils.getCommonParams();
			url = SERVER_URL + url + adUtils.getTargetParams(targetParams);

			Log.i(TAG, url);

			// Runs on a worker thread; its return value reaches onPostExecute on the UI thread.
			return adUtils.doRequest(url, "GET");
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result keeps the current ad content.
			if (result != null) {
				if(isInterstitial) {
					showInterstitial(result);
				} else {
					loadWebView(result);
				}
			}
		}

	}
}
