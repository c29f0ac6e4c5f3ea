// Stand-in for Google Play services' checked exception "services not available on this device",
// thrown by the AdvertisingIdClient stand-in when the device has no id to offer.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
