/*
 * Shows a Gst array as numbered rows built from mylist2, pairing a 1-based serial number with the
 * rate plus " %", and shading even rows.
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

public class GetGstAdapter extends BaseAdapter {
	private final Activity context;
	private static LayoutInflater inflater=null;
		Gst[] exp;
		TextView t1;
		TextView t2;
	public GetGstAdapter(Activity context, Gst[] exp) {
		this.context = context;
		this.exp = exp;
	}

	public class Holder
	{
		TextView tv1;
		TextView tv2;
	}
	@Override
	public int getCount() {
		// A null or empty array both give zero rows.
		return (exp !=null && exp.length>0) ? exp.length : 0; 
	}

	@Override
	public Object getItem(int position) {
		return exp != null ? exp[position] : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is getGst_id parsed as a long, so that id must be numeric.
		return exp != null ? Long.parseLong(exp[position].getGst_id()) : 0;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView= null;
		rowView = context.getLayoutInflater().inflate(R.layout.mylist2, null, true);
		if(position % 2 == 0) {
			LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.list_layout);
			ll.setBackgroundColor(ContextCompat.getColor(context, R.color.white_gray));
		}
		 TextView t1=(TextView)rowView.findViewById(R.id.text1); 
		 TextView t2=(TextView)rowView.findViewById(R.id.text2); 
		 // The serial number is 1-based, so position 0 shows "1"; the rate is shown as returned,
		 // so "18" becomes "18 %".
		 t1.setText(String.valueOf(position+1));
		 t2.setText(exp[position].getGst_percent() + " %");
		return rowView;
	}
}
