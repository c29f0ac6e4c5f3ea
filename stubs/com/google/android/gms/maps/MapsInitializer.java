// Stand-in for Google Play services maps: the stand-in map has no renderer or tile source to
// set up, so initializing is a no-op.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
