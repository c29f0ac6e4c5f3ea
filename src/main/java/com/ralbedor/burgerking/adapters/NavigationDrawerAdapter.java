/*
 * Builds the navigation drawer's rows, each with a menu name and an icon drawn as the ImageView
 * background. The entry whose name equals the find_your_bk string gets the trade_mark string
 * appended, and its last character is shown as a small superscript. Each call inflates a fresh
 * row.
 */
package com.ralbedor.burgerking.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.model.NavigationDrawerMenu;

import java.util.ArrayList;

public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerMenu> {

    Context mContext;
    ArrayList<NavigationDrawerMenu> menus;
    String isDelivery;

    public NavigationDrawerAdapter(Context context, int resource, int textViewResourceId, ArrayList<NavigationDrawerMenu> menus, String isDelivery) {
        super(context, resource, textViewResourceId, menus);
        this.isDelivery = isDelivery;
        this.mContext = context;
        this.menus = menus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with the parent but attachToRoot false keeps the root layout parameters;
        // convertView is not reused.
        convertView = layoutInflater.inflate(R.layout.list_item_navigation_drawer, parent, false);

        TextView menuName = (TextView) convertView.findViewById(R.id.tv_navigation_drawer_menu_name);
        ImageView menuIcon = (ImageView) convertView.findViewById(R.id.iv_navigation_drawer_icon);
        // getMenuIcon is used as a drawable resource id.
        menuIcon.setBackgroundResource(menus.get(position).getMenuIcon());
        // The special entry is found by comparing display text, so its model name must equal the
        // resource text exactly.
        if (!menus.get(position).getMenuName().equals(mContext.getResources().getString(R.string.find_your_bk))) {
            menuName.setText(menus.get(position).getMenuName());
        } else {
            // Show the trade mark sign as a small superscript after the menu name
            String str = menus.get(position).getMenuName() + mContext.getResources().getString(R.string.trade_mark);
            SpannableStringBuilder cS = new SpannableStringBuilder(str);
            // Both spans cover only the final character, e.g. a 13-character name plus a
            // one-character mark gives indexes 13 to 14, raised and drawn at 0.6 times the size.
            cS.setSpan(new SuperscriptSpan(), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            cS.setSpan(new RelativeSizeSpan(0.6f), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menuName.setText(cS);
        }

        return convertView;
    }
}
