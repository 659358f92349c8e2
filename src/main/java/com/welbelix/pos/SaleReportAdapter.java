/*
 * Feeds a list view from an array of SaleReportDataModel, one inflated row per entry. Each row
 * shows the product name, bill date, quantity, cost price, sale price and profit as given. Even
 * rows are shaded to stripe the list.
 */
package com.welbelix.pos;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SaleReportAdapter extends BaseAdapter {
    SaleReportDataModel[] sal;
    private final Activity context;
    TextView t1, t2,t3,t4;
    public class Holder {
        TextView tv1, tv2, tv3, tv4;
    }

    public SaleReportAdapter(Activity context, SaleReportDataModel[] sa) {
        this.context = context;
        this.sal=sa;

    }
    private static LayoutInflater inflater = null;

    @Override
    public int getCount() {
        // A null array gives an empty list instead of a count error.
        return sal != null ? sal.length : 0;

    }

    @Override
    public Object getItem(int position) {
        // Both the item and its id are just the row index.
        return position;
    }



    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Each call inflates a new row view from mylist6.
        final View rowView =  inflater.inflate(R.layout.mylist6,null, true);
        // Rows 0, 2, 4 and so on get the white_gray background, and odd rows keep the layout
        // default, which produces alternating stripes.
        if (position % 2 == 0) {
            final LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.list_layout);
            ll.setBackgroundColor(ContextCompat.getColor(context, R.color.white_gray));
        }

        TextView name = (TextView)rowView.findViewById(R.id.text1);
        TextView date = (TextView)rowView.findViewById(R.id.text2);
        TextView quantity = (TextView)rowView.findViewById(R.id.text3);
        TextView cp = (TextView)rowView.findViewById(R.id.text4);
        TextView sp = (TextView)rowView.findViewById(R.id.text5);
        TextView profit = (TextView)rowView.findViewById(R.id.text6);

        // All six values are strings and are set as given, with no number formatting, into text1
        // to text6.
        name.setText(sal[position].getProduct_name());
        date.setText(sal[position].getBill_created_on());
        quantity.setText(sal[position].getQuantt());
        cp.setText(sal[position].getCost_price() );
        sp.setText(sal[position].getSale_price());
        profit.setText(sal[position].getProfit());

        return rowView;
    }
}
