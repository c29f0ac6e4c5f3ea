/*
 * Tracks whether an activity of the app is visible or in the foreground by counting lifecycle
 * callbacks in static fields that every instance shares. While an activity has been resumed and
 * not yet paused, resumed exceeds paused.
 */
package com.ralbedor.burgerking.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
        Log.w("test", "application is in foreground: " + (resumed > paused));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
        Log.w("test", "application is visible: " + (started > stopped));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * The counters only grow, so the comparison holds only while each resume is matched by one
     * pause; it returns false before any callback has run.
     */
    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }
}
