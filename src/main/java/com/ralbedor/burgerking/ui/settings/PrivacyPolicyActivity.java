/*
 * Shows the privacy text for the current country, fetched through a GetPrivacyAndTermsService.
 * onCreate registers the activity as an Observer of the service and starts the request, and the
 * service's notification arrives in update. A 200 status with data hides the progress bar and
 * renders the privacy field as HTML. A 406, 0 or 204 status shows the response message in a toast
 * and leaves the progress bar visible. Both back controls and the system back key close the screen
 * with the same reverse transition, and onDestroy detaches the observer so the service stops
 * calling into the finished activity.
 */
package com.ralbedor.burgerking.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.constants.Constants;
import com.ralbedor.burgerking.model.PrivacyAndTermsModel;
import com.ralbedor.burgerking.services.GetPrivacyAndTermsService;
import com.ralbedor.burgerking.util.AUtils;
import com.ralbedor.burgerking.util.LocaleUtils;

import java.util.Observable;
import java.util.Observer;

public class PrivacyPolicyActivity extends Activity implements View.OnClickListener, Observer {
    private TextView terms;
    private Button back;
    private ImageButton imageButtonBack;
    private ProgressBar pb;
    private GetPrivacyAndTermsService getPrivacyAndTermsService;

    public PrivacyPolicyActivity() {
        // Runs in the constructor so the locale update takes effect before onCreate inflates the
        // layout and loads strings.
        LocaleUtils.updateConfig(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        getPrivacyAndTermsService = new GetPrivacyAndTermsService();
        getPrivacyAndTermsService.addObserver(this);
        // The request starts before pb and terms are assigned below, and update uses both, so the
        // service must notify after this call returns, not from within it.
        getPrivacyAndTermsService.getPrivacyAndTerms(this, Constants.DEFAULT_TIMESTAMP, Constants.DEFAULT_TIMESTAMP, App.countryId);
        pb = (ProgressBar) findViewById(R.id.pb_privacy);
        terms = (TextView) findViewById(R.id.tv_privacy_policy_terms);
        back = (Button) findViewById(R.id.btn_privacy_policy_back);
        back.setOnClickListener(this);
        imageButtonBack = (ImageButton) findViewById(R.id.ib_privacy_policy_back);
        imageButtonBack.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        App.getInstance().trackScreenView("PrivacyPolicy");
    }

    @Override
    protected void onDestroy() {
        getPrivacyAndTermsService.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // Either the text button or the image button closes the screen; clicks on any other view
        // are ignored.
        if (view.getId() == R.id.btn_privacy_policy_back || view.getId() == R.id.ib_privacy_policy_back) {
            finish();
            // Called right after finish so the back animation replaces the default exit
            // transition, matching onBackPressed.
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Notifications from any other Observable are ignored.
        if (observable == getPrivacyAndTermsService) {
            // Statuses are compared as strings. Any status not listed here, for example "500",
            // does nothing, and the progress bar keeps showing.
            if (getPrivacyAndTermsService.getResponse().getStatus().equals("406")) {
                Toast.makeText(PrivacyPolicyActivity.this, getPrivacyAndTermsService.getResponse().getMessage(), Toast.LENGTH_SHORT).show();
            } else if (getPrivacyAndTermsService.getResponse().getStatus().equals("0")) {
                Toast.makeText(PrivacyPolicyActivity.this, getPrivacyAndTermsService.getResponse().getMessage(), Toast.LENGTH_SHORT).show();
            } else if (getPrivacyAndTermsService.getResponse().getStatus().equals("204")) {
                Toast.makeText(PrivacyPolicyActivity.this, getPrivacyAndTermsService.getResponse().getMessage(), Toast.LENGTH_SHORT).show();
            } else if (getPrivacyAndTermsService.getResponse().getStatus().equals("200")) {

                PrivacyAndTermsModel model = getPrivacyAndTermsService.getResponse().getData();
                // A 200 response with no data leaves the progress bar up and the text empty.
                if (model != null) {
                    pb.setVisibility(View.GONE);
                    // Only the privacy field of the shared model is shown here, while
                    // TermsAndConditionsActivity shows the terms field of the same kind of
                    // response.
                    terms.setText(AUtils.fromHtml(model.getPrivacy()));
                }

            }
        }
    }
}
