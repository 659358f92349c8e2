/*
 * Lets the user pick a store and a start and end date, then fetches debtor records for them from a
 * backend over HTTP POST and lists them. On creation it loads the store list through GetBranches,
 * which fills the spinner and spinnerMap1 so each spinner position maps to a store id.
 * getExpenses, a click handler, then builds the form body from that selection and the two date
 * views and runs RetrieveFeedTask. Both tasks read the shared urlParameters field, and each caller
 * rebuilds it before its request. Tapping a listed debtor opens GetDebitorPaid with that bill's id
 * and amount.
 */
package com.welbelix.pos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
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

public class GetDebitor extends AppCompatActivity {
    /**
     * Form-encoded body read by both tasks. Every value it gets starts with "&", so GetBranches
     * can also append it straight after an existing query string.
     */
    String urlParameters = "";
    String branch_id="";
    Spinner spinnerBranch;
    /**
     * Maps spinner position to store id. Once branches load, key 0 holds "-1" for "All Stores". If
     * loading fails or returns no stores it stays empty, and getExpenses treats that as having no
     * store.
     */
    HashMap<Integer,String> spinnerMap1=new HashMap<Integer, String>();
    private TextView dateView1;
    private TextView dateView2;
    private Calendar calendar;
    /**
     * Today's date, captured in onCreate and used as the initial date of both pickers; month is
     * zero-based, as Calendar and DatePickerDialog both use it.
     */
    private int year;
    private int month;
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_debitor);
        spinnerBranch=findViewById(R.id.spinnerBranch);
        // Without a connection the store list is never requested, so the spinner and spinnerMap1
        // stay empty for the rest of this activity instance.
        if(Utility.isOnline(GetDebitor.this)) {
            new GetBranches().execute();
        }else{
            Toast.makeText(GetDebitor.this,"Please connect to internet",Toast.LENGTH_LONG).show();
        }
        dateView1 = (TextView) findViewById(R.id.dateView1);
        dateView2 = (TextView) findViewById(R.id.dateView2);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // month+1 turns Calendar's zero-based month into the 1 to 12 number that onDateFormat
        // prints, so both date views start at today.
        showDate(year, month+1, day, 999);
        showDate(year, month+1, day, 998);
    }
    /**
     * Rebuilds urlParameters from scratch so the value left by GetBranches or an earlier search
     * does not carry over. Example: with stores "4" and "7" loaded and spinner position 2 chosen,
     * the body becomes "&admin_id=<id>&branch_id=7&expdate1=<start>&expdate2=<end>".
     */
    public void getExpenses(View view) {

        if(spinnerMap1!=null&&spinnerMap1.size()>0) {
            urlParameters="";
            branch_id=spinnerMap1.get(spinnerBranch.getSelectedItemPosition());
            urlParameters=urlParameters+"&admin_id="+SharedPreferencesStored.getInstance(GetDebitor.this).getString("admin_id");

            // Position 0 maps to "-1", meaning all stores, so the parameter is still sent but left
            // empty rather than omitted.
            if(!branch_id.equals("")&&!branch_id.equals("-1"))
                urlParameters = urlParameters + "&branch_id=" + branch_id;
            else
                urlParameters = urlParameters + "&branch_id=" ;

            // The dates are sent as the yyyy-MM-dd text currently shown in the two views.
            urlParameters = urlParameters + "&expdate1=" + dateView1.getText();
            urlParameters = urlParameters + "&expdate2=" + dateView2.getText();

            if (Utility.isOnline(GetDebitor.this)) {
                new RetrieveFeedTask().execute();
            } else {
                Toast.makeText(GetDebitor.this, "Please connect to internet", Toast.LENGTH_LONG).show();
            }
        }else{
         Toast.makeText(GetDebitor.this,"Add a Store First",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the store list; a non-empty result fills the spinner and spinnerMap1, anything else
     * only shows a toast.
     */
    class GetBranches extends AsyncTask<String, String, Branches[]> {
        private Exception exception;
        ProgressDialog pd;

        Branches[] saleReport;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GetDebitor.this);
            pd.setMessage("Getting data...");
            pd.show();
            // Built here on the UI thread before doInBackground reads it, so this request carries
            // only admin_id.
            urlParameters="";
            urlParameters=urlParameters+"&admin_id="+SharedPreferencesStored.getInstance(GetDebitor.this).getString("admin_id");

        }

        protected Branches[] doInBackground(String... urls) {
           HttpURLConnection connection = null;

            try {
                // The same parameters travel both in the query string and in the POST body.
                URL url = new URL("https://backend.example/app/api.php?action=get_all_branch"+urlParameters);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);


                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));

                StringBuffer response = new StringBuffer();

                String line;
                // Lines are joined with '\r', which the JSON parser treats as whitespace, so line
                // breaks in the response do not affect parsing.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                ObjectMapper mapper = new ObjectMapper();

                // JSON fields with no matching property in Branches are skipped instead of failing
                // the whole parse.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                saleReport = mapper.readValue(response.toString(), Branches[].class);
                rd.close();
                return saleReport;

            } catch (Exception e) {
                // Any failure, whether connecting, an error status surfacing from getInputStream,
                // or malformed JSON, ends here and yields null.
                e.printStackTrace();
                return null;
            } finally {
                // Runs on success and on failure, so the connection is always released.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        protected void onPostExecute(Branches[] sal) {
            super.onPostExecute(sal);
            if (pd != null)
                pd.dismiss();
            if (sal != null && sal.length > 0) {
                // One extra slot for the leading "All Stores" entry, so spinner position i+1 shows
                // sal[i] and spinnerMap1 key i+1 holds its id. Example: two stores give an array
                // of length 3 and keys 0, 1 and 2.
                String[] spinnerArray = new String[sal.length+1];
                spinnerMap1.put(0,"-1");
                spinnerArray[0]="All Stores";
                for (int i = 0; i < sal.length; i++) {
                    spinnerMap1.put(i+1, sal[i].getId());

                    spinnerArray[i+1] = sal[i].getBranch_name();
                }

                ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(GetDebitor.this, android.R.layout.simple_spinner_item, spinnerArray);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinnerBranch.setAdapter(adapter);
                // Starts on "All Stores", whose id "-1" getExpenses sends as an empty branch_id.
                spinnerBranch.setSelection(0,true);


            } else {
                      Toast.makeText(GetDebitor.this, "Please add a Store", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Fetches debtor records for the urlParameters prepared by getExpenses and shows them in
     * mobile_list.
     */
    class RetrieveFeedTask extends AsyncTask<String, String, Debitors[]> {
        private Exception exception;
        ProgressDialog pd;

        Debitors[] exp;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GetDebitor.this);
            pd.setMessage("Logging in...");
            pd.show();

        }

        protected Debitors[] doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                // Unlike GetBranches, the parameters go only in the POST body; the query string
                // carries just the action.
                URL url = new URL("https://backend.example/app/api.php?action=get_debitor_list&");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);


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
                exp = mapper.readValue(response.toString(), Debitors[].class);
                rd.close();
                return exp;

            } catch (Exception e) {
                // Returning null lets onPostExecute tell a failed request apart from an empty
                // result.
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        protected void onPostExecute(final Debitors[] expe) {
            super.onPostExecute(expe);
            if (pd != null)
                pd.dismiss();

            ListView listView = findViewById(R.id.mobile_list);
            // A null array means the request or parsing failed, and an empty one means no matching
            // records; the else branch reports which.
            if(expe!=null&&expe.length>0) {

                GetDebitorAdapter adapter = new GetDebitorAdapter(GetDebitor.this, expe);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {

                        // Shows the tapped row's position and bill id briefly before navigating.
                        Toast.makeText(GetDebitor.this, position + " " + id, Toast.LENGTH_SHORT).show();
                        Debitors item = (Debitors) adapter.getItem(position);

                        Intent intent=new Intent(GetDebitor.this,GetDebitorPaid.class);
                        // id comes from GetDebitorAdapter.getItemId, which is the row's bill id
                        // parsed as a number, so it is turned back into text for the next screen.
                        intent.putExtra("bill_id",Long.toString(id));
                        intent.putExtra("bill_amount",item.getAmount());
                        startActivity(intent);
                    }
                });
            }else{

                // Clears rows from an earlier search so stale results do not stay visible after a
                // failed or empty one.
                listView.setAdapter(null);
                Toast.makeText(GetDebitor.this, expe == null ? "Problem fetching debtors." : "No debtor found.", Toast.LENGTH_LONG).show();

            }
        }
    }
