/*
 * Runs each background service against the shared backend server and checks what it leaves behind:
 * table row counts, preference flags, broadcasts and the next service it starts. setUp resets the
 * database, the country id and Picasso before every test; serve() restarts the server on the same
 * port with an edited copy of the data file and sets dataChanged, so restoreData() goes back to
 * the default data for the tests after it. Each test starts a service and then waits with await(),
 * which fails the test if its condition does not hold within the 15 s that until() allows.
 */
package com.ralbedor.burgerking.background.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.TestBackend;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.db.BurgerKingDBOpenHelper;
import com.ralbedor.burgerking.db.CouponsDatasource;
import com.ralbedor.burgerking.db.DownloadedCountriesDatasource;
import com.ralbedor.burgerking.util.ExceptionHelper;
import com.ralbedor.burgerking.util.UtilityClass;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The background services against the backend stand-in: Retrofit answers on its own threads, so
 * each check polls (running the main looper, where the AsyncTasks finish) for a bounded time.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /**
     * Relative to the working directory; it is also the data restoreData() serves again.
     */
    private static final String DATA = "stubs/backend/backend-data.json";
    private Application app;
    /**
     * The server lives for the whole JVM, so data changed in one test would be seen by every later
     * test unless restored.
     */
    private boolean dataChanged;

    @Before
    public void setUp() {
        TestBackend.baseUrl();
        app = RuntimeEnvironment.getApplication();
        // Clears the stored data so the exact row counts below hold in every test.
        BurgerKingDBOpenHelper.getInstance(app).delete(app);
        // Robolectric installs no manifest provider; Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // countryId is static and kept between tests, so each one starts from country 1.
        App.countryId = "1";
    }

    @After
    public void restoreData() throws Exception {
        if (dataChanged) TestBackend.restart(DATA);
    }

    /** Restarts the stand-in serving its data file with a change made to it. */
    private void serve(Consumer<JsonObject> change) throws Exception {
        // Always starts from the default file, so edits from an earlier serve() do not carry over.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        // A temporary copy, removed at JVM exit, leaves the default file unchanged.
        File file = File.createTempFile("backend-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Restarted on the same port, so the base URL the app already uses stays valid.
        TestBackend.restart(file.getPath());
        dataChanged = true;
    }

    /**
     * Returns the entry itself from the parsed tree, so edits to it are written out; a missing id
     * fails at once with the list and id named.
     */
    private static JsonObject item(JsonObject data, String list, String id) {
        for (int i = 0; i < data.getAsJsonArray(list).size(); i++) {
            JsonObject o = data.getAsJsonArray(list).get(i).getAsJsonObject();
            if (o.get("id").getAsString().equals(id)) return o;
        }
        throw new AssertionError(list + " " + id);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // A false from until(), the 15 s running out, becomes a failed assertion.
        assertTrue(TestBackend.until(done));
    }

    private long rows(String table, String where) {
        // A null where counts every row of the table.
        return DatabaseUtils.queryNumEntries(BurgerKingDBOpenHelper.getInstance(app).getReadableDatabase(), table, where);
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // The list holds every broadcast sent so far and is not emptied, so counts grow over a
        // test.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found.add(intent);
        }
        return found;
    }

    private String nextStartedService() {
        // Takes the start off the queue, so repeated calls walk the starts in order.
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void firstLaunchSyncFillsEachTableOfTheCountry() throws Exception {
        Robolectric.buildService(FirstLaunchSyncData.class).create().startCommand(0, 1);
        await(() -> AppPreference.getisFirstLaunchServiceCompleted(app));

        assertEquals(4, rows("coupons", null)); // coupon 205 is marked deleted
        assertTrue(rows("coupons_schedule", null) > 0);
        assertEquals(3, rows("promotions", null));
        assertEquals(3, rows("categories", null));
        assertEquals(6, rows("products", null));
        assertEquals(5, rows("restaurants", null)); // restaurant 106 is marked deleted
        assertEquals(0, rows("restaurants", "restaurant_id=106"));
        assertEquals(33, rows("restaurants_opening_hours", null)); // each day once
        assertEquals(10, rows("restaurants_closing_hours", null));
        assertEquals(15, rows("restaurant_facilities", null));
        assertTrue(rows("restaurants_closing_hours", "restaurant_schedule_res_id=101") > 0);
        assertEquals(9, rows("facilities", null)); // 8 from the server and Delivery
        assertTrue(rows("restaurant_facilities", "restaurant_facilities_restaurant_id=101 AND restaurant_facilities_facilities_id=9") > 0);
        assertFalse(AppPreference.getFirstLaunch(app));
        // Country 1 is recorded as downloaded.
        assertEquals("1", new DownloadedCountriesDatasource(app).findCountryById("1"));
        assertFalse(broadcasts("fan").isEmpty());
        assertEquals(SyncData.class.getName(), nextStartedService());
    }

    @Test
    public void furtherPageFetchedWhileTheTotalSaysSoAndEmptyTypesEnd() throws Exception {
        serve(data -> {
            JsonArray facilities = data.getAsJsonArray("facilities");
            // Thirteen copies of the first facility with ids 11 to 23, added to the 8 served: 21
            // in all.
            for (int id = 11; id <= 23; id++) {
                JsonObject facility = facilities.get(0).getAsJsonObject().deepCopy();
                facility.addProperty("id", String.valueOf(id));
                facilities.add(facility);
            }
        });
        App.countryId = "3"; // no coupons, promotions, categories or restaurants: each type ends on its 204
        Robolectric.buildService(FirstLaunchSyncData.class).create().startCommand(0, 1);
        await(() -> AppPreference.getisFirstLaunchServiceCompleted(app));

        assertEquals(2, AppPreference.getFacLastIndex(app)); // 21 facilities: two pages of 20
        // 21 served plus one, as in the first test where 8 served give 9 rows.
        assertEquals(22, rows("facilities", null));
        // Id 9 is stored once although the facilities came in two pages.
        assertEquals(1, rows("facilities", "facility_id=9"));
        assertEquals(0, rows("coupons", null));
    }

    @Test
    public void facilitiesFocusedSyncEndsAndARestartFetchesTheProductsLeft() throws Exception {
        ServiceController<FirstLaunchSyncData> sync = Robolectric.buildService(FirstLaunchSyncData.class).create();
        // The service is created, and the broadcast delivered by idling the looper, before
        // startCommand, so the focus on facilities is set when the sync begins.
        app.sendBroadcast(new Intent("PriorityTab").putExtra("focuseTab", "facilities"));
        ShadowLooper.idleMainLooper();
        sync.startCommand(0, 1);
        await(() -> AppPreference.getisFirstLaunchServiceCompleted(app));

        // The app died while products were fetched: the categories are stored, no product is.
        BurgerKingDBOpenHelper.getInstance(app).getWritableDatabase().delete("products", null, null);
        AppPreference.setProcessedProductList(app, new ArrayList<>());
        AppPreference.setisFirstLaunchServiceCompleted(app, false);
        // A new run with the categories stored and no product processed has to fetch all 6
        // products.
        Robolectric.buildService(FirstLaunchSyncData.class).create().startCommand(0, 1);
        await(() -> AppPreference.getisFirstLaunchServiceCompleted(app));
        assertEquals(6, rows("products", null));
    }

    @Test
    public void eachTypeStoresItsOwnPageAndACategoriesPageWithoutItsListEnds() throws Exception {
        // Stopping the server without restarting frees its port for the handler server below;
        // dataChanged brings the default data back afterwards.
        TestBackend.restart(null);
        dataChanged = true;
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(TestBackend.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"))), 0);
        server.createContext("/", exchange -> {
            // The query is just methodName=..., so what remains is the action name, such as
            // couponsModel.
            String action = exchange.getRequestURI().getQuery().replace("methodName=", "");
            asked.add(action);
            // The promotions answer is held for 2 s, so the connectivity broadcast is sent while
            // the sync is still running.
            if (action.equals("promotionsModel")) LockSupport.parkNanos(2_000_000_000L);
            // Categories get a total but no list, promotions an empty list, and every other action
            // status 204 with null data.
            String data = action.equals("categoriesModel") ? "{\"total\":\"1\"}"
                    : action.equals("promotionsModel") ? "{\"total\":\"1\",\"promotions\":[]}" : null;
            // For example an unknown action gets {"status":204,"message":"","data":null}.
            byte[] body = ("{\"status\":" + (data == null ? 204 : 200) + ",\"message\":\"\",\"data\":" + data + "}").getBytes();
            // The first coupons request fails.
            exchange.sendResponseHeaders(asked.indexOf("couponsModel") == asked.size() - 1 ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            AppPreference.setCpTotal(app, 100); // five pages, two stored: page 3 fails once
            AppPreference.setCpLastIndex(app, 2);
            Robolectric.buildService(FirstLaunchSyncData.class).create().startCommand(0, 1);
            await(() -> asked.contains("promotionsModel"));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // coupons page 3 again
            await(() -> AppPreference.getisFirstLaunchServiceCompleted(app));
            // Both page indexes end at 1 although promotions came back empty and the categories
            // page had no list.
            assertEquals(1, AppPreference.getPROLastIndex(app));
            assertEquals(1, AppPreference.getCatLastIndex(app));
        } finally {
            // Stopped in finally so restoreData() can start the default server on this port.
            server.stop(0);
        }
    }

    @Test
    public void regularSyncPicksUpChangesAndRemovesDeletedItems() throws Exception {
        Robolectric.buildService(SyncData.class).create().startCommand(0, 1);
        // Broadcasts are not consumed, so the first sync is done at one "ban" and the second at
        // two.
        await(() -> broadcasts("ban").size() == 1);
        assertTrue(broadcasts("ban").get(0).getBooleanExtra("isLoadingComplete", false));
        assertEquals(4, rows("countries", null));
        assertEquals(4, rows("coupons", null));
        assertEquals(5, rows("restaurants", null));

        serve(data -> {
            item(data, "coupons", "203").addProperty("name", "Two for one");
            item(data, "coupons", "203").addProperty("datetimeUpdated", "2025-01-01 10:00:00");
            item(data, "restaurants", "104").addProperty("isDeleted", "yes");
            item(data, "restaurants", "104").addProperty("datetimeUpdated", "2025-01-01 10:00:00");
        });
        Robolectric.buildService(SyncData.class).create().startCommand(0, 1);
        await(() -> broadcasts("ban").size() == 2);

        assertEquals("Two for one", new CouponsDatasource(app).findCouponById("203").getName());
        // Restaurant 104, marked deleted on the server, is removed locally: 5 rows become 4.
        assertEquals(4, rows("restaurants", null));
        assertEquals(0, rows("restaurants", "restaurant_id=104"));
    }

    private static void settings(JsonObject data, String version, String critical) {
        // Both values are written as strings into the settings object of the served data.
        data.getAsJsonObject("settings").addProperty("androidVersion", version);
        data.getAsJsonObject("settings").addProperty("isCritical", critical);
    }

    @Test
    public void updateFlagFollowsBkSettings() throws Exception {
        serve(data -> settings(data, "3.1.0", "1"));
        // onHandleWork is called directly, so no job scheduling is involved.
        Robolectric.buildService(ApplicationUpdateService.class).create().get().onHandleWork(new Intent());
        await(() -> UtilityClass.isUpdateRequired(app));

        serve(data -> settings(data, "2.9.1", "1")); // the installed version
        Robolectric.buildService(ApplicationUpdateService.class).create().get().onHandleWork(new Intent());
        await(() -> !UtilityClass.isUpdateRequired(app));
        // The test expects "2.10" to count as newer than the installed 2.9.1, so versions compare
        // part by part as numbers: 10 is above 9, though as text "2.10" sorts before "2.9.1".
        serve(data -> settings(data, "2.10", "1"));
        Robolectric.buildService(ApplicationUpdateService.class).create().get().onHandleWork(new Intent());
        await(() -> UtilityClass.isUpdateRequired(app));

        // serve() starts again from the default data, so only isCritical changes here and the
        // served version is the default one.
        serve(data -> data.getAsJsonObject("settings").addProperty("isCritical", "0"));
        Robolectric.buildService(ApplicationUpdateService.class).create().get().onHandleWork(new Intent());
        await(() -> !UtilityClass.isUpdateRequired(app));
    }

    @Test
    public void colourSwitchFollowsCheckfilter() throws Exception {
        App.isCouponColorOn = false;
        // The colour service is the first start setupBackgroundServices makes when the flag is
        // off.
        App.setupBackgroundServices();
        assertEquals(CouponsColorCodeService.class.getName(), nextStartedService());

        // Only created, with no start command: creating it is enough for the flag to follow the
        // server.
        Robolectric.buildService(CouponsColorCodeService.class).create();
        await(() -> App.isCouponColorOn); // country 1: "1"
        App.countryId = "2";
        Robolectric.buildService(CouponsColorCodeService.class).create();
        await(() -> !App.isCouponColorOn); // country 2: "0"
    }

    @Test
    public void onboardingFetchStoresCouponsSetsItsFlagsAndBroadcasts() throws Exception {
        UtilityClass.setPushNotificationSetting(app, "yes");
        Robolectric.buildService(OnBoardingFetchDataService.class).create().startCommand(0, 1);
        await(() -> OnBoardingFetchDataService.isCompleted);

        assertTrue(AppPreference.getIsOnboardLoadingComplete(app));
        assertEquals(4, rows("coupons", null));
        assertTrue(broadcasts("ban").get(0).getBooleanExtra("isLoadingComplete", false));
        assertEquals(FirstLaunchSyncData.class.getName(), nextStartedService());
    }

    /** The services' Geocoder answers from this list. */
    @Implements(Geocoder.class)
    public static class ListGeocoder {
        /**
         * Static, set by the test before each lookup.
         */
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns the list as set, whatever the coordinates and maxResults.
            return found;
        }
    }

    @Test
    @Config(shadows = ListGeocoder.class)
    public void addressLookupHandsBackTheAddressOrTheFailure() {
        List<String> results = new ArrayList<>();
        // With a null handler, onReceiveResult runs at once on the sending thread, so results is
        // filled by the time onHandleIntent returns.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                results.add(code + ":" + data.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY"));
            }
        };
        Location location = new Location("gps");
        location.setLatitude(53.3498);
        location.setLongitude(-6.2603);
        Intent intent = new Intent()
                .putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", receiver)
                .putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", location);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 River Quay");
        address.setAddressLine(1, "Dublin");
        // One service instance handles both intents.
        FetchAddressIntentService service = Robolectric.buildService(FetchAddressIntentService.class).create().get();

        ListGeocoder.found = Collections.singletonList(address);
        service.onHandleIntent(intent);
        ListGeocoder.found = Collections.emptyList();
        service.onHandleIntent(intent);

        // Code 0 carries the address lines joined with the platform line separator; code 1 carries
        // the no-address message.
        assertEquals("0:12 River Quay" + System.getProperty("line.separator") + "Dublin", results.get(0));
        assertEquals("1:" + app.getString(R.string.no_address_found), results.get(1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void exceptionMailReachesTheStandIn() throws Exception {
        ExceptionHelper.sendException(this, new Exception("Invalid params"), "In methodName=couponsModel");
        // Kept as a plain Object in the system properties, so its mails list is read by
        // reflection.
        Object server = System.getProperties().get("bk.backend.server");
        List<String> mails = (List<String>) server.getClass().getMethod("mails").invoke(server);
        // Polls until the server has a mail that starts with the expected prefix and names the
        // failing call.
        await(() -> mails.stream().anyMatch(m -> m.startsWith("BurgerKing Android") && m.contains("In methodName=couponsModel")));
    }
}
