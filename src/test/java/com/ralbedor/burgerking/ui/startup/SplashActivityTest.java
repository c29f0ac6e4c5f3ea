/*
 * Robolectric tests for the launcher screen's two paths: for a new user it fetches the country
 * list from the stub backend, stores it in the backend's order and starts onboarding; for a
 * returning user it opens the main screen at once and fetches nothing.
 */
package com.ralbedor.burgerking.ui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralbedor.burgerking.TestBackend;
import com.ralbedor.burgerking.db.BurgerKingDBOpenHelper;
import com.ralbedor.burgerking.db.CountriesDatasource;
import com.ralbedor.burgerking.model.CountriesModel;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;
import com.ralbedor.burgerking.util.UtilityClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() { // the helper's open database outlives other tests
        BurgerKingDBOpenHelper.getInstance(app).delete(app);
    }

    @Test
    public void newUserGetsTheCountryListThenOnboarding() throws Exception {
        TestBackend.baseUrl();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A one-element array lets the lambda keep the intent it takes from the queue.
        Intent[] next = {null};
        // The country fetch answers asynchronously, so the test waits for an activity start to be
        // recorded.
        assertTrue(TestBackend.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(OnboardingActivity.class.getName(), next[0].getComponent().getClassName());
        List<String> names = new ArrayList<>();
        for (CountriesModel country : new CountriesDatasource(app).findAll()) {
            names.add(country.getName());
        }
        assertEquals(Arrays.asList("Ireland", "United States", "Brasil", "Mexico"), names);
    }

    @Test
    public void returningUserGoesStraightToTheMainScreen() {
        // Onboarding marked "yes" makes this a returning user.
        UtilityClass.setOnboarding(app, "yes");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(NavigationDrawerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The countries table stays empty: the returning path fetches nothing, and this test never
        // calls TestBackend.baseUrl.
        assertTrue(new CountriesDatasource(app).findAll().isEmpty());
    }
}
