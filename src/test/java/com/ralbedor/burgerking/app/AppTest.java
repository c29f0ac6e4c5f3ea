/*
 * Checks that App.onCreate, called again after a country, a locale and a push token were stored,
 * restores all three and creates the notification channel; the @After step puts the app and the
 * JVM back to English for later tests.
 */
package com.ralbedor.burgerking.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;

import com.ralbedor.burgerking.util.UtilityClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Taken when the test instance is made, before the language changes, so englishAgain can put
     * the JVM default back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void englishAgain() {
        UtilityClass.setLocale(RuntimeEnvironment.getApplication(), new Locale("en", "US"));
        App.getInstance().changeLanguage();
        Locale.setDefault(locale);
    }

    @Test
    public void returningStartRestoresTheStoredSettings() {
        App app = (App) RuntimeEnvironment.getApplication();
        // A new application has an empty country id.
        assertEquals("", UtilityClass.getCountryId(app));

        UtilityClass.setCountryId(app, "7");
        UtilityClass.setLocale(app, new Locale("es", "ES"));
        AppPreference.setRegistrationId(app, "push-token");
        app.onCreate();

        assertEquals("7", App.countryId);
        assertEquals("es", App.getContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("push-token", UtilityClass.getUserToken(app));
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(App.CHANNEL_ID));
    }
}
