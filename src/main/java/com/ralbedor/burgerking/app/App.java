/*
 * Runs once per process before any screen. It fills static fields that activities, adapters and
 * services read directly: the application context, the country id and whether Google Play services
 * is usable. It also sets up the server client, creates the notification channel on Android 8 and
 * later, registers lifecycle callbacks, and reapplies a stored language. The static helpers need
 * onCreate to have run first, since context is null until then.
 */
package com.ralbedor.burgerking.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.background.services.ApplicationUpdateService;
import com.ralbedor.burgerking.background.services.CouponsColorCodeService;
import com.ralbedor.burgerking.constants.Constants;
import com.ralbedor.burgerking.retrofit.ApiManager;
import com.ralbedor.burgerking.util.LocaleUtils;
import com.ralbedor.burgerking.util.NetworkUtil;
import com.ralbedor.burgerking.util.UtilityClass;

import java.util.HashMap;
import java.util.Locale;

/**
 * The application: shared state of the screens and services, the server client, the push
 * channel and the chosen language. Analytics hits are written to the log.
 */
public class App extends Application {

    public static final String CHANNEL_ID = "burgerking_notifications";
    private static final String TAG = "App";

    private static App instance;
    /**
     * Null until onCreate runs; connected, getLocale and setupBackgroundServices all dereference
     * it.
     */
    public static Context context;
    /**
     * Read from the stored settings at start. While it is null or empty, SyncData stops without
     * syncing.
     */
    public static String countryId;
    public static boolean onBoarding;
    public static boolean isCouponColorOn;
    public static boolean isPlayServiceOk;
    public static boolean isServiceRunning;

    /**
     * Last call time for each tracking key, used by trackTime to measure intervals.
     */
    private final HashMap<String, Long> timers = new HashMap<>();
    /**
     * Taken when the App object is built, and used as the base for the first trackTime of each
     * key.
     */
    private final long startTime = System.currentTimeMillis();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        ApiManager.init(this);
        countryId = UtilityClass.getCountryId(this);
        // Checked only once at start, so a later install or update of Play services is not seen
        // until the process restarts.
        isPlayServiceOk = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
        // Channels exist only from Android 8. Creating a channel with an existing id again only
        // updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        // Without a stored language the system locale stays in use; getLocale's en_US fallback is
        // not applied at start.
        if (getSharedPreferences(Constants.APPLICATION_PREFERENCE_NAME, MODE_PRIVATE).contains(Constants.LOCALE_LANGUAGE)) {
            changeLanguage();
        }
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean connected() {
        // A status of 0 from NetworkUtil counts as offline, and any other value counts as online.
        return NetworkUtil.getConnectivityStatus(context) != 0;
    }

    /**
     * The language stored by UtilityClass.setLocale; en_US before one is chosen.
     */
    public static Locale getLocale() {
        SharedPreferences preferences = context.getSharedPreferences(Constants.APPLICATION_PREFERENCE_NAME, MODE_PRIVATE);
        // Language and country fall back separately, so a stored "fr" with no stored country gives
        // fr_US.
        return new Locale(preferences.getString(Constants.LOCALE_LANGUAGE, "en"), preferences.getString(Constants.LOCALE_COUNTRY, "US"));
    }

    /**
     * Applies the stored language to the whole app.
     */
    @SuppressWarnings("deprecation")
    public void changeLanguage() {
        Locale locale = getLocale();
        LocaleUtils.setLocale(locale);
        // Changes a copy of the current configuration and pushes it back, so other settings such
        // as orientation and font scale stay as they are.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Starts the periodic background work; called on every resume of the main screen.
     */
    public static void setupBackgroundServices() {
        // Both use the application context, so the work is not tied to the screen that calls this.
        ApplicationUpdateService.enqueueWork(context, new Intent(context, ApplicationUpdateService.class));
        context.startService(new Intent(context, CouponsColorCodeService.class));
    }

    public void trackScreenView(String screen) {
        Log.i(TAG, "screen: " + screen);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }

    /**
     * Logs the time since the previous call with the same names, or since the app started.
     */
    public void trackTime(String category, String name, String label) {
        // Category, name and label are joined with slashes, so the same three strings always share
        // one timer.
        String key = category + "/" + name + "/" + label;
        long now = System.currentTimeMillis();
        // put returns the previous time for this key, or null on the first call. For example, a
        // first call 1200 ms after start logs 1200 ms, and a second call 300 ms later logs 300 ms.
        Long since = timers.put(key, now);
        Log.i(TAG, "time: " + key + " = " + (now - (since == null ? startTime : since)) + " ms");
    }

    public void eventLoggerFacebook(String event, String value) {
        Log.i(TAG, "facebook event: " + event + " = " + value);
    }
}
