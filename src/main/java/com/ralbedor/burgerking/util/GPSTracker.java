/*
 * canGetLocation gates every read: it needs fine or coarse location permission and an enabled GPS
 * or network provider, and getLocation checks it again before asking the LocationManager.
 * getLocation compares the last fixes of both providers and keeps the newer one, without waiting
 * for a fresh fix. getGPSState and showSettingsAlert stand apart: the first reports only whether
 * the GPS provider is switched on, and the second sends the user to the system location settings.
 */
package com.ralbedor.burgerking.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the device's last known position from the GPS or network provider. It registers no
 * updates, so it can be used from a worker thread.
 */
public class GPSTracker {

    private final Context mContext;
    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static boolean getGPSState(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when location may be read and a provider is on.
     */
    public boolean canGetLocation() {
        // Either permission is enough; checkCallingOrSelfPermission also counts the app's own
        // grant.
        boolean permitted = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return permitted && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The newer of the two providers' last fixes, or null when there is none.
     */
    @SuppressWarnings("MissingPermission")
    public Location getLocation() {
        // Checked again here so that getLastKnownLocation is never called without permission,
        // which would throw a SecurityException.
        if (!canGetLocation()) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // A disabled provider is skipped, and the newer fix wins, so a GPS fix at time 1000
            // loses to a network fix at time 2000.
            Location location = locationManager.isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Offers to open the system's location settings.
     */
    public void showSettingsAlert() {
        // Showing the dialog needs an Activity context; an application context cannot show it.
        new AlertDialog.Builder(mContext)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
