package com.torrenix.torrenixSdk.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Random;

public class Utils {

	/**
	 * Returns the device name as combination of manufacturer and model
	 * @return
	 */
	static public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		// Avoids repeating the maker. For example, maker "Acme" with model "Acme X1" gives "Acme
		// X1", and model "X1" gives "Acme X1". The match is case-sensitive.
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

	/**
	 * Gets the device's MAC address 
	 * @param context
	 * @return
	 */
	static public String getMacAddress(Context context){
		String mac = ( (WifiManager) context.getSystemService( Context.WIFI_SERVICE )).getConnectionInfo().getMacAddress();
		// The return is never null. A missing address becomes a fixed placeholder.
		return mac == null ? "00:00:00:00:00:00" : mac;
	}

	/**
	 * Gets the device's operating system version
	 * @return
	 */
	static public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Gets the device's API version
	 * @return
	 */
	static public int getApiVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Gets the device's orientation
	 * @return Returns landscape|portrait|undefined
	 */
	static public String getOrientation(Context context) {
		int orientation = context.getResources().getConfiguration().orientation;

		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return "landscape";
		} else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			return "portrait";
		}

		// Any other configuration value, such as undefined or square, ends up here.
		return "undefined";
	}

	/**
	 * Returns device's connectivity
	 * @return Returns wifi|mobile, or an empty string when not connected
	 */
	static public String getConnectivity(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo gprs = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Wi-Fi is checked first, so it wins when both networks are connected.
		if(wifi != null && wifi.isConnected()) {
			return "wifi";
		} else if(gprs != null && gprs.isConnected()){
			return "mobile";
		}

		return "";
	}

	/**
	 * Returns the package name
	 * @param context
	 * @return
	 */
	static public String getAppIdentifier(Context context) {
		return context.getApplicationContext().getPackageName();
	}

	/**
	 * Returns the device's width resolution
	 * @param context
	 * @return
	 */
	static public int getWidthResolution(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Raw pixels of the default display, not dp.
		return display.getWidth();
	}

	/**
	 * Returns the device's height resolution
	 * @param context
	 * @return
	 */
	static public int getHeightResolution(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * Returns the logical density (scaling factor) of the screen
	 * @param context
	 * @return
	 */
	static public float getDeviceDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density;
	}

	/**
	 * Returns the device's android id
	 * @param context
	 * @return
	 */
	static public String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
		        Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns a string indicating if the device is a tablet
	 * @param context
	 * @return
	 */
	static public String isTablet(Context context) {
		// Masks out the size bits. Both large and xlarge screens count as a tablet. The result is
		// the text "true" or "false", not a boolean.
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=  Configuration.SCREENLAYOUT_SIZE_LARGE) ? "true" : "false";
	}

	/**
	 * Returns the carrier's name
	 * @param context
	 * @return
	 */
	static public String getCarrierName(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}

	/**
	 * Returns random number used as cachebuster
	 * @return
	 */
	static public String getCacheBuster() {
		Random generator = new Random();
		// nextInt(100001) yields 0 to 100000, so the result lies between 200000 and 300000
		// inclusive.
		int random = generator.nextInt(100001) + 200000;
		return String.valueOf(random);
	}

	/**
	 * Indicates if limit ad tracking is enabled
	 * @param context
	 * @return
	 */
	static public String getIsLAT(Context context) {
		try {
			// This call blocks on Play services and must run off the main thread. Only the three
			// caught exceptions become "", which is kept distinct from "false". Any other
			// exception propagates.
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			return adInfo.isLimitAdTrackingEnabled() ? "true" : "false";
		} catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
			return "";
		}
	}

	/**
	 * Gets the google ad id
	 * @param context
	 * @return
	 */
	static public String getGoogleAdID(Context context) {
		try{
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			return adInfo.getId();
		} catch(IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
			return "";
		}
	}

	/**
	 * Gets the app's version name
	 * @param context
	 * @return
	 */
	static public String getVersionName(Context context) {
		try {
			// Any failure, including an unknown package, falls back to "1.0".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "1.0";
		}
	}

	/**
	 * Gets the best location for City target
	 * @param context
	 * @return lat,lng
	 */
	static public String getBestLocation(Context context) {

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Without location permission, getLastKnownLocation throws SecurityException, which is not
		// caught here.
		Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		// A missing fix counts as time 0 only for the comparison below.
		long gpstime = gps != null ? gps.getTime() : 0;
		long networktime = network != null ? network.getTime() : 0;

		long deltatime = gpstime - networktime;

		if(gps == null && network == null) {
			return "";
		} else if(gps == null) {
			return network.getLatitude() + "," + network.getLongitude();
		} else if(network == null) {
			return gps.getLatitude() + "," + gps.getLongitude();
		} else if(deltatime > 0) {
			return gps.getLatitude() + "," + gps.getLongitude();
		} else {
			return network.getLatitude() + "," + network.getLongitude();
		}
	}
	
	/**
	 * Gets the operating system. Returns android
	 * @return
	 */
	static public String getOs() {
		return "android";
	}
}
