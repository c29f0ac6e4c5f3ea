/*
 * Shows one coupon's details as a page inside the detail pager. The hosting activity creates each
 * page through newInstance, which keeps the coupon only in a field; onCreateView binds the views
 * and calls setData only when that field is set, so a page rebuilt by the framework through the
 * no-argument constructor starts with coupon null and shows bare views. setData fills the text,
 * resolves the coupon's restaurant addresses on a pool thread and posts them back, chooses between
 * a code label and a colored label, and loads the full or thumbnail image with Picasso.
 */
package com.ralbedor.burgerking.ui.coupons;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.db.RestaurantsDatasource;
import com.ralbedor.burgerking.model.CouponsModel;
import com.ralbedor.burgerking.model.RestaurantsModel;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;
import com.ralbedor.burgerking.util.UtilityClass;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CouponDetailsFragment extends Fragment implements View.OnClickListener {

    private TextView dis;
    private ImageView image;
    private CouponsModel coupon;
    private TextView desc;
    /**
     * Set in onCreateView to 89% of the screen width, truncated; a 1080 px wide screen gives (int)
     * 961.2 = 961.
     */
    private int imageWidth;
    private TextView code;
    /**
     * setData sets this view to GONE in every branch, so it is never shown.
     */
    private ImageView color;
    private TextView listOfRestaurants;

    /**
     * The coupon goes into a plain field rather than the arguments bundle, so it lives only as
     * long as this instance.
     */
    public static CouponDetailsFragment newInstance(CouponsModel coupon) {

        CouponDetailsFragment f = new CouponDetailsFragment();
        f.coupon = coupon;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_coupon_details, container, false);

        imageWidth = (int) (App.getContext().getResources().getDisplayMetrics().widthPixels * 0.89f);
        image = (ImageView) v.findViewById(R.id.iv_coupon_details_image);
        desc = (TextView) v.findViewById(R.id.tv_coupon_details_desc);
        dis = (TextView) v.findViewById(R.id.tv_coupon_details_dis);
        code = (TextView) v.findViewById(R.id.tv_coupon_details_code);
        color = (ImageView) v.findViewById(R.id.iv_coupon_details_color);
        listOfRestaurants = (TextView) v.findViewById(R.id.tv_coupon_details_list_of_restaurants);
        if (coupon != null) {
            setData();
        }


        return v;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Both the text button and the image button ids lead here. The drawer activity is started
        // with CLEAR_TOP and NEW_TASK and gets "coupons" under the "context" extra; the host
        // activity then finishes, and the transition override comes after finish so it applies to
        // that exit.
        if (v.getId() == R.id.btn_coupon_details_back || v.getId() == R.id.ib_coupon_details_back) {
            Intent i = new Intent(getActivity(), NavigationDrawerActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("context", "coupons");
            startActivity(i);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } else if (v.getId() == R.id.btn_coupon_details_share || v.getId() == R.id.ib_coupon_details_share) {


            // The shared text is the coupon name, a newline, the localized sharing text, a space
            // and the store link.
            String shareInfo = coupon.getName() + "\n" + getResources().getString(R.string.sharing_text) + " " + "https://play.google.com/store/apps/details?id=com.ralbedor.burgerking&hl=en";
            UtilityClass.shareText(getActivity(), shareInfo);
        }
    }

    private void setData() {
        desc.setText(coupon.getDescription());
        dis.setText(coupon.getDisclaimer());
        // Restaurant ids take priority: when present, the list shows the looked-up addresses;
        // otherwise a non-empty message is shown; if both are empty, the view keeps its layout
        // text.
        if (!TextUtils.isEmpty(coupon.getCouponsRests())) {
            // Runs on THREAD_POOL_EXECUTOR rather than the default serial executor, so the pages
            // the pager builds at once can query in parallel instead of queuing.
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    // The application instance is passed as the context, so the query does not
                    // hold this fragment's activity.
                    RestaurantsDatasource restsDatasource = new RestaurantsDatasource(App.getInstance());
                    ArrayList<RestaurantsModel> rests = (ArrayList<RestaurantsModel>) restsDatasource.findAllRestaurantsById(coupon.getCouponsRests());
                    StringBuilder addr = new StringBuilder();
                    // A null or empty result returns an empty string, which clears the list view
                    // once posted.
                    if (rests != null && rests.size() > 0) {
                        for (int i = 0; i < rests.size(); i++) {
                            // Each restaurant becomes one line of the form "address, city,
                            // region"; two matches give two lines, each ending in a newline.
                            addr.append(rests.get(i).getAddress() + ", " + rests.get(i).getCity() + ", " + rests.get(i).getRegion() + "\n");
                        }
                    }

                    return addr.toString();
                }

                @Override
                protected void onPostExecute(String addr) {
                    // Runs on the main thread, which makes touching the view here allowed.
                    listOfRestaurants.setText(addr);

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!coupon.getMessage().isEmpty()) {
            listOfRestaurants.setText(coupon.getMessage());
        }

        // With the global switch off, both views are hidden. With it on, an empty tracking value
        // hides them, "code" shows the raw code, and any other value treats the code as a color
        // string: for example, "#69BD45" colors the text and picks the green string as its label.
        // A code that Color.parseColor cannot parse throws IllegalArgumentException.
        if (App.isCouponColorOn) {
            if (coupon.getTracking().isEmpty()) {
                code.setVisibility(View.GONE);
                color.setVisibility(View.GONE);
            } else if (coupon.getTracking().equals("code")) {
                code.setVisibility(View.VISIBLE);
                color.setVisibility(View.GONE);
                code.setText(coupon.getCode());
            } else {
                code.setVisibility(View.VISIBLE);
                color.setVisibility(View.GONE);
                code.setTextColor(Color.parseColor(coupon.getCode()));
                code.setText(getColorName(coupon.getCode()));
            }
        } else {
            code.setVisibility(View.GONE);
            color.setVisibility(View.GONE);
        }

        // Only the exact value "yes" loads the full image path; any other value loads the thumb
        // path. fit() waits for the view's measured size and scales the image into it.
        if (coupon.getIsHd().equals("yes")) {
            Picasso.get().load("https://coupon-images.example/uploads/" + coupon.getImage())
                    .fit()
                    .into(image);
        } else {
            Picasso.get().load("https://coupon-images.example/uploads/thumb/" + coupon.getImage())
                    .fit()
                    .into(image);
        }


    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and allocates
     * no bitmap. The image view is then sized to those dimensions.
     */
    private void setBurgerImageBounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(), R.drawable.coupons_tile_big_bg, options);

        // The view gets the drawable's width and height.
        int width = options.outWidth;
        int height = options.outHeight;

        ViewGroup.LayoutParams boundParams = image.getLayoutParams();
        boundParams.width = width;
        boundParams.height = height;
        image.setLayoutParams(boundParams);
    }


    /**
     * Uses an exact, case-sensitive match against eight hex strings, each mapped to a localized
     * color name. A null code or any other string, including a different letter case, returns
     * null.
     */
    private String getColorName(String code) {

        if (code != null) {
            switch (code) {
                case "#F3EC19":
                    return getResources().getString(R.string.yello);
                case "#69BD45":
                    return getResources().getString(R.string.green);
                case "#6B3D98":
                    return getResources().getString(R.string.purple);
                case "#ED1F24":
                    return getResources().getString(R.string.red);
                case "#3D5AA8":
                    return getResources().getString(R.string.blue);
                case "#F6851F":
                    return getResources().getString(R.string.orange);
                case "#000000":
                    return getResources().getString(R.string.black);
                case "#2d2d2d":
                    return getResources().getString(R.string.gray);
            }
        }
        return null;
    }
}
