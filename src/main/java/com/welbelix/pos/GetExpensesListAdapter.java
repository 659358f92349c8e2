/*
 * Turns an ExpenseModel array into list rows built from mylist2, each showing the head's name and
 * expenses date, with even rows shaded.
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

public class GetExpensesListAdapter extends BaseAdapter {
	private final Activity context;
	private static LayoutInflater inflater=null;
	ExpenseModel[] sal;
		TextView t1;
		TextView t2;
		TextView t3;
		TextView t4;
	public GetExpensesListAdapter(Activity context, ExpenseModel[] sal) {
		this.context = context;
		this.sal = sal;
	}

	public class Holder
	{
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
	}
	@Override
	public int getCount() {
		// A null array gives zero rows, and an empty one gives zero through its length.
		return sal !=null ? sal.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the position itself, boxed as an Integer, not the model at that
		// position; getItemId returns the same number.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView= null;
		// A fresh mylist2 row is built on each call; even positions take the white_gray
		// background.
		rowView = context.getLayoutInflater().inflate(R.layout.mylist2, null, true);
		if(position % 2 == 0) {
			LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.list_layout);
			ll.setBackgroundColor(ContextCompat.getColor(context, R.color.white_gray));
		}
		 TextView t1=(TextView)rowView.findViewById(R.id.text1);
		 TextView t2=(TextView)rowView.findViewById(R.id.text2);
		 t1.setText(sal[position].getExpense_name());
		 t2.setText(sal[position].getExpenses_date());
		return rowView;
	}
}
