package com.ralbedor.burgerking.ui.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.constants.Constants;
import com.ralbedor.burgerking.db.CountriesDatasource;
import com.ralbedor.burgerking.model.GetCountryResponse;
import com.ralbedor.burgerking.services.GetCountryService;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * Launcher: a returning user (onboarding done) goes straight to the main screen; a new one to
 * onboarding once the country list is fetched and stored.
 */
public class SplashActivity extends Activity implements Observer {

    private GetCountryService getCountryService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag the onboarding and sync services set with UtilityClass.setOnboarding.
        if ("yes".equals(getSharedPreferences(Constants.APPLICATION_PREFERENCE_NAME, MODE_PRIVATE)
                .getString(Constants.PREF_ONBOARDING, null))) {
            startActivity(new Intent(this, NavigationDrawerActivity.class));
            // Finishing the splash keeps Back from returning to it.
            finish();
            return;
        }
        // Only new users see the loading screen; the country fetch below ends in update().
        setContentView(R.layout.loading_animation);
        getCountryService = new GetCountryService();
        getCountryService.addObserver(this);
        getCountryService.getCountries(this, Constants.DEFAULT_TIMESTAMP);
    }

    @Override
    protected void onDestroy() {
        // A returning user never asked for the countries.
        if (getCountryService != null) getCountryService.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object o) {
        // The result is read from the service, not from the update arguments.
        GetCountryResponse response = getCountryService.getResponse();
        // Status is compared as the text "200"; countries are stored only with a non-null list.
        if (response != null && "200".equals(response.getStatus()) && response.getData() != null) {
            new CountriesDatasource(this).insertAll(response.getData());
        } else if (response != null) {
            Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Reached on success, on failure and on a null response alike, so onboarding always
        // follows.
        startActivity(new Intent(this, OnboardingActivity.class));
        finish();
    }
}
