// Stand-in for Google Play services maps: a FrameLayout that draws no tiles. It holds one
// GoogleMap (markers, camera, listeners) and hands it to getMapAsync callers on the main thread;
// an open info window is shown as its child view.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No saved camera or tiles to restore: the map starts empty. */
    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    /** The map is delivered after the current main-thread work, as the service does it. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Callable from any thread here, while the library's getMapAsync throws unless it is
        // called on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    /** Nothing renders or downloads, so there is nothing to start or stop. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.hideInfoWindow();
    }

    /** No tile cache to trim. */
    public void onLowMemory() {
    }
}
