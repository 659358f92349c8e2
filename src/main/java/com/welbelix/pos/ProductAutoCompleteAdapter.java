/*
 * Backs an autocomplete field with products looked up on the server as the user types. The Filter
 * calls findProducts with the typed text. publishResults then swaps resultList on the UI thread
 * and notifies the view, and getView shows each product's name and price from that list. branch_id
 * and type are fixed at construction and sent with every search.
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
 * Suggests products whose name contains the typed text (action search_product): type "0" what
 * the store holds in stock, type "1" all the owner's products.
 */
public class ProductAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    String branch_id;
    String type;
    /**
     * publishResults replaces this list and never edits it in place. It starts empty, so getCount
     * is 0 before any search.
     */
    private List<Product> resultList = new ArrayList<Product>();

    public ProductAutoCompleteAdapter(Context context, String b, String t) {
        mContext = context;
        branch_id = b;
        type = t;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Product getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a row handed back by the list and inflates one only when none is given.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.simple_dropdown_product, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(getItem(position).getProduct_name());
        ((TextView) convertView.findViewById(R.id.text2)).setText(getItem(position).getProduct_price());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs on the filter's background thread.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint, or a failed lookup returning null, leaves count at 0, which
                // publishResults treats as no matches.
                if (constraint != null) {
                    List<Product> products = findProducts(constraint.toString());
                    if (products != null) {
                        filterResults.values = products;
                        filterResults.count = products.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On zero results the list is reset to empty and the view is invalidated, so old
                // suggestions are cleared instead of kept.
                if (results != null && results.count > 0) {
                    resultList = (List<Product>) results.values;
                    notifyDataSetChanged();
                } else {
                    resultList = new ArrayList<Product>();
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Posts branch_id, type and name to search_product; returns null on failure.
     */
    private List<Product> findProducts(String name) {
        try {
            // Only the typed name is URL-encoded; branch_id and type go in as given.
            String urlParameters = "branch_id=" + branch_id + "&type=" + type + "&name=" + URLEncoder.encode(name, "UTF-8");
            String response = Utility.post("https://pos-api.example/pos/api.php?action=search_product", urlParameters);

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Arrays.asList gives a fixed-size list backed by the parsed array, and the adapter
            // only reads it.
            return Arrays.asList(mapper.readValue(response, Product[].class));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
