/*
 * Fills a grid with one image tile per promotion. Each tile keeps a ViewHolder as its view tag,
 * holding its ImageView and the position it last showed. getView asks Picasso for an image only
 * when the tile now stands for another position or its image is still empty. The promotions list
 * is held by reference, not copied.
 */
package com.ralbedor.burgerking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.model.PromotionsModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Promotion grid adapter in the coupon tile layout; rows keep a ViewHolder so an image is not
 * reloaded on every scroll pass.
 */
public class PromotionsAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<PromotionsModel> mPromotions;
    private Context context;

    public PromotionsAdapter(Context context, ArrayList<PromotionsModel> promotions) {
        this.mPromotions = promotions;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mPromotions.size();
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
        ViewHolder holder;
        // A new tile gets a holder whose position is -1, which matches no real position, so its
        // first getView always binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_coupons, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rebind only when the row was recycled for another item or has no image yet
        if (holder.position != position || holder.image.getDrawable() == null) {
            holder.bind(mPromotions.get(position));
            holder.position = position;
        }

        return convertView;
    }

    /**
     * Inner class holding a tile's image view and the position it is bound to; one exists per
     * tile, not per promotion.
     */
    class ViewHolder {
        private final ImageView image;
        /**
         * Stays -1 until the first bind. It is set after bind, so the check in getView compares
         * against the item the tile last loaded.
         */
        public int position = -1;

        public ViewHolder(View convertView) {
            image = convertView.findViewById(R.id.iv_coupons_image);
        }

        public void bind(PromotionsModel promotion) {
            // HD and standard promotions load from the same address; only the sizing differs
            // between them.
            String url = "https://media.example/uploads/" + promotion.getImage();
            if (promotion.getIsHd().equals("yes")) {
                // Decodes the image no larger than the square given by the dimension resource, and
                // leaves smaller images at their own size.
                Picasso.get().load(url)
                        .resizeDimen(R.dimen._100sdp, R.dimen._100sdp)
                        .onlyScaleDown().into(image);
            } else {
                Picasso.get().load(url)
                        .fit()
                        .into(image);
            }
        }
    }
}
