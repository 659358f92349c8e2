/*
 * Supplies rows for a list of Vendor objects, each showing the vendor's name, email and contact.
 * Rows at even positions get a white_gray background. A null array is treated as an empty list.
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

public class GetVendorAdapter extends BaseAdapter
{

    Vendor[] exp ;
    TextView t1, t2 ;
    private static LayoutInflater inflater = null;
    private final Activity context;

    public GetVendorAdapter(Activity getExpenses, Vendor[] expenses)
    {
        context = getExpenses;
        exp = expenses;
    }

    public int getCount()
    {
        if (exp != null && exp.length >0)
            return exp.length;
        else
            return 0;
    }

    public Object getItem(int position)
    {
        if (exp != null)
            return exp[position];
        else
            return null;
    }

    public long getItemId(int position)
    {
        // The vendor's id string must parse as a long; the value is not cached.
        if (exp != null)
            return Long.parseLong(exp[position].getId());
        else
            return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated on every call and convertView is never reused. Because of that,
        // an odd row never inherits the shaded background of an earlier even row, and no reset is
        // needed.
        View rowView = context.getLayoutInflater().inflate(R.layout.mylist3, null, true);

        // Positions 0, 2 and 4 are shaded, giving alternating stripes starting with the first row.
        if(position%2==0)
        {
            LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.list_layout);
            ll.setBackgroundColor(ContextCompat.getColor(context,R.color.white_gray));
        }
        TextView name =(TextView) rowView.findViewById(R.id.text1);
        TextView email =(TextView) rowView.findViewById(R.id.text2);
        TextView contact =(TextView) rowView.findViewById(R.id.text3);

        name.setText(exp[position].getVendor_name());
        email.setText(exp[position].getVendor_email());
        contact.setText(exp[position].getVendor_contact());

        return rowView;
    }

    public class Holder
    {
        TextView tv1,tv2;
    }
}
