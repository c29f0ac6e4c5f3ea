/*
 * Drives the main drawer activity under Robolectric for several country ids. It checks the
 * drawer's open and close buttons, the entries and the screens they open, the refresh on a "ban"
 * broadcast, the first-launch sync service, and topic subscription after onboarding. Before each
 * test the countries array is read from the backend data file and stored in a freshly deleted
 * database, so the activity finds them as it would after launch. open() must set the static
 * country id before the activity is built, because the activity reads it while starting.
 */
package com.ralbedor.burgerking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.burgerking.BKBrazilapplink.BKBrazilappOpenlinkActivity;
import com.ralbedor.burgerking.BKMexicoLink.BKMexicoappOpenlinkActivity;
import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.TestBackend;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.background.services.FirstLaunchSyncData;
import com.ralbedor.burgerking.db.BurgerKingDBOpenHelper;
import com.ralbedor.burgerking.db.CountriesDatasource;
import com.ralbedor.burgerking.model.CountriesModel;
import com.ralbedor.burgerking.ui.coupons.CouponsFragment;
import com.ralbedor.burgerking.ui.delivery.DeliveryFragment;
import com.ralbedor.burgerking.ui.findbk.FindYourBKMapFragment;
import com.ralbedor.burgerking.ui.menu.MenuFragment;
import com.ralbedor.burgerking.ui.settings.SettingsFragment;
import com.ralbedor.burgerking.ui.whatsnew.WhatsNewFragment;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The main screen and its drawer, for the stand-in's countries (only Ireland delivers). */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerJobsTest {

    /**
     * The Robolectric application, used for the database, broadcasts and the started-service and
     * activity queues.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept after setUp so a test can change one country and store it again.
     */
    private ArrayList<CountriesModel> countries;
    /**
     * Replaced by each call to open(); helpers read their views from the latest activity.
     */
    private NavigationDrawerActivity main;

    @Before
    public void setUp() throws Exception {
        TestBackend.baseUrl();
        // Deletes the database so rows written by an earlier test cannot change the entries seen
        // here.
        BurgerKingDBOpenHelper.getInstance(app).delete(app);
        // Registers Picasso's content provider, which Picasso uses to obtain its context before
        // any image loads.
        Robolectric.setupContentProvider(PicassoProvider.class);
        String data = new String(Files.readAllBytes(Paths.get("stubs/backend/backend-data.json")), "UTF-8");
        // Gson needs the TypeToken to keep the list's element type, which erasure would otherwise
        // lose.
        countries = new Gson().fromJson(JsonParser.parseString(data).getAsJsonObject().get("countries"),
                new TypeToken<ArrayList<CountriesModel>>() { }.getType());
        new CountriesDatasource(app).insertAll(countries); // as the launcher stores them
    }

    @After
    public void tearDown() { // statics and the open database outlive the test
        BurgerKingDBOpenHelper.getInstance(app).delete(app);
        App.onBoarding = false;
    }

    /**
     * Builds the activity through create, start and resume, then drains the main looper so work
     * the activity posted has run before any assertion.
     */
    private void open(String countryId, Intent intent) {
        App.countryId = countryId;
        main = Robolectric.buildActivity(NavigationDrawerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    /**
     * Builds each row through the adapter with no view to reuse, then reads its name. The result
     * therefore reflects the adapter's current data, not rows the ListView may have laid out
     * earlier.
     */
    private List<String> entries() {
        ListView list = (ListView) view(R.id.list_slidermenu);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_navigation_drawer_menu_name)).getText().toString());
        }
        return names;
    }

    /**
     * Looks the id up from the activity's root, while entries() looks the same id up inside each
     * row.
     */
    private String title() {
        return ((TextView) view(R.id.tv_navigation_drawer_menu_name)).getText().toString();
    }

    /**
     * The row's position doubles as its id; idling the looper lets the fragment change the click
     * starts take effect.
     */
    private void pick(int position) {
        ((ListView) view(R.id.list_slidermenu)).performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerOpensFromBothMenuButtonsAndClosesFromBothCloseButtons() {
        open("1", null);
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        // Each pair is one opening button and one closing button, crossed between the two pairs so
        // both menu buttons and both close buttons are covered.
        int[][] pairs = {{R.id.btn_navigation_drawer_menu_icon, R.id.ib_close}, {R.id.ib_navigation_drawer_menu_icon, R.id.btn_close}};
        for (int[] pair : pairs) {
            for (int button : pair) {
                view(button).performClick();
                // Sixty 16 ms steps give about a second of animation time, and each computeScroll
                // moves the drawer one step further.
                for (int frame = 0; frame < 60; frame++) { // the slide's frames (Robolectric draws none)
                    ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                    drawer.computeScroll();
                }
                // The first button of a pair opens the drawer and the second closes it; rl_close
                // is visible only while the drawer is open.
                boolean opening = button == pair[0];
                assertEquals(opening, drawer.isDrawerOpen(view(R.id.list_slidermenu)));
                assertEquals(opening ? View.VISIBLE : View.GONE, view(R.id.rl_close).getVisibility());
            }
        }
    }

    @Test
    public void eachEntryOpensItsScreenWithItsTitle() {
        open("1", null);
        // Country 1 delivers, so it has six entries, including Delivery.
        assertEquals(Arrays.asList("Coupons", "What's New", "Menu", "Find Your BK®", "Delivery", "Settings"), entries());
        Class<?>[] screens = {CouponsFragment.class, WhatsNewFragment.class, MenuFragment.class,
                FindYourBKMapFragment.class, DeliveryFragment.class, SettingsFragment.class};
        for (int i = 0; i < screens.length; i++) {
            pick(i);
            // Whichever screen is shown carries the tag "homeFragment", so its class identifies
            // the picked entry.
            assertEquals(screens[i], main.getFragmentManager().findFragmentByTag("homeFragment").getClass());
            assertEquals(entries().get(i), title());
        }
        pick(3);
        // Picking Find Your BK again shows its title as a Spanned, whose single superscript span
        // must start at the last character.
        Spanned findTitle = (Spanned) ((TextView) view(R.id.tv_navigation_drawer_menu_name)).getText();
        SuperscriptSpan mark = findTitle.getSpans(0, findTitle.length(), SuperscriptSpan.class)[0];
        assertEquals(findTitle.length() - 1, findTitle.getSpanStart(mark)); // the "®"

        // Country 2 has no Delivery entry, so Settings moves from position 5 to position 4.
        open("2", null); // no delivery: five entries
        assertEquals(Arrays.asList("Coupons", "What's New", "Menu", "Find Your BK®", "Settings"), entries());
        pick(4);
        assertTrue(main.getFragmentManager().findFragmentByTag("homeFragment") instanceof SettingsFragment);
        assertEquals("Settings", title());
    }

    @Test
    public void banBroadcastRefreshesTheEntries() {
        open("2", null);
        assertEquals(5, entries().size());
        // The second country in the data file becomes a delivering country; stored and followed by
        // "ban", this turns its five entries into six.
        countries.get(1).setDelivery("yes");
        new CountriesDatasource(app).update(countries.get(1)); // as a sync stores it
        app.sendBroadcast(new Intent("ban"));
        ShadowLooper.idleMainLooper();
        assertEquals(6, entries().size());
    }

    @Test
    public void firstLaunchSyncStartsOnlyWhileFirstLaunchIsSet() {
        // Runs once with the flag set and once cleared; the started-service queue is emptied first
        // so only this open()'s starts are counted.
        for (boolean firstLaunch : new boolean[]{true, false}) {
            AppPreference.setFirstLaunch(app, firstLaunch);
            shadowOf(app).clearStartedServices();
            open("1", null);
            boolean started = false;
            // Drains the whole started-service queue, since FirstLaunchSyncData may not be the
            // first service started.
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                started |= s.getComponent().getClassName().equals(FirstLaunchSyncData.class.getName());
            }
            assertEquals(firstLaunch, started);
        }
    }

    @Test
    public void afterOnboardingBrasilAndMexicoGetTheirLinkScreenInsteadOfTheTopic() {
        // Marks onboarding as just finished and removes every existing topic, so the checks below
        // start from no subscriptions.
        App.onBoarding = true;
        FirebaseMessaging.getInstance().getTopics().forEach(FirebaseMessaging.getInstance()::unsubscribeFromTopic);
        // Countries 3 and 4 each start their own link activity with key_to_check "coupon_fragment"
        // instead of subscribing to a topic.
        for (String id : new String[]{"3", "4"}) {
            open(id, null);
            Intent link = shadowOf(app).getNextStartedActivity();
            assertEquals((id.equals("3") ? BKBrazilappOpenlinkActivity.class : BKMexicoappOpenlinkActivity.class).getName(),
                    link.getComponent().getClassName());
            assertEquals("coupon_fragment", link.getStringExtra("key_to_check"));
        }
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
        // Country 1 takes the topic path, and exactly one topic is expected afterwards.
        open("1", null);
        assertEquals("[country-1-android]", FirebaseMessaging.getInstance().getTopics().toString());
    }
}
