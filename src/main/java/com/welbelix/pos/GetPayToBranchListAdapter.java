/*
 * Turns an array of store payments into list rows for an Activity. Each row is inflated from
 * mylist4 and shows the store name, amount, description and date of one PayToBranchModel, with
 * every even position tinted white_gray so that rows alternate.
 */
package com.welbelix.pos;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * List adapter for payments made to stores: store name, amount, description and date on each row.
 */
public class GetPayToBranchListAdapter extends BaseAdapter {
    private final Activity context;
    PayToBranchModel[] exp;

    public GetPayToBranchListAdapter(Activity context, PayToBranchModel[] exp) {
        this.context = context;
        this.exp = exp;
    }

    @Override
    public int getCount() {
        // A null array and an empty array both give zero rows, so getView is never asked for a
        // position while exp is null.
        return (exp != null && exp.length > 0) ? exp.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return exp != null ? exp[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on each call instead of reusing view, so the even-row tint never
        // carries over to an odd row.
        View rowView = context.getLayoutInflater().inflate(R.layout.mylist4, null, true);
        if (position % 2 == 0) {
            LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.list_layout);
            ll.setBackgroundColor(ContextCompat.getColor(context, R.color.white_gray));
        }
        TextView t1 = (TextView) rowView.findViewById(R.id.text1);
        TextView t2 = (TextView) rowView.findViewById(R.id.text2);
        TextView t3 = (TextView) rowView.findViewById(R.id.text3);
        TextView t4 = (TextView) rowView.findViewById(R.id.text4);
        t1.setText(exp[position].getBranch_name());
        t2.setText(exp[position].getAmount());
        t3.setText(exp[position].getDescription());
        t4.setText(exp[position].getDate());
        return rowView;
    }
}
