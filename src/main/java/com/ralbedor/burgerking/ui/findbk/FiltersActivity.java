/*
 * Lets the user pick a search radius of 2, 5 or 30 and a set of facility checkboxes, and saves the
 * choice as Gson JSON through UtilityClass.setFilters. onCreate builds the views, then either
 * restores the stored JSON through setData or falls back to the five-kilometre choice. The three
 * highlight methods keep the button styling and the distance field in step. onClick turns the
 * checked boxes into a FiltersModel on apply, or stores null on clear, before closing with the
 * back animation.
 */
package com.ralbedor.burgerking.ui.findbk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.model.FacilitiesModel;
import com.ralbedor.burgerking.model.FiltersModel;
import com.ralbedor.burgerking.util.LocaleUtils;
import com.ralbedor.burgerking.util.UtilityClass;
import com.google.gson.Gson;

import java.util.ArrayList;

public class FiltersActivity extends Activity implements View.OnClickListener {

    private Button back,
            twoKM,
            fiveKM,
            thirtyKM;
    private ImageButton imageButtonBack;
    private TextView title;
    private LinearLayout clear,
            apply;
    /**
     * Order matters: a box's index plus one is the facility id written on apply and read back in
     * setData, so index 0 (open now) is id "1" and index 8 (delivery) is id "9".
     */
    private ArrayList<CheckBox> checkboxes;
    private ArrayList<FacilitiesModel> facilities;
    private Gson gson;
    /**
     * Holds "2", "5" or "30" as set by the last highlight call, or null until one has run; apply
     * writes it unchanged into the saved filters.
     */
    private String distance;

    public FiltersActivity() {
        // LocaleUtils.updateConfig runs in the constructor, before onCreate inflates the layout or
        // reads any string resource.
        LocaleUtils.updateConfig(this);
        gson = new Gson();
        distance = null;
    }

