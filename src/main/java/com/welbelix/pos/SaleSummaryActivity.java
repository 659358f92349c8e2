/*
 * Shows a sales summary for a chosen store and date range by calling a remote POS API and filling
 * the screen with the results. onCreate sets both date buttons to today and starts GetBranches,
 * which fills the store spinner and spinnerMap1. getExpenses then builds the shared urlParameters
 * string from the selected store, the stored admin id and the two button dates. It starts
 * RetrieveFeedTask for the amount totals and GetProductSalesReport for the per-item list. Every
 * task posts urlParameters both in the URL and as the form body, and parses the JSON reply with
 * Jackson.
 */
package com.welbelix.pos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

public class SaleSummaryActivity extends AppCompatActivity {
    /**
     * Shared request string for all three tasks. GetBranches.onPreExecute and getExpenses rebuild
     * it, and each doInBackground reads it. It always starts with "&", so it can be appended
     * straight after the "action=..." query in each URL.
     */
    String urlParameters="";
    Button button1, button2;
    private Calendar calendar;
    /**
     * Today's date as captured in onCreate, with the month zero-based as Calendar returns it;
     * onCreateDialog opens both pickers at this date.
     */
    private int year, month, day;
    String branch_id="";
    Spinner spinnerBranch;
    /**
     * Spinner position to branch id: position 0 holds "-1" for all stores, and position i+1 holds
     * the id of the i-th branch returned. It stays empty until GetBranches succeeds with at least
     * one branch.
     */
    HashMap<Integer, String> spinnerMap1 = new HashMap<>();

    TextView totalsale, lastBalance,debitorrecieved,debitorsale,expenses,totaldiscount, grandtotal, branch_paid, gstin;