/**
 * Click handler for the start date; id 999 makes onCreateDialog use myDateListener, which writes
 * to dateView1.
 */
public void setDate(View view) {
        showDialog(999);
        Toast.makeText(getApplicationContext(), "ca", Toast.LENGTH_SHORT)
                .show();
    }
    /**
     * Click handler for the end date; id 998 makes onCreateDialog use myDateListener2, which
     * writes to dateView2.
     */
    public void setDate1(View view) {
        showDialog(998);
        Toast.makeText(getApplicationContext(), "ca", Toast.LENGTH_SHORT)
                .show();
    }
    /**
     * showDialog calls this only the first time each id is shown and reuses that dialog
     * afterwards, so a picker reopens on the last date chosen rather than today. Any other id gets
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        if (id == 998) {
            return new DatePickerDialog(this, myDateListener2, year, month, day);
        }
        return null;
    }

    /**
     * The two listeners differ only in the id they pass on, and that id decides which view
     * showDate updates.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // the picker's month is zero-based
            showDate(selectedYear, selectedMonth+1, selectedDay,999);
        }
    };
    private DatePickerDialog.OnDateSetListener myDateListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // the picker's month is zero-based
            showDate(selectedYear, selectedMonth+1, selectedDay,998);
        }
    };

    // id 999 sets the start date, id 998 the end date
    private void showDate(int year, int month, int day, int id) {
        if(id==999) {
            dateView1.setText(onDateFormat(year, month, day));
        }
        if(id==998) {
            dateView2.setText(onDateFormat(year, month, day));
        }
    }


    /**
     * Zero-pads month and day to two digits, so callers must pass the month as 1 to 12. Example:
     * monthOfYear 3 and dayOfMonth 5 give "03" and "05" after the year, while 12 and 25 pass
     * through unchanged.
     */
    public String onDateFormat(int year, int monthOfYear, int dayOfMonth) {
        String formatMonthOfYear = "" + monthOfYear;
        String formatDayOfMonth = "" + dayOfMonth;
        if (monthOfYear < 10) {
            formatMonthOfYear = "0" + monthOfYear;
        }
        if (dayOfMonth < 10) {
            formatDayOfMonth = "0" + dayOfMonth;
        }

        return year + "-" + formatMonthOfYear + "-" + formatDayOfMonth;
    }
}
