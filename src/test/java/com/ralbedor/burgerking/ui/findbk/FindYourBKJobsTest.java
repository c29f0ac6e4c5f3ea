package com.ralbedor.burgerking.ui.findbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.TestBackend;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.background.services.BackgroundServicesTest;
import com.ralbedor.burgerking.background.services.FetchAddressIntentService;
import com.ralbedor.burgerking.background.services.SyncData;
import com.ralbedor.burgerking.db.BurgerKingDBOpenHelper;
import com.ralbedor.burgerking.model.RestaurantsModel;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;
import com.ralbedor.burgerking.util.UtilityClass;
import com.squareup.picasso.PicassoProvider;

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
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Find Your BK from the main screen, on data synced from the backend stand-in, with a last known
 * location in central Dublin (restaurants 101-105 of Ireland around it).
 */
@RunWith(RobolectricTestRunner.class)
public class FindYourBKJobsTest {

    Application app;
    final Location here = new Location(LocationManager.GPS_PROVIDER);

    @Before
    public void setUp() throws Exception {
        TestBackend.baseUrl();
        app = RuntimeEnvironment.getApplication();
        BurgerKingDBOpenHelper.getInstance(app).delete(app);
        Robolectric.setupContentProvider(PicassoProvider.class);
        App.countryId = "1";
        UtilityClass.setCountryId(app, "1");
        UtilityClass.setOnboarding(app, "yes");
        Robolectric.buildService(SyncData.class).create().startCommand(0, 1);
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ban".equals(i.getAction())));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        here.setLatitude(53.3478);
        here.setLongitude(-6.2597);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long t0 = System.currentTimeMillis();
        try { await0(done); } finally { System.out.println("DBG await " + (System.currentTimeMillis() - t0) + " " + new Throwable().getStackTrace()[1]); }
    }
    static void await0(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The main screen, with the drawer entry at this position picked. */
    static ActivityController<NavigationDrawerActivity> openFromDrawer(int position) {
        long t0 = System.currentTimeMillis();
        ActivityController<NavigationDrawerActivity> main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        ((ListView) main.get().findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        System.out.println("DBG open " + (System.currentTimeMillis() - t0));
        return main;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((RestaurantsModel) list.getItemAtPosition(i)).getName());
        return names;
    }

    static GoogleMap map(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    static boolean openNow(String from, String to) {
        LocalTime now = LocalTime.now();
        return now.isAfter(LocalTime.parse(from)) && now.isBefore(LocalTime.parse(to));
    }

    @Test
    public void mapMarkersInfoWindowListSortedByDistanceAndDetails() throws Exception {
        Activity main = openFromDrawer(3).get();
        ListView list = main.findViewById(R.id.lv_find_your_bk);
        await(() -> list.getCount() == 5);
        MapView mapView = main.findViewById(R.id.map);
        GoogleMap map = map(mapView);
        await(() -> map.getMarkers().size() == 5);

        Marker cityCentre = map.getMarkers().stream().filter(m -> m.getTitle().equals("City Centre")).findFirst().get();
        map.performMarkerClick(cityCentre);
        View window = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("12 River Quay", text(window, R.id.tv_find_your_bk_restaurant_address1));
        assertEquals("0.23 km", text(window, R.id.tv_find_your_bk_restaurant_distance));
        assertEquals(openNow("10:00", "23:00") ? "Open" : "", text(window, R.id.tv_find_your_bk_restaurant_status));
        window.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(RestaurantDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("City Centre", ((RestaurantsModel) details.getSerializableExtra("restaurant")).getName());

        main.findViewById(R.id.tv_find_your_bk_map_list).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Map", text(main.getWindow().getDecorView(), R.id.tv_find_your_bk_map_list));
        assertEquals(Arrays.asList("City Centre", "Docklands Kiosk", "Harbour Road", "Northside Drive", "Airport"), names(list));
        View airport = list.getAdapter().getView(4, null, list);
        assertEquals("8.77 km", text(airport, R.id.tv_find_your_bk_restaurant_distance));
        assertEquals(openNow("00:00", "23:59") ? "Open" : "", text(airport, R.id.tv_find_your_bk_restaurant_status));
        list.performItemClick(null, 2, 2);
        assertEquals("Harbour Road", ((RestaurantsModel) shadowOf(app).getNextStartedActivity().getSerializableExtra("restaurant")).getName());
    }

    @Test
    @Config(shadows = BackgroundServicesTest.ListGeocoder.class)
    public void searchAddressLookupRecentreAndNothingFound() throws Exception {
        Activity main = openFromDrawer(3).get();
        ListView list = main.findViewById(R.id.lv_find_your_bk);
        await(() -> list.getCount() == 5);
        GoogleMap map = map(main.findViewById(R.id.map));

        EditText search = main.findViewById(R.id.et_find_your_bk_map_search);
        search.setText("harbour");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> list.getCount() == 1 && map.getMarkers().size() == 1);
        assertEquals("Harbour Road", names(list).get(0));

        search.setText("Nowhere Lane");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> app.getString(R.string.lable_not_found).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        main.findViewById(R.id.iv_find_your_bk_map_location).performClick();
        assertEquals(53.3478, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);

        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.iv_find_your_bk_map_current_location).performClick();
        Intent lookup = shadowOf(app).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), lookup.getComponent().getClassName());
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "River Quay");
        Field found = BackgroundServicesTest.ListGeocoder.class.getDeclaredField("found");
        found.setAccessible(true);
        found.set(null, Collections.singletonList(address));
        // Robolectric hands the result to the receiver on the calling thread, where a device posts
        // it to the receiver's Handler (the main thread): the service runs on the main thread here.
        Method handle = FetchAddressIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(FetchAddressIntentService.class, lookup).create().get(), lookup);
        ShadowLooper.idleMainLooper();
        assertEquals("River Quay", search.getText().toString());
    }

    @Test
    public void filtersAreSavedAppliedToListAndMapAndCleared() throws Exception {
        ActivityController<NavigationDrawerActivity> controller = openFromDrawer(3);
        Activity main = controller.get();
        ListView list = main.findViewById(R.id.lv_find_your_bk);
        await(() -> list.getCount() == 5);
        GoogleMap map = map(main.findViewById(R.id.map));

        main.findViewById(R.id.tv_find_your_bk_map_filters).performClick();
        controller.pause();
        Activity filters = Robolectric.buildActivity(FiltersActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        filters.findViewById(R.id.btn_filters_two_km).performClick();
        filters.findViewById(R.id.cb_filters_parking).performClick();
        filters.findViewById(R.id.ll_filters_apply).performClick();
        assertTrue(filters.isFinishing());
        controller.resume();
        await(() -> list.getCount() == 2 && map.getMarkers().size() == 2);
        assertEquals(Arrays.asList("City Centre", "Northside Drive"), names(list));

        controller.pause();
        filters = Robolectric.buildActivity(FiltersActivity.class).setup().get();
        assertEquals(Color.WHITE, ((TextView) filters.findViewById(R.id.btn_filters_two_km)).getCurrentTextColor());
        assertTrue(((CheckBox) filters.findViewById(R.id.cb_filters_parking)).isChecked());
        filters.findViewById(R.id.ll_filters_clear).performClick();
        assertEquals(null, UtilityClass.getFilters(app));
        controller.resume();
        await(() -> list.getCount() == 5 && map.getMarkers().size() == 5);
    }
}
