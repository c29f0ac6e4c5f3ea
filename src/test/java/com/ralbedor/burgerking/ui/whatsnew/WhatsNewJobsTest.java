/*
 * Drives the What's New screens under Robolectric through the same helpers as the coupon tests
 * (main, run, title, shared, listens, resyncThenPause). It covers opening the grid from the
 * navigation drawer, opening a promotion's detail pager from the grid or from a push intent, and
 * the grid's handling of broadcasts. The expected values are read back from the promotions stored
 * through PromotionsDatasource, from the shown views and from pushTokens() of TestBackend. Detail
 * activities are built by hand from the intent that Robolectric recorded, because a started
 * activity is only recorded, not launched.
 */
package com.ralbedor.burgerking.ui.whatsnew;

import static com.ralbedor.burgerking.TestBackend.pushTokens;
import static com.ralbedor.burgerking.ui.coupons.CouponsJobsTest.main;
import static com.ralbedor.burgerking.ui.coupons.CouponsJobsTest.run;
import static com.ralbedor.burgerking.ui.coupons.CouponsJobsTest.shared;
import static com.ralbedor.burgerking.ui.coupons.CouponsJobsTest.title;
import static com.ralbedor.burgerking.ui.coupons.CouponsJobsTest.listens;
import static com.ralbedor.burgerking.ui.coupons.CouponsJobsTest.resyncThenPause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.background.services.SyncData;
import com.ralbedor.burgerking.db.PromotionsDatasource;
import com.ralbedor.burgerking.model.PromotionsModel;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;
import com.ralbedor.burgerking.ui.coupons.CouponsJobsTest;
import com.ralbedor.burgerking.util.DateTimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** What's New grid and detail pager from the main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewJobsTest {

    /**
     * The application serves as Context for datasources and preferences, and shadowOf(app) reads
     * back the activities it was asked to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Reuses the coupon suite's reset step, so both suites begin each test from the same
        // setup.
        CouponsJobsTest.reset();
    }

    @Test
    public void gridShowsTodaysPromotionsAndOneOpensItsPage() throws Exception {
        NavigationDrawerActivity main = main(true);
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 1, 1); // What's New
        // Runs the work posted by the drawer click, such as committing the fragment, so the grid
        // and loading views below can be found.
        ShadowLooper.idleMainLooper();
        GridView grid = main.findViewById(R.id.gv_whatsnew);
        View loading = main.findViewById(R.id.tv_whatsnew_loadingmore);
        run(() -> grid.getAdapter() != null && loading.getVisibility() == View.GONE // "fan" of promotions
                && AppPreference.getisFirstLaunchServiceCompleted(app)); // restaurants too
        // The expected count comes from the same query the grid is compared with: findAll with "1"
        // and today's day index as a string.
        List<PromotionsModel> today = new PromotionsDatasource(app).findAll("1", String.valueOf(DateTimeUtils.getCurrentDayIndex()));
        assertEquals(today.size(), grid.getAdapter().getCount());

        // The click only records the start of the details activity, so the next lines fetch that
        // intent and build the activity from it.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        // The extra "promotion" carries the clicked position, 0 here; the default of -1 would show
        // that the extra is missing.
        assertEquals(0, open.getIntExtra("promotion", -1));
        WhatsNewDetailsFragmentActivity details = Robolectric.buildActivity(WhatsNewDetailsFragmentActivity.class, open).setup().get();
        assertEquals("New Spicy Burger", title(details, R.id.tv_whats_new_details_title));
        // The first fragment of the details pager holds the opened promotion's page, which reuses
        // the coupon-details view ids for description and restaurants.
        View page = details.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("New Spicy Burger now in restaurants.", ((TextView) page.findViewById(R.id.tv_coupon_details_desc)).getText().toString());
        TextView rests = page.findViewById(R.id.tv_coupon_details_list_of_restaurants);
        // The restaurant text is filled later, so wait for a newline; each restaurant line ends in
        // one, the last included.
        run(() -> rests.getText().toString().contains("\n"));
        assertEquals("12 River Quay, Dublin, Leinster\n4 Harbour Road, Dublin, Leinster\nTerminal 1, Departures, Dublin, Leinster\n",
                rests.getText().toString());
    }

    @Test
    public void pushedPromotionIsFetchedThenSwipeAndShareFollowThePage() throws Exception {
        CouponsJobsTest.synced();
        // With 303 removed locally, the activity must fetch it; id "303" and status "2" are the
        // fields the getPushData action of BackendServer reads, where "2" selects promotions.
        new PromotionsDatasource(app).removeById("303"); // not stored: asked of the server
        Intent push = new Intent(app, WhatsNewDetailsFragmentActivity.class)
                .putExtra("id", "303").putExtra("status", "2").putExtra("push_id", "push-303");
        WhatsNewDetailsFragmentActivity details = Robolectric.buildActivity(WhatsNewDetailsFragmentActivity.class, push).setup().get();
        // Waiting on the title covers the fetch, after which the promotion is also stored and its
        // push_id was sent as a token.
        run(() -> "Weekday Ice Cream".equals(title(details, R.id.tv_whats_new_details_title)));
        assertEquals("Weekday Ice Cream", new PromotionsDatasource(app).findPromotionById("303").getName());
        assertTrue(pushTokens().contains("push-303"));

        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(0);
        // Moving the pager to item 0 switches the title to that page's promotion, and sharing uses
        // that page's name.
        assertEquals("New Spicy Burger", title(details, R.id.tv_whats_new_details_title));
        details.findViewById(R.id.btn_whats_new_details_share).performClick();
        // The shared text is the page's name, a newline, then the sharing_text string.
        assertTrue(shared().startsWith("New Spicy Burger\n" + app.getString(R.string.sharing_text)));
    }

    @Test
    public void pushedPromotionFetchedIntoAnEmptyListShowsItsTitle() throws Exception {
        // Same push without the synced() step and without push_id; per the test's name the
        // promotion list starts empty here.
        Intent push = new Intent(app, WhatsNewDetailsFragmentActivity.class).putExtra("id", "303").putExtra("status", "2");
        WhatsNewDetailsFragmentActivity details = Robolectric.buildActivity(WhatsNewDetailsFragmentActivity.class, push).setup().get();
        // Waits on the database rather than the title, so the title must already match once the
        // row exists.
        run(() -> new PromotionsDatasource(app).findPromotionById("303") != null);
        assertEquals("Weekday Ice Cream", title(details, R.id.tv_whats_new_details_title));
    }

    @Test
    public void resyncLeftForAWhileListensOnlyWhileShownAndEnds() throws Exception {
        GridView grid = resyncThenPause(1, WhatsNewFragment.class).get().findViewById(R.id.gv_whatsnew);
        run(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0 && AppPreference.getisFirstLaunchServiceCompleted(app));
        // After the wait, no "fan" receiver remains registered for the fragment and the latest
        // dialog is no longer showing.
        assertFalse(listens(WhatsNewFragment.class, "fan") || ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void banAfterFirstLaunchIsFlaggedAndAnEmptyRefreshKeepTheGridInStepWithItsList() throws Exception {
        NavigationDrawerActivity main = main(false);
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 1, 1); // What's New
        ShadowLooper.idleMainLooper();
        GridView grid = main.findViewById(R.id.gv_whatsnew);
        // SyncData is started directly rather than through the drawer flow.
        app.startService(new Intent(app, SyncData.class));
        run(() -> grid.getAdapter() != null);
        AppPreference.setFirstLaunch(app, true); // a "ban" now also checks the loading, with no "fan" receiver
        // Empties the stored promotions so the refresh that "ban" triggers finds nothing.
        new PromotionsDatasource(app).removeAll();
        app.sendBroadcast(new Intent("ban"));
        // Lets the broadcast receivers and the refresh they post run before the checks.
        ShadowLooper.idleMainLooper();
        // Both the adapter and the static WhatsNewFragment.promotions list must be empty, so the
        // grid and its backing list stay in step.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, WhatsNewFragment.promotions.size());
    }
}
