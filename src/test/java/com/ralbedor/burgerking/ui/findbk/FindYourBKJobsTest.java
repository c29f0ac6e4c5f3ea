/*
 * Tests the map and list restaurant finder and the delivery list, both opened from the main
 * activity's drawer, together with the details and filters screens they lead to. setUp deletes the
 * database and syncs country 1 by running SyncData directly until its "ban" broadcast is recorded.
 * It also grants the location permissions, sets a last known GPS location, and moves the clock
 * through a private ScheduleRulesTest helper called by reflection. restoreClock puts back the
 * default TimeZone captured when the test instance was built. Most steps wait through await(),
 * which asserts that TestBackend.until saw its condition hold.
 */
package com.ralbedor.burgerking.ui.findbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.TestBackend;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.background.services.BackgroundServicesTest;
import com.ralbedor.burgerking.background.services.FetchAddressIntentService;
import com.ralbedor.burgerking.background.services.SyncData;
import com.ralbedor.burgerking.db.BurgerKingDBOpenHelper;
import com.ralbedor.burgerking.db.RestaurantsDatasource;
import com.ralbedor.burgerking.db.ScheduleRulesTest;
import com.ralbedor.burgerking.model.RestaurantsModel;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;
import com.ralbedor.burgerking.util.UtilityClass;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Find Your BK and Delivery from the main screen (Ireland, data synced from the backend stand-in),
 * last known location in central Dublin, local clock at 12:00 unless a test sets another.
 */
@RunWith(RobolectricTestRunner.class)
public class FindYourBKJobsTest {

    /**
     * Ordered Monday to Sunday, so a day code maps here as (code + 5) % 7: code 1 (Sunday) gives
     * 6, the Sunday row, and code 2 (Monday) gives 0.
     */
    private static final int[] TIMINGS = {R.id.tv_monday_timings, R.id.tv_tuesday_timings, R.id.tv_wednessday_timings,
            R.id.tv_thursday_timings, R.id.tv_friday_timings, R.id.tv_saturday_timings, R.id.tv_sunday_timings};
    /**
     * Captured as the instance is built, before setUp changes the clock, so restoreClock can put
     * it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private String today;

    @Before
    public void setUp() throws Exception {
        TestBackend.baseUrl();
        app = RuntimeEnvironment.getApplication();
        BurgerKingDBOpenHelper.getInstance(app).delete(app);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Runs before the screens open, so the five restaurants of country 1 are already stored.
        sync("1");
        UtilityClass.setOnboarding(app, "yes");
        // Location access is granted before any screen reads the location set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.3478);
        here.setLongitude(-6.2597);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Day code for noon today, used to find today's row on the details screen.
        today = clockAt("12:00");
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
    }

    /**
     * Sets both the static and the stored country id, then clears recorded broadcasts so the wait
     * matches only this sync's "ban".
     */
    private void sync(String country) throws Exception {
        App.countryId = country;
        UtilityClass.setCountryId(app, country);
        shadowOf(app).clearBroadcastIntents();
        // Built and started by hand, because Robolectric only records startService calls.
        Robolectric.buildService(SyncData.class).create().startCommand(0, 1);
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ban".equals(i.getAction())));
    }

    /** Local clock at hh:mm; returns today's day code ("1" Sunday ... "7" Saturday). */
    private static String clockAt(String hhmm) throws Exception {
        // The clock helper is private to ScheduleRulesTest, so it is reached by reflection and
        // called as a static method.
        Method clock = ScheduleRulesTest.class.getDeclaredMethod("clockAt", String.class);
        clock.setAccessible(true);
        return (String) clock.invoke(null, hhmm);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(TestBackend.until(done));
    }

    /** The main screen with the drawer entry at this position picked (3 Find Your BK, 4 Delivery). */
    private static ActivityController<NavigationDrawerActivity> open(int position) {
        ActivityController<NavigationDrawerActivity> main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        ((ListView) main.get().findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Joins the items in list order, so one string comparison checks both which restaurants are
     * shown and their order.
     */
    private static String names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((RestaurantsModel) list.getItemAtPosition(i)).getName());
        return String.join(", ", names);
    }

