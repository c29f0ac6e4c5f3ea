package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' checked exception "services can be repaired by the user";
 * nothing here throws it (there are no Play services to repair), callers only catch it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
