/*
 * Runs the first-launch screen where the user picks a country and a push-notification choice
 * before the app loads its data. Picking a country stores its id, switches the locale from the
 * first three letters of the country's language name, restarts OnBoardingFetchDataService for that
 * choice, and for two named countries opens a dedicated link screen. The Go button checks
 * connectivity and the selection, subscribes to a per-country messaging topic and hands over to
 * LoadingAnimationActivity. State is shared through App statics (countryId, onBoarding,
 * isServiceRunning) and stored preferences. If an update is required, a blocking dialog replaces
 * the whole setup.
 */
package com.ralbedor.burgerking.ui.startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.anky.dropdownspinner.DropdownSpinner;
import com.ralbedor.burgerking.BKBrazilapplink.BKBrazilappOpenlinkActivity;
import com.ralbedor.burgerking.BKMexicoLink.BKMexicoappOpenlinkActivity;
import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.background.services.OnBoardingFetchDataService;
import com.ralbedor.burgerking.constants.Constants;
import com.ralbedor.burgerking.db.CountriesDatasource;
import com.ralbedor.burgerking.model.CountriesModel;
import com.ralbedor.burgerking.ui.settings.PrivacyPolicyActivity;
import com.ralbedor.burgerking.ui.settings.TermsAndConditionsActivity;
import com.ralbedor.burgerking.util.LocaleUtils;
import com.ralbedor.burgerking.util.NetworkUtil;
import com.ralbedor.burgerking.util.UtilityClass;
import com.facebook.login.widget.ProfilePictureView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Locale;

