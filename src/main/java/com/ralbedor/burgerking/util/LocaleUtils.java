/*
 * setLocale stores a locale in a static field and as the JVM default. updateConfig later applies
 * that locale to an activity as an override configuration, and getLocalContext builds a separate
 * context for any given locale.
 */
package com.ralbedor.burgerking.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;

import java.util.Locale;

/**
 * Holds the app's chosen locale and applies it to activities (from their constructors, before
 * their resources are first used).
 */
public class LocaleUtils {

    private static Locale sLocale;

    public static void setLocale(Locale locale) {
        sLocale = locale;
        Locale.setDefault(locale);
    }

    public static void updateConfig(ContextThemeWrapper wrapper) {
        // Until setLocale runs, activities keep the system configuration.
        if (sLocale != null) {
            Configuration configuration = new Configuration();
            configuration.setLocale(sLocale);
            // applyOverrideConfiguration throws once the wrapper's resources have been used, hence
            // the call from the activity's constructor.
            wrapper.applyOverrideConfiguration(configuration);
        }
    }

    public static Context getLocalContext(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
