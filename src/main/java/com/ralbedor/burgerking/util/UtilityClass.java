package com.ralbedor.burgerking.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.ralbedor.burgerking.constants.Constants;

import java.util.Locale;
import java.util.UUID;

/**
 * Stored settings (in the same "burgerking_preference" file as AppPreference, under the keys of
 * Constants) and small UI helpers.
 */
public class UtilityClass {

    /**
     * Every setter uses apply(): reads see the new value at once, the disk write happens later.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Constants.APPLICATION_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when no country was chosen yet.
     */
    public static String getCountryId(Context context) {
        return preferences(context).getString(Constants.PREF_COUNTRY_ID, "");
    }

    /**
     * A null id removes the stored one.
     */
    public static void setCountryId(Context context, String countryId) {
        preferences(context).edit().putString(Constants.PREF_COUNTRY_ID, countryId).apply();
    }

    /**
     * The saved FiltersModel as JSON, or null when none is saved.
     */
    public static String getFilters(Context context) {
        return preferences(context).getString(Constants.PREF_FILTERS, null);
    }

    public static void setFilters(Context context, String filters) {
        // Storing null removes the entry, so getFilters returns null again.
        preferences(context).edit().putString(Constants.PREF_FILTERS, filters).apply();
    }

    /**
     * "yes", "no", or null before the user chose.
     */
    public static String getPushNotificationSetting(Context context) {
        return preferences(context).getString(Constants.PREF_PUSH_NOTIFICATIONS, null);
    }

    public static void setPushNotificationSetting(Context context, String setting) {
        // Expected "yes" or "no"; any other text is stored as it is.
        preferences(context).edit().putString(Constants.PREF_PUSH_NOTIFICATIONS, setting).apply();
    }

    public static void setLoctionServicesSetting(Context context, String setting) {
        preferences(context).edit().putString(Constants.PREF_LOCATION_SERVICES, setting).apply();
    }

    /**
     * The device's ANDROID_ID, or else an id made once and kept; never null, since the server
     * calls send it as a form field.
     */
    public static String getUDID(Context context) {
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null; the fallback id is made once and reused afterwards.
        if (udid == null) {
            udid = preferences(context).getString("udid", null);
            if (udid == null) {
                udid = UUID.randomUUID().toString();
                // Stored before returning, so later calls get the same id.
                preferences(context).edit().putString("udid", udid).apply();
            }
        }
        return udid;
    }

    /**
     * The push token that AppPreference.setRegistrationId stored, or "" when none arrived yet.
     */
    public static String getUserToken(Context context) {
        return preferences(context).getString("token", "");
    }

    public static boolean isUpdateRequired(Context context) {
        return preferences(context).getBoolean(Constants.PREF_UPDATE, false);
    }

    public static void setUpdateRequired(Context context, boolean required) {
        preferences(context).edit().putBoolean(Constants.PREF_UPDATE, required).apply();
    }

    public static void setOnboarding(Context context, String onboarding) {
        // SplashActivity skips onboarding only when this is exactly "yes".
        preferences(context).edit().putString(Constants.PREF_ONBOARDING, onboarding).apply();
    }

    /**
     * Kept for App.getLocale.
     */
    public static void setLocale(Context context, Locale locale) {
        // Stored as two parts; getCountry() is "" for a language-only locale.
        preferences(context).edit().putString(Constants.LOCALE_LANGUAGE, locale.getLanguage())
                .putString(Constants.LOCALE_COUNTRY, locale.getCountry()).apply();
    }

    public static void logTime(String label, long millis) {
        Log.i(Constants.PERFORMANCE_TAG, label + ": " + millis + " ms");
    }

    /**
     * Dismisses the dialog if there is one showing; its window may already be gone.
     */
    public static void hideProgressDialog(ProgressDialog dialog) {
        // isShowing prevents a second dismiss of a dialog already closed.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title gives the system's default chooser heading.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Puts the image in the gallery (the caller asks for the storage permission first) and shares
     * it with the text; without it only the text is shared.
     */
    public static void shareImageAndText(Context context, String imageName, String text, Bitmap image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // insertImage returns null when saving fails, which falls back to sharing text only.
        String uri = image == null ? null : MediaStore.Images.Media.insertImage(context.getContentResolver(), image, imageName, Constants.PREF_GALLERY_NAME);
        if (uri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        }
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Ten digits give "(xxx) xxx-xxxx"; a number written with a country code other than +1, and
     * anything else, is returned as it is.
     */
    public static String phoneNumberUsFormat(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        // "555.123.4567" gives "(555) 123-4567"; "+1 555 123 4567" has 11 digits and is returned
        // unchanged. A null number fails the length test first, so trim() is never reached and
        // null comes back.
        if (digits.length() != 10 || (number.trim().startsWith("+") && !number.trim().startsWith("+1"))) {
            return number;
        }
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }
}