public class OnboardingActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView selectCountry;
    private TextView selectPushSettings;
    private TextView tradeMark;
    private TextView privacyPolicy;
    private TextView terms;
    private TextView and;
    private TextView goButton;

    private ToggleButton notificationsToggle;
    private TextView country;
    private DropdownSpinner countrySpinner;
    private LinearLayout privacyAndTerms;
    private View go;

    /**
     * Country names in the same order as countriesModels, so a spinner position indexes both;
     * stays null when the database returns no countries.
     */
    private String[] countiesArray;

    private ArrayList<CountriesModel> countriesModels;

    /**
     * -1 and a null clickedItem mean no country has been chosen; Go checks clickedItem, not this
     * position.
     */
    private int itemPosition = -1;
    private String clickedItem = null;
    private AlertDialog dialog;
    /**
     * Holds the last warning toast so the next selection or Go tap can cancel it before showing
     * another.
     */
    private volatile   Toast toast;

    public OnboardingActivity() {
        // Applies the locale configuration at construction, before onCreate inflates any layout or
        // reads strings.
        LocaleUtils.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        // Marks the app as being on its first launch every time this screen is created.
        AppPreference.setFirstLaunch(this, true);

        selectCountry = (TextView) findViewById(R.id.tv_onboarding_select_country);
        selectPushSettings = (TextView) findViewById(R.id.tv_onboarding_like_to_receive_push_notifications);
        tradeMark = (TextView) findViewById(R.id.tv_onboarding_trade_mark);

        privacyPolicy = (TextView) findViewById(R.id.tv_onboarding_privacy_policy);
        terms = (TextView) findViewById(R.id.tv_onboarding_terms);
        and = (TextView) findViewById(R.id.tv_onboarding_and);
        goButton = (TextView) findViewById(R.id.tv_onboarding_go);
        privacyAndTerms = (LinearLayout) findViewById(R.id.ll_privacy_and_terms);
        go = findViewById(R.id.ll_onboarding_go);

        // The Go listener is attached before the update check, so it exists even when onCreate
        // returns early.
        go.setOnClickListener(this);

        privacyPolicy = (TextView) findViewById(R.id.tv_onboarding_privacy_policy);
        privacyPolicy.setOnClickListener(this);

        terms = (TextView) findViewById(R.id.tv_onboarding_terms);
        terms.setOnClickListener(this);

        notificationsToggle = (ToggleButton) findViewById(R.id.tb_onboarding_notifications);
        // The listener is attached before setChecked, so if the toggle starts unchecked, turning
        // it on stores "yes" and logs the event as the default.
        notificationsToggle.setOnCheckedChangeListener(this);
        notificationsToggle.setChecked(true);

        setNotificationToggleBounds();

        country = (TextView) findViewById(R.id.tv_onboarding_country);
        countrySpinner = (DropdownSpinner) findViewById(R.id.sp_onboarding_country);

       // When an update is required the dialog stays up and the spinner is never filled or given a
       // click listener, so no country can be chosen.
       if (shouldShowUpdateDialog())
            return;

        setDropdownBounds();

        this.updateCountriesSpinnerFromDB();

        // Styling runs only when countries were loaded; with an empty list the spinner keeps its
        // defaults.
        if (countiesArray != null && countiesArray.length > 0) {
            countrySpinner.setTextSize(16);
            countrySpinner.setItemTextSize(18);
            countrySpinner.setItemPadding(18, 15, 18, 15);
            countrySpinner.setItemTextColor(ContextCompat.getColor(OnboardingActivity.this, R.color.black));
            countrySpinner.setItemBackgroundColor(Color.parseColor("#FFFFFF"));
            // Caps the dropdown height at four rows: 7 countries show 4 and scroll, 3 countries
            // show all 3.
            if (countiesArray.length > 4)
                countrySpinner.setVisibleItemNo(4);
            else
                countrySpinner.setVisibleItemNo(countiesArray.length);

        }

        countrySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if(toast != null )   toast.cancel();

                App.getInstance().trackEvent("country", "countrySelect", "countryName: " +
                        countriesModels.get(i).getName());

                clickedItem = countiesArray[i];
                itemPosition = i;
                country.setText(countiesArray[i]);
                privacyAndTerms.setVisibility(View.VISIBLE);
                // Index i maps straight into countriesModels because countiesArray was built from
                // it in the same order.
                App.countryId = countriesModels.get(itemPosition).getId();
                UtilityClass.setCountryId(OnboardingActivity.this, String.valueOf(App.countryId));
                Locale newLocale = null;

                // Only the first three letters of the language name choose the locale,
                // lower-cased: "English" gives en_US, "Español" gives es_ES, "Português" gives
                // pt_PT, and anything else leaves newLocale null.
                if (countriesModels.get(itemPosition).getLanguageName().substring(0, 3).toLowerCase().contains("eng")) {
                    newLocale = new Locale("en", "US");
                } else if (countriesModels.get(itemPosition).getLanguageName().substring(0, 3).toLowerCase().contains("esp")) {
                    newLocale = new Locale("es", "ES");
                } else if (countriesModels.get(itemPosition).getLanguageName().substring(0, 3).toLowerCase().contains("por")) {
                    newLocale = new Locale("pt", "PT");
                }
                if (newLocale != null) {
                    UtilityClass.setLocale(OnboardingActivity.this, newLocale);
                    LocaleUtils.setLocale(newLocale);
                    App.getInstance().changeLanguage();
                    refreshTextViews();
                    // A fetch already running for an earlier choice is stopped first, so the
                    // service restarts with the newly selected country and language.
                    if(App.isServiceRunning)   {  stopService(new Intent(OnboardingActivity.this, OnBoardingFetchDataService.class));
                        Log.i(ProfilePictureView.TAG, "service stoped");}
                    Intent intent = new Intent(getApplicationContext(), OnBoardingFetchDataService.class);
                    startService(intent);
                    Log.i(ProfilePictureView.TAG,"service started");
                    // The push setting only becomes visible once a recognised language has been
                    // applied.
                    notificationsToggle.setVisibility(View.VISIBLE);
                    selectPushSettings.setVisibility(View.VISIBLE);
                } else {
                                // Unknown language names fall back to English, but only through
                                // UtilityClass; LocaleUtils is not updated, the fetch service is
                                // not restarted and the push controls stay as they were.
                                Locale newLocaleDB = new Locale("en", "US");
                                UtilityClass.setLocale(OnboardingActivity.this, newLocaleDB);
                                App.getInstance().changeLanguage();
                                refreshTextViews();
                                Toast.makeText(OnboardingActivity.this, "Language name changed from server", Toast.LENGTH_SHORT).show();

                }

                // Country names are matched case-insensitively, so "BRASIL" or "brasil" also take
                // this branch.
                if(countriesModels.get(i).getName().equalsIgnoreCase("Brasil")){
                    if(clickedItem == null || clickedItem.isEmpty() || clickedItem.equals("Country")) {
                        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_country_selection),
                                Toast.LENGTH_LONG);
                        toast.show();
                    }else if(App.countryId != null){
                        Intent intent= new Intent(getApplicationContext(), BKBrazilappOpenlinkActivity.class);
                        intent.putExtra("key_to_check" , "onboarding");
                        startActivity(intent);
                    }
                }else if(countriesModels.get(i).getName().equalsIgnoreCase("Mexico")){
                    if(clickedItem == null || clickedItem.isEmpty() || clickedItem.equals("Country")) {
                        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_country_selection),
                                Toast.LENGTH_LONG);
                        toast.show();
                    }else if(App.countryId != null){
                        // Unlike the other branch, this one clears the stored country id and
                        // resets the label before leaving, so returning here requires a fresh
                        // selection before Go will proceed.
                        UtilityClass.setCountryId(OnboardingActivity.this, null);
                        clickedItem = null;
                        country.setText(getResources().getString(R.string.lable_country));
                        Intent intent= new Intent(getApplicationContext(), BKMexicoappOpenlinkActivity.class);
                        intent.putExtra("key_to_check" , "onboarding");
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Returns true when an update is required, telling onCreate to stop setting up the screen.
     */
    public boolean shouldShowUpdateDialog() {
        boolean isUpdateRequired=UtilityClass.isUpdateRequired(this);
        if (isUpdateRequired) {
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle(R.string.updateVersionTitle);
            builder.setMessage(R.string.updateVersionMsg);
            // Not cancelable, so the only ways out are the two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    final String appPackageName = getPackageName();
                    try {
                        // Tries the store app's market URI first; when no app can handle it,
                        // startActivity throws ActivityNotFoundException and the web store page
                        // opens instead, in which case this screen is not finished.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        finish();
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            dialog=builder.show();
        }
        return isUpdateRequired;
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().trackScreenView("LandingCountrySelected");
        // Reloads the country id from preferences on every return, so a choice cleared elsewhere,
        // as in the Mexico branch, is seen by the next Go tap.
        App.countryId = UtilityClass.getCountryId(this);
        refreshTextViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_onboarding_go) {
            if(toast != null )   toast.cancel();
            // A status of 0 means no connection; the tap stops here before any tracking or
            // validation.
            if (NetworkUtil.getConnectivityStatus(this)==0) {
                toast=Toast.makeText(this, R.string.connection_error,Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            // Timing is logged on every connected Go tap, even when the country check below then
            // rejects it.
            App.getInstance().trackTime(Constants.TIMECATAGORY, Constants.TIMENAMEBOARDING, Constants.TIMELABLEBOARDING);

            // "Country" is treated like no choice, as well as null or empty.
            if (clickedItem == null || clickedItem.isEmpty() || clickedItem.equals("Country")) {
                toast = Toast.makeText(this, getResources().getString(R.string.toast_country_selection), Toast.LENGTH_LONG);
                toast.show();
            } else {
                // With a selection but a null country id, the tap does nothing further and shows
                // no message.
                if (App.countryId != null) {
                    // The topic embeds the id, so country id 12 subscribes to
                    // "country-12-android".
                    FirebaseMessaging.getInstance().subscribeToTopic("country-" + App.countryId + "-android");
                    goToLoadingAnimation();
                }
            }
        } else if (view.getId() == R.id.tv_onboarding_privacy_policy) {
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        } else if (view.getId() == R.id.tv_onboarding_terms) {
            Intent intent = new Intent(this, TermsAndConditionsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }
    public void goToLoadingAnimation( )
    {
        // Flags the onboarding flow in App before the loading screen starts; finishing here keeps
        // this screen out of the back stack.
        App.onBoarding=true;
        startActivity(new Intent(this,LoadingAnimationActivity.class));
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        this.finish();

    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The id check lets this listener be shared with other toggles, which would simply be
        // ignored.
        if (compoundButton.getId() == R.id.tb_onboarding_notifications) {
            if (b) {
                App.getInstance().trackEvent("account", "pushNotificationsEnabled", "yes");
                App.getInstance().eventLoggerFacebook("Permit Push Notifications", "pushNotificationsEnabled");
                UtilityClass.setPushNotificationSetting(this, "yes");
            } else {
                App.getInstance().trackEvent("account", "pushNotificationsEnabled", "no");
                App.getInstance().eventLoggerFacebook("Permit Push Notifications", "pushNotificationsDisabled");
                UtilityClass.setPushNotificationSetting(this, "no");
            }
        }
    }

    private void setNotificationToggleBounds() {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decoding with inJustDecodeBounds reads only the image size, without allocating the
        // bitmap.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.yes_btn, bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;

        ViewGroup.LayoutParams params = notificationsToggle.getLayoutParams();
        // The toggle is sized to the drawable's decoded pixel dimensions, which decodeResource has
        // already scaled for screen density.
        params.width = width;
        params.height = height;
        notificationsToggle.setLayoutParams(params);
    }

    private void setDropdownBounds() {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Measures the dropdown drawable the same way as the toggle; the spinner's existing layout
        // params are then applied back to it unchanged.
        BitmapFactory.decodeResource(getResources(), R.drawable.country_field, bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;

        ViewGroup.LayoutParams params = countrySpinner.getLayoutParams();

        countrySpinner.setLayoutParams(params);
    }

    private void updateCountriesSpinnerFromDB() {
        CountriesDatasource datasource = new CountriesDatasource(this);
        // findAll is cast to ArrayList, so the datasource must return that concrete type or the
        // cast throws.
        countriesModels = (ArrayList<CountriesModel>) datasource.findAll();

        // A null or empty result leaves countiesArray as it was, null on first load, and that is
        // what setItems receives.
        if (countriesModels != null && countriesModels.size() > 0) {
            countiesArray = new String[countriesModels.size()];
            for (int i = 0; i < countriesModels.size(); i++) {
                countiesArray[i] = countriesModels.get(i).getName();
            }
        }
        countrySpinner.setItems(countiesArray);
    }

    private void refreshTextViews() {
        // Strings are read through a context built for App.getLocale(), so labels switch language
        // right away without recreating the activity.
        Resources resources = LocaleUtils.getLocalContext(this, App.getLocale()).getResources();
        selectCountry.setText(resources.getString(R.string.lable_country_select));
        selectPushSettings.setText(resources.getString(R.string.lable_push_notifications));
        tradeMark.setText(resources.getString(R.string.lable_trademark));
        privacyPolicy.setText(resources.getString(R.string.lable_privacy_policy));
        terms.setText(resources.getString(R.string.lable_terms));
        and.setText(resources.getString(R.string.lable_and));
        goButton.setText(resources.getString(R.string.lable_go));

        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT < 16) {
            notificationsToggle.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.toggle_button));
        } else {
            notificationsToggle.setBackground(ContextCompat.getDrawable(this, R.drawable.toggle_button));
        }
    }
}
