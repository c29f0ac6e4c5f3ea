/*
 * Shows promotions one per page in a swipeable pager, titles the screen with the promotion on
 * show, and lets the user share it or go back. It starts from the list the promotions grid keeps
 * in a static field and the index passed as the "promotion" extra. When opened with an "id" extra,
 * it reloads today's promotions for the country from the local store and moves to that promotion,
 * fetching it through the push data service if it is not stored. The service reports back through
 * the Observer callback, which saves the fetched promotion, appends it and rebuilds the adapter
 * around it. The static currentPage is set from the start index and on each page change, and it
 * picks the promotion that share and logging refer to.
 */
package com.ralbedor.burgerking.ui.whatsnew;

import android.app.NotificationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.constants.Constants;
import com.ralbedor.burgerking.db.PromotionsDatasource;
import com.ralbedor.burgerking.model.GetPushDataModel;
import com.ralbedor.burgerking.model.PromotionsModel;
import com.ralbedor.burgerking.retrofit.ApiManager;
import com.ralbedor.burgerking.services.GetPushDataService;
import com.ralbedor.burgerking.util.DateTimeUtils;
import com.ralbedor.burgerking.util.UtilityClass;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class WhatsNewDetailsFragmentActivity extends FragmentActivity implements View.OnClickListener, Observer {
    private Button share;
    private Button back;
    private ViewPager mPager;
    private TestFragmentAdapter mAdapter;
    /**
     * Backs the adapter, the title and the share text. It starts as the grid's static list and is
     * replaced by a fresh load when a promotion id is passed.
     */
    public ArrayList<PromotionsModel> promotions;
    public PromotionsModel promotion;
    /**
     * Static, so it outlives the activity instance. Readers take it modulo the list size: for
     * example, 7 with five promotions picks index 2.
     */
    private static int currentPage;
    private GetPushDataService getPushDataService;
    private PromotionsDatasource promotionsDatasource;
    /**
     * Set in update() to the newest local update time for the country, or the default when nothing
     * is stored, and written onto the fetched promotion.
     */
    private String maxTimestamp;
    /**
     * Page the pager opens on. For a pushed promotion it becomes that promotion's index in the
     * reloaded list, or the last index after appending.
     */
    private int pos;
    private ImageButton imageButtonBack;
    private ImageButton imageButtonShare;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_whats_new_details);
        getPushDataService = new GetPushDataService();
        // Registered before any fetch can start, so the service's response reaches update().
        getPushDataService.addObserver(this);
        promotionsDatasource = new PromotionsDatasource(this);
        promotions = WhatsNewFragment.promotions;

        title = findViewById(R.id.tv_whats_new_details_title);

        back = findViewById(R.id.btn_whats_new_details_back);
        back.setOnClickListener(this);

        imageButtonBack = findViewById(R.id.ib_whats_new_details_back);
        imageButtonBack.setOnClickListener(this);

        share = findViewById(R.id.btn_whats_new_details_share);
        share.setOnClickListener(this);

        imageButtonShare = findViewById(R.id.ib_whats_new_details_share);
        imageButtonShare.setOnClickListener(this);

        mPager = findViewById(R.id.pager);
        // Keeps two pages on each side of the current one built, so neighbouring fragments are not
        // recreated on every swipe.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(new PageListener());

        if (getIntent().getExtras() != null) {
            // Defaults to the first page when the extra is absent.
            pos = getIntent().getIntExtra("promotion", 0);
            currentPage = pos;
            String pushId;
            String promotionId = (String) getIntent().getSerializableExtra("id");
            String status = (String) getIntent().getSerializableExtra("status");
            pushId = (String) getIntent().getSerializableExtra("push_id");
            if (promotionId != null) {
                // A pushed promotion is shown among today's promotions for the current country,
                // not the grid's list.
                promotions = (ArrayList<PromotionsModel>) promotionsDatasource.findAll(App.countryId, String.valueOf(DateTimeUtils.getCurrentDayIndex()));
                if (!TextUtils.isEmpty(pushId)) {
                    // The push id is sent only when it is non-empty.
                    ApiManager.getInstance().updatePushToken(pushId);
                }
                PromotionsModel model = promotionsDatasource.findPromotionById(promotionId);
                if (model != null) {
                    promotion = model;
                    // If the promotion is missing from today's list, it is appended and becomes
                    // the last page: with four promotions it lands on index 4. Otherwise the pager
                    // opens on its existing index.
                    if (findPromotionInArrayList(promotion) == -1) {
                        promotions.add(promotion);
                        pos = promotions.size() - 1;
                    } else {
                        pos = findPromotionInArrayList(promotion);
                    }
                } else {
                    // Not stored locally yet: fetch it, update() adds it once loaded
                    getPushDataService.getPushData(WhatsNewDetailsFragmentActivity.this, status, promotionId);
                }
            }
            // The adapter is built only after pos is final, so setCurrentItem targets the right
            // page.
            mAdapter = new TestFragmentAdapter(getSupportFragmentManager());
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(pos);
        }
        // A pushed promotion still being fetched leaves pos past the list: update() sets the title.
        if (pos < promotions.size()) {
            title.setText(promotions.get(pos).getName());
            // The view is logged under the name at currentPage modulo the list size.
            App.getInstance().eventLoggerFacebook("View Promotion Detail", promotions.get(currentPage % promotions.size()).getName());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().trackScreenView("PromoDetail");
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears the notification posted under id 1 once this screen is on show.
        mNotificationManager.cancel(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse transition in place of the default one.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onClick(View v) {
        // Each action has both a Button and an ImageButton, and both views go through the same
        // branch.
        if (v.getId() == R.id.btn_whats_new_details_back || v.getId() == R.id.ib_whats_new_details_back) {
            finish();
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);

        } else if (v.getId() == R.id.btn_whats_new_details_share || v.getId() == R.id.ib_whats_new_details_share) {
            // The log event, the tracking call and the shared text all name the promotion at the
            // same wrapped index.
            App.getInstance().eventLoggerFacebook("Share Promotion", promotions.get(currentPage % promotions.size()).getName());
            App.getInstance().trackScreenView("PromoShare");
            App.getInstance().trackEvent("promo", "promoShared", "promoName: " + promotions.get(currentPage % promotions.size()).getName());
            UtilityClass.shareText(this, promotions.get(currentPage % promotions.size()).getName() + "\n" + getResources().getString(R.string.sharing_text) + " https://play.google.com/store/apps/details?id=com.ralbedor.burgerking&hl=en");
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == getPushDataService) {
            // Only a "200" status passes. Once that holds, the other three comparisons are already
            // true, so any other status is ignored.
            if (!getPushDataService.getResponse().getStatus().equals("406") && !getPushDataService.getResponse().getStatus().equals("0") && !getPushDataService.getResponse().getStatus().equals("204") && getPushDataService.getResponse().getStatus().equals("200")) {
                GetPushDataModel getPushDataModel = getPushDataService.getResponse().getData();
                if (getPushDataModel != null) {
                    // Looks up the most recently updated stored promotion for the country.
                    PromotionsModel max = promotionsDatasource.findMaxTimestamp(App.countryId);
                    if (max != null) {
                        Log.i("max", "max" + max.getDatetimeUpdated());
                        maxTimestamp = max.getDatetimeUpdated();
                    } else
                        maxTimestamp = Constants.DEFAULT_TIMESTAMP;
                    promotion = new PromotionsModel();
                    promotion.setId(getPushDataModel.getId());
                    promotion.setCountryId(getPushDataModel.getCountryId());
                    promotion.setName(getPushDataModel.getName());
                    promotion.setImage(getPushDataModel.getImage());
                    promotion.setDescription(getPushDataModel.getDescription());
                    promotion.setDisclaimer(getPushDataModel.getDisclaimer());
                    promotion.setStartDate(getPushDataModel.getStartDate());
                    promotion.setEndDate(getPushDataModel.getEndDate());
                    promotion.setStartTime(getPushDataModel.getStartTime());
                    promotion.setEndTime(getPushDataModel.getEndTime());
                    promotion.setMessage(getPushDataModel.getMessage());
                    promotion.setStatus(getPushDataModel.getStatus());
                    promotion.setOrder(getPushDataModel.getOrder());
                    promotion.setDatetimeUpdated(getPushDataModel.getDatetimeUpdated());
                    promotion.setIsDeleted(getPushDataModel.getIsDeleted());
                    promotion.setOpeningDays(getPushDataModel.getOpeningDays());
                    promotion.setPromotionsRests(getPushDataModel.getRestsIds());
                    // A freshly fetched promotion starts as neither HD nor downloaded.
                    promotion.setIsHd("no");
                    promotion.setIsDownloaded("no");
                    // Overwrites the server's update time set above, so the saved row carries the
                    // newest local timestamp.
                    promotion.setDatetimeUpdated(maxTimestamp);

                    // Looks the id up in the store to update an existing row or add a new one.
                    PromotionsModel promo = promotionsDatasource.findPromotionById(promotion.getId());
                    if (promo != null)
                        promotionsDatasource.update(promotion);
                    else
                        promotionsDatasource.add(promotion);

                    // Appended to the end, so it becomes the last page.
                    promotions.add(promotion);
                    pos = promotions.size() - 1;


                    // The adapter is rebuilt because the page count has grown.
                    mAdapter = new TestFragmentAdapter(getSupportFragmentManager());
                    mPager = findViewById(R.id.pager);
                    mPager.setAdapter(mAdapter);
                    mPager.setCurrentItem(pos);
                    // PageListener sets no title when the pager already stands on pos.
                    title.setText(promotion.getName());
                    mPager.setOffscreenPageLimit(2);
                    // Each listener added sets currentPage and the title on a page change.
                    mPager.addOnPageChangeListener(new PageListener());
                }
            }
        }
    }

    /**
     * Linear search by id, using equals on the given promotion's id. It returns -1 for a null
     * promotion, a null or empty list, or no match.
     */
    private int findPromotionInArrayList(PromotionsModel promo) {
        if (promo != null && promotions != null && promotions.size() > 0) {
            for (int i = 0; i < promotions.size(); i++) {
                if (promo.getId().equals(promotions.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Kept in step with the visible page so share and logging use the shown promotion.
            currentPage = position;
            title.setText(promotions.get(position).getName());
        }
    }

    class TestFragmentAdapter extends FragmentPagerAdapter {
        public TestFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Since getCount is the list size, position is already in range and the modulo leaves
            // it unchanged.
            return WhatsNewDetailsFragment.newInstance(promotions.get(position % promotions.size()));
        }

        @Override
        public int getCount() {
            return promotions.size();
        }

        public void setCount(int count) {
            // Only counts from 1 to 10 trigger a refresh. The count itself is not stored, and
            // getCount still returns the list size.
            if (count > 0 && count <= 10) {
                notifyDataSetChanged();
            }
        }
    }


}
