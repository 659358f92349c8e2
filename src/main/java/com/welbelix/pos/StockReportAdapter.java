/*
 * Binds a StockReportDataModel array to list rows in five columns: product name, quantity, cost
 * price, sale price and profit. getView inflates a new mylist5 row on each call and shades even
 * positions gray.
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

public class StockReportAdapter extends BaseAdapter {
    private final Activity context;
    StockReportDataModel[] sal;
    TextView nameView,quantityView,costView, salePriceView;
    private static LayoutInflater inflater=null;
    public StockReportAdapter(Activity getExpenses, StockReportDataModel[] sales) {
        super();

        context = getExpenses;
        this.sal = sales;
    }

    @Override
    public int getCount() {
        // A null array yields zero rows, so the list shows empty instead of failing.
        if (sal != null) {
            return sal.length;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, so callers get an Integer, not the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;

        LayoutInflater inflater = context.getLayoutInflater();
        // convertView is not reused; with a null root the inflated layout itself is returned,
        // without parent layout params.
        rowView = inflater.inflate(R.layout.mylist5, null, true);
        // Alternate row shading
        if(position%2==0)
        {
            LinearLayout ll=(LinearLayout)rowView.findViewById(R.id.list_layout);
            ll.setBackgroundColor(ContextCompat.getColor(context,R.color.white_gray));
        }

        TextView name= (TextView) rowView.findViewById(R.id.text1);
        TextView quantity= (TextView) rowView.findViewById(R.id.text2);
        TextView cp= (TextView) rowView.findViewById(R.id.text3);
        TextView sp= (TextView) rowView.findViewById(R.id.text4);
        TextView profit= (TextView) rowView.findViewById(R.id.text5);
        // Indexing is safe because the list asks only for positions below getCount, which is
        // sal.length.
        name.setText(sal[position].getProduct_name());
        quantity.setText(sal[position].getProduct_quantity());
        cp.setText(sal[position].getProduct_price());
        sp.setText(sal[position].getProduct_sale_price());
        profit.setText(sal[position].getProduct_profit());


        return rowView;
    }

    public class Holder
    {
        TextView textView1,textView2,textView3,textView4;
    }

}
