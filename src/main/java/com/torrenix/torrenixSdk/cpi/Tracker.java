/*
 * Sends install and conversion events as HTTP GET query strings of device details to SERVER_URL.
 * It keeps its cross-run state in default SharedPreferences: the first execution time, the click
 * id, and the install and click tracked flags. A 201 reply to an install sets those flags, which
 * Torrenix.trackApplication reads to skip resending. setFirstExecution must run before
 * sendFirstExecutionData, or the time field is sent as 0.
 */
package com.torrenix.torrenixSdk.cpi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torrenix.torrenixSdk.ads.Utils;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Tracker {
	protected static final String SERVER_URL = "http://adserver.cpi-tracker.example/md.cpi.php";
	protected static final String APP_PREFERENCES_KEY = "com.torrenix.torrenixSdk";
	/**
	 * Every preference key shares the package prefix, for example
	 * "com.torrenix.torrenixSdk.tracked".
	 */
	protected static final String APP_FIRST_EXECUTION = APP_PREFERENCES_KEY + ".firstExecutionTime";
	protected static final String APP_CLICK_ID = APP_PREFERENCES_KEY + ".clickId";
	protected static final String INSTALL_TRACKED = APP_PREFERENCES_KEY + ".tracked";
	protected static final String CLICK_TRACKED = APP_PREFERENCES_KEY + ".clickTracked";
	
	public static final String INSTALL_CONVERSION = "install";
	public static final String INSTALL_CLICK = "click";
	
	/**
	 * Set only by setFirstExecution; sendFirstExecutionData reads this field directly.
	 */
	protected long firstExecutionTime;
	protected String clickId;
	protected Context context;
	protected SharedPreferences prefs;
	/**
	 * Remembered per request so that processStatusCode knows which event the reply belongs to.
	 */
	protected String conversion;
	/**
	 * Shared field; the thread started in trackConversion reads it when it runs, not when it is
	 * created.
	 */
	protected String dataToSend;

	public Tracker(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.conversion = "";
		this.clickId = "";
	}
	
	public void setFirstExecution() {
		// 0 is the "never stored" default, so the first stored time stays fixed across later
		// launches.
		firstExecutionTime = prefs.getLong(APP_FIRST_EXECUTION, 0);
		if(firstExecutionTime == 0) {
			Calendar calendar = Calendar.getInstance();
			Date now = new Date();
	        calendar.setTime(now);
	        firstExecutionTime= calendar.getTimeInMillis();
	        // commit writes synchronously, which is acceptable because the callers run on
	        // background threads.
	        prefs.edit().putLong(APP_FIRST_EXECUTION, firstExecutionTime).commit();
		}
	}

	public void setClickId(String clickId) {
		this.clickId = clickId;
		// Persisting the id lets a later Tracker instance recover it through getClickId.
		prefs.edit().putString(APP_CLICK_ID, this.clickId).commit();
	}
	
	public String getClickId() {
		// The stored id is read only when the in-memory one is empty; its default is "".
		if ((clickId == null) || clickId.equals("")) {
			clickId = prefs.getString(APP_CLICK_ID, "");
		}
		
		return clickId;
	}
	
	public boolean isTracked() {
		return prefs.getBoolean(INSTALL_TRACKED, false);
	}

	public boolean isClickTracked() {
		return prefs.getBoolean(CLICK_TRACKED, false);
	}

	public void sendFirstExecutionData(int appId, String conversion) {
		this.conversion = conversion;

		long initialExecution = firstExecutionTime;
		String clickId = getClickId();

		//Get device info
		String mac = Utils.getMacAddress(context);
		String os = Utils.getOs();
		String osVersion = Utils.getOsVersion();
		String device = Utils.getDeviceName();
		String androidId = Utils.getAndroidID(context);
		String isLat = "";
		// The limit-ad-tracking flag and the advertising id are collected only when there is no
		// click id, otherwise they are sent empty.
		if(clickId.equals("")) {
			isLat = Utils.getIsLAT(context);
		}
		String googleAdId = "";
		if(clickId.equals("")) {
			googleAdId = Utils.getGoogleAdID(context);
		}
		String sdkVersion = Utils.getVersionName(context);
		
		try {
			dataToSend = "appId="+appId+
						 "&mac="+URLEncoder.encode(mac,"UTF-8")+
						 "&os="+URLEncoder.encode(os,"UTF-8")+
						 "&time="+initialExecution+
						 "&osVersion="+URLEncoder.encode(osVersion,"UTF-8")+
						 "&device="+URLEncoder.encode(device,"UTF-8")+
						 "&androidId="+URLEncoder.encode(androidId,"UTF-8")+
						 "&googleAdId="+URLEncoder.encode(googleAdId,"UTF-8")+
						 "&isLat="+isLat+
						 "&sdkVersion="+URLEncoder.encode(sdkVersion,"UTF-8");
			// Appended only when an id exists; for example "abc" adds "&clickId=abc".
			if (!clickId.equals(""))
				dataToSend += "&clickId="+URLEncoder.encode(clickId,"UTF-8"); //If device has a referrer save it
			
		} catch (Exception e) {
			// If encoding throws, the values are sent unencoded.
			dataToSend = "appId="+appId+
					"&mac="+mac+
					"&os="+os+
					"&time="+initialExecution+
					"&osVersion="+osVersion+
					"&device="+
					"&androidId="+androidId+
					"&googleAdId="+googleAdId+
					"&isLat="+isLat+
					"&sdkVersion="+sdkVersion;
			if (!clickId.equals(""))
				dataToSend += "&clickId="+clickId; //If device has a referrer save it	
		}
					
		//Initiate sending data
		sendHttpRequest(dataToSend);
	}

	/**
	 * Always sends the full device details plus tracking=cpi_conversion, with the Android id under
	 * the key "deviceId".
	 */
	public void trackConversion(final int appId, String conversion, HashMap<String, String> customData) {
		this.conversion = conversion;
		
		String mac = Utils.getMacAddress(context);
		String os = Utils.getOs();
		String osVersion = Utils.getOsVersion();
		String device = Utils.getDeviceName();
		String androidId = Utils.getAndroidID(context);
		String isLat = Utils.getIsLAT(context);
		String googleAdId = Utils.getGoogleAdID(context);
		String sdkVersion = Utils.getVersionName(context);

		try {
			dataToSend = "tracking="+"cpi_conversion"+ //Add parameter to identify simple conversion tracking
						 "&appId="+appId+
						 "&conversion="+URLEncoder.encode(this.conversion,"UTF-8")+
						 "&mac="+URLEncoder.encode(mac,"UTF-8")+
						 "&os="+URLEncoder.encode(os,"UTF-8")+
						 "&osVersion="+URLEncoder.encode(osVersion,"UTF-8")+
						 "&device="+URLEncoder.encode(device,"UTF-8")+
						 "&deviceId="+URLEncoder.encode(androidId,"UTF-8")+
						 "&googleAdId="+URLEncoder.encode(googleAdId,"UTF-8")+
						 "&isLat="+isLat+
						 "&sdkVersion="+URLEncoder.encode(sdkVersion,"UTF-8");
		} catch (Exception e) {
			dataToSend = "tracking=cpi_conversion"+ //Add parameter to identify simple conversion tracking
					"&appId="+appId+
					"&conversion="+conversion+
					"&mac="+mac+
					"&os="+os+
					"&osVersion="+osVersion+
					"&device="+
					"&deviceId="+androidId+
					"&googleAdId="+googleAdId+
					"&isLat="+isLat+
					"&sdkVersion="+sdkVersion;
		}
		
		
				// Entries are joined as key=value with "&", so {"level":"3"} gives "level=3". An
				// empty map leaves dataToSend ending in "&", and a null map throws.
				String info = "";
		for (Map.Entry<String, String> entry : customData.entrySet())
		{
		    try {
		        info = info + (info.equals("")? "" : "&") + URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
		    } catch (Exception e) {
		        info = info + (info.equals("")? "" : "&") + entry.getKey() + "=" + entry.getValue();
		    }
		}
		
		dataToSend += "&"+info;
		
		//Initiate sending data
		new Thread(new Runnable() {
			@Override 
			public void run() {
				sendHttpRequest(dataToSend);
			}
		}).start();
		
	}

	protected void sendHttpRequest(String dataToSend) {
		try {
			HttpGet getRequest  = new HttpGet(SERVER_URL+"?"+dataToSend);

			org.apache.http.client.HttpClient client = new DefaultHttpClient();

			final HttpResponse response  = client.execute(getRequest);

			System.out.println(response.toString());

			processStatusCode(response.getStatusLine().getStatusCode());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	protected void processStatusCode(int responseStatusCode) {
		// Only 201 counts as success; any other code changes nothing.
		if (responseStatusCode == 201)
		{
			// Compares by reference, so it matches when the caller passed the INSTALL_CONVERSION
			// constant itself, as both install paths do.
			if (conversion == INSTALL_CONVERSION) {
				setAppTracked();
				// The click flag is set only when a click id exists, matching trackApplication's
				// check of an empty id or an already tracked click.
				if (!getClickId().equals(""))
					setClickTracked();
			}
			System.out.println("Torrenix: conversion ("+conversion+") registered with success.");
		}
	}

	protected void setAppTracked() {
		prefs.edit().putBoolean(INSTALL_TRACKED, true).commit();
	}

	protected void setClickTracked() {
		prefs.edit().putBoolean(CLICK_TRACKED, true).commit();
	}
}
