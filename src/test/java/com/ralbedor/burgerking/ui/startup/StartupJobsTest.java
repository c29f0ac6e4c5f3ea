/*
 * Robolectric tests walk a first start through the flow that follows. The splash screen fetches
 * countries and opens onboarding; picking a country sets the language and stored id and starts the
 * fetch service; Go opens the loading screen, which then opens the main screen or returns to
 * onboarding. Robolectric only records starts, so each next screen is built from its recorded
 * intent and the fetch service is built and started by hand, letting a test choose when the fetch
 * runs relative to the loading screen. The fetch reports its end through static flags and a "ban"
 * broadcast, which the tests wait on.
 */
package com.ralbedor.burgerking.ui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralbedor.burgerking.BKBrazilapplink.BKBrazilappOpenlinkActivity;
import com.ralbedor.burgerking.BKMexicoLink.BKMexicoappOpenlinkActivity;
import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.TestBackend;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.background.services.OnBoardingFetchDataService;
import com.ralbedor.burgerking.db.BurgerKingDBOpenHelper;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;
import com.ralbedor.burgerking.ui.settings.PrivacyPolicyActivity;
import com.ralbedor.burgerking.ui.settings.TermsAndConditionsActivity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** First start: onboarding, the loading screen, the Brasil and Mexico screens, the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    /**
     * The shared Robolectric application, through which the database, preferences and recorded
     * starts are reached.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The onboarding screen that startAsNewUser builds; pick, text and click all act on it.
     */
    private OnboardingActivity onboarding;

    @Before
    public void setUp() throws Exception {
        TestBackend.baseUrl();
        BurgerKingDBOpenHelper.getInstance(app).delete(app);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Firebase topics are process-wide, so topics left by other tests are dropped before a
        // test checks its own.
        FirebaseMessaging.getInstance().getTopics().forEach(FirebaseMessaging.getInstance()::unsubscribeFromTopic);
    }

    @After
    public void tearDown() { // statics and the open database outlive the test
        BurgerKingDBOpenHelper.getInstance(app).delete(app);
        // These static flags keep their values between tests in one process, so each is put back
        // to false.
        App.onBoarding = false;
        OnBoardingFetchDataService.isCompleted = false;
        OnBoardingFetchDataService.isRunning = false;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The result is ignored here: a condition that never holds lets the test go on and fail at
        // its next assertion.
        TestBackend.until(done);
    }

    /** Runs the main looper until the app starts an activity; returns its intent. */
    private Intent nextActivity() throws InterruptedException {
        Intent[] next = {null};
        // Each check takes one recorded start off the queue and keeps it in the array, so the loop
        // can return it.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private String next() throws InterruptedException {
        return nextActivity().getComponent().getClassName();
    }

    /** The launcher as a new user: it fetches the countries and opens onboarding. */
    private void startAsNewUser() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Onboarding is built from the intent the splash screen started, so it gets the same
        // extras.
        onboarding = Robolectric.buildActivity(OnboardingActivity.class, nextActivity()).setup().get();
    }

    /** Picks a country in the onboarding dropdown as a user does. */
    private void pick(String country) {
        onboarding.findViewById(R.id.sp_onboarding_country).performClick();
        ListView list = shadowOf(app).getLatestListPopupWindow().getListView();
        // Items are compared with the country name; each matching position is clicked, and the
        // loop then goes on to the end.
        for (int i = 0; i < list.getCount(); i++) {
            if (country.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
    }

    private String text(int id) {
        return ((TextView) onboarding.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        onboarding.findViewById(id).performClick();
    }

    /** Runs the fetch that picking a country started (Robolectric only records the start). */
    private ServiceController<OnBoardingFetchDataService> runFetch() {
        // Takes the next recorded service start, which the country pick queued; the assertion
        // fails if some other service came first.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OnBoardingFetchDataService.class.getName(), started.getComponent().getClassName());
        // Building from the recorded intent keeps its extras; one start command, with startId 1,
        // starts the fetch.
        return Robolectric.buildService(OnBoardingFetchDataService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void onboardingWithACountryLoadsItsCouponsAndOpensTheMainScreen() throws Exception {
        startAsNewUser();
        pick("Ireland");
        assertEquals("Ireland", text(R.id.tv_onboarding_country));
        assertEquals("1", UtilityClass.getCountryId(app));
        // Picking a country reveals the notifications toggle and the privacy and terms links.
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.tb_onboarding_notifications).getVisibility());
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.ll_privacy_and_terms).getVisibility());
        assertEquals("yes", UtilityClass.getPushNotificationSetting(app));
        click(R.id.tb_onboarding_notifications);
        // The toggle stores "no" when switched off, starting from the default "yes".
        assertEquals("no", UtilityClass.getPushNotificationSetting(app));
        click(R.id.tv_onboarding_privacy_policy);
        assertEquals(PrivacyPolicyActivity.class.getName(), next());
        click(R.id.tv_onboarding_terms);
        assertEquals(TermsAndConditionsActivity.class.getName(), next());

        click(R.id.ll_onboarding_go);
        // Go subscribes to the picked country's topic.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("country-1-android"));
        // The loading screen is built from the intent Go started.
        Robolectric.buildActivity(LoadingAnimationActivity.class, nextActivity()).setup();
        runFetch();
        await(() -> OnBoardingFetchDataService.isCompleted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the screen's least time
        assertEquals(NavigationDrawerActivity.class.getName(), next());
    }

    @Test
    public void pickedCountrySwitchesTheLanguageAndBrasilMexicoOpenTheirScreens() throws Exception {
        startAsNewUser();
        pick("Brasil");
        // Picking Brasil switches the header to Portuguese, stores id "3" and opens Brasil's link
        // screen with key_to_check "onboarding".
        assertEquals("Selecione o seu país", text(R.id.tv_onboarding_select_country));
        Intent brasil = nextActivity();
        assertEquals(BKBrazilappOpenlinkActivity.class.getName(), brasil.getComponent().getClassName());
        assertEquals("onboarding", brasil.getStringExtra("key_to_check"));
        assertEquals("3", UtilityClass.getCountryId(app));

        pick("Mexico");
        assertEquals("Selecciona tu país", text(R.id.tv_onboarding_select_country));
        assertEquals(BKMexicoappOpenlinkActivity.class.getName(), next());
        assertEquals("", UtilityClass.getCountryId(app)); // Mexico keeps no country
        // The country field falls back to its placeholder label.
        assertEquals(onboarding.getString(R.string.lable_country), text(R.id.tv_onboarding_country));
        click(R.id.ll_onboarding_go);
        // Go is refused with the country-selection toast, since no country is stored.
        assertEquals(onboarding.getString(R.string.toast_country_selection), ShadowToast.getTextOfLatestToast());

        pick("United States");
        assertEquals("Select your country", text(R.id.tv_onboarding_select_country));
        // United States brings the English header back and opens no link screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void countryWithoutCouponsOpensOneMainScreen() throws Exception {
        startAsNewUser();
        pick("Brasil"); // no coupons: the fetch ends on 204
        nextActivity(); // its link screen
        click(R.id.ll_onboarding_go);
        ActivityController<LoadingAnimationActivity> loading = Robolectric.buildActivity(LoadingAnimationActivity.class, nextActivity()).setup();
        runFetch();
        // Waits for the broadcast whose action is "ban", the signal that the fetch has ended.
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ban".equals(i.getAction())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(NavigationDrawerActivity.class.getName(), next());
        // The loading screen is destroyed, so setting isCompleted below must not lead it to open a
        // second main screen.
        loading.pause().stop().destroy();

        OnBoardingFetchDataService.isCompleted = true; // as a later country change in Settings sets it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds pass and no further activity start is recorded.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void goWarnsWithoutACountryOrANetwork() throws Exception {
        startAsNewUser();
        click(R.id.ll_onboarding_go);
        assertEquals(app.getString(R.string.toast_country_selection), ShadowToast.getTextOfLatestToast());

        pick("Ireland");
        // With no active network info, Go finds no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.ll_onboarding_go);
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // A refused Go subscribes to no topic.
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
    }

    @Test
    public void failedFetchGoesBackToOnboarding() throws Exception {
        startAsNewUser();
        pick("Ireland");
        // With the backend restarted on null, the fetch fails; the finally block restarts it with
        // the stub data so later steps and tests get answers.
        TestBackend.restart(null);
        try {
            ServiceController<OnBoardingFetchDataService> fetch = runFetch(); // fails before Go is pressed
            await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ban".equals(i.getAction())));
            fetch.destroy(); // it stopped itself
        } finally {
            TestBackend.restart("stubs/backend/backend-data.json");
        }
        click(R.id.ll_onboarding_go);
        Robolectric.buildActivity(LoadingAnimationActivity.class, nextActivity()).setup();
        // After its five seconds the loading screen sees the failed fetch and returns to
        // onboarding with an error toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(OnboardingActivity.class.getName(), next());
        assertEquals("something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidParamsEndTheFetch() throws Exception {
        startAsNewUser();
        pick("Ireland");
        App.countryId = ""; // the server answers 406
        ServiceController<OnBoardingFetchDataService> fetch = runFetch();
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ban".equals(i.getAction())));
        // After the 406 answer the service stopped itself.
        assertTrue(shadowOf(fetch.get()).isStoppedBySelf());
    }

    @Test
    public void loadStillRunningAfterTheDelayOrALeaveIsWaitedFor() throws Exception {
        startAsNewUser();
        pick("Ireland");
        // The recorded start is kept so the service can be built now and started later.
        Intent started = shadowOf(app).getNextStartedService();
        click(R.id.ll_onboarding_go);
        ActivityController<LoadingAnimationActivity> loading = Robolectric.buildActivity(LoadingAnimationActivity.class, nextActivity()).setup();
        // Created only: without a start command the fetch has not begun.
        ServiceController<OnBoardingFetchDataService> fetch = Robolectric.buildService(OnBoardingFetchDataService.class, started).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the coupons are not asked for yet
        // Leaving and coming back while the fetch has not finished must not open the main screen.
        loading.pause().stop().restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        fetch.startCommand(0, 1);
        await(() -> OnBoardingFetchDataService.isCompleted);
        // Once the fetch completes, one more second of the looper is enough, because the loading
        // screen's least time has already passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(NavigationDrawerActivity.class.getName(), next());
    }

    @Test
    public void linkScreensOpenTheStoreAndClose() {
        // The extra marks the link screens as opened from onboarding.
        Intent extras = new Intent().putExtra("key_to_check", "onboarding");
        // Each close control is tried on a new Brasil screen, since a click finishes the screen it
        // is on.
        for (int close : new int[]{R.id.brasil_actvitiy_top_right_close_main_ll, R.id.close_brasilscreen}) {
            BKBrazilappOpenlinkActivity brasil = Robolectric.buildActivity(BKBrazilappOpenlinkActivity.class, extras).setup().get();
            brasil.findViewById(R.id.brasil_open_google_play_url_btn).performClick();
            // The store button opens the market page for the package named in Brasil's string
            // resource.
            assertEquals("market://details?id=" + app.getString(R.string.brasil_app_package),
                    shadowOf(app).getNextStartedActivity().getDataString());
            brasil.findViewById(close).performClick();
            assertTrue(brasil.isFinishing());
        }
        BKMexicoappOpenlinkActivity mexico = Robolectric.buildActivity(BKMexicoappOpenlinkActivity.class, extras).setup().get();
        mexico.findViewById(R.id.mexico_open_google_play_url_btn).performClick();
        // The Mexico store link is compared against a literal package name here, not a string
        // resource.
        assertEquals("market://details?id=com.nosmk.burgerking", shadowOf(app).getNextStartedActivity().getDataString());
        mexico.findViewById(R.id.close_mexicoscreen).performClick();
        assertTrue(mexico.isFinishing());
    }

    @Test
    public void requiredUpdateBlocksOnboardingAndTheMainScreen() throws Exception {
        UtilityClass.setUpdateRequired(app, true); // as the bk_settings check stores it
        startAsNewUser();
        // The latest dialog is the update dialog that onboarding shows, and it cannot be
        // cancelled.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        click(R.id.sp_onboarding_country);
        // No list popup was ever opened, so no countries are offered.
        assertNull(shadowOf(app).getLatestListPopupWindow()); // no countries offered
        // The negative button finishes onboarding once the main looper has run.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(onboarding.isFinishing());

        // A country id is set so the main screen opens as it does for a stored country.
        App.countryId = "1";
        NavigationDrawerActivity main = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        // Index 0 holds the update dialog onboarding showed earlier in this test, so index 1 is
        // the main screen's own.
        dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(1); // before the coupons' progress dialog
        assertTrue(dialog.isShowing());
        // While an update is required, the main screen subscribes to no topic.
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens the store page for the app's own package and finishes the main
        // screen.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }
}
