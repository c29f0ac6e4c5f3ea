// Stand-in for Google Play services maps: the image a marker is drawn with (kept, not drawn:
// the stand-in map draws no tiles and no pins).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
