// Stand-in for Google Play services maps: a marker placed on a GoogleMap (kept by the map, not
// drawn). Showing its info window and removing it are handed to the map that owns it.
package com.google.android.gms.maps.model;

public final class Marker {

    /** Stand-in plumbing: the map that owns a marker. */
    public interface Owner {
        void showInfoWindow(Marker marker);

        void remove(Marker marker);
    }

    private final String id;
    private final Owner owner;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    public Marker(String id, MarkerOptions options, Owner owner) {
        this.id = id;
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void remove() {
        owner.remove(this);
    }
}
