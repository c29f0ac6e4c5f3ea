/*
 * Shows coupon images in a list. getView keeps a ViewHolder in each row's tag, and the holder
 * remembers the model it last bound, so a recycled row that already shows the same coupon and
 * still has a drawable skips a new Picasso request. updateData replaces the contents of the list
 * that the constructor received, in place.
 */
package com.ralbedor.burgerking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.model.CouponsModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CouponsAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<CouponsModel> mCoupons;
    private Context context;

    private int width;
    private int height;

    public CouponsAdapter(Context context, ArrayList<CouponsModel> coupons) {
        this.mCoupons = coupons;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mCoupons.size();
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
        if (convertView == null) {
            // New rows get a holder stored as the view tag; recycled rows read it back below.
            convertView = inflater.inflate(R.layout.list_item_coupons, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rebind only when the row now shows another item (recycled, or the data replaced) or has
        // no image yet
        if(holder.coupon != mCoupons.get(position) || holder.image.getDrawable() == null){
            holder.bind(mCoupons.get(position));
            holder.coupon = mCoupons.get(position);
        }

        return convertView;
    }

    /**
     * Refills the list that was passed to the constructor, so the caller's list changes as well,
     * and does nothing when that list is null. Rows show the new data only after
     * notifyDataSetChanged is called.
     */
    public void updateData(ArrayList<CouponsModel> mData) {
        if(mCoupons != null) {
            mCoupons.clear();
            mCoupons.addAll(mData);
        }
    }

    class ViewHolder {
        private final View view;
        private final ImageView image;
        /**
         * The item last bound; null forces the first bind.
         */
        public CouponsModel coupon;

        public ViewHolder( View convertView) {
            view = convertView;

            image = view.findViewById(R.id.iv_coupons_image);
        }

        public void bind(CouponsModel coupons) {

            String url = "https://media.example/uploads/" + coupons.getImage();
            // HD images are scaled down to fit a square of the _100sdp dimension; other images use
            // fit(), which waits until the ImageView is measured and then resizes the image to its
            // size.
            if(coupons.getIsHd().equals("yes")){
                Picasso.get().load(url)
                        .resizeDimen(R.dimen._100sdp, R.dimen._100sdp)
                        .onlyScaleDown().into(image);
            }else {
                Picasso.get().load(url)
                        .fit()
                        .into(image);
            }

        }
    }
}
