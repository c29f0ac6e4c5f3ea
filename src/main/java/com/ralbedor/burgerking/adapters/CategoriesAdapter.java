/*
 * Fills a list of categories, each row showing the item's name and an image that Picasso loads
 * from an upload path built from the item's image field. Rows come from recycled views when the
 * list provides one. Items flagged HD load the full image scaled into a fixed box; all others load
 * the thumbnail path.
 */
package com.ralbedor.burgerking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.model.CategoriesModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoriesAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<CategoriesModel> categories;
    private Context context;

    public CategoriesAdapter(Context context, ArrayList<CategoriesModel> categories) {
        this.categories = categories;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the model, so callers read the model from their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is; only a new row is inflated, and with no parent its root
        // layout parameters are not applied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_categories, null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tv_coupons_product_name);
        tv.setText(categories.get(position).getName());

        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_coupons_image);
        // Only the exact value "yes" selects the full image; any other value, such as "Yes", loads
        // the thumbnail. getIsHd must not return null.
        if(categories.get(position).getIsHd().equals("yes")) {
            // resizeDimen turns the two dimension resources into pixels, onlyScaleDown leaves
            // smaller images at their own size, and centerInside keeps the aspect ratio inside
            // that box.
            Picasso.get().load("https://media.example/uploads/" + categories.get(position).getImage())
                    .resizeDimen(R.dimen._100sdp, R.dimen._90sdp).
                    onlyScaleDown().centerInside().into(iv);

        }else{
            Picasso.get().load("https://media.example/uploads/thumb/" + categories.get(position).getImage()).into(iv);

        }



        return convertView;
    }

    public class Holder {
        TextView tv;
        ImageView img;
    }
}
