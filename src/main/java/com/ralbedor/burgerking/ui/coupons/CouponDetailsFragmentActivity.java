/*
 * Hosts a swipeable pager of coupon detail pages over one shared coupon list, with a title and
 * back and share buttons. onCreate takes the list from CouponsFragment.mCoupons, or from the local
 * database when that is null, and picks the start page from the "couponPosition" extra or from the
 * "id" extra. A coupon found locally by id is located in the list or appended to it; one not found
 * is requested from GetPushDataService. When that service notifies, update() turns the result into
 * a new coupon, stores it, appends it and points a rebuilt pager at it. PageListener keeps
 * currentPosition, coupon and the title tied to the visible page, and share reads that coupon.
 */
package com.ralbedor.burgerking.ui.coupons;

import android.app.NotificationManager;
import android.content.Context;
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
import com.ralbedor.burgerking.db.CouponsDatasource;
import com.ralbedor.burgerking.model.CouponsModel;
import com.ralbedor.burgerking.model.GetPushDataModel;
import com.ralbedor.burgerking.retrofit.ApiManager;
import com.ralbedor.burgerking.services.GetPushDataService;
import com.ralbedor.burgerking.util.DateTimeUtils;
import com.ralbedor.burgerking.util.LocaleUtils;
import com.ralbedor.burgerking.util.UtilityClass;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class CouponDetailsFragmentActivity extends FragmentActivity implements View.OnClickListener, Observer {
    private static final String TAG = CouponDetailsFragmentActivity.class.getCanonicalName();
    /**
     * The coupon on screen; share reads it, so it must track the visible page.
     */
    public CouponsModel coupon;
    private TextView title;
    private Button back;
    private Button share;
    private FragmentAdapter mAdapter;
    private ViewPager mPager;
    private int currentPosition;
    /**
     * When CouponsFragment.mCoupons is non-null, this is the same list object, so coupons appended
     * here also appear in that field.
     */
    public ArrayList<CouponsModel> coupons;
    private CouponsDatasource couponsDatasource;
    private GetPushDataService getPushDataService;
    /**
     * The newest datetime_updated stored for the current country, or Constants.DEFAULT_TIMESTAMP
     * when none is stored; update() writes it onto a fetched coupon.
     */
    private String maxTimestamp;
    private String countryId;
    private ImageButton imageButtonBack;
    private ImageButton imageButtonShare;


    /**
     * Runs at construction, before onCreate and before any view is inflated.
     */
    public CouponDetailsFragmentActivity() {
        LocaleUtils.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_coupon_details);
        getPushDataService = new GetPushDataService();
        // The observer is registered before any getPushData call, so the result always reaches
        // update().
        getPushDataService.addObserver(this);
        couponsDatasource = new CouponsDatasource(this);


        coupons = CouponsFragment.mCoupons;
        title = (TextView) findViewById(R.id.tv_coupon_details_title);


        back = (Button) findViewById(R.id.btn_coupon_details_back);
        back.setOnClickListener(this);

        imageButtonBack = (ImageButton) findViewById(R.id.ib_coupon_details_back);
        imageButtonBack.setOnClickListener(this);

        share = (Button) findViewById(R.id.btn_coupon_details_share);
        share.setOnClickListener(this);

        imageButtonShare = (ImageButton) findViewById(R.id.ib_coupon_details_share);
        imageButtonShare.setOnClickListener(this);

        mPager = (ViewPager) findViewById(R.id.pager);
        // Keeps two pages on each side of the current one alive, so up to five detail fragments
        // exist at a time.
        mPager.setOffscreenPageLimit(2);
        ViewPager.OnPageChangeListener pageChangeListener = new PageListener();
        mPager.addOnPageChangeListener(pageChangeListener);


        // With no extras at all there is nothing to show, so the activity closes at once.
        if (getIntent().getExtras() == null) {
            finish();
        } else {
            // -1 means no position was given; the id branch below may replace it.
            currentPosition = getIntent().getIntExtra("couponPosition", -1);
            String id = getIntent().getStringExtra("id");
            String push_status = getIntent().getStringExtra("status");
            String push_id = getIntent().getStringExtra("push_id");

            if (id != null) {
                // The push id is reported only when it is non-empty.
                if (!TextUtils.isEmpty(push_id)) {
                    ApiManager.getInstance().updatePushToken(push_id);
                }

                CouponsModel coupon_temp = couponsDatasource.findCouponById(id);
                // Opened from a notification without the list screen, the list comes from the
                // database for App.countryId and today's day index.
                if (coupons == null) {
                    coupons = (ArrayList<CouponsModel>) couponsDatasource.findAll(App.countryId, String.valueOf(DateTimeUtils.getCurrentDayIndex()));
                }
                if (coupon_temp != null) {
                    this.coupon = coupon_temp;

                    // Example: in a five-item list without this id, the coupon is appended at
                    // index 5 and the pager opens there; if it is found at index 2, the pager
                    // opens on 2.
                    int idx = findCouponInArrayList(this.coupon);
                    if (idx == -1) {
                        coupons.add(this.coupon);
                        currentPosition = coupons.size() - 1;
                    } else {
                        currentPosition = idx;
                    }

                } else {
                    // A coupon missing locally is fetched asynchronously and added in update();
                    // the activity stays open for it.
                    getPushDataService.getPushData(this, push_status, id);
                }
            }

            // The adapter reads coupons on each getCount and getItem call, so later appends count
            // once a new adapter is set.
            mAdapter = new FragmentAdapter(getSupportFragmentManager());

            mPager.setOffscreenPageLimit(2);
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(currentPosition);

            // Finishes unless the position points into the list; -1 means no position was given
            // and no coupon was resolved. A pushed id being fetched waits for update().
            if (coupons != null && currentPosition < coupons.size() && currentPosition != -1) {
                // This sets coupon and the title directly because setCurrentItem to the page
                // already showing, such as 0 on a new pager, fires no onPageSelected. It then logs
                // a view event and starts the filter check.
                coupon = coupons.get(currentPosition);
                title.setText(coupon.getName());
                App.getInstance().eventLoggerFacebook("View Coupon Detail", coupon.getName());
                checkCouponColors();
            } else if (id == null) {
                finish();
            }

        }
    }

    private void checkCouponColors() {
        countryId = App.countryId;
        // Passes the stored country id with null as the second argument.
        ApiManager.getInstance().checkFilter(countryId, null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().trackScreenView("CouponDetail");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with id 1 on every resume.
        notificationManager.cancel(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed, which finishes the activity, so it
        // replaces the default exit animation.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_coupon_details_back || v.getId() == R.id.ib_coupon_details_back) {
            finish();
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } else if (v.getId() == R.id.btn_coupon_details_share || v.getId() == R.id.ib_coupon_details_share) {

            // Three tracking calls run before the same share text the fragment builds, using the
            // page-tracked coupon.
            App.getInstance().trackScreenView("CouponShare");
            App.getInstance().eventLoggerFacebook("Coupon Share", coupon.getName());
            App.getInstance().trackEvent("coupon", "couponShared", "couponName: " + coupon.getName());

            String shareInfo = coupon.getName() + "\n" + getResources().getString(R.string.sharing_text) + " " + "https://play.google.com/store/apps/details?id=com.ralbedor.burgerking&hl=en";
            UtilityClass.shareText(this, shareInfo);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only this activity's own service is handled. Because "200" must match after three other
        // statuses are excluded, the net rule is this: only status "200" with non-null data is
        // handled, and every other status is ignored.
        if (observable == getPushDataService) {
            if (!getPushDataService.getResponse().getStatus().equals("406") && !getPushDataService.getResponse().getStatus().equals("0") && !getPushDataService.getResponse().getStatus().equals("204")) {
                if (getPushDataService.getResponse().getStatus().equals("200")) {
                    GetPushDataModel data_temp = getPushDataService.getResponse().getData();
                    if (data_temp != null) {

                        //Check max datetime_updated
                        if (couponsDatasource.findMaxTimestamp(App.countryId) != null) {
                            Log.i("max", "max" + couponsDatasource.findMaxTimestamp(App.countryId).getDatetimeUpdated());
                            maxTimestamp = couponsDatasource.findMaxTimestamp(App.countryId).getDatetimeUpdated();
                        } else {
                            // With no stored coupon for the country, the default timestamp stands
                            // in as the maximum.
                            maxTimestamp = Constants.DEFAULT_TIMESTAMP;
                        }

                        // Every field of the fetched data is copied, with the restaurant ids
                        // becoming couponsRests, which the fragment uses to look up addresses.
                        coupon = new CouponsModel();
                        coupon.setId(data_temp.getId());
                        coupon.setCountryId(data_temp.getCountryId());
                        coupon.setName(data_temp.getName());
                        coupon.setImage(data_temp.getImage());
                        coupon.setDescription(data_temp.getDescription());
                        coupon.setDisclaimer(data_temp.getDisclaimer());
                        coupon.setTracking(data_temp.getTracking());
                        coupon.setCode(data_temp.getCode());
                        coupon.setOfferType(data_temp.getOfferType());
                        coupon.setStartDate(data_temp.getStartDate());
                        coupon.setEndDate(data_temp.getEndDate());
                        coupon.setStartTime(data_temp.getStartTime());
                        coupon.setEndTime(data_temp.getEndTime());
                        coupon.setMessage(data_temp.getMessage());
                        coupon.setStatus(data_temp.getStatus());
                        coupon.setOrder(data_temp.getOrder());
                        coupon.setDatetimeUpdated(data_temp.getDatetimeUpdated());
                        coupon.setIsDeleted(data_temp.getIsDeleted());
                        coupon.setOpeningDays(data_temp.getOpeningDays());
                        coupon.setCouponsRests(data_temp.getRestsIds());

                        // "no" makes the detail page load the thumbnail image path.
                        coupon.setIsHd("no");
                        coupon.setIsDownloaded("no");
                        // This overwrites the server value set above with the local maximum, so
                        // the saved row is no newer than what was already stored.
                        coupon.setDatetimeUpdated(maxTimestamp);

                        // Updates the row when the id already exists, otherwise inserts it.
                        if (couponsDatasource.findCouponById(coupon.getId()) != null) {
                            couponsDatasource.update(coupon);
                        } else {
                            couponsDatasource.add(coupon);
                        }

                        // The coupon is appended and made current. For example, a five-item list
                        // puts it at index 5.
                        coupons.add(coupon);
                        currentPosition = coupons.size() - 1;
                        // A new adapter is set so the pager rereads the grown count and jumps to
                        // the appended page.
                        mAdapter = new FragmentAdapter(getSupportFragmentManager());

                        mPager = (ViewPager) findViewById(R.id.pager);
                        mPager.setAdapter(mAdapter);
                        mPager.setCurrentItem(currentPosition);
                        // PageListener sets no title when the pager already stands on the page.
                        title.setText(coupon.getName());
                    }
                }
            }
        }
    }

    /**
     * Compares ids in list order and returns the first match. A null coupon, a null list or an
     * empty list gives -1.
     */
    private int findCouponInArrayList(CouponsModel couponModel) {
        if (couponModel != null && coupons != null && coupons.size() > 0) {
            for (int i = 0; i < coupons.size(); i++) {
                if (couponModel.getId().equals(coupons.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Keeps the title, currentPosition and the shared coupon in step with the page on screen.
     */
    private class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            coupon = coupons.get(position);
            title.setText(coupons.get(position).getName());
        }

    }


    /**
     * Builds each page from the live coupons list at its position. FragmentPagerAdapter keeps the
     * fragments it creates in the FragmentManager by position, so getItem runs only the first time
     * a position is needed.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            return CouponDetailsFragment.newInstance(coupons.get(pos));
        }

        @Override
        public int getCount() {
            return coupons.size();
        }
    }

}
