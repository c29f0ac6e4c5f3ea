/*
 * Inflates the coupon details layout and fills the description and disclaimer from the promotion.
 * It then fills the restaurants line either with addresses looked up on a worker thread or with
 * the promotion's message, and loads the image with Picasso. The fragment must be created through
 * newInstance, because setData runs only when the promotion field is set.
 */
package com.ralbedor.burgerking.ui.whatsnew;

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
import com.ralbedor.burgerking.model.PromotionsModel;
import com.ralbedor.burgerking.model.RestaurantsModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows one promotion as a page of the pager in WhatsNewDetailsFragmentActivity, in the coupon
 * page layout; the promotion is held in a field set by newInstance, not in arguments.
 */
public class WhatsNewDetailsFragment extends Fragment {

    /**
     * Set only by newInstance; onCreateView checks it for null because a fragment created any
     * other way has none.
     */
    private PromotionsModel promotion;
    private ImageView image;
    private TextView desc;
    private TextView dis;
    private TextView listOfRestaurants;

    public static WhatsNewDetailsFragment newInstance(PromotionsModel promotion) {

        WhatsNewDetailsFragment f = new WhatsNewDetailsFragment();
        f.promotion = promotion;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_coupon_details, container, false);

        image = (ImageView) v.findViewById(R.id.iv_coupon_details_image);
        desc = (TextView) v.findViewById(R.id.tv_coupon_details_desc);
        dis = (TextView) v.findViewById(R.id.tv_coupon_details_dis);
        listOfRestaurants = (TextView) v.findViewById(R.id.tv_coupon_details_list_of_restaurants);
        if (promotion != null) {
            setData();
        }

        return v;
    }

    private void setData() {
        desc.setText(promotion.getDescription());
        dis.setText(promotion.getDisclaimer());
        // A promotion linked to restaurants lists their addresses; otherwise its message is shown.
        if (!TextUtils.isEmpty(promotion.getPromotionsRests())) {
            // Runs on the thread pool rather than the default serial executor, so this lookup does
            // not wait behind the app's other AsyncTasks.
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    // The application context is used, so the lookup does not depend on the
                    // fragment still having an activity.
                    RestaurantsDatasource restsDatasource = new RestaurantsDatasource(App.getInstance());
                    ArrayList<RestaurantsModel> rests = (ArrayList<RestaurantsModel>) restsDatasource.findAllRestaurantsById(promotion.getPromotionsRests());
                    StringBuilder addr = new StringBuilder();
                    if (rests != null && rests.size() > 0) {
                        for (int i = 0; i < rests.size(); i++) {
                            // One line per restaurant, as "address, city, region"; when nothing
                            // matches the result is an empty string, which clears the text view.
                            addr.append(rests.get(i).getAddress() + ", " + rests.get(i).getCity() + ", " + rests.get(i).getRegion() + "\n");
                        }
                    }

                    return addr.toString();
                }

                @Override
                protected void onPostExecute(String addr) {
                    listOfRestaurants.setText(addr);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!TextUtils.isEmpty(promotion.getMessage())) {
            listOfRestaurants.setText(promotion.getMessage());
        }

        // getIsHd() must not be null, since equals is called on it; "yes" loads the full image
        // path and any other value loads the thumbnail path. fit() waits until the ImageView is
        // measured and then scales the image to its size.
        if (promotion.getIsHd().equals("yes")) {
            Picasso.get().load("https://media.example/uploads/" + promotion.getImage())
                    .fit()
                    .into(image);
        } else {
            Picasso.get().load("https://media.example/uploads/thumb/" + promotion.getImage())
                    .fit()
                    .into(image);
        }
    }
}
