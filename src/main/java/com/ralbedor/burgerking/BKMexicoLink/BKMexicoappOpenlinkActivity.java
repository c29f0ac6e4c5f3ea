/*
 * Shows a full-screen promotional screen with a styled title and subtext, a button that opens an
 * app's Play Store listing, and two close controls that go back. onCreate hides the system bars,
 * inflates the layout, then calls loadGui, setOnClickListenerSettings and fontsImplementations in
 * that order, because the last two use the views that loadGui finds. loadGui also stores the
 * optional "key_to_check" launch extra. goToLoadingAnimation reads that value to decide whether to
 * open the loading animation screen before this one finishes.
 */
package com.ralbedor.burgerking.BKMexicoLink;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.customviews.CustomTypefaceSpan;
import com.ralbedor.burgerking.ui.startup.LoadingAnimationActivity;

public class BKMexicoappOpenlinkActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mexico_actvitiy_top_right_close_main_ll;
    private Button mexico_open_google_play_url_btn;
    private ImageView close_mexicoscreen;
    private TextView mexico_title_text, mexico_subtext, brasil_title_main_three_tv,
            brasil_title_main_four_tv, brasil_title_sub_tv;

    /**
     * Set only when the launching intent carries the "key_to_check" extra, and read by
     * goToLoadingAnimation.
     */
    private String key_to_check;

    /**
     * Assigned in onCreate before loadGui and fontsImplementations, which reach the intent and the
     * assets through it.
     */
    AppCompatActivity mActivity;

    private volatile Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays content out behind hidden status and navigation bars; with IMMERSIVE_STICKY a swipe
        // shows the bars only briefly before they hide again.
        getWindow().getDecorView().
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.activity_bkmexicoapp_openlink);
        mActivity = BKMexicoappOpenlinkActivity.this;
        loadGui();
        setOnClickListenerSettings();
        fontsImplementations();

    }

    public void loadGui() {

        mexico_open_google_play_url_btn = (Button) findViewById(R.id.mexico_open_google_play_url_btn);
        mexico_title_text = (TextView) findViewById(R.id.mexico_title_text);
        mexico_subtext = (TextView) findViewById(R.id.mexico_subtext);
        close_mexicoscreen = (ImageView) findViewById(R.id.close_mexicoscreen);
        mexico_actvitiy_top_right_close_main_ll = (LinearLayout) findViewById(R.id.mexico_actvitiy_top_right_close_main_ll);

        // When the extra is absent, key_to_check keeps its default null.
        Intent intentLink = mActivity.getIntent();
        if (intentLink.hasExtra("key_to_check")) {
            key_to_check = intentLink.getStringExtra("key_to_check");
        }
    }

    public void setOnClickListenerSettings() {
        mexico_open_google_play_url_btn.setOnClickListener(this);
        close_mexicoscreen.setOnClickListener(this);
        mexico_actvitiy_top_right_close_main_ll.setOnClickListener(this);

    }

    public void fontsImplementations() {
        Typeface typeface = Typeface.createFromAsset(mActivity.getAssets(), "gadugi.ttf");
        Typeface typeface_block = Typeface.createFromAsset(mActivity.getAssets(), "BlockBE_Regular.otf");
        Typeface typeface_arial_b = Typeface.createFromAsset(mActivity.getAssets(), "arialbd.ttf");

        mexico_title_text.setTypeface(typeface_block);
        mexico_subtext.setTypeface(typeface);

        // The resource text must contain a "2": indexOf returns -1 otherwise, and setSpan rejects
        // a negative bound.
        String mexico_subtext_str = getResources().getString(R.string.mexico_screen_text);

        // Regular font up to the first "2", bold font from there on
        SpannableStringBuilder cS = new SpannableStringBuilder(mexico_subtext_str);
        // For a text like "Hola 2x1", indexes 0 to 4 get the regular face and index 5 to the end
        // gets the bold face; EXCLUSIVE_INCLUSIVE lets text typed at a span's end take that span's
        // font.
        cS.setSpan(new CustomTypefaceSpan("", typeface), 0, mexico_subtext_str.indexOf("2"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        cS.setSpan(new CustomTypefaceSpan("", typeface_arial_b), mexico_subtext_str.indexOf("2"), mexico_subtext_str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mexico_subtext.setText(cS);

        mexico_open_google_play_url_btn.setTypeface(typeface_block);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.mexico_open_google_play_url_btn:
                // The market scheme is handled by the store app; without one, startActivity throws
                // ActivityNotFoundException and the catch below opens the same listing as a web
                // page.
                Uri uri = Uri.parse("market://details?id=com.nosmk.burgerking");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                // These flags keep the store out of this task's history, so pressing back in the
                // store returns to this app.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.nosmk.burgerking")));
                }
                break;
            // Both close controls share one action, so either one leaves the screen the same way.
            case R.id.mexico_actvitiy_top_right_close_main_ll:
            case R.id.close_mexicoscreen:
                this.onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void goToLoadingAnimation() {
        // The match ignores case, so "Onboarding" also opens LoadingAnimationActivity; this needs
        // key_to_check to have been set from the launch extra. finish after startActivity takes
        // this screen off the back stack, and overridePendingTransition applies the custom
        // animations to that switch.
        if (key_to_check.equalsIgnoreCase("onboarding")) {
            startActivity(new Intent(BKMexicoappOpenlinkActivity.this, LoadingAnimationActivity.class));
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            finish();
        } else {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            finish();
        }
    }

}
