/*
 * Shows a full-screen page with styled titles and one button that opens the store listing of the
 * package named in the string resources. It tries the market scheme first and falls back to the
 * web store address when no app handles it. onCreate must set the layout before loadGui looks up
 * the views, and loadGui must run before the listener and font steps, which use the fields it
 * fills. One onClick serves all three clickable views by switching on the view id.
 */
package com.ralbedor.burgerking.BKBrazilapplink;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbedor.burgerking.R;

/**
 * Screen that sends the user in Brasil to the Play Store listing of the country's own app; the
 * close controls only go back.
 */
public class BKBrazilappOpenlinkActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This row and close_brasilscreen both close the screen. All view fields are filled by loadGui
     * and stay null until it runs.
     */
    private LinearLayout brasil_actvitiy_top_right_close_main_ll;
    private Button brasil_open_google_play_url_btn;
    private ImageView close_brasilscreen;
    private TextView brasil_title_main_three_tv, brasil_title_main_four_tv, brasil_title_sub_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status and navigation bars, and the sticky immersive flag lets a swipe show
        // them only for a moment. The layout flags let content draw behind the bars and keep its
        // layout stable, so the screen does not jump when the bars appear.
        getWindow().getDecorView().
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.activity_bkbrazilapp_openlink);
        loadGui();
        setOnClickListenerSettings();
        fontsImplementations();
    }

    public void loadGui() {
        brasil_open_google_play_url_btn = (Button) findViewById(R.id.brasil_open_google_play_url_btn);
        brasil_title_main_three_tv = (TextView) findViewById(R.id.brasil_title_main_three_tv);
        brasil_title_main_four_tv = (TextView) findViewById(R.id.brasil_title_main_four_tv);
        brasil_title_sub_tv = (TextView) findViewById(R.id.brasil_title_sub_tv);
        close_brasilscreen = (ImageView) findViewById(R.id.close_brasilscreen);
        brasil_actvitiy_top_right_close_main_ll = (LinearLayout) findViewById(R.id.brasil_actvitiy_top_right_close_main_ll);
    }

    public void setOnClickListenerSettings() {
        brasil_open_google_play_url_btn.setOnClickListener(this);
        close_brasilscreen.setOnClickListener(this);
        brasil_actvitiy_top_right_close_main_ll.setOnClickListener(this);
    }

    public void fontsImplementations() {
        // Both fonts are read from the app's assets. createFromAsset throws if a file is absent,
        // so the names must match the asset files exactly.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "gadugi.ttf");
        Typeface typeface_block = Typeface.createFromAsset(getAssets(), "BlockBE_Regular.otf");

        brasil_title_main_three_tv.setTypeface(typeface_block);
        brasil_title_main_four_tv.setTypeface(typeface_block);
        brasil_title_sub_tv.setTypeface(typeface);
        brasil_open_google_play_url_btn.setTypeface(typeface_block);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brasil_open_google_play_url_btn:
                String appPackageName = getString(R.string.brasil_app_package);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                // Keeps the store out of this task's history, so back in the store returns here.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case R.id.close_brasilscreen:
            case R.id.brasil_actvitiy_top_right_close_main_ll:
                // Behaves like the system back key, which by default finishes this activity.
                this.onBackPressed();
                break;
        }
    }
}
