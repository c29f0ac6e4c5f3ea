/*
 * Shows the details screen for one restaurant: its name, address and phone, its distance from the
 * device, its opening or delivery hours for each weekday, its facility icons, and a small fixed
 * map with a pin on it. onCreate reads the restaurant from a serialized intent extra and binds
 * every view. When Play Services are available, it also creates the embedded MapView and asks for
 * the map asynchronously. Each onResume calls setData, which fills the views and, through
 * getDistance, creates the GPS tracker that the directions tap later reuses. onMapReady zooms out
 * over the restaurant, then half a second later drops a single pin and zooms in, while MapView
 * lifecycle calls are forwarded only if the view was created.
 */
package com.ralbedor.burgerking.ui.findbk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.db.CountriesDatasource;
import com.ralbedor.burgerking.db.RestaurantsDatasource;
import com.ralbedor.burgerking.model.RestaurantsModel;
import com.ralbedor.burgerking.util.DateTimeUtils;
import com.ralbedor.burgerking.util.GPSTracker;
import com.ralbedor.burgerking.util.LocaleUtils;
import com.ralbedor.burgerking.util.UtilityClass;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

/**
 * One onClick handles taps from the back, share, directions, phone and order-online views by
 * branching on the view id. onMapReady receives the map once the MapView has loaded it.
 */
public class RestaurantDetailsActivity extends Activity implements android.view.View.OnClickListener, OnMapReadyCallback {

    /**
     * Set once in onCreate from the "restaurant" extra and read by every other method. onCreate
     * also builds its LatLng, so the map code can use getLatLon.
     */
    private RestaurantsModel restaurant;
    private TextView restaurantName;
    private TextView restaurantAddress1;
    private TextView restaurantAddress2;
    private TextView restaurantDistance;
    private TextView restaurantOpeningStatus;
    private TextView restaurantType;
    private TextView restaurantNumber;
    private TextView restaurantPhone;

    private LinearLayout getDirections;

    private ImageView openNow;
    private ImageView freeWifi;
    private ImageView breakfast;
    private ImageView kidsPlayGround;
    private ImageView driveThru;
    private ImageView twentyFourHours;
    private ImageView parking;
    private ImageView party;
    private ImageView delivery;
    private TextView title;
    private Button back;
    private Button share;
    private ImageButton imageButtonShare;
    private ImageButton imageButtonBack;

    /**
     * Parallel arrays of length seven, indexed 0 for Monday through 6 for Sunday in the order
     * onCreate fills them. setData maps day number "2" to index 0 and day number "1" to index 6.
     */
    private TextView[] daysLable;
    private TextView[] daysTimings;
    private LinearLayout[] daysSlots;
    private RestaurantsDatasource restaurantsDatasource;

    /**
     * Created by getDistance on every setData call. onClick reuses the latest one for directions,
     * so it is non-null once onResume has run.
     */
    private GPSTracker gpsTracker;
    /**
     * Holds metres from Location.distanceTo right after getDistance. setData then overwrites it in
     * place with miles or kilometres for display. Because getDistance recomputes the metres before
     * each conversion, repeated onResume calls do not compound the conversion when a location was
     * read.
     */
    double distance;
    /**
     * Device location from the GPS tracker. It stays null until a location is read, and while it
     * is null setData leaves the distance text untouched.
     */
    private Location source = null;
    private GoogleMap map;
    /**
     * Maps each map marker to its restaurant. The delayed step in onMapReady clears it and then
     * stores the single pin for this restaurant.
     */
    private HashMap<Marker, RestaurantsModel> spots;
    /**
     * Stays null when Play Services are unavailable, which is why each lifecycle forward checks it
     * first.
     */
    private MapView mapView;

    private CountriesDatasource countriesDatasource;
    private TextView orderOnline;

    public RestaurantDetailsActivity() {
        LocaleUtils.updateConfig(this);
        // One slot per weekday, created at construction so the arrays exist before onCreate fills
        // them.
        daysLable = new TextView[7];
        daysTimings = new TextView[7];
        daysSlots = new LinearLayout[7];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_details);

        // The marker map and both datasources are created here so they exist before onResume calls
        // setData, which queries both datasources.
        spots = new HashMap<Marker, RestaurantsModel>();
        restaurantsDatasource = new RestaurantsDatasource(this);
        countriesDatasource = new CountriesDatasource(this);

