// Stand-in for the DropdownSpinner widget: a Button that, when clicked, shows its items in a
// popup list (android.widget.ListPopupWindow) and reports the clicked row's position to its
// AdapterView.OnItemClickListener. The item look (text size in sp, padding in px, colours) and
// the number of rows visible at once are set by the callers.
package com.anky.dropdownspinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.TextView;

public class DropdownSpinner extends Button {

    private final ListPopupWindow popup;
    private String[] items;
    private int itemTextSize = 14;
    private int itemPaddingLeft;
    private int itemPaddingTop;
    private int itemPaddingRight;
    private int itemPaddingBottom;
    private int itemTextColor = Color.BLACK;
    private int itemBackgroundColor = Color.WHITE;
    private int visibleItemNo;
    private AdapterView.OnItemClickListener onItemClickListener;

    public DropdownSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showItems();
            }
        });
    }

    /** A null or empty list leaves nothing to show: clicks then open no popup. */
    public void setItems(String[] items) {
        this.items = items;
    }

    public void setItemTextSize(int sp) {
        itemTextSize = sp;
    }

    public void setItemPadding(int left, int top, int right, int bottom) {
        itemPaddingLeft = left;
        itemPaddingTop = top;
        itemPaddingRight = right;
        itemPaddingBottom = bottom;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
    }

    public void setItemBackgroundColor(int color) {
        itemBackgroundColor = color;
    }

    /** Rows visible without scrolling; 0 (the default) shows the whole list. */
    public void setVisibleItemNo(int count) {
        visibleItemNo = count;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void showItems() {
        if (items == null || items.length == 0) {
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                row.setText(getItem(position));
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);
                row.setTextColor(itemTextColor);
                row.setBackgroundColor(itemBackgroundColor);
                row.setPadding(itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom);
                return row;
            }
        };
        popup.setAdapter(adapter);
        popup.setBackgroundDrawable(new ColorDrawable(itemBackgroundColor));
        int width = getWidth();
        for (int i = 0; i < items.length; i++) {
            View row = adapter.getView(i, null, null);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = Math.max(width, row.getMeasuredWidth());
        }
        popup.setContentWidth(width);
        if (visibleItemNo > 0 && visibleItemNo < items.length) {
            View row = adapter.getView(0, null, null);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popup.setHeight(row.getMeasuredHeight() * visibleItemNo);
        } else {
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popup.show();
    }
}
