// Stand-in for Google Play services common: the outcome of a failed GoogleApiClient connection.
// The stand-in client always connects, so none is made today.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