        // The order of these lookups fixes the slot mapping that setData relies on: 0 is Monday
        // and 6 is Sunday.
        daysLable[0] = (TextView) findViewById(R.id.tv_monday);
        daysLable[1] = (TextView) findViewById(R.id.tv_tuesday);
        daysLable[2] = (TextView) findViewById(R.id.tv_wednessday);
        daysLable[3] = (TextView) findViewById(R.id.tv_thursday);
        daysLable[4] = (TextView) findViewById(R.id.tv_friday);
        daysLable[5] = (TextView) findViewById(R.id.tv_saturday);
        daysLable[6] = (TextView) findViewById(R.id.tv_sunday);

        daysTimings[0] = (TextView) findViewById(R.id.tv_monday_timings);
        daysTimings[1] = (TextView) findViewById(R.id.tv_tuesday_timings);
        daysTimings[2] = (TextView) findViewById(R.id.tv_wednessday_timings);
        daysTimings[3] = (TextView) findViewById(R.id.tv_thursday_timings);
        daysTimings[4] = (TextView) findViewById(R.id.tv_friday_timings);
        daysTimings[5] = (TextView) findViewById(R.id.tv_saturday_timings);
        daysTimings[6] = (TextView) findViewById(R.id.tv_sunday_timings);

        daysSlots[0] = (LinearLayout) findViewById(R.id.ll_monday);
        daysSlots[1] = (LinearLayout) findViewById(R.id.ll_tuesday);
        daysSlots[2] = (LinearLayout) findViewById(R.id.ll_wednessday);
        daysSlots[3] = (LinearLayout) findViewById(R.id.ll_thursday);
        daysSlots[4] = (LinearLayout) findViewById(R.id.ll_friday);
        daysSlots[5] = (LinearLayout) findViewById(R.id.ll_saturday);
        daysSlots[6] = (LinearLayout) findViewById(R.id.ll_sunday);

        // setData only ever sets these icons to VISIBLE, either from the open flag or from the
        // facility codes, and never hides them again.
        openNow = (ImageView) findViewById(R.id.iv_find_your_bk_open_now);
        freeWifi = (ImageView) findViewById(R.id.iv_find_your_bk_free_wifi);
        delivery = (ImageView) findViewById(R.id.iv_find_your_bk_delivery);
        driveThru = (ImageView) findViewById(R.id.iv_find_your_bk__drive_thru);
        kidsPlayGround = (ImageView) findViewById(R.id.iv_find_your_bk_kids_playground);
        breakfast = (ImageView) findViewById(R.id.iv_find_your_bk_breakfast);
        twentyFourHours = (ImageView) findViewById(R.id.iv_find_your_bk_twentyfour_hours);
        parking = (ImageView) findViewById(R.id.iv_find_your_bk_parking);
        party = (ImageView) findViewById(R.id.iv_find_your_bk_party);

