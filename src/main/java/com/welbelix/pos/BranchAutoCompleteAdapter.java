/*
 * Supplies branch suggestions to an auto-complete view. Its Filter fetches the branch list from
 * the server on a worker thread through findBranches and puts a synthetic "All" entry with id "-1"
 * at the front. publishResults then swaps that list into resultList on the UI thread. getCount,
 * getItem and getView all read resultList, so the dropdown changes only after a fetch succeeds.
 */
package com.welbelix.pos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BranchAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private static final int MAX_RESULTS = 10;
    private Context mContext;
    String branch_id;
    /**
     * Starts empty, so the adapter reports no items until the first successful filter pass.
     */
    private List<Branch> resultList = new ArrayList<Branch>();

    public BranchAutoCompleteAdapter(Context context, String branchId) {
        mContext = context;
        branch_id = branchId;
    }

    @Override
    public int getCount() {
        return resultList.size();

    }

    @Override
    public Branch getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id can point to a different branch once the
        // results change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is given; reused views just get new text
        // and the same fixed icon.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.simple_dropdown_product, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.text1)).setText(getItem(position).getBranch_name());
        ((TextView) convertView.findViewById(R.id.text2)).setText(getItem(position).getId());
        ((ImageView) convertView.findViewById(R.id.product_image)).setImageResource(R.mipmap.ic_launcher);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint skips the fetch and returns empty results, which
                // publishResults treats as invalidation.
                if (constraint != null) {
                    List<Branch> branches = findBranches(mContext, constraint.toString(), branch_id);
                    if (branches == null) return filterResults;

                    // Because "All" is added whenever the fetch succeeds, a server reply with an
                    // empty array still gives a count of 1, so the dropdown shows just that entry.
                    Branch b = new Branch();
                    b.setBranch_name("All");
                    b.setId("-1");

                    branches.add(0, b);

                    // Assign the data to the FilterResults
                    filterResults.values = branches;
                    filterResults.count = branches.size();


                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Any count above zero replaces the list wholesale. An empty result leaves the old
                // resultList in place and only invalidates the data set.
                if (results != null && results.count > 0) {
                    resultList = (List<Branch>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Fetches all branches from the server; returns null on failure.
     */
    private List<Branch> findBranches(Context context, String constraint, String branchId) {
        List<Branch> branches = null;

        try {

            URL url = new URL("https://pos-backend.example/api.php?action=get_all_branch");

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line).append("\n");
                }

                r.close();

                JSONArray branchArray = new JSONArray(total.toString());

                branches = Branch.fromJsons(branchArray);

            } catch (Exception e) {

                // Failures while reading or parsing return null here, and the finally block still
                // disconnects. An exception from opening the connection is caught by the outer
                // block, which also leaves branches null.
                return null;

            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {

        }


        return branches;
    }
}
