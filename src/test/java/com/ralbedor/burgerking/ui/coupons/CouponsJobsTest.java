/*
 * Tests the coupons grid, coupon details, and the grids' refresh on sync broadcasts by running the
 * app's real sync services under Robolectric. The public static helpers set up these runs. reset()
 * deletes the database and clears the static screen and service flags. run() pumps the main looper
 * and starts by hand each service the app asked for, until a condition holds. main(), synced(),
 * listens() and resyncThenPause() build common starting points. The services map keeps each
 * service's controller across run() calls until that service stops itself, and reset() must clear
 * it between tests.
 */
package com.ralbedor.burgerking.ui.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.TestBackend;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.background.services.FirstLaunchSyncData;
import com.ralbedor.burgerking.background.services.SyncData;
import com.ralbedor.burgerking.db.BurgerKingDBOpenHelper;
import com.ralbedor.burgerking.db.CouponsDatasource;
import com.ralbedor.burgerking.db.PromotionsDatasource;
import com.ralbedor.burgerking.model.CouponsModel;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;
import com.ralbedor.burgerking.ui.whatsnew.WhatsNewFragment;
import com.ralbedor.burgerking.util.DateTimeUtils;
import com.ralbedor.burgerking.util.UtilityClass;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Coupons screens and the grids' sync broadcasts, against the backend stand-in (helpers shared with WhatsNewJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class CouponsJobsTest {

    /**
     * One controller per service class name, so a second start request reaches onStartCommand of
     * the same instance, as on a device; static, so reset() must empty it.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Static fields of the app and of the screens outlive a single test, so every test begins
        // with reset().
        reset();
    }

    /** Fresh database, country 1 (Ireland), static screen state cleared. */
    public static void reset() {
        TestBackend.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        BurgerKingDBOpenHelper.getInstance(app).delete(app);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Marks the user as onboarded so the main activity shows its screens directly.
        UtilityClass.setOnboarding(app, "yes");
        App.countryId = "1";
        // The colour switch starts off; tests that need it on wait for a sync to set it, or set it
        // themselves.
        App.isCouponColorOn = false;
        FirstLaunchSyncData.isServiceRunning = false;
        // Clears the static lists the screens keep between instances, so a grid cannot show an
        // earlier test's coupons or promotions.
        CouponsFragment.mCoupons = null;
        WhatsNewFragment.promotions = null;
        services.clear();
    }

    /** Runs the main looper and the services the app starts until done (15 s at most). */
    public static void run(BooleanSupplier done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives up after 15 s; the final assertion then fails the test instead of letting it hang.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Intent intent;
            // Robolectric only records startService calls, so each queued intent is taken here and
            // delivered to a service built on its first request.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
                // Flags 0 and start id 1 for every start; the service cannot tell repeated starts
                // apart by id.
                services.get(name).withIntent(intent).startCommand(0, 1);
            }
            // destroy() returns its controller, which is never null, so the condition holds
            // exactly for services that stopped themselves; they are destroyed and dropped, and
            // the next request builds a new one.
            services.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
            // A short sleep gives network and background threads time to make progress between
            // looper passes.
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The main screen of an onboarded user, on its first launch (sync not run yet) or later. */
    public static NavigationDrawerActivity main(boolean firstLaunch) {
        // Stored before the activity is built, because the activity reads it while starting.
        AppPreference.setFirstLaunch(RuntimeEnvironment.getApplication(), firstLaunch);
        return Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
    }

    /** The first-launch sync run with no screen open. */
    public static void synced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is only queued; run() creates and starts the service and waits until it
        // records its completion.
        app.startService(new Intent(app, FirstLaunchSyncData.class));
        run(() -> AppPreference.getisFirstLaunchServiceCompleted(app));
    }

    public static String title(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Expects the latest started activity to be a share chooser. The wrapped intent in
     * EXTRA_INTENT holds the shared text, so a share must have been started just before.
     */
    public static String shared() {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static List<String> names(List<CouponsModel> coupons) {
        List<String> names = new ArrayList<>();
        for (CouponsModel coupon : coupons) names.add(coupon.getName());
        return names;
    }

    /** Whether a receiver of the given screen is registered for the action. */
    public static boolean listens(Class<?> screen, String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).stream()
                .anyMatch(r -> r.getClass().getName().startsWith(screen.getName() + "$"));
    }

    /** A re-sync tapped on the open screen, which then pauses: it stops listening, and listens again once resumed. */
    public static ActivityController<NavigationDrawerActivity> resyncThenPause(int screen, Class<?> fragment) {
        // Not a first launch, so the activity opens without starting the first-launch sync.
        AppPreference.setFirstLaunch(RuntimeEnvironment.getApplication(), false);
        ActivityController<NavigationDrawerActivity> main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        ((ListView) main.get().findViewById(R.id.list_slidermenu)).performItemClick(null, screen, screen);
        ShadowLooper.idleMainLooper();
        // Tapping refresh starts a re-sync and registers the "fan" receiver, which the pause below
        // must remove.
        main.get().findViewById(R.id.imgBtnNavBarRight).performClick();
        assertTrue(listens(fragment, "fan"));
        main.pause();
        assertFalse(listens(fragment, "fan") || listens(fragment, "ban"));
        main.resume();
        assertTrue(listens(fragment, "fan") && listens(fragment, "ban"));
        return main;
    }

    /**
     * Several pages can exist in the pager at once, so the page is found by its description
     * starting with the name and a colon. An AssertionError is thrown if no page matches.
     */
    private static View page(CouponDetailsFragmentActivity details, String name) {
        for (androidx.fragment.app.Fragment f : details.getSupportFragmentManager().getFragments()) {
            TextView desc = f.getView() == null ? null : f.getView().findViewById(R.id.tv_coupon_details_desc);
            if (desc != null && desc.getText().toString().startsWith(name + ":")) return f.getView();
        }
        throw new AssertionError("no page for " + name);
    }

    @Test
    public void gridShowsTodaysCouponsAsTheFirstLaunchSyncSendsThem() throws Exception {
        NavigationDrawerActivity main = main(true);
        GridView grid = main.findViewById(R.id.gv_coupons);
        View loading = main.findViewById(R.id.tv_coupons_loadingmore);
        assertEquals(View.VISIBLE, loading.getVisibility());
        run(() -> grid.getAdapter() != null && loading.getVisibility() == View.GONE);
        // Only coupons stored for country 1 and today's day index are expected, in the same order
        // as the fragment's list.
        List<String> today = names(new CouponsDatasource(app).findAll("1", String.valueOf(DateTimeUtils.getCurrentDayIndex())));
        assertTrue(today.contains("Double Cheese Deal"));
        assertEquals(today, names(CouponsFragment.mCoupons));
        assertEquals(today.size(), grid.getAdapter().getCount());
    }

    @Test
    public void refreshResyncsWhenOnlineAndWarnsWhileSyncingOrOffline() throws Exception {
        NavigationDrawerActivity main = main(false);
        View refresh = main.findViewById(R.id.imgBtnNavBarRight);
        GridView grid = main.findViewById(R.id.gv_coupons);
        // Not a first launch and nothing synced, so the grid has no adapter until a sync runs.
        assertNull(grid.getAdapter()); // nothing stored yet

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, tapping refresh only shows the connection error toast; the saved
        // network is put back afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        refresh.performClick();
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);

        refresh.performClick();
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The most recent start carries "re-sync" set to 1, which tells this start apart from the
        // first-launch sync.
        assertEquals(1, started.get(started.size() - 1).getIntExtra("re-sync", 0));
        // Once the service marks itself running, a second tap must show the wait message instead
        // of starting again.
        run(() -> FirstLaunchSyncData.isServiceRunning);
        refresh.performClick();
        assertEquals(app.getString(R.string.alter_syncing_wait), ShadowToast.getTextOfLatestToast());
        // Waits for both a filled grid and the end of the sync; the grid count must then match the
        // fragment's list.
        run(() -> grid.getAdapter().getCount() > 0 && !FirstLaunchSyncData.isServiceRunning);
        assertEquals(CouponsFragment.mCoupons.size(), grid.getAdapter().getCount());
    }

    @Test
    public void tappedCouponOpensItsPageWithCodeAndRestaurants() throws Exception {
        NavigationDrawerActivity main = main(true);
        // all synced and the colour switch read (country 1: on), no service left running
        run(() -> AppPreference.getisFirstLaunchServiceCompleted(app) && App.isCouponColorOn && services.isEmpty());
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 0, 0); // Coupons again
        ShadowLooper.idleMainLooper();
        ((GridView) main.findViewById(R.id.gv_coupons)).performItemClick(null, 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(0, open.getIntExtra("couponPosition", -1));

        CouponDetailsFragmentActivity details = Robolectric.buildActivity(CouponDetailsFragmentActivity.class, open).setup().get();
        assertEquals("Double Cheese Deal", title(details, R.id.tv_coupon_details_title));
        View page = page(details, "Double Cheese Deal");
        TextView code = page.findViewById(R.id.tv_coupon_details_code);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals("DC201", code.getText().toString()); // tracking "code"
        TextView rests = page.findViewById(R.id.tv_coupon_details_list_of_restaurants);
        // The restaurant list is filled asynchronously, so the test waits for the first line break
        // before checking both addresses.
        run(() -> rests.getText().toString().contains("\n"));
        assertEquals("12 River Quay, Dublin, Leinster\n4 Harbour Road, Dublin, Leinster\n", rests.getText().toString());
    }

    @Test
    public void pushedCouponIsFetchedThenSwipeAndShareFollowThePage() throws Exception {
        synced();
        // Removing coupon 202 means the details screen must ask the server for it, store it, and
        // report the push id.
        new CouponsDatasource(app).removeById("202"); // not stored: asked of the server
        App.isCouponColorOn = true;
        Intent push = new Intent(app, CouponDetailsFragmentActivity.class)
                .putExtra("id", "202").putExtra("status", "1").putExtra("push_id", "push-202");
        // The push intent carries the coupon id, status and push id instead of a grid position.
        CouponDetailsFragmentActivity details = Robolectric.buildActivity(CouponDetailsFragmentActivity.class, push).setup().get();
        run(() -> "Breakfast Combo".equals(title(details, R.id.tv_coupon_details_title)));
        assertEquals("Breakfast Combo", new CouponsDatasource(app).findCouponById("202").getName());
        assertTrue(TestBackend.pushTokens().contains("push-202"));
        TextView code = page(details, "Breakfast Combo").findViewById(R.id.tv_coupon_details_code);
        assertEquals("Yellow", code.getText().toString()); // colour code #F3EC19
        assertEquals(0xFFF3EC19, code.getCurrentTextColor());

        ((androidx.viewpager.widget.ViewPager) details.findViewById(R.id.pager)).setCurrentItem(0);
        assertEquals("Double Cheese Deal", title(details, R.id.tv_coupon_details_title));
        details.findViewById(R.id.ib_coupon_details_share).performClick();
        assertTrue(shared().startsWith("Double Cheese Deal\n" + app.getString(R.string.sharing_text)));

        App.isCouponColorOn = false; // switch off: no code row
        // A new details activity built from the same push intent, with the switch off, must hide
        // the code row.
        code = page(Robolectric.buildActivity(CouponDetailsFragmentActivity.class, push).setup().get(), "Breakfast Combo")
                .findViewById(R.id.tv_coupon_details_code);
        assertEquals(View.GONE, code.getVisibility());
    }

    @Test
    public void pushedCouponFetchedIntoAnEmptyListShowsItsTitle() throws Exception {
        // Nothing is synced here, so the details screen opens on an empty list and shows the
        // fetched coupon once it is stored.
        Intent push = new Intent(app, CouponDetailsFragmentActivity.class).putExtra("id", "202").putExtra("status", "1");
        CouponDetailsFragmentActivity details = Robolectric.buildActivity(CouponDetailsFragmentActivity.class, push).setup().get();
        run(() -> new CouponsDatasource(app).findCouponById("202") != null);
        assertEquals("Breakfast Combo", title(details, R.id.tv_coupon_details_title));
    }

    @Test
    public void resyncLeftForAWhileListensOnlyWhileShownAndEnds() throws Exception {
        // After the paused and resumed re-sync completes, no "fan" receiver may remain and the
        // latest dialog must no longer be showing.
        GridView grid = resyncThenPause(0, CouponsFragment.class).get().findViewById(R.id.gv_coupons);
        run(() -> grid.getAdapter().getCount() > 0 && AppPreference.getisFirstLaunchServiceCompleted(app));
        assertFalse(listens(CouponsFragment.class, "fan") || ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshedGridRebindsReplacedRowsAndEmptiesWithItsList() throws Exception {
        NavigationDrawerActivity main = main(false);
        GridView grid = main.findViewById(R.id.gv_coupons);
        // SyncData is started directly, bypassing the refresh button; run() creates it and waits
        // for the grid to get an adapter.
        app.startService(new Intent(app, SyncData.class));
        run(() -> grid.getAdapter() != null);
        Adapter adapter = grid.getAdapter();
        View row = adapter.getView(0, null, grid);
        ImageView image = row.findViewById(R.id.iv_coupons_image);
        // Marks the first row's image, so a rebind of the row can be seen when the mark
        // disappears.
        image.setImageDrawable(new ColorDrawable(0xFFFF0000)); // the first coupon's image loaded
        CouponsDatasource stored = new CouponsDatasource(app);
        // Removing the first coupon and sending "ban" reloads the list. Passing the old row as the
        // view to reuse then rebinds it to the coupon now at position 0.
        stored.removeById(CouponsFragment.mCoupons.get(0).getId());
        app.sendBroadcast(new Intent("ban"));
        ShadowLooper.idleMainLooper();
        adapter.getView(0, row, grid);
        assertNull(image.getDrawable()); // rebound: the old image is gone, the new coupon's is asked for

        // With the first-launch flag set and every coupon removed, a "ban" must leave both the
        // grid and the static list empty.
        AppPreference.setFirstLaunch(app, true); // a "ban" now also checks the loading, with no "fan" receiver
        stored.removeAllCouponsData();
        app.sendBroadcast(new Intent("ban"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, CouponsFragment.mCoupons.size());
    }

    @Test
    public void banBroadcastRefreshesBothGrids() throws Exception {
        NavigationDrawerActivity main = main(false);
        GridView coupons = main.findViewById(R.id.gv_coupons);
        assertNull(coupons.getAdapter());
        app.startService(new Intent(app, SyncData.class));
        run(() -> coupons.getAdapter() != null);

        // Emptying promotions makes What's New start with no adapter, so the adapter that appears
        // later comes from the second sync.
        new PromotionsDatasource(app).removeAll();
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 1, 1); // What's New
        ShadowLooper.idleMainLooper();
        GridView promotions = main.findViewById(R.id.gv_whatsnew);
        assertNull(promotions.getAdapter());
        app.startService(new Intent(app, SyncData.class));
        run(() -> promotions.getAdapter() != null);
        assertEquals(WhatsNewFragment.promotions.size(), promotions.getAdapter().getCount());
    }
}