    DelayAutoCompleteTextView branchTitle;
    EditText  branch_id_to;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_amount_wise_report);

        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        totalsale = (TextView) findViewById(R.id.totalsale);
        lastBalance = (TextView) findViewById(R.id.lastBalance);
        debitorrecieved = (TextView) findViewById(R.id.debitorrecieved);
        debitorsale = (TextView) findViewById(R.id.debitorsale);
        expenses = (TextView) findViewById(R.id.expenses);
        totaldiscount = (TextView) findViewById(R.id.totaldiscount);
        grandtotal = (TextView) findViewById(R.id.grandtotal);
        branch_paid = (TextView) findViewById(R.id.branch_paid);
        gstin = (TextView) findViewById(R.id.gstin);

        // Get current year, month and day
        calendar = Calendar.getInstance();
        year  = calendar.get(Calendar.YEAR);
        // Calendar months run 0 to 11, which is why the showDate calls below add 1.
        month = calendar.get(Calendar.MONTH);
        day   = calendar.get(Calendar.DAY_OF_MONTH);

        // Show current date
        showDate(year, month+1, day, 999);

        // Both range ends start at today, so a first request covers a single day.
        showDate(year, month+1, day, 998);

        spinnerBranch = (Spinner) findViewById(R.id.spinnerBranch);

        // When offline, branches are never fetched, spinnerMap1 stays empty and getExpenses only
        // shows "Add a Store First".
        if(Utility.isOnline(SaleSummaryActivity.this))
            new GetBranches().execute();
        else
            Toast.makeText(SaleSummaryActivity.this, "Please connect to internet", Toast.LENGTH_LONG).show();
    }

    /**
     * Builds urlParameters from the selection and dates, hides the keyboard and starts both report
     * tasks. It does nothing but warn until the store list has loaded.
     */
    public void getExpenses(View view){

        if(spinnerMap1 != null && spinnerMap1.size() > 0) {
            urlParameters = "";

            // Example: stores with ids "5" and "9" give the map {0:"-1", 1:"5", 2:"9"}; picking
            // the third spinner row yields "&branch_id=9".
            branch_id = spinnerMap1.get(spinnerBranch.getSelectedItemPosition());

            if (branch_id.equals("") || branch_id.equals("-1")) { //get total sale of all branches.
                urlParameters = urlParameters + "&branch_id=";
            } else {
                urlParameters = urlParameters + "&branch_id=" + branch_id;
            }

            urlParameters = urlParameters + "&admin_id=" + SharedPreferencesStored.getInstance(SaleSummaryActivity.this).getString("admin_id");

            // The dates are sent as the button labels, which onDateFormat wrote as year-MM-dd
            // text.
            urlParameters = urlParameters + "&expdate1=" + button1.getText();

            urlParameters = urlParameters + "&expdate2=" + button2.getText();

            // The keyboard is hidden only when some view holds focus, using the window token of
            // the clicked view.
            View v = this.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if (Utility.isOnline(SaleSummaryActivity.this)) {
                // Both tasks read urlParameters in the background, so it must be fully built
                // before they start. They run independently, and each shows and dismisses its own
                // progress dialog.
                new RetrieveFeedTask().execute();
                new GetProductSalesReport().execute();
            } else
                Toast.makeText(SaleSummaryActivity.this, "Please connect to internet", Toast.LENGTH_LONG).show();

        }else {

            Toast.makeText(this, "Add a Store First", Toast.LENGTH_LONG).show();

        }
    }

    public void setDate(View view) {
        // Id 999 leads onCreateDialog to the start-date picker; setDate1 uses 998 for the end
        // date.
        showDialog(999);
        Toast.makeText(getApplicationContext(), "ca", Toast.LENGTH_SHORT)
                .show();
    }
    public void setDate1(View view) {
        showDialog(998);
        Toast.makeText(getApplicationContext(), "ca", Toast.LENGTH_SHORT)
                .show();
    }
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        // These ids match the ones showDate uses for button1 and button2. The picker takes the
        // zero-based month held in the field.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        if (id == 998) {
            return new DatePickerDialog(this, myDateListener2, year, month, day);
        }
        // Any other id gets no dialog.
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker,
                              int pickedYear, int pickedMonth, int pickedDay) {
            // The picker reports a zero-based month, so 1 is added before formatting.
            showDate(pickedYear, pickedMonth+1, pickedDay, 999);
        }
    };

    private DatePickerDialog.OnDateSetListener myDateListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker,
                              int pickedYear, int pickedMonth, int pickedDay) {
            showDate(pickedYear, pickedMonth+1, pickedDay, 998);
        }
    };

    // 999 sets the start date button, 998 the end date button
    private void showDate(int year, int month, int day, int id) {
        // Ids other than 999 and 998 change neither button.
        if(id == 999)
            button1.setText(onDateFormat(year, month, day));
        if(id == 998)
            button2.setText(onDateFormat(year, month, day));
    }

    /**
     * Builds year-MM-dd, zero-padding month and day to two digits.
     */
    public String onDateFormat(int year, int monthOfYear, int dayOfMonth) {

        String month = monthOfYear +"";
        String formattedDayOfMonth = dayOfMonth +"";
        // Example: month 3 and day 7 become "03" and "07", and month 12 stays "12".
        if (monthOfYear < 10) {
            month = "0" + month;
        }
        if (dayOfMonth < 10) {
            formattedDayOfMonth = "0" + formattedDayOfMonth;
        }
        return year + "-" + month + "-" + formattedDayOfMonth;
    }



    /**
     * Loads the admin's branches and turns them into the spinner rows plus the matching
     * spinnerMap1 entries.
     */
    class GetBranches extends AsyncTask<String, String, Branches[]> {
        private Exception exception;
        ProgressDialog pd;

        Branches[] saleReport;

        @Override
        // before starting of async task executes
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SaleSummaryActivity.this);
            pd.setMessage("Getting data...");
            pd.show();
            // Replaces whatever getExpenses built with just the admin id, since the branch list
            // only needs that.
            urlParameters="";
            urlParameters = urlParameters + "&admin_id=" + SharedPreferencesStored.getInstance(SaleSummaryActivity.this).getString("admin_id");
        }

        // background task to be executes
        @Override
        protected Branches[] doInBackground(String... urls) {

            HttpURLConnection connection = null;

            try {
                // The parameters go both in the query string and, below, as the POST body.
                URL url = new URL("https://pos-api.example/pos/api.php?action=get_all_branch" + urlParameters);
                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("POST");

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Content-Length is the byte count of the same string written to the body.
                connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));

                connection.setRequestProperty("Content-Language", "en-US");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String line;
                // Lines are rejoined with '\r'. The JSON parser treats this as whitespace, so the
                // reply's line breaks do not matter.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }


                ObjectMapper mapper = new ObjectMapper();

                // Fields in the reply that Branches does not declare are skipped instead of
                // failing the parse.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                saleReport = mapper.readValue(response.toString(), Branches[].class);


                rd.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (connection != null) {
                    connection.disconnect();
                }
            }


            return saleReport;
        }

        // this function will executed when doInbackground will complete to be
        // executed
        @Override
        protected void onPostExecute(Branches[] sal) {
            super.onPostExecute(sal);


            if (pd != null) {
                pd.dismiss();
            }

            if (sal != null && sal.length > 0) {

                // One slot more than the branches, so "All Stores" can sit at position 0.
                String[] spinnerArray = new String[sal.length + 1];
                spinnerMap1.put(0, "-1");
                spinnerArray[0] = "All Stores";
                for (int i = 0; i < sal.length; i++) {

                    // Branch i goes to position i+1, keeping the map in step with spinnerArray.
                    spinnerMap1.put(i + 1, sal[i].getId());

                    spinnerArray[i + 1] = sal[i].getBranch_name();

                }

                ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(SaleSummaryActivity.this, android.R.layout.simple_spinner_item, spinnerArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerBranch.setAdapter(adapter);
                // Defaults to "All Stores", which getExpenses sends as an empty branch_id.
                spinnerBranch.setSelection(0, true);
            } else if (sal == null) {
                Toast.makeText(SaleSummaryActivity.this, "Problem fetching stores.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SaleSummaryActivity.this, "No Store available. Please add a Store", Toast.LENGTH_LONG).show();
            }


        }


    }

    /**
     * Fetches per-item sales rows for the current urlParameters and shows them in the mobile_list
     * ListView.
     */
    class GetProductSalesReport extends AsyncTask<String, String, SaleReportDataModel[]> {
        private Exception exception;
        ProgressDialog pd;

        SaleReportDataModel[] saleReport;

        @Override
        // before starting of async task executes
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SaleSummaryActivity.this);
            pd.setMessage("Getting data...");
            pd.show();
        }

        // background task to be executes
        @Override
        protected SaleReportDataModel[] doInBackground(String... urls) {

            HttpURLConnection connection = null;

            try {
                URL url = new URL("https://pos-api.example/pos/api.php?action=sales_report" + urlParameters);
                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("POST");

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));

                connection.setRequestProperty("Content-Language", "en-US");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }


                ObjectMapper mapper = new ObjectMapper();

                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                // The reply must be a JSON array; an object or an error page ends in the catch,
                // leaving the result null.
                saleReport = mapper.readValue(response.toString(), SaleReportDataModel[].class);


                rd.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (connection != null) {
                    connection.disconnect();
                }
            }


            return saleReport;
        }

        // this function will executed when doInbackground will complete to be
        // executed
        @Override
        protected void onPostExecute(SaleReportDataModel[] sal) {
            super.onPostExecute(sal);


            if (pd != null) {
                pd.dismiss();
            }

            // The list is looked up on each result, so every request either replaces or clears the
            // rows.
            ListView lDataList = (ListView) findViewById(R.id.mobile_list);

            if (sal != null && sal.length > 0) {
                SaleReportAdapter adapter = new SaleReportAdapter(SaleSummaryActivity.this, sal);
                lDataList.setAdapter(adapter);

                double total_cp = 0;
                double total_sp = 0;
                double total_profit = 0;
                for(int i=0;i<sal.length;i++) {
                    // Each price field and quantity must parse as a double; text that does not
                    // parse throws here on the UI thread.
                    total_cp += (Double.parseDouble(sal[i].getCost_price())*Double.parseDouble(sal[i].getQuantt()));
                    total_sp += (Double.parseDouble(sal[i].getSale_price())*Double.parseDouble(sal[i].getQuantt()));
                    total_profit += (Double.parseDouble(sal[i].getProfit()));
                }
            } else {
                // Removing the adapter clears the rows from an earlier range. The toast tells a
                // failed fetch (null) apart from an empty result.
                lDataList.setAdapter(null);
                Toast.makeText(SaleSummaryActivity.this, sal == null ? "Problem fetching report." : "No sale.", Toast.LENGTH_LONG).show();
            }

        }


    }

    /**
     * Fetches the single AmountWiseReport object of totals for the current urlParameters and
     * writes its fields into the summary TextViews.
     */
    class RetrieveFeedTask extends AsyncTask<String, String, AmountWiseReport> {
        private Exception exception;
        ProgressDialog pd;

        AmountWiseReport exp;

        @Override
        // before starting of async task executes
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SaleSummaryActivity.this);
            pd.setMessage("Logging in...");
            pd.show();

        }

        // background task to be executes
        @Override
        protected AmountWiseReport doInBackground(String... urls) {

            HttpURLConnection connection = null;

            try {
                URL url = new URL("https://pos-api.example/pos/api.php?action=amount_wise_report" + urlParameters);
                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("POST");

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));

                connection.setRequestProperty("Content-Language", "en-US");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }


                ObjectMapper mapper = new ObjectMapper();

                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                // The reply must be one JSON object rather than an array.
                exp = mapper.readValue(response.toString(), AmountWiseReport.class);


                rd.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (connection != null) {
                    connection.disconnect();
                }
            }


            return exp;
        }

        // this function will executed when doInbackground will complete to be
        // executed
        @Override
        protected void onPostExecute(AmountWiseReport expe) {

            super.onPostExecute(expe);


            if (pd != null) {
                pd.dismiss();
            }

            if (expe != null) {

                totalsale.setText(expe.getTotal_sale());
                debitorrecieved.setText(expe.getTotal_debitor_paid());
                expenses.setText(expe.getExpense_amount());
                debitorsale.setText(expe.getSum_debitor_bill());
                gstin.setText(expe.getVat_on_price());
                // Grand total adds sale, debtor receipts, branch paid, cash in hand and VAT, then
                // subtracts expenses, debtor bills and discount. Example:
                // 1000+200+50+300+80-100-150-30 = 1350. All eight fields must parse as numbers.
                long t = Math.round(Double.parseDouble(expe.getTotal_sale()) + Double.parseDouble(expe.getTotal_debitor_paid()) + Double.parseDouble(expe.getBranch_paid()) + Double.parseDouble(expe.getCash_in_hd()) + Double.parseDouble(expe.getVat_on_price()) - Double.parseDouble(expe.getExpense_amount()) - Double.parseDouble(expe.getSum_debitor_bill()) - Double.parseDouble(expe.getSum_discount()));
                branch_paid.setText(expe.getBranch_paid());
                totaldiscount.setText(expe.getSum_discount());

                // The rounded total is shown as a whole number, with no decimal part.
                grandtotal.setText("" + t);
                lastBalance.setText(expe.getCash_in_hd());


            } else {
                // On failure every figure is reset to "0" so totals from an earlier range are not
                // left on screen.
                totalsale.setText("0");
                debitorrecieved.setText("0");
                expenses.setText("0");
                debitorsale.setText("0");
                gstin.setText("0");
                branch_paid.setText("0");
                totaldiscount.setText("0");

                grandtotal.setText("0");
                lastBalance.setText("0");
                Toast.makeText(SaleSummaryActivity.this, "Problem fetching report.", Toast.LENGTH_LONG).show();
            }

        }


    }
}
