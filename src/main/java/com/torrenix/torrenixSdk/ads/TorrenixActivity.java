/*
 * Shows one ad WebView full screen inside a grey frame over a translucent black backdrop, with a
 * spinner centred behind it. onCreate reads the ad index and the interstitial flag from the
 * launching Intent's extras, takes the WebView from TorrenixView's shared storage, and adds it to
 * the wrapper. onBackPressed, which closeAd also calls, detaches the WebView and then either
 * clears it or returns it before finishing. Two static helpers sit alongside: one downloads and
 * decodes a bitmap, the other looks up a resource id through reflection on a package's R class.
 */
package com.torrenix.torrenixSdk.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a WebView owned by TorrenixView, chosen by the index passed in the launching Intent.
 */
public class TorrenixActivity extends Activity  {

	/**
	 * Slot in TorrenixView's ad storage. onCreate reads it from the Intent, and onBackPressed uses
	 * it again to clear or refill that slot.
	 */
	protected int adIndex;
	protected boolean isInterstitial;
	
	protected RelativeLayout layout;
	protected RelativeLayout wrapper;
	protected ProgressBar progress;
	protected WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//layout
		layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
				);
		layout.setLayoutParams(layoutParams);
		// #80000000 is black at half alpha, so the screen underneath shows through.
		layout.setBackgroundColor(Color.parseColor("#80000000"));
		//wrapper
		wrapper = new RelativeLayout(this);
		RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
				);
		// The 5 px margin shows the dim backdrop around the box, and the 3 px padding leaves a
		// grey border around the WebView.
		wrapperParams.setMargins(5, 5, 5, 5);
		wrapper.setLayoutParams(wrapperParams);
		wrapper.setPadding(3, 3, 3, 3);
		wrapper.setBackgroundColor(Color.parseColor("#CDCDCD"));
		layout.addView(wrapper);
		//progress
		progress = new ProgressBar(this);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
				); 
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progress.setLayoutParams(progressParams);
		progress.setIndeterminate(true);
		wrapper.addView(progress);
		
		//webview
		adIndex = getIntent().getExtras().getInt(TorrenixView.TORRENIX_AD_INDEX);
		isInterstitial = getIntent().getExtras().getBoolean(TorrenixView.TORRENIX_IS_INTERSTITIAL, false);
		// addView throws if this WebView still has a parent, which is why onBackPressed removes it
		// from wrapper before handing it back.
		webView = TorrenixView.getWebViewForIndex(adIndex);
		
		webView.setLayoutParams(
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.MATCH_PARENT
				)		
		);
		wrapper.addView(webView);
		webView.bringToFront();
		
		
		progress.setVisibility(View.VISIBLE);
		
		setContentView(layout);
	}

	
	@Override
	public void onBackPressed() {
		progress.setVisibility(View.INVISIBLE);
		// Detaching first lets the next TorrenixActivity add the same WebView to its own wrapper.
		wrapper.removeView(webView);
		if (isInterstitial) {
			// Interstitials clear their content and leave the list until shown again. Banners return
			// the same WebView to its slot at adIndex.
			webView.loadDataWithBaseURL(null, "<html><body></body></html>", "text/html", "utf-8", null);
			TorrenixView.ads.set(adIndex, null);
		} else {
			TorrenixView.setWebViewForIndex(adIndex, webView);
		}
		finish();
	}
	
	/**
	 * Takes a View so it can serve as a click handler, and runs the same close path as the back
	 * button.
	 */
	public void closeAd(View view){
		onBackPressed();
	}
	
	
	/**
	 * Downloads on the calling thread and returns the decoded Bitmap. It returns null on any
	 * IOException, and decodeStream also gives null for data it cannot decode.
	 */
	public static Bitmap getBitmapFromURL(String strURL) {
	    HttpURLConnection connection = null;
	    try {
	        URL url = new URL(strURL);
	        connection = (HttpURLConnection) url
	                .openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        try {
	            return BitmapFactory.decodeStream(input);
	        } finally {
	            input.close();
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	        Log.e("Exception", e.getMessage());
	        return null;
	    } finally {
	        if (connection != null)
	            connection.disconnect();
	    }
	}
	/**
	 * Example: ("androidx.core", "id", "icon") loads androidx.core.R and checks each nested class;
	 * androidx.core.R$id splits on "$" to "id", which matches, and field icon reads as 2131230890.
	 * The method returns 0 if the R class, the nested class or the field is not found.
	 */
	public static int getResourseIdByName(String packageName, String className, String name) {
	    Class r = null;
	    int id = 0;
		try {
			r = Class.forName(packageName + ".R");
			Class[] classes = r.getClasses();
		    Class desireClass = null;

		    for (int i = 0; i < classes.length; ++i) {

		        if (classes[i].getName().split("\\$")[1].equals(className)) {
		            desireClass = classes[i];
		            break;
		        }
		    }

		    if (desireClass != null)
		        id = desireClass.getField(name).getInt(desireClass);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

	    return id;
	}
}
