/*
 * Adapter for an auto-complete field that looks up a branch's customers by name on the backend.
 * The Filter's performFiltering calls findCustomers on a background thread with the typed text,
 * and publishResults then swaps in the new list and notifies the view on the UI thread. getView
 * shows each customer's name and phone. The branch_id given to the constructor is sent with every
 * lookup.
 */
package com.welbelix.pos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Suggests the store's customers whose name contains the typed text (action get_customer).
 */
public class BookAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    String branch_id;
    /**
     * Replaced whole by publishResults, never changed in place; starts empty, so getCount is 0
     * before the first lookup.
     */
    private List<Customer> resultList = new ArrayList<Customer>();

    public BookAutoCompleteAdapter(Context context, String b) {
        mContext = context;
        branch_id = b;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Customer getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when none is given.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.simple_dropdown_product, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(getItem(position).getCustomer_name());
        ((TextView) convertView.findViewById(R.id.text2)).setText(getItem(position).getPhone_or_mobile());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs on the filter's background thread.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint returns results with count 0, which clears the list.
                if (constraint != null) {
                    List<Customer> customers = findCustomers(constraint.toString());
                    // A failed lookup returns null and leaves count at 0, so publishResults clears
                    // the suggestions.
                    if (customers != null) {
                        filterResults.values = customers;
                        filterResults.count = customers.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no results the list is emptied and the data marked invalid, which tells the
                // view there is nothing to show.
                if (results != null && results.count > 0) {
                    // This cast matches performFiltering, which only ever stores a List<Customer>
                    // in values.
                    resultList = (List<Customer>) results.values;
                    notifyDataSetChanged();
                } else {
                    resultList = new ArrayList<Customer>();
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Posts branch_id and name to get_customer; returns null on failure.
     */
    private List<Customer> findCustomers(String name) {
        try {
            // The name is URL-encoded as UTF-8, e.g. "Ann Lee" becomes "Ann+Lee"; branch_id is
            // appended as given.
            String urlParameters = "branch_id=" + branch_id + "&name=" + URLEncoder.encode(name, "UTF-8");
            String response = Utility.post("https://pos-api.example/pos/api.php?action=get_customer", urlParameters);

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Arrays.asList returns a fixed-size list backed by the parsed array.
            return Arrays.asList(mapper.readValue(response, Customer[].class));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
