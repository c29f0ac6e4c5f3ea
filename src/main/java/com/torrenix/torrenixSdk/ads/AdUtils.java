/*
 * Builds and sends ad-server requests. getInstance hands out one shared AdUtils and rebinds its
 * context on every call. getCommonParams reads device and app details through Utils using that
 * context, getTargetParams turns caller key/value pairs into one encoded query field, and
 * doRequest performs the HTTP call and returns the body as text. Both parameter builders return
 * fragments that begin with "&", so they fit after an existing query string. getInstance must run
 * before getCommonParams, or context is still null.
 */
package com.torrenix.torrenixSdk.ads;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class AdUtils extends Utils {

	final public String TAG = "TorrenixSDK";
	//static so it happens that you can only run 1 ad at a time. Whatever.
	//A way around this could be setting a context in requestAd (or just adding a context parameter) 
	//that would save the context in a local instance that would be bad for callbacks but good for this...
	protected Context context;
	
	/**
	 * Created lazily on first use and shared by every caller.
	 */
	protected static AdUtils instance;
	/**
	 * Each call overwrites the context, so getCommonParams uses whichever context was passed most
	 * recently.
	 */
	public static AdUtils getInstance(Context context) {
		if (instance == null) {
			instance =  new AdUtils();
		}
		instance.context = context;
		return instance;
	}
	
	/**
	 * Returns the response body with its line breaks dropped, or "" when the URL is malformed, the
	 * method is rejected, or any I/O fails, including an error status that makes getInputStream
	 * throw.
	 */
	public String doRequest(String uri, String method) {
		URL url;
		String res = "";
		HttpURLConnection urlConnection = null;
		try {
			
			url = new URL(uri);

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setRequestMethod(method);

			// This call sends the request; the status code is only logged and never checked.
			int responseCode = urlConnection.getResponseCode();
			Log.i(TAG, "Response code for '" + method + "' request: " + responseCode);
			BufferedReader in = new BufferedReader(
			        new InputStreamReader(urlConnection.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			try {
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
			} finally {
				// Closes the reader even if reading fails, and the outer finally still
				// disconnects.
				in.close();
			}
			res = response.toString();
		} catch (MalformedURLException e) {
			Log.e(TAG, "MalformedURLException in doRequest");
        } catch (ProtocolException e) {
        	Log.e(TAG, "ProtocolException in doRequest");
        } catch (IOException e) {
		    Log.e(TAG, "IOException in doRequest");
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		Log.i(TAG, res);
		return res;
	}
	//entries are joined as key=>value, separated by ||
	public String getTargetParams(HashMap<String, String> targetParams){
		String res = "";
		for(String key : targetParams.keySet()){
			String separator = res != "" ? "||" : ""; 
			res += separator + key + "=>" + targetParams.get(key).toString();
		}
		try {
			res = URLEncoder.encode(res, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// This fallback escapes only spaces.
			res = res.replace(" ", "%20");
		}
		return "&target_params=" + res;
	}
	
	public String getCommonParams() {
		String deviceModel;
		String carrierName;
		try {
			deviceModel = URLEncoder.encode(Utils.getDeviceName(), "UTF-8");
			carrierName = URLEncoder.encode(Utils.getCarrierName(context), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncoding exception in getCommonParams.");
			deviceModel = Utils.getDeviceName().replace(" ", "-");
			carrierName = Utils.getCarrierName(context).replace(" ", "_");
		}
		// Width and height are each sent twice, under resolution_* and max_image_*.
		return "&cb=" + Utils.getCacheBuster()
		+ "&device_model=" + deviceModel 
		+ "&device_systemversion=" + Utils.getOsVersion()
		+ "&device_api_version=" + Utils.getApiVersion()
		+ "&device_orientation=" + Utils.getOrientation(context)
		+ "&device_connectivity=" + Utils.getConnectivity(context)
		+ "&resolution_width=" + Utils.getWidthResolution(context) 
		+ "&max_image_width=" + Utils.getWidthResolution(context) 
		+ "&resolution_height=" + Utils.getHeightResolution(context)
		+ "&max_image_height=" + Utils.getHeightResolution(context)
		+ "&device_density=" + Utils.getDeviceDensity(context)
		+ "&app_identifier=" + Utils.getAppIdentifier(context)
		+ "&is_tablet=" + Utils.isTablet(context)
		+ "&carriername=" + carrierName
		+ "&geolocation=" + Utils.getBestLocation(context)		
		+ "&isLat=" + Utils.getIsLAT(context)
		+ "&googleAdId=" + Utils.getGoogleAdID(context)
		+ "&androidId=" +Utils.getAndroidID(context)
		;
	}
	
}
