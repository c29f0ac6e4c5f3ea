/*
 * Builds the inside of the popup shown for a tapped restaurant marker. Returning null from
 * getInfoWindow makes the map call getInfoContents, which finds the restaurant for the marker and
 * fills a row view. The marker map and the open list are held by reference, so a caller's later
 * changes show the next time a window is built. The distance needs both a location fix and a
 * country row for App.countryId.
 */
package com.ralbedor.burgerking.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.db.CountriesDatasource;
import com.ralbedor.burgerking.model.CountriesModel;
import com.ralbedor.burgerking.model.RestaurantsModel;
import com.ralbedor.burgerking.util.GPSTracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Info window of a restaurant marker in the restaurant row layout: name, address, distance from
 * the device's last fix (km, or mi for a "mi" country) and open status.
 * The map keeps its default frame; a click on the window is handled by the map's listener.
 */
public class RestaurantInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context mContext;
    private HashMap<Marker, RestaurantsModel> spots;
    private ArrayList<RestaurantsModel> openRestaurants;

    public RestaurantInfoWindowAdapter(Context context, HashMap<Marker, RestaurantsModel> spots, ArrayList<RestaurantsModel> openRestaurants) {
        this.mContext = context;
        this.spots = spots;
        this.openRestaurants = openRestaurants;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null for any marker the caller did not put in spots.
        RestaurantsModel res = spots.get(marker);
        // A marker without a restaurant keeps the default window (its title and snippet).
        if (res == null) {
            return null;
        }
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the map itself draws the returned view as the window
        // content.
        View view = layoutInflater.inflate(R.layout.list_item_find_your_bk, null);
        ((TextView) view.findViewById(R.id.tv_find_your_bk_restaurant_name)).setText(res.getName());
        ((TextView) view.findViewById(R.id.tv_find_your_bk_restaurant_address1)).setText(res.getAddress());
        ((TextView) view.findViewById(R.id.tv_find_your_bk_restaurant_address2)).setText(res.getCity() + ", " + res.getRegion());
        // A new GPSTracker and a new datasource are made on every call. A null location or an
        // unknown country id leaves the distance field with its layout text.
        Location source = new GPSTracker(mContext).getLocation();
        CountriesModel country = new CountriesDatasource(mContext).findCountriesById(App.countryId);
        if (source != null && country != null) {
            // The provider name is not used here; this Location only carries coordinates for
            // distanceTo.
            Location dest = new Location("any string");
            dest.setLatitude(res.getLatitute());
            dest.setLongitude(res.getLongitude());
            TextView distance = (TextView) view.findViewById(R.id.tv_find_your_bk_restaurant_distance);
            if ("mi".equals(country.getDistance())) {
                // distanceTo gives metres. For example, 2500 m times 0.000621371192 shows "1.55
                // mi", while the km branch shows 2500 / 1000 as "2.50 km". String.format uses the
                // default locale, so the decimal separator may be a comma.
                distance.setText(String.format("%.2f", source.distanceTo(dest) * 0.000621371192) + " mi");
            } else {
                distance.setText(String.format("%.2f", source.distanceTo(dest) / 1000) + " km");
            }
        }
        TextView status = (TextView) view.findViewById(R.id.tv_find_your_bk_restaurant_status);
        // A restaurant counts as open only if its id is in openRestaurants; otherwise the label is
        // set to empty text.
        if (isRestaurantOpen(res.getId()))
            status.setText(mContext.getResources().getString(R.string.lable_open));
        else
            status.setText("");
        return view;
    }

    /**
     * Scans the list linearly and compares ids with equals. It returns false for a null or empty
     * list, and every listed restaurant must have a non-null id.
     */
    private boolean isRestaurantOpen(String id) {
        if (openRestaurants != null && openRestaurants.size() > 0) {
            for (int i = 0; i < openRestaurants.size(); i++) {
                if (openRestaurants.get(i).getId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
