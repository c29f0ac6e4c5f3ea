/*
 * Fills a grid with one tile per product from the list given at construction, showing the product
 * name and an image loaded through Picasso. The list is held by reference, not copied, and
 * getCount and getView read it on each call.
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
import com.ralbedor.burgerking.model.ProductsModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid adapter for the products of a category, in the category grid's item layout; getItem
 * returns the position, so callers index the list themselves.
 */
public class ProductsAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<ProductsModel> products;
    private Context context;

    public ProductsAdapter(Context context, ArrayList<ProductsModel> products) {
        this.products = products;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile is reused as it is. Both the name and the image are set again below, so
        // nothing from an earlier product remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_categories, null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tv_coupons_product_name);
        tv.setText(products.get(position).getName());

        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_coupons_image);
        // HD images load full size, scaled down only when larger; others load from the thumb folder.
        if (products.get(position).getIsHd().equals("yes")) {
            // resizeDimen takes the target box from dimension resources. onlyScaleDown leaves
            // smaller images at their own size, and centerInside keeps the aspect ratio inside the
            // box.
            Picasso.get().load("https://cdn.example/uploads/" + products.get(position).getImage())
                    .resizeDimen(R.dimen._100sdp, R.dimen._90sdp)
                    .onlyScaleDown().centerInside().into(iv);
        } else {
            Picasso.get().load("https://cdn.example/uploads/thumb/" + products.get(position).getImage()).into(iv);
        }

        return convertView;
    }
}
