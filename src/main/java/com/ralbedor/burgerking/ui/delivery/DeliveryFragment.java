/*
 * On each resume it creates a GPSTracker and, on a worker thread, reads the location, loads the
 * country's delivering restaurants, and attaches each one's delivery hours and an open-now flag,
 * then builds a DeliveryAdapter on the main thread. The search box filters that adapter as the
 * user types. A broadcast receiver, registered only between onResume and onPause, reloads the list
 * after a sync. The fields restaurants, openRestaurants and source are rewritten by each load and
 * read by item clicks and the adapter.
 */
package com.ralbedor.burgerking.ui.delivery;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.adapters.DeliveryAdapter;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.db.RestaurantDeliveryHoursDatasource;
import com.ralbedor.burgerking.db.RestaurantsDatasource;
import com.ralbedor.burgerking.model.RestaurantsModel;
import com.ralbedor.burgerking.ui.findbk.RestaurantDetailsActivity;
import com.ralbedor.burgerking.util.DateTimeUtils;
import com.ralbedor.burgerking.util.GPSTracker;

import java.util.ArrayList;

/**
 * Lists the delivering restaurants of the current country with their delivery hours, filtered by
 * the search text; reloads when a sync reports new restaurants.
 */
public class DeliveryFragment extends Fragment implements AdapterView.OnItemClickListener, TextWatcher {

    private EditText search;
    private ListView lv;
    private DeliveryAdapter deliveryAdapter;
    private ArrayList<RestaurantsModel> restaurants;
    private ArrayList<RestaurantsModel> openRestaurants;
    private RestaurantsDatasource restaurantsDatasource;
    private RestaurantDeliveryHoursDatasource restaurantDeliveryHoursDatasource;
    private GPSTracker gpsTracker;
    /**
     * Last location, read by loadData on the worker thread and handed to the adapter on the main
     * thread; it keeps the previous value when location cannot be read, and it can be null.
     */
    private Location source;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_delivery, container, false);
        restaurantsDatasource = new RestaurantsDatasource(getActivity());
        restaurantDeliveryHoursDatasource = new RestaurantDeliveryHoursDatasource(getActivity());
        search = (EditText) rootView.findViewById(R.id.et_delivery_search);
        search.addTextChangedListener(this);
        lv = (ListView) rootView.findViewById(R.id.lv_delivery);
        lv.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getInstance().trackScreenView("Delivery");
        // Made here rather than in onCreateView because loadData below needs it, and each resume
        // gets a fresh one.
        gpsTracker = new GPSTracker(getActivity());
        // The receiver is registered on each resume and removed in onPause, so a sync that
        // finishes while the fragment is paused is not heard; the loadData call at the end of
        // onResume picks up its data instead.
        IntentFilter filter = new IntentFilter("ban");
        filter.addAction("fan");
        getActivity().registerReceiver(mMessageReceiver, filter);
        loadData();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    /**
     * Reloads on "ban" (sync done) and on the restaurants step of "fan" (first-launch sync).
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without a callingFunction extra always reloads; one with the extra reloads
            // only when the value equals "resturants" exactly as spelled here, so the other steps
            // of the first-launch sync are ignored.
            if (!intent.hasExtra("callingFunction") || "resturants".equals(intent.getStringExtra("callingFunction"))) {
                loadData();
            }
        }
    };

    private void loadData() {
        new AsyncTask<Void, Void, ArrayList<RestaurantsModel>>() {
            // A second result of the background work; AsyncTask returns only one value, so this
            // field carries the open list to onPostExecute.
            private ArrayList<RestaurantsModel> open;

            @Override
            protected ArrayList<RestaurantsModel> doInBackground(Void... params) {
                if (gpsTracker.canGetLocation()) {
                    source = gpsTracker.getLocation();
                }
                ArrayList<RestaurantsModel> list = (ArrayList<RestaurantsModel>) restaurantsDatasource
                        .findAllDeliveryRestaurants(App.countryId, DateTimeUtils.getCurrentTime(), "yes");
                // Restaurants open now, found by today's DAY_OF_WEEK index and the current time;
                // source is passed even when it is null.
                open = (ArrayList<RestaurantsModel>) restaurantsDatasource.findAllRestaurantsByOpenTimeFilter(App.countryId,
                        source, "5", DateTimeUtils.getCurrentTime(), String.valueOf(DateTimeUtils.getCurrentDayIndex()));
                // Each delivery restaurant is matched against the open list by id with a linear
                // scan, so 50 rows against 30 open ones cost up to 1500 comparisons.
                for (RestaurantsModel restaurant : list) {
                    restaurant.setDeliveryDays(restaurantDeliveryHoursDatasource.findRestaurantDeliverygHoursById(restaurant.getId()));
                    restaurant.setOpen(isRestaurantOpen(open, restaurant.getId()));
                }
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<RestaurantsModel> list) {
                // The task can finish after the fragment was detached, when touching views or the
                // activity would fail, so the result is dropped.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                restaurants = list;
                openRestaurants = open;
                deliveryAdapter = new DeliveryAdapter(getActivity(), R.layout.list_item_find_your_bk,
                        R.id.tv_find_your_bk_restaurant_name, restaurants, openRestaurants, source);
                lv.setAdapter(deliveryAdapter);
                // A reload replaces the adapter, which would show the whole list again; reapplying
                // the current search text keeps the filter the user typed.
                String searchText = search.getText().toString().trim();
                if (searchText.length() > 0) {
                    deliveryAdapter.filter(searchText);
                }
            }
        }.execute();
    }

    private static boolean isRestaurantOpen(ArrayList<RestaurantsModel> open, String id) {
        // A null open list means no restaurant counts as open.
        if (open != null) {
            for (RestaurantsModel restaurant : open) {
                if (restaurant.getId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), RestaurantDetailsActivity.class);
        // The model travels as an Intent extra, which requires it to be Serializable or
        // Parcelable.
        intent.putExtra("restaurant", restaurants.get(position));
        intent.putExtra("come_from_delivery_section", true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing before the first load finishes does nothing here; onPostExecute applies the
        // search text once the adapter exists.
        if (deliveryAdapter != null) {
            deliveryAdapter.filter(s.toString().trim());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
