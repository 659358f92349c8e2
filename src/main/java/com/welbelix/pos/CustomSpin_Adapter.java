/*
 * Adapter that shows a list of Model_items, one text row each, using the platform's simple
 * one-line list item. Rows are recycled, and each row shows item2 on a single line.
 */
package com.welbelix.pos;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Payment types for a spinner or a list; each row shows the name (item2) on one line, cut with an ellipsis when narrow.
 */
public class CustomSpin_Adapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied; changes made through this public field reach the view only
     * after notifyDataSetChanged.
     */
    public ArrayList<Model_items> countryNames;

    public CustomSpin_Adapter(Context context, ArrayList<Model_items> countryNames) {
        this.context = context;
        this.countryNames = countryNames;
    }

    @Override
    public int getCount() {
        return countryNames.size();
    }

    @Override
    public Object getItem(int position) {
        return countryNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled one is given.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(android.R.id.text1);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setText(countryNames.get(position).getItem2());
        return convertView;
    }
}
