/*
 * Lists nearby restaurants with the same row layout as the delivery list, filling in only the
 * name, the address, the distance from a given location and an open label. The distance unit is
 * read once in the constructor from the country record for App.countryId. The restaurant list is
 * handed to ArrayAdapter, and the open list is only searched by id.
 */
package com.ralbedor.burgerking.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.customviews.CustomTextViewBold;
import com.ralbedor.burgerking.db.CountriesDatasource;
import com.ralbedor.burgerking.model.RestaurantsModel;

import java.util.ArrayList;

public class FindYourBKAdapter extends ArrayAdapter<RestaurantsModel> {
    Context mContext;
    ArrayList<RestaurantsModel> mRestaurants, openRestaurants;
    Location source;
    CountriesDatasource countriesDatasource;
    private String distanceUnit;

    public FindYourBKAdapter(Context context, int resource, ListView listView, ArrayList<RestaurantsModel> mRestaurants, ArrayList<RestaurantsModel> mOpenRestaurants, Location source) {
        // The same list object backs ArrayAdapter, so changes the caller makes to it appear after
        // notifyDataSetChanged.
        super(context, resource, mRestaurants);
        this.mContext = context;
        this.mRestaurants = mRestaurants;
        this.openRestaurants = mOpenRestaurants;
        this.source = source;
        countriesDatasource = new CountriesDatasource(mContext);
        // The country record must exist, since its unit is read directly. A null unit becomes "",
        // so the equals check in getView cannot fail on it and falls through to km.
        distanceUnit = countriesDatasource.findCountriesById(App.countryId).getDistance();
        if (distanceUnit == null) {
            distanceUnit = "";
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows get a holder kept in the view tag; recycled rows read it back.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_item_find_your_bk, null);
            holder = new ViewHolder();
            holder.restaurantName = (TextView) convertView.findViewById(R.id.tv_find_your_bk_restaurant_name);
            holder.restaurantAddress1 = (TextView) convertView.findViewById(R.id.tv_find_your_bk_restaurant_address1);
            holder.restaurantAddress2 = (TextView) convertView.findViewById(R.id.tv_find_your_bk_restaurant_address2);
            holder.restaurantDistance = (TextView) convertView.findViewById(R.id.tv_find_your_bk_restaurant_distance);
            holder.restaurantOpeningStatus = (TextView) convertView.findViewById(R.id.tv_find_your_bk_restaurant_status);
            holder.openNow = (CustomTextViewBold) convertView.findViewById(R.id.btn_delivery_order_online);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RestaurantsModel res = mRestaurants.get(position);

        holder.restaurantName.setText(res.getName());
        holder.restaurantAddress1.setText(res.getAddress());
        holder.restaurantAddress2.setText(res.getCity() + ", " + res.getRegion());

        // Without a source location no distance text is written.
        if (source != null) {
            Location dest = new Location("any string");
            dest.setLatitude(res.getLatitute());
            dest.setLongitude(res.getLongitude());

            // Only the exact value "mi" gives miles, e.g. 804 m gives "0.50 mi"; "" and any other
            // value give km, e.g. 800 m gives "0.80 km".
            if (distanceUnit.equals("mi")) {
                double mi = (double) source.distanceTo(dest) * 0.000621371192;
                holder.restaurantDistance.setText(String.format("%.2f", mi) + " mi");
            } else {
                double km = (double) source.distanceTo(dest) / 1000;
                holder.restaurantDistance.setText(String.format("%.2f", km) + " km");
            }
        }
        // Writing "" for closed restaurants clears a label left from the row's earlier item.
        if (isRestaurantOpen(res.getId()))
            holder.restaurantOpeningStatus.setText(mContext.getResources().getString(R.string.lable_open));
        else
            holder.restaurantOpeningStatus.setText("");

        return convertView;
    }

    /**
     * Linear scan by id that stops at the first match; a null or empty open list gives false.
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

    static class ViewHolder {
        TextView restaurantName, restaurantAddress1, restaurantAddress2, restaurantDistance, restaurantOpeningStatus;
        CustomTextViewBold openNow;

    }
}
