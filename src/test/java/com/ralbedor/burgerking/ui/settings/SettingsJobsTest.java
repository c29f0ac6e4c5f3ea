/*
 * Robolectric tests for the Settings screen that the main screen's drawer opens, run against the
 * stub backend that TestBackend serves. Each test starts from an empty database seeded with the
 * backend's countries, Ireland (id 1) marked as downloaded and onboarding done. It then opens the
 * drawer's last entry and acts on the fragment in the container: country picks, the push and
 * location toggles, and the privacy and terms links. Robolectric only records started services and
 * activities, so the helpers drain those queues, and some tests build a recorded service by hand
 * to run it. Locale and Firebase topics are process-wide, so they are reset both before and after
 * every test.
 */
package com.ralbedor.burgerking.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralbedor.burgerking.BKBrazilapplink.BKBrazilappOpenlinkActivity;
import com.ralbedor.burgerking.BKMexicoLink.BKMexicoappOpenlinkActivity;
import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.TestBackend;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.background.services.FirstLaunchSyncData;
import com.ralbedor.burgerking.background.services.OnBoardingFetchDataService;
import com.ralbedor.burgerking.background.services.SyncData;
import com.ralbedor.burgerking.db.BurgerKingDBOpenHelper;
import com.ralbedor.burgerking.db.CountriesDatasource;
import com.ralbedor.burgerking.db.CouponsDatasource;
import com.ralbedor.burgerking.db.DownloadedCountriesDatasource;
import com.ralbedor.burgerking.db.RestaurantsDatasource;
import com.ralbedor.burgerking.model.GetCountryResponse;
import com.ralbedor.burgerking.retrofit.ApiManager;
import com.ralbedor.burgerking.retrofit.DataUpdate;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;
import com.ralbedor.burgerking.util.LocaleUtils;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Settings from the main screen's drawer, for a returning user in Ireland (country 1, downloaded). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The shared Robolectric application; the database, the preferences and the shadow queues of
     * started services and activities are all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the main screen that openSettings builds; tests use it to pause and resume the
     * screen or to reach its drawer and title. It is null until openSettings runs.
     */
    private ActivityController<NavigationDrawerActivity> main;

    @Before
    public void returningIrishUser() throws Exception {
        TestBackend.baseUrl();
        // The helper instance outlives a single test, so the database is deleted to drop rows left
        // by earlier tests in the same process.
        BurgerKingDBOpenHelper.getInstance(app).delete(app);
        // Robolectric does not create content providers on its own; this creates and attaches
        // Picasso's provider before any screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Blocks until the callback hands over the DataUpdate; its data field holds the
        // GetCountryResponse whose list seeds the countries table below.
        DataUpdate countries = TestBackend.await(done -> ApiManager.getInstance().getCountry("2015-01-01 16:20:31", done::accept));
        new CountriesDatasource(app).insertAll(((GetCountryResponse) countries.data).getData());
        // Only Ireland is downloaded, so a pick of another country takes the fresh-download path
        // unless a test adds that country here first.
        new DownloadedCountriesDatasource(app).add("1");
        UtilityClass.setOnboarding(app, "yes");
        UtilityClass.setPushNotificationSetting(app, "yes");
        UtilityClass.setCountryId(app, "1");
        // The stored preference and the static App.countryId are both set to "1", so code reading
        // either one sees Ireland.
        App.countryId = "1";
        // Reuses the teardown so each test also starts in English with no topics subscribed.
        noTopics();
    }

    /** The locale and the topics are process-wide: leave them as a fresh English start has them. */
    @After
    public void noTopics() {
        LocaleUtils.setLocale(new Locale("en", "US"));
        for (String topic : FirebaseMessaging.getInstance().getTopics()) {
            // Each topic is unsubscribed one by one, which leaves getTopics empty for the next
            // test.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    /** Opens the main screen and picks Settings, the drawer's last entry. */
    private View openSettings() {
        // setup() runs the screen through create, start and resume, as a launch does.
        main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        // The drawer must be opened before one of its entries can be clicked.
        main.get().findViewById(R.id.btn_navigation_drawer_menu_icon).performClick();
        ListView drawer = main.get().findViewById(R.id.list_slidermenu);
        // With N entries, position N - 1 is the last one, Settings; the same value is passed as
        // the row id.
        drawer.performItemClick(null, drawer.getCount() - 1, drawer.getCount() - 1);
        // Runs the main looper's queued work so the fragment transaction commits before settings()
        // looks the fragment up.
        idle();
        return settings();
    }

    /**
     * The fragment is looked up again on every call because a language change recreates the
     * screen, which would leave a view held from earlier stale.
     */
    private View settings() {
        return main.get().getFragmentManager().findFragmentById(R.id.container).getView();
    }

    /**
     * Positions follow the backend's country order, as SplashActivityTest shows: 0 Ireland, 1
     * United States, 2 Brasil, 3 Mexico. So pick(2) opens the dropdown and chooses Brasil.
     */
    private void pick(int position) {
        settings().findViewById(R.id.sp_settings_country).performClick();
        // The latest list popup is the spinner dropdown that the click just opened.
        shadowOf(app).getLatestListPopupWindow().performItemClick(position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails the test when TestBackend.until returns false, that is, when the condition did not
     * come true in time.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(TestBackend.until(done));
    }

    /**
     * Each call empties the queue of recorded service starts; calling it and discarding the result
     * clears starts from earlier steps, so later checks see only new ones.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(s.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Removes the returned intent from the recorded queue; the result is null once the queue is
     * empty.
     */
    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String title() {
        // menuName is the main screen's title text, so it shows the Settings label in the current
        // language.
        return main.get().menuName.getText().toString();
    }

    @Test
    public void countryAlreadyDownloadedOnlySyncs() {
        // Country 2 counts as downloaded too, so picking it should only sync and not download.
        new DownloadedCountriesDatasource(app).add("2");
        View settings = openSettings();
        assertEquals("Ireland", ((TextView) settings.findViewById(R.id.tv_settings_country)).getText().toString());
        // A returning user with push set to "yes" is subscribed to the topic of its own country
        // only.
        assertEquals(Collections.singleton("country-1-android"), FirebaseMessaging.getInstance().getTopics());
        // Drops the services started while the screen opened.
        startedServices();

        pick(1);

        assertEquals("Country changed successfully..!", ShadowToast.getTextOfLatestToast());
        // The sync path starts SyncData and the topic moves from country 1 to country 2.
        assertTrue(startedServices().contains(SyncData.class.getName()));
        assertEquals("2", UtilityClass.getCountryId(app));
        assertEquals(Collections.singleton("country-2-android"), FirebaseMessaging.getInstance().getTopics());
        assertEquals("United States", ((TextView) settings().findViewById(R.id.tv_settings_country)).getText().toString());
        assertEquals("Settings", title());
        assertEquals(5, ((ListView) main.get().findViewById(R.id.list_slidermenu)).getCount()); // no Delivery
    }

    @Test
    public void newCountryIsDownloadedAfresh() throws Exception {
        AppPreference.setRTotal(app, 1); // Ireland's restaurants were all fetched
        AppPreference.setRLastIndex(app, 1);
        // After these preferences are stored, the screen opens as it does for a user whose
        // restaurants are all loaded.
        openSettings();
        startedServices();

        pick(1);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertFalse(dialog.isShowing()); // the fragment's onDestroy closed it: the language change recreates the screen
        List<String> started = startedServices();
        assertTrue(started.contains(OnBoardingFetchDataService.class.getName()));
        assertFalse(started.contains(SyncData.class.getName()));
        // Robolectric only recorded the start, so the service is built here and given one start
        // command, with startId 1, to run the download.
        ServiceController<?> download = Robolectric.buildService(OnBoardingFetchDataService.class).create().startCommand(0, 1);
        // The static isCompleted flag turns true when the download ends; the wait fails the test
        // if it never does.
        await(() -> OnBoardingFetchDataService.isCompleted);
        idle(); // the "ban" reaches the recreated fragment
        download.destroy(); // it stopped itself
        assertEquals("Country changed successfully..!", ShadowToast.getTextOfLatestToast());
        // The coupons stored for country 2 show the download reached the database.
        assertEquals("2", new CouponsDatasource(app).findMaxTimestamp("2").getCountryId());
        assertTrue(startedServices().contains(FirstLaunchSyncData.class.getName()));
        // The follow-up sync was only recorded as well, so it is run by hand in the same way.
        ServiceController<?> sync = Robolectric.buildService(FirstLaunchSyncData.class).create().startCommand(0, 1);
        try {
            // findCountryById returns the id once country 2 is in the downloaded table, which the
            // sync does at its end.
            await(() -> "2".equals(new DownloadedCountriesDatasource(app).findCountryById("2")));
        } finally {
            sync.destroy(); // clears FirstLaunchSyncData.isServiceRunning
        }
        assertEquals("2", new RestaurantsDatasource(app).findMaxTimestamp("2").getCountryId());
    }

    @Test
    public void brasilAndMexicoOpenTheirLinkScreensAndTheLanguageFollows() {
        openSettings();
        while (nextActivity() != null) ;

        // Brasil is country 3: the link screen opens with key_to_check "setting", the title turns
        // Portuguese and the topic moves to country 3.
        pick(2); // Brasil
        Intent link = nextActivity();
        assertEquals(BKBrazilappOpenlinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("setting", link.getStringExtra("key_to_check"));
        assertEquals("Definições", title());
        assertEquals(Collections.singleton("country-3-android"), FirebaseMessaging.getInstance().getTopics());

        pick(3); // Mexico keeps the country, changes the language
        link = nextActivity();
        assertEquals(BKMexicoappOpenlinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("setting", link.getStringExtra("key_to_check"));
        assertEquals("Configuración", title());
        // The stored id stays "3", and so does the topic, while the language turns Spanish.
        assertEquals("3", UtilityClass.getCountryId(app));
        assertEquals(Collections.singleton("country-3-android"), FirebaseMessaging.getInstance().getTopics());
    }

    @Test
    public void offlineOrSyncingRefusesTheDownload() {
        openSettings();
        startedServices();
        // With no active network info, the app finds no connection when the country is picked.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pick(1);
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // No progress dialog was created, so no download began.
        assertNull(ShadowDialog.getLatestDialog());
        // Neither the download service nor either sync service appears among the started services.
        assertTrue(startedServices().stream().noneMatch(s -> s.contains("OnBoarding") || s.contains("SyncData")));

        // Pretends the first-launch sync is running; the finally block clears the static flag,
        // which would otherwise outlive this test.
        FirstLaunchSyncData.isServiceRunning = true;
        try {
            pick(0);
        } finally {
            FirstLaunchSyncData.isServiceRunning = false;
        }
        assertEquals(app.getString(R.string.alter_syncing_wait), ShadowToast.getTextOfLatestToast());
        // The id is "2": the offline pick of United States stored it although nothing was fetched,
        // and the refused pick of Ireland did not set it back to "1".
        assertEquals("2", UtilityClass.getCountryId(app));
    }

    @Test
    public void pushToggleStoresTheSetting() {
        ToggleButton push = openSettings().findViewById(R.id.tb_settings_notifications);
        // The toggle starts on because setup stored "yes".
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals("no", UtilityClass.getPushNotificationSetting(app));
        // Pausing and resuming makes the screen read the stored setting again, and the toggle now
        // shows "no".
        main.pause().resume();
        assertFalse(push.isChecked());
        push.performClick();
        assertEquals("yes", UtilityClass.getPushNotificationSetting(app));
    }

    @Test
    public void locationToggleFollowsTheGpsAndOpensTheLocationSettings() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off before the screen opens, so the toggle starts unchecked.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ToggleButton toggle = openSettings().findViewById(R.id.tb_settings_location);
        while (nextActivity() != null) ;
        assertFalse(toggle.isChecked());

        toggle.performClick();
        // A click while GPS is off opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextActivity().getAction());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Resuming reads the GPS state again, so the toggle now shows it on.
        main.pause().resume();
        assertTrue(toggle.isChecked());
        // Resuming alone starts no activity.
        assertNull(nextActivity());
        toggle.performClick();
        // A click while GPS is on opens the location settings as well; the toggle shows the GPS
        // state and sends the user to change it.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextActivity().getAction());
    }

    /** Clicks the link, opens the screen it starts and waits (bounded) for the server's answer. */
    private Activity openText(int link, Class<? extends Activity> screen, int spinner) throws Exception {
        // The click only records the start, so the recorded intent is checked and the screen is
        // built from it, extras included.
        openSettings().findViewById(link).performClick();
        Intent intent = nextActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Either outcome ends the wait: the spinner stops being visible once the answer arrives,
        // and a toast appears on failure.
        await(() -> activity.findViewById(spinner).getVisibility() != View.VISIBLE
                || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void privacyPolicyShowsTheCountrysText() throws Exception {
        Activity privacy = openText(R.id.tv_settings_privacy_policy, PrivacyPolicyActivity.class, R.id.pb_privacy);
        // The progress bar is gone once the text has arrived.
        assertEquals(View.GONE, privacy.findViewById(R.id.pb_privacy).getVisibility());
        // The text is Ireland's, the stored country of this returning user.
        assertTrue(((TextView) privacy.findViewById(R.id.tv_privacy_policy_terms)).getText().toString()
                .contains("Ireland: we keep your settings on this device only."));
        privacy.findViewById(R.id.btn_privacy_policy_back).performClick();
        // The back button finishes the screen.
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void termsShowTheCountrysText() throws Exception {
        Activity terms = openText(R.id.tv_settings_terms, TermsAndConditionsActivity.class, R.id.pb_terms);
        assertEquals(View.GONE, terms.findViewById(R.id.pb_terms).getVisibility());
        assertTrue(((TextView) terms.findViewById(R.id.tv_terms_and_conditions_terms)).getText().toString()
                .contains("Ireland: coupons are valid at participating restaurants."));
        terms.findViewById(R.id.ib_terms_back).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void unreachableServerGivesTheTimeOutMessage() throws Exception {
        // Restarts TestBackend with null, the unreachable case this test names; the finally block
        // restarts it with the usual stub data so later tests get answers.
        TestBackend.restart(null);
        try {
            Activity privacy = openText(R.id.tv_settings_privacy_policy, PrivacyPolicyActivity.class, R.id.pb_privacy);
            assertEquals(app.getString(R.string.time_out), ShadowToast.getTextOfLatestToast());
            // On the time-out the progress bar stays visible.
            assertEquals(View.VISIBLE, privacy.findViewById(R.id.pb_privacy).getVisibility());
        } finally {
            TestBackend.restart("stubs/backend/backend-data.json");
        }
    }
}