    /**
     * onCreate callback method *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        title = (TextView) findViewById(R.id.tv_filters_title);
        String tString = getResources().getString(R.string.find_your_bk) + getResources().getString(R.string.trade_mark);
        // The title joins two string resources, then styles only the final character, which comes
        // from the trade_mark string, as a superscript at 60% size; the range [length-1, length)
        // covers exactly that one character.
        SpannableStringBuilder ssb = new SpannableStringBuilder(tString);
        ssb.setSpan(new SuperscriptSpan(), tString.length() - 1, tString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(0.6f), tString.length() - 1, tString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        title.setText(ssb);

        back = (Button) findViewById(R.id.btn_filters_back);
        back.setOnClickListener(this);

        imageButtonBack = (ImageButton) findViewById(R.id.ib_filters_back);
        imageButtonBack.setOnClickListener(this);

        twoKM = (Button) findViewById(R.id.btn_filters_two_km);
        twoKM.setOnClickListener(this);

        fiveKM = (Button) findViewById(R.id.btn_filters_five_km);
        fiveKM.setOnClickListener(this);

        thirtyKM = (Button) findViewById(R.id.btn_filters_thirty_km);
        thirtyKM.setOnClickListener(this);

        clear = (LinearLayout) findViewById(R.id.ll_filters_clear);
        clear.setOnClickListener(this);

        apply = (LinearLayout) findViewById(R.id.ll_filters_apply);
        apply.setOnClickListener(this);

        // add checkboxes in arraylist
        checkboxes = new ArrayList<CheckBox>();
        checkboxes.add((CheckBox) findViewById(R.id.cb_filters_open_now));
        checkboxes.add((CheckBox) findViewById(R.id.cb_filters_parking));
        checkboxes.add((CheckBox) findViewById(R.id.cb_filters_birthday));
        checkboxes.add((CheckBox) findViewById(R.id.cb_filters_drive_thru));
        checkboxes.add((CheckBox) findViewById(R.id.cb_filters_kids_playground));
        checkboxes.add((CheckBox) findViewById(R.id.cb_filters_twentyfour_hours));
        checkboxes.add((CheckBox) findViewById(R.id.cb_filters_breakfast));
        checkboxes.add((CheckBox) findViewById(R.id.cb_filters_free_wifi));
        checkboxes.add((CheckBox) findViewById(R.id.cb_filters_delivery));

        // Stored filters are restored, even ones saved with nothing checked; with none stored the
        // screen opens on 5 km with every box unchecked.
        if (UtilityClass.getFilters(FiltersActivity.this) != null) {
            setData();
        } else {
            highlightFiveKm();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both analytics calls run on every resume, not only on first display.
        App.getInstance().trackScreenView("RestaurantFilters");
        App.getInstance().trackEvent("restaurant", "restaurantFilter", "");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == back.getId() || view.getId() == imageButtonBack.getId()) {
            FiltersActivity.this.finish();
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } else if (view.getId() == twoKM.getId()) {
            highlightTwoKm();
        } else if (view.getId() == fiveKM.getId()) {
            highlightFiveKm();
        } else if (view.getId() == thirtyKM.getId()) {
            highlightThirtyKm();
        } else if (view.getId() == clear.getId()) {
            // Clear resets the view, then stores null so the next onCreate finds no filters and
            // starts from the 5 km default; it closes without saving a FiltersModel.
            highlightFiveKm();
            for (CheckBox checkbox : checkboxes) {
                checkbox.setChecked(false);
            }
            UtilityClass.setFilters(FiltersActivity.this, null);
            FiltersActivity.this.finish();
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } else if (view.getId() == apply.getId()) {
            // Only checked boxes become FacilitiesModel entries, each carrying just an id; for
            // example, parking and free wifi checked (indices 1 and 7) give ids "2" and "8". With
            // nothing checked the list is empty, not null.
            facilities = new ArrayList<FacilitiesModel>();
            for (int i = 0; i < checkboxes.size(); i++) {
                if (checkboxes.get(i).isChecked()) {
                    FacilitiesModel facility = new FacilitiesModel();
                    facility.setId(String.valueOf(i + 1));
                    facilities.add(facility);
                }
            }
            FiltersModel filters = new FiltersModel();
            filters.setFacilities(facilities);
            filters.setDistance(distance);

            // The serialized FiltersModel replaces whatever was stored before; the log line prints
            // the value read back.
            UtilityClass.setFilters(FiltersActivity.this, gson.toJson(filters));
            Log.i("response", "response: " + UtilityClass.getFilters(FiltersActivity.this));
            this.finish();
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        }
    }

    /**
     * Reverses apply: it parses the stored JSON, highlights the button matching the distance
     * string and ticks the box at index id minus one. A distance other than "2", "5" or "30"
     * highlights no button and leaves distance null; ids outside "1" to "9" fall through the
     * switch and are ignored.
     */
    private void setData() {
        FiltersModel filters = gson.fromJson(UtilityClass.getFilters(FiltersActivity.this), FiltersModel.class);
        if (filters != null) {
            if (filters.getDistance().equals("2")) {
                highlightTwoKm();
            } else if (filters.getDistance().equals("5")) {
                highlightFiveKm();
            } else if (filters.getDistance().equals("30")) {
                highlightThirtyKm();
            }

            if (filters.getFacilities() != null && filters.getFacilities().size() > 0) {
                for (int i = 0; i < filters.getFacilities().size(); i++) {
                    String facilityId = filters.getFacilities().get(i).getId();
                    switch (facilityId) {
                        case "1":
                            checkboxes.get(0).setChecked(true);
                            break;
                        case "2":
                            checkboxes.get(1).setChecked(true);
                            break;
                        case "3":
                            checkboxes.get(2).setChecked(true);
                            break;
                        case "4":
                            checkboxes.get(3).setChecked(true);
                            break;
                        case "5":
                            checkboxes.get(4).setChecked(true);
                            break;
                        case "6":
                            checkboxes.get(5).setChecked(true);
                            break;
                        case "7":
                            checkboxes.get(6).setChecked(true);
                            break;
                        case "8":
                            checkboxes.get(7).setChecked(true);
                            break;
                        case "9":
                            checkboxes.get(8).setChecked(true);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Each highlight method sets distance, gives its own button the active background with white
     * text and gives the other two the plain background with black text, so one button looks
     * selected.
     */
    private void highlightTwoKm() {
        distance = "2";
        twoKM.setBackgroundResource(R.drawable.distance_bg_active);
        twoKM.setTextColor(Color.WHITE);
        fiveKM.setBackgroundResource(R.drawable.distance_bg);
        fiveKM.setTextColor(Color.BLACK);
        thirtyKM.setBackgroundResource(R.drawable.distance_bg);
        thirtyKM.setTextColor(Color.BLACK);
    }

    private void highlightFiveKm() {
        distance = "5";
        twoKM.setBackgroundResource(R.drawable.distance_bg);
        twoKM.setTextColor(Color.BLACK);
        fiveKM.setBackgroundResource(R.drawable.distance_bg_active);
        fiveKM.setTextColor(Color.WHITE);
        thirtyKM.setBackgroundResource(R.drawable.distance_bg);
        thirtyKM.setTextColor(Color.BLACK);
    }

    private void highlightThirtyKm() {
        distance = "30";
        twoKM.setBackgroundResource(R.drawable.distance_bg);
        twoKM.setTextColor(Color.BLACK);
        fiveKM.setBackgroundResource(R.drawable.distance_bg);
        fiveKM.setTextColor(Color.BLACK);
        thirtyKM.setBackgroundResource(R.drawable.distance_bg_active);
        thirtyKM.setTextColor(Color.WHITE);
    }
}
