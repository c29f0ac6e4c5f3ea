// Stand-in for Google Play services' checked exception "services can be repaired by the user";
// nothing here throws it (there are no Play services to repair), callers only catch it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
