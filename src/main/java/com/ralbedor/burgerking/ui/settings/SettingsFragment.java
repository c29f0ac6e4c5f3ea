/*
 * Settings screen for the country, push notification and location preferences, with links to the
 * privacy and terms screens. onCreateView fills a dropdown from the countries table. Picking a
 * country stores the new id and switches the app locale by the country's language name. It also
 * moves the push topic subscription, then either starts a sync or, when the country's data is not
 * on the device, resets the download progress preferences and starts a full fetch behind a
 * progress dialog. A receiver for the "ban" action, registered in onResume and unregistered in
 * onPause, refreshes the labels and closes that dialog when the fetch reports completion.
 */
package com.ralbedor.burgerking.ui.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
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
import com.ralbedor.burgerking.background.services.FirstLaunchSyncData;
import com.ralbedor.burgerking.background.services.OnBoardingFetchDataService;
import com.ralbedor.burgerking.background.services.SyncData;
import com.ralbedor.burgerking.db.CountriesDatasource;
import com.ralbedor.burgerking.db.DownloadedCountriesDatasource;
import com.ralbedor.burgerking.model.CountriesModel;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;
import com.ralbedor.burgerking.util.GPSTracker;
import com.ralbedor.burgerking.util.LocaleUtils;
import com.ralbedor.burgerking.util.NetworkUtil;
import com.ralbedor.burgerking.util.UtilityClass;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = SettingsFragment.class.getCanonicalName();
    private Activity mActivity;
    /**
     * Read in onResume; onCheckedChanged compares the location toggle against it so system
     * settings open only when the toggle disagrees with the actual GPS state.
     */
    private boolean gpsState = false;
    private ToggleButton notificationsToggle, locationToggle;
    private TextView privacyPolicy, terms, country, selectCountry, selectPushSettings, locationServices, and;
    /**
     * Rows in the order findAll returns them; getSeletedCountryName also searches this list to
     * label the current country.
     */
    private ArrayList<CountriesModel> countries;
    private CountriesDatasource countriesDatasource;
    private String[] countryNames;
    private DropdownSpinner countrySpinner;
    private ProgressDialog pd;
    /**
     * Read in getAllData, and only used there to pick which error toast to show when offline.
     */
    private String UDID = null, token = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        mActivity = getActivity();
        countriesDatasource = new CountriesDatasource(getActivity());

        selectCountry = (TextView) view.findViewById(R.id.tv_settings_select_country);
        selectPushSettings = (TextView) view.findViewById(R.id.tv_settings_like_to_receive_push_notifications);
        locationServices = (TextView) view.findViewById(R.id.tv_settings_location_services);
        privacyPolicy = (TextView) view.findViewById(R.id.tv_settings_privacy_policy);
        terms = (TextView) view.findViewById(R.id.tv_settings_terms);
        and = (TextView) view.findViewById(R.id.tv_settings_and);
        privacyPolicy = (TextView) view.findViewById(R.id.tv_settings_privacy_policy);
        privacyPolicy.setOnClickListener(this);
        terms = (TextView) view.findViewById(R.id.tv_settings_terms);
        terms.setOnClickListener(this);
        notificationsToggle = (ToggleButton) view.findViewById(R.id.tb_settings_notifications);
        notificationsToggle.setOnCheckedChangeListener(this);
        locationToggle = (ToggleButton) view.findViewById(R.id.tb_settings_location);
        country = (TextView) view.findViewById(R.id.tv_settings_country);
        countrySpinner = (DropdownSpinner) view.findViewById(R.id.sp_settings_country);
        // Fills countryNames; if the table is empty, countryNames stays null and the spinner gets no sizing.
        updateCountriesSpinnerFromDB();

        if (countryNames != null) {
            if (countryNames.length > 0) {
                countrySpinner.setTextSize(16);

                countrySpinner.setItemTextSize(18);
                countrySpinner.setItemPadding(18, 15, 18, 15);
                countrySpinner.setItemTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                countrySpinner.setItemBackgroundColor(Color.parseColor("#FFFFFF"));
                // The dropdown shows at most four rows at once: 7 countries give 4 visible rows,
                // and 3 countries give 3.
                if (countryNames.length > 4) {
                    countrySpinner.setVisibleItemNo(4);
                } else {
                    countrySpinner.setVisibleItemNo(countryNames.length);
                }
            }
        }
        countrySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes countries and countryNames alike, because both are built in the same
                // order in updateCountriesSpinnerFromDB.
                CountriesModel countriesModel = countries.get(position);


                // The Brasil or Mexico link screen opens only when the picked country differs from
                // App.countryId; re-picking the current country skips it.
                if (!App.countryId.equalsIgnoreCase(countriesModel.getId())) {
                    if (countriesModel.getName().equalsIgnoreCase("Brasil")) {
                        Intent brezil = new Intent(mActivity, BKBrazilappOpenlinkActivity.class);
                        brezil.putExtra("key_to_check", "setting");
                        startActivity(brezil);
                    } else if (countriesModel.getName().equalsIgnoreCase("Mexico")) {
                        // While the first-launch sync runs, a Mexico pick returns here before
                        // opening its screen or changing any setting.
                        if (FirstLaunchSyncData.isServiceRunning) {
                            Toast.makeText(getActivity(), R.string.alter_syncing_wait, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent mexico = new Intent(mActivity, BKMexicoappOpenlinkActivity.class);
                        mexico.putExtra("key_to_check", "setting");
                        startActivity(mexico);
                    }
                }
                // Every pick except Brasil is refused while the first-launch sync runs, so
                // Brasil's screen and settings change go ahead even then.
                if (!countriesModel.getName().equalsIgnoreCase("Brasil")) {
                    if (FirstLaunchSyncData.isServiceRunning) {
                        Toast.makeText(getActivity(), R.string.alter_syncing_wait, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                App.getInstance().trackEvent("country", "countrySelect", "countryName: " + countriesModel.getName());
                country.setText(SettingsFragment.this.countryNames[position]);
                // Read before the new id is saved, so it still holds the previous country for the
                // topic change and the download check below.
                String oldCountry = UtilityClass.getCountryId(App.getContext());
                String new_countryID = countriesModel.getId();
                // Mexico keeps the previously selected country id
                if (countriesModel.getName().equalsIgnoreCase("Mexico"))
                {
                    new_countryID = oldCountry;
                }
                // The static App.countryId and the value kept by UtilityClass are set to the same
                // id.
                App.countryId = new_countryID;
                UtilityClass.setCountryId(App.getContext(), new_countryID);
                Locale languge = null;

                Log.e("code...", countriesModel.getLanguageName().substring(0, 3).toLowerCase());
                // Only the first three letters of the language name, lowercased, choose the
                // locale. For example, "Español" gives "esp" and es_ES, and "Portugues" gives
                // "por" and pt_PT. A name shorter than three characters makes substring throw
                // StringIndexOutOfBoundsException.
                if (countriesModel.getLanguageName().substring(0, 3).toLowerCase().contains("eng")) {
                    languge = new Locale("en", "US");
                } else if (countriesModel.getLanguageName().substring(0, 3).toLowerCase().contains("esp")) {
                    languge = new Locale("es", "ES");
                } else if (countriesModel.getLanguageName().substring(0, 3).toLowerCase().contains("por")) {
                    languge = new Locale("pt", "PT");
                }
                // Any other prefix falls back to en_US, and a toast tells the user.
                if (languge == null) {
                    languge = new Locale("en", "US");
                    Toast.makeText(getActivity(), "Language name not found supported locals in app.", Toast.LENGTH_SHORT).show();
                }
                // The locale goes to both UtilityClass and LocaleUtils before changeLanguage, and
                // the labels are reloaded only afterwards so they come out in the new language.
                UtilityClass.setLocale(App.context, languge);
                LocaleUtils.setLocale(languge);
                App.getInstance().changeLanguage();

                SettingsFragment.this.refreshTextViews();

                NavigationDrawerActivity navigationDrawerActivity
                        = (NavigationDrawerActivity) getActivity();
                // The host must be a NavigationDrawerActivity or this cast throws. The menu title
                // is then set again from resources under the new locale.
                navigationDrawerActivity.refreshDisplay(true);
                navigationDrawerActivity.menuName.setText(getResources().getString(R.string.settings));
                //unsubscribe from old country
                if (!oldCountry.equals(new_countryID)) {
                    if (!oldCountry.isEmpty()) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("country-" + oldCountry + "-android");
                    }
                    FirebaseMessaging.getInstance().subscribeToTopic("country-" + new_countryID + "-android");
                }
                // Loading runs only for a real change of id. Mexico never gets here, both by the
                // name check and because its id was set back to the old one above.
                if (!oldCountry.equals(new_countryID)) {
                    if (!countriesModel.getName().equalsIgnoreCase("Mexico")) {
                        // A non-empty result means this country's data is already on the device,
                        // so a sync is enough; otherwise getAllData fetches everything.
                        if (!TextUtils.isEmpty(new DownloadedCountriesDatasource(App.context).findCountryById(new_countryID))) {
                            if (!countriesModel.getName().equalsIgnoreCase("Brasil"))
                                Toast.makeText(getActivity(), "Country changed successfully..!", Toast.LENGTH_SHORT).show();
                            else {
                                if (!countriesModel.getName().equalsIgnoreCase("Mexico"))
                                    Toast.makeText(getActivity(), "Country changed successfully..!", Toast.LENGTH_SHORT).show();
                            }
                            // new country id already downloaded,
                            // so only a sync is needed.
                            if (NetworkUtil.getConnectivityStatus(getActivity()) != 0) {
                                Intent syncIntent = new Intent(getActivity().getApplicationContext(), SyncData.class);
                                getActivity().startService(syncIntent);


                            }
                        } else {
                            // new country id is not downloaded.
                            getAllData();
                        }
                    }

                }
            }
        });

        return view;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloads the labels from resources so they follow the locale of the new configuration.
        refreshTextViews();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver only listens while the fragment
        // is resumed. A completion broadcast sent while paused leaves pd showing until onDestroy
        // dismisses it.
        getActivity().unregisterReceiver(mMessageReceiver);

    }

    @Override
    public void onDestroy() {
        // Closes a fetch dialog that is still showing so it does not outlive the fragment.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getInstance().trackScreenView("Settings");
        getActivity().registerReceiver(mMessageReceiver, new IntentFilter("ban"));
        // Re-read on every resume because the location toggle sends the user to system settings,
        // where the GPS state may change.
        gpsState = GPSTracker.getGPSState(getActivity());
        setData();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tv_settings_privacy_policy) {
            Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

        } else if (view.getId() == R.id.tv_settings_terms) {
            Intent intent = new Intent(getActivity(), TermsAndConditionsActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each change is tracked and stored as the string "yes" or "no", which setData reads back
        // on the next resume.
        if (compoundButton.getId() == R.id.tb_settings_notifications) {
            if (b) {
                App.getInstance().trackEvent("account", "pushNotificationsEnabled", "yes");
                App.getInstance().eventLoggerFacebook("Permit Push Notifications", "pushNotificationsEnabled");
                UtilityClass.setPushNotificationSetting(getActivity(), "yes");
            } else {
                App.getInstance().trackEvent("account", "pushNotificationsEnabled", "no");
                App.getInstance().eventLoggerFacebook("Permit Push Notifications", "pushNotificationsDisabled");
                UtilityClass.setPushNotificationSetting(getActivity(), "no");
            }
        } else if (compoundButton.getId() == R.id.tb_settings_location) {
            if (b) {
                // Turning the toggle on acts only when GPS is off. It opens the system location
                // settings and stores "yes" at once, before the user changes anything there. The
                // toggle's shown state is corrected in the next onResume through setData.
                if (!gpsState) {
                    App.getInstance().trackEvent("account", "locationEnabled", "yes");
                    App.getInstance().eventLoggerFacebook("Permit Location Services", "locationEnabled");
                    startActivity(new Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    UtilityClass.setLoctionServicesSetting(getActivity(), "yes");
                }
            } else {
                // Mirror case: turning the toggle off acts only while GPS is on, and stores "no"
                // right away.
                if (gpsState) {
                    App.getInstance().trackEvent("account", "locationEnabled", "no");
                    App.getInstance().eventLoggerFacebook("Permit Location Services", "locationDisabled");
                    startActivity(new Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    UtilityClass.setLoctionServicesSetting(getActivity(), "no");
                }
            }
        }
    }

    private void updateCountriesSpinnerFromDB() {
        // Rebuilds countryNames from the stored countries; on an empty or null list the previous array
        // is kept.
        countries = (ArrayList<CountriesModel>) countriesDatasource.findAll();
        if (countries != null) {
            if (countries.size() > 0) {
                countryNames = new String[countries.size()];
                for (int i = 0; i < countries.size(); i++) {
                    countryNames[i] = countries.get(i).getName();
                }
                countrySpinner.setItems(countryNames);
            }
        }
    }

    /**
     * Linear scan for App.countryId. If ids repeat, the last match wins; with no match or no list
     * the result is an empty string.
     */
    private String getSeletedCountryName() {
        String name = "";
        if (countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).getId().equals(App.countryId)) {
                    name = countries.get(i).getName();
                }
            }
        }
        return name;
    }


    private void setData() {
        // With no country id set, the country label keeps whatever text it already shows.
        if (!TextUtils.isEmpty(App.countryId))
            country.setText(getSeletedCountryName());
        // Set notification toogle button; without its listener, so showing the setting neither
        // tracks nor stores it
        notificationsToggle.setOnCheckedChangeListener(null);
        // With no stored push setting, the toggle keeps its current state. Any stored value other
        // than "yes" turns it off.
        if (UtilityClass.getPushNotificationSetting(App.context) != null) {
            if (UtilityClass.getPushNotificationSetting(App.context).equals("yes")) {
                notificationsToggle.setChecked(true);
            } else {
                notificationsToggle.setChecked(false);
            }
        }
        notificationsToggle.setOnCheckedChangeListener(this);

        // The location listener is detached the same way so that matching the toggle to gpsState
        // neither tracks an event nor opens system settings.
        locationToggle.setOnCheckedChangeListener(null);
        locationToggle.setChecked(gpsState);
        locationToggle.setOnCheckedChangeListener(this);


    }

    private void getAllData() {
        UDID = UtilityClass.getUDID(App.context);
        token = UtilityClass.getUserToken(App.context);
        // On the online path UDID and token are not checked. Offline, the toast names the first
        // missing item in order: UDID, then token, then the connection itself.
        if (NetworkUtil.getConnectivityStatus(App.context) != 0) {
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Fetching data, please wait..!");
            pd.setCancelable(false);
            pd.show();
            // All three data services are stopped. Every category, product and other progress
            // counter is then set to -1 and the processed product list emptied before the
            // onboarding fetch starts.
            App.context.stopService(new Intent(App.context, FirstLaunchSyncData.class));
            App.context.stopService(new Intent(App.context, OnBoardingFetchDataService.class));
            App.context.stopService(new Intent(App.context, SyncData.class));
            Log.i(TAG, "service stoped");
            AppPreference.setCatLastIndex(App.context, -1);
            AppPreference.setCatTotal(App.context, -1);

            AppPreference.setCpLastIndex(App.context, -1);
            AppPreference.setCpTotal(App.context, -1);


            AppPreference.setCurrentProcessingProduct(App.context, "-1");

            AppPreference.setFacLastIndex(App.context, -1);
            AppPreference.setFacTotal(App.context, -1);
            AppPreference.setProcessedProductList(App.context, new ArrayList<String>());
            AppPreference.setProductLastIndex(App.context, -1);
            AppPreference.setProductTotal(App.context, -1);

            AppPreference.setPROLastIndex(App.context, -1);
            AppPreference.setProTotal(App.context, -1);
            AppPreference.setRLastIndex(App.context, -1);
            AppPreference.setRTotal(App.context, -1);

            // mMessageReceiver closes pd when a "ban" broadcast carries the isLoadingComplete
            // extra. Until then the non-cancelable dialog stays up.
            Intent fetchIntent = new Intent(App.context.getApplicationContext(), OnBoardingFetchDataService.class);
            App.context.startService(fetchIntent);
            Log.i(TAG, "service started");
        } else {
            if (UDID == null) {
                Toast.makeText(App.context, "UDID is missing..!", Toast.LENGTH_LONG).show();
            } else if (token == null) {
                Toast.makeText(App.context, "Device Token is missing..!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(App.context, getResources().getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Every "ban" broadcast refreshes the labels. Only one carrying isLoadingComplete closes the
     * fetch dialog and confirms the change.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SettingsFragment.this.refreshTextViews();
            if (intent.hasExtra("isLoadingComplete")) {
                UtilityClass.hideProgressDialog(pd);
                Toast.makeText(App.context, "Country changed successfully..!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reloads each label from resources in the current locale and resets both toggle backgrounds.
     * It is called after a country pick, on a configuration change and on every "ban" broadcast.
     */
    private void refreshTextViews() {
        selectCountry.setText(getResources().getString(R.string.lable_change_country));
        selectPushSettings.setText(getResources().getString(R.string.lable_push_notifications));
        locationServices.setText(getResources().getString(R.string.lable_location_service));
        privacyPolicy.setText(getResources().getString(R.string.lable_privacy_policy));
        terms.setText(getResources().getString(R.string.lable_terms));
        and.setText(getResources().getString(R.string.lable_and));
        notificationsToggle.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.toggle_button));
        locationToggle.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.toggle_button));
    }
}
