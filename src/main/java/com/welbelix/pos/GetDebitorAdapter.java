/*
 * Turns an array of Debitors into list rows, each showing customer name, amount, paid amount, date
 * and store name. getItemId returns each record's bill id as a number, and that number is the id
 * the list hands to its item-click handler.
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

public class GetDebitorAdapter extends BaseAdapter {
    private final Activity context;
    Debitors[] exp;
    private static LayoutInflater inflater=null;
    TextView t1,t2,t3,t4;
    public GetDebitorAdapter(Activity getExpenses, Debitors[] expenses) {
        context=getExpenses;
        exp=expenses;

    }


    @Override
    public int getCount() {
        // A null or empty array gives zero rows, so getView is never asked for a position.
        if(exp!=null&&exp.length>0){
            return exp.length;
        }else{
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        // getItem does no bounds check, so position must be below getCount.
        if(exp!=null){
            return exp[position];
        }else{
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        if(exp!=null){
            // bill_id must be numeric text, or Long.parseLong throws NumberFormatException
            // wherever the list asks for item ids.
            return Long.parseLong(exp[position].getBill_id());
        }else{
            return 0;
        }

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
        // A fresh row is inflated on every call and convertView is not reused. Rows at even
        // positions get the white_gray background, so the colours alternate.
        View rowView= inflater.inflate(R.layout.mylist5, null,true);
        if(position % 2 ==0) {
            LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.list_layout);
            ll.setBackgroundColor(ContextCompat.getColor(context, R.color.white_gray));
        }

        TextView txtTitle = (TextView) rowView.findViewById(R.id.text1);
        TextView amount = (TextView) rowView.findViewById(R.id.text2);
        TextView paidAmount = (TextView) rowView.findViewById(R.id.text3);
        TextView date = (TextView) rowView.findViewById(R.id.text4);
        TextView branch = (TextView) rowView.findViewById(R.id.text5);


        txtTitle.setText(exp[position].getCustomer_name());
        amount.setText(exp[position].getAmount());
        paidAmount.setText(exp[position].getPaid_amount());
        date.setText(exp[position].getDate());
        branch.setText(exp[position].getBranch_name());

        return rowView;
    }



}
