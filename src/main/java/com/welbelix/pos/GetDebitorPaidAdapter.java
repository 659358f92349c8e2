/*
 * Turns an array of DebitorPaid records into list rows, each showing bill id, amount and date.
 * Unlike GetDebitorAdapter it has no null checks, so it must always be given a non-null array.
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

public class GetDebitorPaidAdapter extends BaseAdapter {
    private final Activity context;
    DebitorPaid[] exp;
    private static LayoutInflater inflater=null;
    TextView t1,t2,t3,t4;
    public GetDebitorPaidAdapter(Activity getExpenses, DebitorPaid[] expenses) {
        context=getExpenses;
        exp=expenses;

    }


    @Override
    public int getCount() {

        return exp.length;
    }

    @Override
    public Object getItem(int position) {
        return exp[position];

    }

    @Override
    public long getItemId(int position) {

        // The debitor bill id must be numeric text, or Long.parseLong throws
        // NumberFormatException.
        return Long.parseLong(exp[position].getDebitor_bill_id());

    }




    public class Holder
    {
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on each call, with convertView ignored, and rows at even positions
        // get the white_gray background so the colours alternate.
        View rowView= inflater.inflate(R.layout.mylist3, null,true);
        if(position % 2 ==0) {
            LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.list_layout);
            ll.setBackgroundColor(ContextCompat.getColor(context, R.color.white_gray));
        }

        TextView txtTitle = (TextView) rowView.findViewById(R.id.text1);
        TextView amount = (TextView) rowView.findViewById(R.id.text2);
        TextView date = (TextView) rowView.findViewById(R.id.text3);

        // The bill id is shown as the row title in place of a name.
        txtTitle.setText(exp[position].getDebitor_bill_id());
        amount.setText(exp[position].getAmount());
        date.setText(exp[position].getDate());

        return rowView;
    }

}
