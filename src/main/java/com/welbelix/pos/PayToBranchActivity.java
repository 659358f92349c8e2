/*
 * Records payments made to a branch and lists the payments already made. All requests go as
 * form-encoded POSTs to one endpoint, and an action parameter picks the operation. onCreate starts
 * two background loads: one fills the branch spinner and one fills the payment list. It then wires
 * the pay button, which builds a request and starts the pay task. The three AsyncTask classes
 * share the activity's urlParameters string. Each load task resets it to the admin id in
 * onPreExecute, and the button handler overwrites it just before the pay task runs. spinnerMap1
 * links spinner positions to branch ids and is filled only when the branch load succeeds.
 */
package com.welbelix.pos;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class PayToBranchActivity extends AppCompatActivity {

    EditText amount, description;
    Button payBranch;
    Spinner spinnerBranch;
    /**
     * urlParameters is rebuilt before every request and is sent twice: appended to the URL's query
     * string and written as the POST body. branch_id holds the id read at the last lookup.
     */
    String urlParameters = "", branch_id = "";
    /**
     * Maps each spinner position to a branch id, e.g. position 0 to the id of the first branch in
     * the server's array. It stays empty until GetBranches succeeds and is never cleared.
     */
    HashMap<Integer,String> spinnerMap1 = new HashMap<Integer,String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_to_branch);

        amount = (EditText) findViewById(R.id.amount);
        description = (EditText) findViewById(R.id.description);
        payBranch = (Button) findViewById(R.id.payBranch);
        spinnerBranch = (Spinner) findViewById(R.id.spinnerBranch);

        // Both loads start only when online. Without a connection the spinner stays empty, and the
        // pay button then reports that a store must be added.
        if (Utility.isOnline(this)) {
            new GetBranches().execute();
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }

        // GetBranches has not delivered its result yet, so the map is empty and this lookup yields
        // null. The click handler reads the id again at click time.
        branch_id = spinnerMap1.get(spinnerBranch.getSelectedItemPosition());

        payBranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The null test always passes because the field is initialised at declaration. The
                // size test is what blocks payment until branches have loaded.
                if (spinnerMap1 != null && spinnerMap1.size() > 0) {

                    branch_id = spinnerMap1.get(spinnerBranch.getSelectedItemPosition());

                    // Needs a non-empty amount and a branch id other than empty or "-1".
                    if (!amount.getText().toString().isEmpty() && !branch_id.equals("") && !branch_id.equals("-1")) {

                        // Clearing the shared string drops the admin id the load tasks put there,
                        // so the pay request carries only amount, branch_id and description.
                        // Example: amount 250, branch id 7 and description "rent due" give
                        // &amount=250&branch_id=7&description=rent%20due.
                        urlParameters = "";
                        urlParameters += "&amount=" + amount.getText().toString();

                        if (!branch_id.equals("") && !branch_id.equals("-1")) {
                            urlParameters += "&branch_id=" + branch_id;
                        } else {
                            urlParameters += "&branch_id=";
                        }

                        // Free text is encoded so it cannot add or break request parameters
                        urlParameters += "&description=" + Uri.encode(description.getText().toString());

                        // Connectivity is checked again at click time, because the connection may
                        // have changed since onCreate.
                        if (Utility.isOnline(PayToBranchActivity.this)) {
                            new addExpenseFeedTask().execute();
                        } else {
                            Toast.makeText(PayToBranchActivity.this, "Please connect to internet.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(PayToBranchActivity.this, "Please enter all the data.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PayToBranchActivity.this, "Add a Store First", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Both load tasks set urlParameters to the same admin id value in onPreExecute, so
        // starting this second load does not change what GetBranches sends.
        if(Utility.isOnline(this)){
            new RetrieveFeedTask().execute();
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the branches for the stored admin id and fills the spinner. The result is null on
     * any failure, and an empty array when the server lists none.
     */
    class GetBranches extends AsyncTask<String, String, Branches[]> {
        private Exception exception;

        Branches[] saleReport;
        ProgressDialog pd;

        /**
         * onPreExecute runs on the UI thread inside execute(), so urlParameters is set before
         * doInBackground reads it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PayToBranchActivity.this);
            pd.setMessage("Getting data...");
            pd.show();

            urlParameters = "";
            urlParameters += "&admin_id=" + SharedPreferencesStored.getInstance(PayToBranchActivity.this).getString("admin_id");
        }

        protected Branches[] doInBackground(String... urls) {
            URL url;
            HttpURLConnection connection = null;

            try{
                //Create connection
                url = new URL("https://pos-backend.example/pos/api.php?action=get_all_branch" + urlParameters);
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                // Content-Length counts the bytes from getBytes(), while writeBytes sends one byte
                // per char. The two counts agree for ASCII parameters.
                connection.setRequestProperty("Content-Length", "" +
                        Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");

                connection.setUseCaches (false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream (
                        connection.getOutputStream ());
                wr.writeBytes (urlParameters);
                wr.flush ();
                wr.close ();

                //Get Response
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                // Lines are rejoined with '\r', which the JSON parser treats as whitespace.
                while((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }

                ObjectMapper objectMapper = new ObjectMapper();
                // JSON fields that Branches lacks are ignored instead of failing the parse.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                saleReport = objectMapper.readValue(response.toString(), Branches[].class);

                rd.close();

                return saleReport;

            } catch (Exception e) {

                // Any network, HTTP or JSON failure reaches onPostExecute as null.
                e.printStackTrace();
                return null;

            } finally {

                // Disconnect runs on success and on failure. connection stays null if building the
                // URL or opening the connection threw.
                if(connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Branches[] sal) {
            super.onPostExecute(sal);

            if (pd != null) {
                pd.dismiss();
            }

            if (sal != null && sal.length > 0) {

                String[] spinnerArray = new String[sal.length];

                // The same index k is used for the name and the id, so spinnerMap1 positions stay
                // in step with the adapter positions.
                for(int k = 0; k < sal.length; k++) {
                    spinnerMap1.put(k, sal[k].getId());
                    spinnerArray[k] = sal[k].getBranch_name();
                }

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(PayToBranchActivity.this, android.R.layout.simple_spinner_item, spinnerArray);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerBranch.setAdapter(spinnerArrayAdapter);

                // Selecting the first branch ensures that a mapped position exists when the button
                // is pressed.
                spinnerBranch.setSelection(0, true);

            } else if (sal == null) {
                // null means the request or the parse failed. An empty array goes to the next
                // branch and is reported as no stores.
                Toast.makeText(PayToBranchActivity.this, "Problem fetching stores.", Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(PayToBranchActivity.this, "No Store available. Please add one Store", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the recorded branch payments for the admin id into the expenses list. It uses the same
     * request steps as GetBranches, with a different action and result type.
     */
    class RetrieveFeedTask extends AsyncTask<String, String, PayToBranchModel[]> {

        private Exception exception;

        PayToBranchModel[] saleReport;
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PayToBranchActivity.this);
            pd.setMessage("Getting data...");
            pd.show();

            urlParameters = "";
            urlParameters += "&admin_id=" + SharedPreferencesStored.getInstance(PayToBranchActivity.this).getString("admin_id");
        }

        protected PayToBranchModel[] doInBackground(String... urls) {
            URL url;
            HttpURLConnection connection = null;

            try{
                //Create connection
                url = new URL("https://pos-backend.example/pos/api.php?action=get_pay_to_branch" + urlParameters);
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                connection.setRequestProperty("Content-Length", "" +
                        Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");

                connection.setUseCaches (false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream (
                        connection.getOutputStream ());
                wr.writeBytes (urlParameters);
                wr.flush ();
                wr.close ();

                //Get Response
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }

                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                saleReport = objectMapper.readValue(response.toString(), PayToBranchModel[].class);

                rd.close();

                return saleReport;

            } catch (Exception e) {

                e.printStackTrace();
                return null;

            } finally {

                if(connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(PayToBranchModel[] sal) {
            super.onPostExecute(sal);

            if (pd != null) {
                pd.dismiss();
            }

            // The list view is looked up each time a result arrives; it is not kept in a field.
            ListView expensesList = (ListView)findViewById(R.id.expensesList);

            if (sal != null && sal.length > 0) {

                GetPayToBranchListAdapter saleViewAdapter = new GetPayToBranchListAdapter(PayToBranchActivity.this, sal);
                expensesList.setAdapter(saleViewAdapter);

            } else {

                // A null result and an empty result both clear the list and show the same message.
                expensesList.setAdapter(null);
                Toast.makeText(PayToBranchActivity.this, "No Store Paid.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the payment built by the click handler. It has no onPreExecute reset, so it posts
     * urlParameters exactly as the handler left it.
     */
    class addExpenseFeedTask extends AsyncTask<String, String, Message> {

        private Exception exception;

        Message saleReport;
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PayToBranchActivity.this);
            pd.setMessage("Getting data...");
            pd.show();
        }

        protected Message doInBackground(String... urls) {
            URL url;
            HttpURLConnection connection = null;

            try{
                //Create connection
                url = new URL("https://pos-backend.example/pos/api.php?action=pay_to_branch" + urlParameters);
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                connection.setRequestProperty("Content-Length", "" +
                        Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");

                connection.setUseCaches (false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream (
                        connection.getOutputStream ());
                wr.writeBytes (urlParameters);
                wr.flush ();
                wr.close ();

                //Get Response
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }

                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // The reply is parsed as a single Message object, not an array.
                saleReport = objectMapper.readValue(response.toString(), Message.class);

                rd.close();

                return saleReport;

            } catch (Exception e) {

                e.printStackTrace();
                return null;

            } finally {

                if(connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Message sal) {
            super.onPostExecute(sal);

            if (pd != null) {
                pd.dismiss();
            }

            // "1".equals also copes with a null status. Any other status, or a failed request,
            // shows the error toast.
            if (sal != null && "1".equals(sal.getStatus())) {

                new AlertDialog.Builder(PayToBranchActivity.this)
                        .setTitle("Alert!")
                        .setMessage("Amount Paid Successfully!")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Both dialog buttons close this activity after a successful
                                // payment.
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                finish();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {

                Toast.makeText(PayToBranchActivity.this, "Problem paying amount.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