    /**
     * The map arrives through a callback that runs while the looper idles; if it has not been
     * delivered by then, null is returned.
     */
    private static GoogleMap map(View mapView) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapView).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    /**
     * Asserts the class of the latest started activity, then builds that activity from the same
     * intent.
     */
    private Activity next(Class<? extends Activity> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void mapMarkersInfoWindowAndListByDistanceOpenDetails() throws Exception {
        Activity main = open(3).get();
        ListView list = main.findViewById(R.id.lv_find_your_bk);
        MapView mapView = main.findViewById(R.id.map);
        GoogleMap map = map(mapView);
        // All five stored restaurants appear both as rows and as markers before any check.
        await(() -> list.getCount() == 5 && map.getMarkers().size() == 5);

        Marker cityCentre = map.getMarkers().stream().filter(m -> m.getTitle().equals("City Centre")).findFirst().get();
        map.performMarkerClick(cityCentre);
        // The info window opened by the marker click is taken as the map view's last child.
        View window = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("12 River Quay", text(window, R.id.tv_find_your_bk_restaurant_address1));
        assertEquals("0.23 km", text(window, R.id.tv_find_your_bk_restaurant_distance));
        assertEquals("Open", text(window, R.id.tv_find_your_bk_restaurant_status));
        window.performClick();
        assertEquals("City Centre", text(next(RestaurantDetailsActivity.class).getWindow().getDecorView(), R.id.tv_delivery_restaurant_name));

        main.findViewById(R.id.tv_find_your_bk_map_list).performClick();
        assertTrue(list.isShown());
        assertEquals("Map", text(main.getWindow().getDecorView(), R.id.tv_find_your_bk_map_list));
        // After switching to the list, rows are ordered by distance, nearest first, so the airport
        // is last at 8.77 km.
        assertEquals("City Centre, Docklands Kiosk, Harbour Road, Northside Drive, Airport", names(list));
        View airport = list.getAdapter().getView(4, null, list);
        assertEquals("8.77 km", text(airport, R.id.tv_find_your_bk_restaurant_distance));
        assertEquals("Open", text(airport, R.id.tv_find_your_bk_restaurant_status));
        // Position 2 in that order is Harbour Road, whose details open next.
        list.performItemClick(null, 2, 2);
        assertEquals("Harbour Road", text(next(RestaurantDetailsActivity.class).getWindow().getDecorView(), R.id.tv_delivery_restaurant_name));
    }

    @Test
    @Config(shadows = BackgroundServicesTest.ListGeocoder.class)
    public void searchNothingFoundRecentreAndAddressLookup() throws Exception {
        Activity main = open(3).get();
        ListView list = main.findViewById(R.id.lv_find_your_bk);
        GoogleMap map = map(main.findViewById(R.id.map));
        await(() -> list.getCount() == 5);

        EditText search = main.findViewById(R.id.et_find_your_bk_map_search);
        // A lowercase query still matches "Harbour Road", and both the list and the markers narrow
        // to it.
        search.setText("harbour");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> names(list).equals("Harbour Road") && map.getMarkers().size() == 1);
        search.setText("Nowhere Lane");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query that matches nothing shows an alert with the not-found message.
        await(() -> app.getString(R.string.lable_not_found).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        // The location button centres the camera on the last known location at zoom 14.
        main.findViewById(R.id.iv_find_your_bk_map_location).performClick();
        assertEquals(53.3478, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);

        shadowOf(app).clearStartedServices();
        // The current-location button starts FetchAddressIntentService with an intent that is used
        // again below.
        main.findViewById(R.id.iv_find_your_bk_map_current_location).performClick();
        Intent lookup = shadowOf(app).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), lookup.getComponent().getClassName());
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "River Quay");
        Field found = BackgroundServicesTest.ListGeocoder.class.getDeclaredField("found");
        found.setAccessible(true);
        // Sets the single address the replaced geocoder will return.
        found.set(null, Collections.singletonList(address));
        // Robolectric hands the result to the receiver on the sending thread, where a device posts
        // it to the receiver's Handler (main thread): so the service works on the main thread here.
        Method handle = FetchAddressIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(FetchAddressIntentService.class, lookup).create().get(), lookup);
        ShadowLooper.idleMainLooper();
        // The looked-up address line is written into the search field.
        assertEquals("River Quay", search.getText().toString());
    }

    @Test
    public void filtersAreSavedAppliedToListAndMapAndCleared() throws Exception {
        ActivityController<NavigationDrawerActivity> controller = open(3);
        Activity main = controller.get();
        ListView list = main.findViewById(R.id.lv_find_your_bk);
        GoogleMap map = map(main.findViewById(R.id.map));
        await(() -> list.getCount() == 5);

        main.findViewById(R.id.tv_find_your_bk_map_filters).performClick();
        // The main activity is paused while the filters screen is shown; resuming it makes the
        // finder read the saved filters again.
        controller.pause();
        Activity filters = next(FiltersActivity.class);
        // Two km with parking leaves City Centre, the only restaurant that passes both.
        filters.findViewById(R.id.btn_filters_two_km).performClick();
        filters.findViewById(R.id.cb_filters_parking).performClick();
        filters.findViewById(R.id.ll_filters_apply).performClick();
        controller.resume();
        await(() -> names(list).equals("City Centre") && map.getMarkers().size() == 1); // Northside Drive is 4.69 km away

        main.findViewById(R.id.tv_find_your_bk_map_filters).performClick();
        controller.pause();
        filters = next(FiltersActivity.class);
        // Reopened, the filters screen shows the saved choice: the 2 km button has white text and
        // parking is checked.
        assertEquals(Color.WHITE, ((TextView) filters.findViewById(R.id.btn_filters_two_km)).getCurrentTextColor());
        assertTrue(((CheckBox) filters.findViewById(R.id.cb_filters_parking)).isChecked());
        // Clearing removes the stored filters entirely, and after resuming all five restaurants
        // return to the list and the map.
        filters.findViewById(R.id.ll_filters_clear).performClick();
        assertNull(UtilityClass.getFilters(app));
        controller.resume();
        await(() -> list.getCount() == 5 && map.getMarkers().size() == 5);
    }

    @Test
    public void restaurantDetailsHoursFacilitiesCallDirectionsShareAndOrder() throws Exception {
        Activity main = open(3).get();
        ListView list = main.findViewById(R.id.lv_find_your_bk);
        await(() -> list.getCount() == 5);
        main.findViewById(R.id.tv_find_your_bk_map_list).performClick();
        list.performItemClick(null, 0, 0);
        View root = next(RestaurantDetailsActivity.class).getWindow().getDecorView();

        assertEquals("0.23 km", text(root, R.id.tv_delivery_restaurant_distance));
        assertEquals("Open", text(root, R.id.tv_delivery_restaurant_status));
        assertEquals("10:00 AM - 11:00 PM", text(root, R.id.tv_monday_timings));
        // For example, day code 4 (Wednesday) gives (4 + 5) % 7 = 2, the Wednesday row, which must
        // be bold and green.
        TextView todays = root.findViewById(TIMINGS[(Integer.parseInt(today) + 5) % 7]);
        assertEquals(Typeface.DEFAULT_BOLD, todays.getTypeface());
        assertEquals(app.getColor(R.color.green_color), todays.getCurrentTextColor());
        int[] icons = {R.id.iv_find_your_bk_parking, R.id.iv_find_your_bk__drive_thru, R.id.iv_find_your_bk_free_wifi, R.id.iv_find_your_bk_party};
        // Only the first three facility icons are shown; the last one stays hidden.
        for (int i = 0; i < icons.length; i++) assertEquals(i < 3, root.findViewById(icons[i]).isShown()); // facilities 2,4,8

        root.findViewById(R.id.tv_delivery_restaurant_phone).performClick();
        assertEquals("tel:+353 1 555 0101", shadowOf(app).getNextStartedActivity().getDataString());
        root.findViewById(R.id.ll_restaurant_details_get_directions).performClick();
        // Directions open a maps URL that starts from the user's location (saddr) and ends at the
        // restaurant (daddr).
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().matches("http://maps.google.com/maps\\?saddr=53.3478.*&daddr=53.3498.*"));
        root.findViewById(R.id.btn_restaurant_details_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the name, the street, then "city, region", each on its own line.
        assertEquals("City Centre\n12 River Quay\nDublin, Leinster", share.getStringExtra(Intent.EXTRA_TEXT));
        root.findViewById(R.id.btn_restaurant_details_order_online).performClick();
        assertEquals("http://127.0.0.1/order/101", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void locationGrantedOnTheMapCentresIt() throws Exception {
        Activity main = open(3).get();
        GoogleMap map = map(main.findViewById(R.id.map));
        await(() -> map.getMarkers().size() == 5);
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Location is denied, then two "ban" broadcasts make the screen reload and ask for
        // permission through an activity started for a result.
        shadowOf(app).denyPermissions(location);
        for (int i = 0; i < 2; i++) app.sendBroadcast(new Intent("ban")); // a sync's end: the second one reloads
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // The camera target reached by the load, kept to compare with after the permission result.
        LatLng centre = map.getCameraPosition().target; // where the markers were drawn around
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 2));

        shadowOf(app).grantPermissions(location);
        // Delivers a simulated grant for both permissions; the camera must move back to the same
        // target at zoom 12.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, location)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        assertEquals(centre, map.getCameraPosition().target);
        assertEquals(12f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void locationButtonWithoutPermissionKeepsTheCamera() throws Exception {
        Activity main = open(3).get();
        GoogleMap map = map(main.findViewById(R.id.map));
        await(() -> map.getMarkers().size() == 5);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main.findViewById(R.id.iv_find_your_bk_map_location).performClick(); // a device throws on reading it
        assertEquals(12f, map.getCameraPosition().zoom, 0f); // as the load left it
    }

    @Test
    public void deliveryListSearchCallOrderOnlineAndDetailsWithDeliveryHours() throws Exception {
        Activity main = open(4).get();
        ListView list = main.findViewById(R.id.lv_delivery);
        // Only two of the five restaurants deliver, in this order.
        await(() -> names(list).equals("City Centre, Northside Drive"));

        View cityCentre = list.getAdapter().getView(0, null, list);
        // City Centre's row hides its phone, while Northside Drive's row shows one.
        assertEquals(View.GONE, cityCentre.findViewById(R.id.tv_delivery_restaurant_phone).getVisibility());
        cityCentre.findViewById(R.id.btn_delivery_order_online).performClick();
        assertEquals("http://127.0.0.1/order/101", shadowOf(app).getNextStartedActivity().getDataString());
        View phone = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_delivery_restaurant_phone);
        phone.performClick();
        // The first tap without CALL_PHONE only requests that permission; once it is granted, the
        // same tap dials the number.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        phone.performClick();
        assertEquals("tel:+353 1 555 0105", shadowOf(app).getNextStartedActivity().getDataString());

        ((EditText) main.findViewById(R.id.et_delivery_search)).setText("north");
        assertEquals("Northside Drive", names(list));
        list.performItemClick(null, 0, 0);
        // The details screen opened from the delivery list fills the Sunday row with that
        // restaurant's hours.
        assertEquals("12:00 PM - 11:00 PM", text(next(RestaurantDetailsActivity.class).getWindow().getDecorView(), R.id.tv_sunday_timings));
    }

    @Test
    public void openNowAndFacilityFiltersPickTheirQuery() throws Exception {
        // At 20:00 an open-now filter leaves out any restaurant that has already closed.
        clockAt("20:00"); // Docklands Kiosk closes at 19:00
        ActivityController<NavigationDrawerActivity> controller = open(3);
        ListView list = controller.get().findViewById(R.id.lv_find_your_bk);
        await(() -> list.getCount() == 5);
        String[][] cases = {{"1", "City Centre, Harbour Road, Northside Drive, Airport"}, {"1,7", "Harbour Road"},
                {"7", "Docklands Kiosk, Harbour Road"}};
        for (String[] c : cases) {
            controller.get().findViewById(R.id.tv_find_your_bk_map_filters).performClick();
            // Builds the stored filter from the case's ids: "1,7" becomes facilities
            // [{id:'1'},{id:'7'}] with a 30 km distance.
            UtilityClass.setFilters(app, "{distance:'30',facilities:[{id:'" + c[0].replace(",", "'},{id:'") + "'}]}");
            // Pause and resume make the finder read the changed filter again.
            controller.pause().resume();
            await(() -> names(list).equals(c[1]));
        }
        // After the last case, the closed Docklands Kiosk row shows an empty status, while the
        // next row shows "Open".
        assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.tv_find_your_bk_restaurant_status));
        assertEquals("Open", text(list.getAdapter().getView(1, null, list), R.id.tv_find_your_bk_restaurant_status));
    }

    @Test
    public void moreThanTenRestaurantsComeTenAtATimeWithLoadMore() throws Exception {
        RestaurantsDatasource datasource = new RestaurantsDatasource(app);
        ArrayList<RestaurantsModel> more = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Ten copies of restaurant 105 get ids 131 to 140 and latitudes 53.40 to 53.49 in 0.01
            // steps, so fifteen are stored in all.
            RestaurantsModel copy = datasource.findRestaurantById("105");
            copy.setId(String.valueOf(131 + i));
            copy.setLatitute(53.40f + i / 100f);
            more.add(copy);
        }
        datasource.insertAll(more);
        Activity main = open(3).get();
        ListView list = main.findViewById(R.id.lv_find_your_bk);
        // Only the first ten are shown at first.
        await(() -> list.getCount() == 10);
        main.findViewById(R.id.tv_find_your_bk_map_list).performClick();
        View loadMore = main.findViewById(R.id.btn_find_your_bk_map_load_more);
        list.setSelection(9);
        // After scrolling to row 9, idling 100 ms lets the load-more button appear; one tap brings
        // the count to 15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        assertEquals(15, list.getCount());
    }

    @Test
    public void milesAndPhoneFormatsInAMilesCountry() throws Exception {
        // Country 2 measures distance in miles and uses a different phone format.
        sync("2");
        Activity main = open(3).get();
        ListView list = main.findViewById(R.id.lv_find_your_bk);
        await(() -> names(list).equals("Main Street"));
        // The same distance in miles must appear in both the list row and the details screen.
        assertEquals("3186.76 mi", text(list.getAdapter().getView(0, null, list), R.id.tv_find_your_bk_restaurant_distance));
        list.performItemClick(null, 0, 0);
        View details = next(RestaurantDetailsActivity.class).getWindow().getDecorView();
        assertEquals("3186.76 mi", text(details, R.id.tv_delivery_restaurant_distance));
        assertEquals("(212) 555-0121", text(details, R.id.tv_delivery_restaurant_phone));
        RestaurantsModel bergen = new RestaurantsDatasource(app).findRestaurantById("121");
        // A number outside the local format is shown exactly as stored.
        bergen.setPhone("+47 55 00 07 01");
        details = Robolectric.buildActivity(RestaurantDetailsActivity.class,
                new Intent(app, RestaurantDetailsActivity.class).putExtra("restaurant", bergen)).setup().get().getWindow().getDecorView();
        assertEquals("+47 55 00 07 01", text(details, R.id.tv_delivery_restaurant_phone));
    }
}