        title = (TextView) findViewById(R.id.tv_restaurant_details_title);
        // Both spans cover only the final character of the joined string, the range [length-1,
        // length). For example, a 12-character title gets the span 11..12, so its last character
        // is raised and drawn at 60% size. SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at
        // either edge out of the span.
        String preTitle = getResources().getString(R.string.find_your_bk) + getResources().getString(R.string.trade_mark);
        SpannableStringBuilder str = new SpannableStringBuilder(preTitle);
        str.setSpan(new SuperscriptSpan(), preTitle.length() - 1, preTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new RelativeSizeSpan(0.6f), preTitle.length() - 1, preTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(str);
        // All clickable views here register this activity as listener, and onClick tells them
        // apart by view id.
        orderOnline = (TextView) findViewById(R.id.btn_restaurant_details_order_online);
        orderOnline.setOnClickListener(this);
        back = (Button) findViewById(R.id.btn_restaurant_details_back);
        back.setOnClickListener(this);
        imageButtonBack = (ImageButton) findViewById(R.id.ib_restaurant_details_back);
        imageButtonBack.setOnClickListener(this);
        share = (Button) findViewById(R.id.btn_restaurant_details_share);
        share.setOnClickListener(this);
        imageButtonShare = (ImageButton) findViewById(R.id.ib_restaurant_details_share);
        imageButtonShare.setOnClickListener(this);

        getDirections = (LinearLayout) findViewById(R.id.ll_restaurant_details_get_directions);
        getDirections.setOnClickListener(this);

        restaurantName = (TextView) findViewById(R.id.tv_delivery_restaurant_name);
        restaurantAddress1 = (TextView) findViewById(R.id.tv_delivery_restaurant_address1);
        restaurantAddress2 = (TextView) findViewById(R.id.tv_delivery_restaurant_address2);
        restaurantDistance = (TextView) findViewById(R.id.tv_delivery_restaurant_distance);
        restaurantOpeningStatus = (TextView) findViewById(R.id.tv_delivery_restaurant_status);
        restaurantType = (TextView) findViewById(R.id.tv_delivery_restaurant_type);
        restaurantNumber = (TextView) findViewById(R.id.tv_delivery_restaurant_bk_number);
        restaurantPhone = (TextView) findViewById(R.id.tv_delivery_restaurant_phone);
        restaurantPhone.setOnClickListener(this);
        // The restaurant is read only when the intent carries extras. The next line uses it at
        // once, so callers must put a RestaurantsModel under the "restaurant" key.
        if (getIntent().getExtras() != null)
            restaurant = (RestaurantsModel) getIntent().getSerializableExtra("restaurant");

        // Builds the LatLng that onMapReady and moveCamera read through getLatLon.
        restaurant.setLatLon(new LatLng(restaurant.getLatitute(), restaurant.getLongitude()));
        // MapsInitializer runs before any map classes are used. MapView.onCreate must receive the
        // saved state bundle, and the height is fixed before getMapAsync starts loading.
        // getMapAsync later calls onMapReady on this activity.
        if (App.isPlayServiceOk) {
            MapsInitializer.initialize(this);
            mapView = (MapView) findViewById(R.id.map_restaurant_details);
            mapView.onCreate(savedInstanceState);
            setMapBounds();
            mapView.getMapAsync(this);
        } else {
            // On this path mapView stays null and onMapReady is never called. The text details are
            // still filled by setData on resume.
            Toast.makeText(this, "Google Play Services are not available, please update your play settings..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills every view from restaurant and is called on each onResume, so the distance, open state
     * and hours refresh on every return. Schedule rows, bold styling, green colouring and icons
     * are only ever turned on here. A later call therefore keeps whatever earlier calls showed.
     */
    private void setData() {


        // The day index is turned into a string so it can be compared with schedule entry names,
        // which are strings. For example, index 2 becomes "2", which selects slot 0, the Monday
        // row, for highlighting.
        String day = DateTimeUtils.getCurrentDayIndex() + "";
        // Must run before the distance block below, because it sets both source and distance.
        getDistance();
        restaurantName.setText(restaurant.getName());
        restaurantAddress1.setText(restaurant.getAddress());
        restaurantAddress2.setText(restaurant.getCity() + ", " + restaurant.getRegion());
        // The formatted number is only for display; the dial intent in onClick uses the raw number
        // from getPhone.
        restaurantPhone.setText(UtilityClass.phoneNumberUsFormat(restaurant.getPhone()));
        restaurantNumber.setText(getResources().getString(R.string.lable_bk_number) + " " + restaurant.getNumber());
        // Order-online is shown only when the datasource returns a record for this restaurant's id
        // at the current day index and time, and the restaurant also has a non-empty delivery
        // link. For example, a matching record with an empty link still hides the button.
        if (restaurantsDatasource.findDeliveryValidRestaurantById(
                restaurant.getId(), String.valueOf(DateTimeUtils.getCurrentDayIndex()), DateTimeUtils.getCurrentTime()) != null) {
            if (restaurant.getDeliveryLink() == null || restaurant.getDeliveryLink().isEmpty()) {
                orderOnline.setVisibility(View.GONE);
            } else {
                orderOnline.setVisibility(View.VISIBLE);
            }
        } else {
            orderOnline.setVisibility(View.GONE);
        }


        // The type text is shown only when it contains "dessert", "sobremesa" or "postre",
        // ignoring case. For example, "Dessert Kiosk" is shown, while a null type or "Drive Thru"
        // hides the view.
        if (restaurant.getType() != null && (restaurant.getType().toLowerCase().contains("dessert") ||
                restaurant.getType().toLowerCase().contains("sobremesa") ||
                restaurant.getType().toLowerCase().contains("postre"))) {
            restaurantType.setText(restaurant.getType());
        } else {
            restaurantType.setVisibility(View.GONE);
        }
        // Distance text is written only when a location was read and the current country's record
        // exists. A distance unit equal to "mi" selects miles, and any other value selects
        // kilometres.
        if ((source != null) && (countriesDatasource.findCountriesById(App.countryId) != null)) {

            if (countriesDatasource.findCountriesById(App.countryId).getDistance().equals("mi")) {
                // Converts metres to miles. For example, 5000 m × 0.000621371192 = 3.107, which
                // displays as "3.11 mi".
                distance = distance * 0.000621371192;
                restaurantDistance.setText(String.format("%.2f", distance) + " mi");
            } else {

                // Converts metres to kilometres. For example, 5000 / 1000 displays as "5.00 km".
                distance = distance / 1000;
                restaurantDistance.setText(String.format("%.2f", distance) + " km");

            }

        }
        // An open restaurant shows the open label and the open-now icon. A closed one clears and
        // hides the status, but facility code "1" further down can still make the open-now icon
        // visible.
        if (restaurant.isOpen()) {
            restaurantOpeningStatus.setText(getResources().getString(R.string.lable_open));
            openNow.setVisibility(View.VISIBLE);
        } else {
            restaurantOpeningStatus.setText("");
            restaurantOpeningStatus.setVisibility(View.GONE);
        }
        // The extra's mere presence, whatever its value, selects delivery hours over opening
        // hours.
        if (getIntent().hasExtra("come_from_delivery_section")) {
            if ((restaurant.getDeliveryDays() != null) && (restaurant.getDeliveryDays().size() > 0)) {
                // Each entry's name should be a day number from "1" to "7", and any other name
                // matches no case and is skipped. A matching entry shows that weekday's row,
                // labels it, and writes "start - end" using generate12HoursTime. If two entries
                // share a day number, the later one's times overwrite the earlier.
                for (int j = 0; j < restaurant.getDeliveryDays().size(); j++) {
                    switch (restaurant.getDeliveryDays().get(j).getName().toLowerCase()) {
                        // Day "2" fills slot 0, the Monday row. If it is also today, the row turns
                        // bold, and its timing text turns green when the restaurant is open.
                        case "2":
                            if (day.equals("2")) {
                                daysLable[0].setTypeface(Typeface.DEFAULT_BOLD);
                                daysTimings[0].setTypeface(Typeface.DEFAULT_BOLD);
                                if (restaurant.isOpen())
                                    daysTimings[0].setTextColor(ContextCompat.getColor(this, R.color.green_color));
                            }
                            daysSlots[0].setVisibility(View.VISIBLE);
                            daysLable[0].setText(getResources().getString(R.string.lable_mon));
                            daysTimings[0].setText(DateTimeUtils.generate12HoursTime(restaurant.getDeliveryDays().get(j).getStartTime())
                                    + " - " + DateTimeUtils.generate12HoursTime(restaurant.getDeliveryDays().get(j).getEndTime()));
                            break;
                        case "3":
                            if (day.equals("3")) {
                                daysLable[1].setTypeface(Typeface.DEFAULT_BOLD);
                                daysTimings[1].setTypeface(Typeface.DEFAULT_BOLD);
                                if (restaurant.isOpen())
                                    daysTimings[1].setTextColor(ContextCompat.getColor(this, R.color.green_color));
                            }
                            daysSlots[1].setVisibility(View.VISIBLE);
                            daysLable[1].setText(getResources().getString(R.string.lable_tue));
                            daysTimings[1].setText(DateTimeUtils.generate12HoursTime(restaurant.getDeliveryDays().get(j).getStartTime())
                                    + " - " + DateTimeUtils.generate12HoursTime(restaurant.getDeliveryDays().get(j).getEndTime()));
                            break;
                        case "4":
                            if (day.equals("4")) {
                                daysLable[2].setTypeface(Typeface.DEFAULT_BOLD);
                                daysTimings[2].setTypeface(Typeface.DEFAULT_BOLD);
                                if (restaurant.isOpen())
                                    daysTimings[2].setTextColor(ContextCompat.getColor(this, R.color.green_color));
                            }
                            daysSlots[2].setVisibility(View.VISIBLE);
                            daysLable[2].setText(getResources().getString(R.string.lable_wed));
                            daysTimings[2].setText(DateTimeUtils.generate12HoursTime(restaurant.getDeliveryDays().get(j).getStartTime())
                                    + " - " + DateTimeUtils.generate12HoursTime(restaurant.getDeliveryDays().get(j).getEndTime()));
                            break;
                        case "5":
                            if (day.equals("5")) {
                                daysLable[3].setTypeface(Typeface.DEFAULT_BOLD);
                                daysTimings[3].setTypeface(Typeface.DEFAULT_BOLD);
                                if (restaurant.isOpen())
                                    daysTimings[3].setTextColor(ContextCompat.getColor(this, R.color.green_color));
                            }
                            daysSlots[3].setVisibility(View.VISIBLE);
                            daysLable[3].setText(getResources().getString(R.string.lable_thu));
                            daysTimings[3].setText(DateTimeUtils.generate12HoursTime(restaurant.getDeliveryDays().get(j).getStartTime())
                                    + " - " + DateTimeUtils.generate12HoursTime(restaurant.getDeliveryDays().get(j).getEndTime()));
                            break;
                        case "6":
                            if (day.equals("6")) {
                                daysLable[4].setTypeface(Typeface.DEFAULT_BOLD);
                                daysTimings[4].setTypeface(Typeface.DEFAULT_BOLD);
                                if (restaurant.isOpen())
                                    daysTimings[4].setTextColor(ContextCompat.getColor(this, R.color.green_color));
                            }
                            daysSlots[4].setVisibility(View.VISIBLE);
                            daysLable[4].setText(getResources().getString(R.string.lable_fri));
                            daysTimings[4].setText(DateTimeUtils.generate12HoursTime(restaurant.getDeliveryDays().get(j).getStartTime())
                                    + " - " + DateTimeUtils.generate12HoursTime(restaurant.getDeliveryDays().get(j).getEndTime()));
                            break;
                        case "7":
                            if (day.equals("7")) {
                                daysLable[5].setTypeface(Typeface.DEFAULT_BOLD);
                                daysTimings[5].setTypeface(Typeface.DEFAULT_BOLD);
                                if (restaurant.isOpen())
                                    daysTimings[5].setTextColor(ContextCompat.getColor(this, R.color.green_color));
                            }
                            daysSlots[5].setVisibility(View.VISIBLE);
                            daysLable[5].setText(getResources().getString(R.string.lable_sat));
                            daysTimings[5].setText(DateTimeUtils.generate12HoursTime(restaurant.getDeliveryDays().get(j).getStartTime())
                                    + " - " + DateTimeUtils.generate12HoursTime(restaurant.getDeliveryDays().get(j).getEndTime()));
                            break;
                        // Day "1" fills the last slot, which is labelled Sunday.
                        case "1":
                            if (day.equals("1")) {
                                daysLable[6].setTypeface(Typeface.DEFAULT_BOLD);
                                daysTimings[6].setTypeface(Typeface.DEFAULT_BOLD);
                                if (restaurant.isOpen())
                                    daysTimings[6].setTextColor(ContextCompat.getColor(this, R.color.green_color));
                            }
                            daysSlots[6].setVisibility(View.VISIBLE);
                            daysLable[6].setText(getResources().getString(R.string.lable_sun));
                            daysTimings[6].setText(DateTimeUtils.generate12HoursTime(restaurant.getDeliveryDays().get(j).getStartTime())
                                    + " - " + DateTimeUtils.generate12HoursTime(restaurant.getDeliveryDays().get(j).getEndTime()));
                            break;
                    }
                }
            }
        } else {
            // Uses the same day-number-to-slot mapping as the delivery branch, but reads the
            // regular opening hours.
            if ((restaurant.getOpeningDays() != null) && (restaurant.getOpeningDays().size() > 0)) {
                for (int j = 0; j < restaurant.getOpeningDays().size(); j++) {
                    switch (restaurant.getOpeningDays().get(j).getName().toLowerCase()) {
                        case "2":
                            if (day.equals("2")) {
                                daysLable[0].setTypeface(Typeface.DEFAULT_BOLD);
                                daysTimings[0].setTypeface(Typeface.DEFAULT_BOLD);
                                if (restaurant.isOpen())
                                    daysTimings[0].setTextColor(ContextCompat.getColor(this, R.color.green_color));
                            }
                            daysSlots[0].setVisibility(View.VISIBLE);
                            daysLable[0].setText(getResources().getString(R.string.lable_mon));
                            daysTimings[0].setText(DateTimeUtils.generate12HoursTime(restaurant.getOpeningDays().get(j).getStartTime())
                                    + " - " + DateTimeUtils.generate12HoursTime(restaurant.getOpeningDays().get(j).getEndTime()));
                            break;
                        case "3":
                            if (day.equals("3")) {
                                daysLable[1].setTypeface(Typeface.DEFAULT_BOLD);
                                daysTimings[1].setTypeface(Typeface.DEFAULT_BOLD);
                                if (restaurant.isOpen())
                                    daysTimings[1].setTextColor(ContextCompat.getColor(this, R.color.green_color));
                            }
                            daysSlots[1].setVisibility(View.VISIBLE);
                            daysLable[1].setText(getResources().getString(R.string.lable_tue));
                            daysTimings[1].setText(DateTimeUtils.generate12HoursTime(restaurant.getOpeningDays().get(j).getStartTime())
                                    + " - " + DateTimeUtils.generate12HoursTime(restaurant.getOpeningDays().get(j).getEndTime()));
                            break;
                        case "4":
                            if (day.equals("4")) {
                                daysLable[2].setTypeface(Typeface.DEFAULT_BOLD);
                                daysTimings[2].setTypeface(Typeface.DEFAULT_BOLD);
                                if (restaurant.isOpen())
                                    daysTimings[2].setTextColor(ContextCompat.getColor(this, R.color.green_color));
                            }
                            daysSlots[2].setVisibility(View.VISIBLE);
                            daysLable[2].setText(getResources().getString(R.string.lable_wed));
                            daysTimings[2].setText(DateTimeUtils.generate12HoursTime(restaurant.getOpeningDays().get(j).getStartTime())
                                    + " - " + DateTimeUtils.generate12HoursTime(restaurant.getOpeningDays().get(j).getEndTime()));
                            break;
                        case "5":
                            if (day.equals("5")) {
                                daysLable[3].setTypeface(Typeface.DEFAULT_BOLD);
                                daysTimings[3].setTypeface(Typeface.DEFAULT_BOLD);
                                if (restaurant.isOpen())
                                    daysTimings[3].setTextColor(ContextCompat.getColor(this, R.color.green_color));
                            }
                            daysSlots[3].setVisibility(View.VISIBLE);
                            daysLable[3].setText(getResources().getString(R.string.lable_thu));
                            daysTimings[3].setText(DateTimeUtils.generate12HoursTime(restaurant.getOpeningDays().get(j).getStartTime())
                                    + " - " + DateTimeUtils.generate12HoursTime(restaurant.getOpeningDays().get(j).getEndTime()));
                            break;
                        case "6":
                            if (day.equals("6")) {
                                daysLable[4].setTypeface(Typeface.DEFAULT_BOLD);
                                daysTimings[4].setTypeface(Typeface.DEFAULT_BOLD);
                                if (restaurant.isOpen())
                                    daysTimings[4].setTextColor(ContextCompat.getColor(this, R.color.green_color));
                            }
                            daysSlots[4].setVisibility(View.VISIBLE);
                            daysLable[4].setText(getResources().getString(R.string.lable_fri));
                            daysTimings[4].setText(DateTimeUtils.generate12HoursTime(restaurant.getOpeningDays().get(j).getStartTime())
                                    + " - " + DateTimeUtils.generate12HoursTime(restaurant.getOpeningDays().get(j).getEndTime()));
                            break;
                        case "7":
                            if (day.equals("7")) {
                                daysLable[5].setTypeface(Typeface.DEFAULT_BOLD);
                                daysTimings[5].setTypeface(Typeface.DEFAULT_BOLD);
                                if (restaurant.isOpen())
                                    daysTimings[5].setTextColor(ContextCompat.getColor(this, R.color.green_color));
                            }
                            daysSlots[5].setVisibility(View.VISIBLE);
                            daysLable[5].setText(getResources().getString(R.string.lable_sat));
                            daysTimings[5].setText(DateTimeUtils.generate12HoursTime(restaurant.getOpeningDays().get(j).getStartTime())
                                    + " - " + DateTimeUtils.generate12HoursTime(restaurant.getOpeningDays().get(j).getEndTime()));
                            break;
                        case "1":
                            if (day.equals("1")) {
                                daysLable[6].setTypeface(Typeface.DEFAULT_BOLD);
                                daysTimings[6].setTypeface(Typeface.DEFAULT_BOLD);
                                if (restaurant.isOpen())
                                    daysTimings[6].setTextColor(ContextCompat.getColor(this, R.color.green_color));
                            }
                            daysSlots[6].setVisibility(View.VISIBLE);
                            daysLable[6].setText(getResources().getString(R.string.lable_sun));
                            daysTimings[6].setText(DateTimeUtils.generate12HoursTime(restaurant.getOpeningDays().get(j).getStartTime())
                                    + " - " + DateTimeUtils.generate12HoursTime(restaurant.getOpeningDays().get(j).getEndTime()));
                            break;
                    }
                }
            }
        }

        // Today's row is shown, labelled and bolded even when no schedule entry matched it. In
        // that case this code leaves its timing text untouched. The inner checks repeat the case
        // value, so the bolding runs whenever a case is taken.
        switch (day) {
            case "2":
                if (day.equals("2")) {
                    daysLable[0].setTypeface(Typeface.DEFAULT_BOLD);
                    daysTimings[0].setTypeface(Typeface.DEFAULT_BOLD);
                }
                daysSlots[0].setVisibility(View.VISIBLE);
                daysLable[0].setText(getResources().getString(R.string.lable_mon));
                break;
            case "3":
                if (day.equals("3")) {
                    daysLable[1].setTypeface(Typeface.DEFAULT_BOLD);
                    daysTimings[1].setTypeface(Typeface.DEFAULT_BOLD);
                }
                daysSlots[1].setVisibility(View.VISIBLE);
                daysLable[1].setText(getResources().getString(R.string.lable_tue));
                break;
            case "4":
                if (day.equals("4")) {
                    daysLable[2].setTypeface(Typeface.DEFAULT_BOLD);
                    daysTimings[2].setTypeface(Typeface.DEFAULT_BOLD);
                }
                daysSlots[2].setVisibility(View.VISIBLE);
                daysLable[2].setText(getResources().getString(R.string.lable_wed));
                break;
            case "5":
                if (day.equals("5")) {
                    daysLable[3].setTypeface(Typeface.DEFAULT_BOLD);
                    daysTimings[3].setTypeface(Typeface.DEFAULT_BOLD);
                }
                daysSlots[3].setVisibility(View.VISIBLE);
                daysLable[3].setText(getResources().getString(R.string.lable_thu));
                break;
            case "6":
                if (day.equals("6")) {
                    daysLable[4].setTypeface(Typeface.DEFAULT_BOLD);
                    daysTimings[4].setTypeface(Typeface.DEFAULT_BOLD);
                }
                daysSlots[4].setVisibility(View.VISIBLE);
                daysLable[4].setText(getResources().getString(R.string.lable_fri));
                break;
            case "7":
                if (day.equals("7")) {
                    daysLable[5].setTypeface(Typeface.DEFAULT_BOLD);
                    daysTimings[5].setTypeface(Typeface.DEFAULT_BOLD);
                }
                daysSlots[5].setVisibility(View.VISIBLE);
                daysLable[5].setText(getResources().getString(R.string.lable_sat));
                break;
            case "1":
                if (day.equals("1")) {
                    daysLable[6].setTypeface(Typeface.DEFAULT_BOLD);
                    daysTimings[6].setTypeface(Typeface.DEFAULT_BOLD);
                }
                daysSlots[6].setVisibility(View.VISIBLE);
                daysLable[6].setText(getResources().getString(R.string.lable_sun));
                break;
        }
        // Facilities are a comma-separated list of codes "1" to "9", each matched exactly to one
        // icon. For example, "2,4,8" shows the parking, drive-thru and Wi-Fi icons. A code with
        // surrounding spaces, such as " 4", matches nothing, and unknown codes are ignored.
        if ((restaurant.getFacilitiesRest() != null) && !restaurant.getFacilitiesRest().isEmpty()) {
            String[] fac = restaurant.getFacilitiesRest().split(",");
            if (fac != null && (fac.length > 0)) {
                for (int i = 0; i < fac.length; i++) {
                    switch (fac[i]) {
                        case "1":
                            openNow.setVisibility(View.VISIBLE);
                            break;
                        case "2":
                            parking.setVisibility(View.VISIBLE);
                            break;
                        case "3":
                            party.setVisibility(View.VISIBLE);
                            break;
                        case "4":
                            driveThru.setVisibility(View.VISIBLE);
                            break;
                        case "5":
                            kidsPlayGround.setVisibility(View.VISIBLE);
                            break;
                        case "6":
                            twentyFourHours.setVisibility(View.VISIBLE);
                            break;
                        case "7":
                            breakfast.setVisibility(View.VISIBLE);
                            break;
                        case "8":
                            freeWifi.setVisibility(View.VISIBLE);
                            break;
                        // This is the last case, so the missing break changes nothing.
                        case "9":
                            delivery.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Creates a fresh tracker and stores it for onClick. If it can read a location, source is set;
     * otherwise the settings alert is shown and source keeps its previous value, which is null on
     * the first call. With a location, distance becomes the straight-line distance in metres to
     * the restaurant's coordinates.
     */
    private void getDistance() {
        gpsTracker = new GPSTracker(this);

        // check if GPS enabled
        if (gpsTracker.canGetLocation()) {
            source = gpsTracker.getLocation();
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gpsTracker.showSettingsAlert();
        }
        if (source != null) {
            // Location.distanceTo uses only latitude and longitude, so the provider name given
            // here has no effect on the result.
            Location destination = new Location("any string");
            destination.setLatitude(restaurant.getLatitute());
            destination.setLongitude(restaurant.getLongitude());
            distance = source.distanceTo(destination);
        }
    }

    /**
     * Forwards resume to the map first, records the screen view, then refills the details through
     * setData. setData also creates the tracker that the directions tap needs.
     */
    @Override
    public void onResume() {
        if (mapView != null)
            mapView.onResume();
        super.onResume();
        App.getInstance().trackScreenView("RestaurantDetails");
        if (restaurant != null) {
            setData();
        }
    }

    /**
     * Forwards pause to the MapView before the activity's own pause, as MapView requires its
     * host's lifecycle calls.
     */
    @Override
    public void onPause() {
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    /**
     * Lets the MapView release its resources after the activity's own destroy step.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
    }

    /**
     * Passes low-memory signals to the MapView so it can trim its caches.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    /**
     * Replaces the default exit animation with the back pair used by the back buttons in onClick.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * Handles taps on all registered views by view id. Every branch except back reads restaurant,
     * which onCreate has set by then.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_restaurant_details_back || v.getId() == R.id.ib_restaurant_details_back) {

            // Finishes first and then overrides the transition, so the back animation pair
            // replaces the default close animation.
            finish();
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);

        } else if (v.getId() == R.id.btn_restaurant_details_share || v.getId() == R.id.ib_restaurant_details_share) {
            App.getInstance().trackScreenView("RestauarntShare");
            App.getInstance().trackEvent("restaurant", "restaurantShared", "storeName: " + restaurant.getName());
            // Shares three lines of text: the name, the street address, and "city, region".
            UtilityClass.shareText(RestaurantDetailsActivity.this, restaurant.getName() + "\n" + restaurant.getAddress() + "\n" + restaurant.getCity() + ", " + restaurant.getRegion());

        } else if (v.getId() == R.id.ll_restaurant_details_get_directions) {
            // Nothing happens when no location can be read. Otherwise a fresh location is read,
            // and a maps URL with the device as saddr and the restaurant as daddr is opened
            // through ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK starts the handling app in its own task.
            if (gpsTracker.canGetLocation()) {
                App.getInstance().trackEvent("restaurant", "restaurantDirections", "storeName: " + restaurant.getName());
                Location source = gpsTracker.getLocation();
                Location destination = new Location("any string");
                destination.setLatitude(restaurant.getLatitute());
                destination.setLongitude(restaurant.getLongitude());
                if ((gpsTracker != null) && (source != null)) {
                    String navigationURL = "http://maps.google.com/maps?saddr=" + source.getLatitude() + "," + source.getLongitude() + "&daddr=" + destination.getLatitude() + "," + destination.getLongitude();
                    Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigationURL));
                    navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(navigationIntent);
                }
            }
        } else if (v.getId() == R.id.tv_delivery_restaurant_phone) {
            // ACTION_DIAL opens the dialer with the raw number filled in. The user still confirms
            // the call, so no call permission is needed.
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + restaurant.getPhone()));
            startActivity(i);
        } else if (v.getId() == R.id.btn_restaurant_details_order_online) {
            // setData shows this button only when the delivery link is non-empty, so a tap always
            // has a link to parse.
            String url = restaurant.getDeliveryLink();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }


    /**
     * Does nothing until onMapReady has stored the map. Otherwise it centres on
     * restaurant.getLatLon() at zoom 12, either animating or jumping depending on the flag.
     */
    protected void moveCamera(LatLng point, boolean animation) {

        if (map == null) {
            return;
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(restaurant.getLatLon(), 12f);

        if (animation) {
            this.map.animateCamera(cameraUpdate);
        } else {
            this.map.moveCamera(cameraUpdate);
        }

    }

    /**
     * With inJustDecodeBounds, decodeResource reads only the drawable's dimensions and allocates
     * no pixels. The map view's height is then set to that image height. This must run after
     * mapView has been assigned in onCreate.
     */
    private void setMapBounds() {

        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.restaurant_map, dimensions);
        int width = dimensions.outWidth;
        int height = dimensions.outHeight;
        ViewGroup.LayoutParams params = mapView.getLayoutParams();
        params.height = height;
        mapView.setLayoutParams(params);

    }

    /**
     * Stores the map and turns off zoom controls and all gestures, so the map stays static. It
     * first animates to zoom 2 over the restaurant. The Handler is tied to the thread running this
     * callback, and 500 ms later it places the pin and jumps to zoom 12, giving a zoom-out then
     * zoom-in effect.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        this.map.getUiSettings().setZoomControlsEnabled(false);
        this.map.getUiSettings().setAllGesturesEnabled(false);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(restaurant.getLatLon(), 2f);
        this.map.animateCamera(cameraUpdate);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the map and the marker table first leaves exactly one pin and one table
                // entry, even if this runnable runs more than once.
                map.clear();
                spots.clear();
                MarkerOptions markerOptions = new MarkerOptions().position(restaurant.getLatLon());
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_bk_pin));
                Marker marker = map.addMarker(markerOptions);
                spots.put(marker, restaurant);
                moveCamera(restaurant.getLatLon(), false);
            }
        }, 500);

    }
}
