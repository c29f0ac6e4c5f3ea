/*
 * Lists delivery restaurants, each row showing the name, the address, the distance from a given
 * location, an open label, and either a phone number or an order-online button. The constructor
 * copies the list into allRestaurants; filter then rebuilds the displayed list from that copy by
 * case-insensitive substring matches. Row taps dial the number (asking for CALL_PHONE first), open
 * the delivery link, or open RestaurantDetailsActivity. The context must be a
 * NavigationDrawerActivity for the permission request and an Activity for the transition on the
 * details tap.
 */
package com.ralbedor.burgerking.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.customviews.CustomTextViewBold;
import com.ralbedor.burgerking.db.CountriesDatasource;
import com.ralbedor.burgerking.model.RestaurantsModel;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;
import com.ralbedor.burgerking.ui.findbk.RestaurantDetailsActivity;

import java.util.ArrayList;
import java.util.Locale;

public class DeliveryAdapter extends ArrayAdapter<RestaurantsModel> {

    /**
     * Request code passed with the CALL_PHONE request; the hosting activity receives the result.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    private static final int MY_PERMISSION_ACCESS_COARSE_LOCATION = 11;
    Context mContext;
    /**
     * restaurants is the same list object handed to super, so clearing and refilling it in filter
     * changes what ArrayAdapter shows.
     */
    ArrayList<RestaurantsModel> restaurants, openRestaurants;
    ArrayList<RestaurantsModel> allRestaurants;
    CountriesDatasource countriesDatasource;
    Location source;

    public DeliveryAdapter(Context context, int resource, int textViewResourceId, ArrayList<RestaurantsModel> mRestaurants, ArrayList<RestaurantsModel> mOpenRestaurants, Location source) {
        super(context, resource, textViewResourceId, mRestaurants);
        this.mContext = context;
        this.restaurants = mRestaurants;
        this.openRestaurants = mOpenRestaurants;
        this.source = source;
        // The copy made here is what filter searches, so items added to the caller's list later
        // are not found by it.
        allRestaurants = new ArrayList<RestaurantsModel>();
        allRestaurants.addAll(restaurants);
        countriesDatasource = new CountriesDatasource(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_item_find_your_bk, null);
            holder = new ViewHolder();
            holder.restaurantName = (TextView) convertView.findViewById(R.id.tv_find_your_bk_restaurant_name);
            holder.restaurantAddress1 = (TextView) convertView.findViewById(R.id.tv_find_your_bk_restaurant_address1);
            holder.restaurantAddress2 = (TextView) convertView.findViewById(R.id.tv_find_your_bk_restaurant_address2);
            holder.restaurantDistance = (TextView) convertView.findViewById(R.id.tv_find_your_bk_restaurant_distance);
            holder.restaurantOpeningStatus = (TextView) convertView.findViewById(R.id.tv_find_your_bk_restaurant_status);
            holder.restaurantNumber = (TextView) convertView.findViewById(R.id.tv_delivery_restaurant_phone);
            holder.openNow = (CustomTextViewBold) convertView.findViewById(R.id.btn_delivery_order_online);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // final lets the listeners below capture this row's restaurant; they are set on every
        // bind, so a recycled row never keeps an earlier item's handlers.
        final RestaurantsModel restaurant = restaurants.get(position);

        holder.restaurantName.setText(restaurant.getName());
        holder.restaurantAddress1.setText(restaurant.getAddress());
        holder.restaurantAddress2.setText(restaurant.getCity() + ", " + restaurant.getRegion());

        // Without a source location no distance text is written.
        if (source != null) {
            Location dest = new Location("any string");
            dest.setLatitude(restaurant.getLatitute());
            dest.setLongitude(restaurant.getLongitude());

            // When the country for App.countryId is not found, no distance is shown. "mi" converts
            // metres to miles, e.g. 1609 m times 0.000621371192 gives "1.00 mi"; any other unit
            // gives km, e.g. 2500 m gives "2.50 km". String.format uses the default locale, so the
            // decimal separator can be a comma.
            if (countriesDatasource.findCountriesById(App.countryId) != null) {
                if (countriesDatasource.findCountriesById(App.countryId).getDistance().equals("mi")) {
                    double mi = (double) source.distanceTo(dest) * 0.000621371192;
                    holder.restaurantDistance.setText(String.format("%.2f", mi) + " mi");
                } else {
                    double km = (double) source.distanceTo(dest) / 1000;
                    holder.restaurantDistance.setText(String.format("%.2f", km) + " km");
                }
            }
        }
        if (isRestaurantOpen(restaurant.getId()))
            holder.restaurantOpeningStatus.setText(mContext.getResources().getString(R.string.lable_open));
        else
            holder.restaurantOpeningStatus.setText("");

        // An empty delivery link shows the phone and hides the order button; a non-empty link
        // shows only the button. getDeliveryLink must not return null.
        if (restaurant.getDeliveryLink().isEmpty()) {
            holder.restaurantNumber.setVisibility(View.VISIBLE);
            holder.openNow.setVisibility(View.GONE);
        } else {
            holder.restaurantNumber.setVisibility(View.GONE);
            holder.openNow.setVisibility(View.VISIBLE);
        }

        // An empty phone hides the number even when there is no link, so such a row shows neither
        // control.
        if (!restaurant.getPhone().equals("")) {
            holder.restaurantNumber.setText("" + restaurant.getPhone());
        } else {
            holder.restaurantNumber.setVisibility(View.GONE);
        }

        holder.restaurantNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When permission is missing, this tap only asks for it; the dialer opens only on
                // a later tap after it is granted.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((NavigationDrawerActivity) mContext,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + restaurant.getPhone()));
                    mContext.startActivity(intent);
                }
            }
        });

        holder.openNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is opened by whichever app handles its URI scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(restaurant.getDeliveryLink()));
                mContext.startActivity(intent);
            }
        });

        convertView.findViewById(R.id.ll_delivery_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, RestaurantDetailsActivity.class);
                // The whole model goes in as an extra, which needs RestaurantsModel to be
                // Serializable or Parcelable; the boolean tells the details screen it came from
                // delivery.
                i.putExtra("restaurant", restaurant);
                i.putExtra("come_from_delivery_section", true);
                mContext.startActivity(i);
                ((Activity) mContext).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });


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

    /**
     * Lower-cases the query with the default locale; an empty query restores every restaurant.
     * Each restaurant is added at most once, at its first matching field in the order name,
     * address, city, region, so "main" matching both name and city adds it once.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        restaurants.clear();
        if (charText.length() == 0) {
            restaurants.addAll(allRestaurants);
        } else {
            for (RestaurantsModel restaurant : allRestaurants) {
                if (restaurant.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    restaurants.add(restaurant);
                } else if (restaurant.getAddress().toLowerCase(Locale.getDefault()).contains(charText)) {
                    restaurants.add(restaurant);
                } else if (restaurant.getCity().toLowerCase(Locale.getDefault()).contains(charText)) {
                    restaurants.add(restaurant);
                } else if (restaurant.getRegion().toLowerCase(Locale.getDefault()).contains(charText)) {
                    restaurants.add(restaurant);
                }
            }
        }
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView restaurantName, restaurantAddress1, restaurantAddress2,
                restaurantDistance, restaurantOpeningStatus, restaurantNumber;
        CustomTextViewBold openNow;

    }
}
