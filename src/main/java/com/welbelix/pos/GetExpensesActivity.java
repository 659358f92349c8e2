/*
 * Lets the user pick a date range and an expense head, fetches the matching expenses from the
 * server, and lists them with a total. On creation both date labels are set to today and
 * GetRetrieveFeedTask loads the expense heads into spinner1, filling spinnerMap. Pressing
 * getexpense, or coming back to the activity, calls getExpenses. That method rebuilds
 * urlParameters from the spinner choice, stored ids and date labels, then starts RetrieveFeedTask.
 * Both tasks read the shared urlParameters field on their background thread, POST it, parse the
 * JSON array reply with Jackson and update views on the UI thread.
 */
package com.welbelix.pos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
import java.util.List;

public class GetExpensesActivity extends AppCompatActivity {
    TextView total;
    private TextView dateView1,dateView2;
    private Calendar calendar;
    private int year, month, day;
    private DatePicker datePicker;
    Spinner spinner1;
    Button getexpense;
    List<String> list;
    DelayAutoCompleteTextView branchTitle;
    EditText branch_id_to;
    String urlParameters = "";
    /**
     * Expense head id sent as expense_id; "-1" is what the spinner's "All" entry maps to and what
     * getExpenses falls back to when no head is mapped.
     */
    String expense_id="0";
    /**
     * getExpenses takes expense_id from the spinner only while this is "0" or "5"; onCreate sets
     * it to "0", so the spinner choice is used.
     */
    String factory_get="0";
    String branch_id="";
    /**
     * Maps spinner position to expense id, filled by GetRetrieveFeedTask: position 0 ("All") to
     * "-1" and position i+1 to the i-th head's id.
     */
    HashMap<Integer, String> spinnerMap = new HashMap<Integer, String>();
    String all = "0";
    HashMap<Integer, String> spinnerMap1 = new HashMap<Integer, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_expenses);

        dateView1 = (TextView) findViewById(R.id.dateView1);
        dateView2 = (TextView) findViewById(R.id.dateView2);
        // Today's date is read once here; year, month and day also seed both date picker dialogs
        // in onCreateDialog.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        total = (TextView) findViewById(R.id.total);
        getexpense = (Button) findViewById(R.id.getexpense);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so one is added before formatting; the start and end
        // labels both begin at today's date.
        showDate(year, month + 1, day, 999);
        showDate(year, month + 1, day, 998);

        getexpense.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                getExpenses();
            }
        });
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GetExpensesActivity.this, AddExpenses.class);
                startActivity(intent);
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, list);
        factory_get = "0";
        expense_id = "0";
        // Loads the expense heads for the spinner; until it finishes spinnerMap is empty, so
        // getExpenses gets null and falls back to "-1".
        GetRetrieveFeedTask getSales = new GetRetrieveFeedTask();
        getSales.execute();
    }

    public void getExpenses() {
        urlParameters = "";
        // For any other factory_get value the current expense_id is sent unchanged.
        if(factory_get.equals("0") || factory_get.equals("5")) {
            expense_id = spinnerMap.get(spinner1.getSelectedItemPosition());
        }
        if (expense_id == null) expense_id = "-1"; // no head chosen yet: all heads
        // Each pair starts with "&" so the string can follow the action parameter in the URL; the
        // same string is also written as the POST body.
        urlParameters += "&expense_id=" + expense_id;
        urlParameters += "&factory_get=" + factory_get;
        urlParameters += "&branch_id=" + SharedPreferencesStored.getInstance(GetExpensesActivity.this).getString("branch_id");
        urlParameters += "&admin_id=" + SharedPreferencesStored.getInstance(GetExpensesActivity.this).getString("admin_id");
        // Dates are sent exactly as shown in the labels, in the year-MM-dd form built by
        // onDateFormat.
        urlParameters += "&startdate=" + dateView1.getText();
        urlParameters += "&enddate=" + dateView2.getText();
        // Without a connection no task starts and the list and total keep their current contents.
        if (Utility.isOnline(this)) {
            RetrieveFeedTask getExpenses = new RetrieveFeedTask();
            getExpenses.execute();
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Click handler for the start-date label; dialog id 999 routes the picked date to dateView1,
     * and setDate1 does the same with 998 for dateView2.
     */
    public void setDate(View view) {
        showDialog(999);
        Toast.makeText(getApplicationContext(), "ca",
                Toast.LENGTH_SHORT)
                .show();
    }
    public void setDate1(View view) {
        showDialog(998);
        Toast.makeText(getApplicationContext(), "ca",
                Toast.LENGTH_SHORT)
                .show();
    }
    // Dialog id 999 picks the start date, 998 the end date
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            // The dialog opens on the year, month and day captured in onCreate; only the listener
            // receives the picked values.
            return new DatePickerDialog(this,  myDateListener, year, month, day);
        }
        if (id == 998) {
            return new DatePickerDialog(this,  myDateListener2, year, month, day);
        }
        return null;
    }
    /**
     * DatePicker months are zero-based, so arg2+1 turns the picked month into 1 to 12 before it is
     * formatted into the label.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0,
                              int arg1, int arg2, int arg3) {
            showDate(arg1, arg2+1, arg3, 999);
        }
    };
    private DatePickerDialog.OnDateSetListener myDateListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0,
                              int arg1, int arg2, int arg3) {
            showDate(arg1, arg2+1, arg3, 998);
        }
    };
    /**
     * Writes the formatted date to the label chosen by id; any other id changes nothing.
     */
    private void showDate(int year, int month, int day, int id) {
        if(id == 999) {
            dateView1.setText(new StringBuilder().append(onDateFormat(year, month, day)));
        }
        if(id == 998) {
            dateView2.setText(new StringBuilder().append(onDateFormat(year, month, day)));
        }
    }

    /**
     * Zero-pads month and day to two digits: year Y, month 3, day 9 give "Y-03-09", while month
     * 11, day 25 give "Y-11-25"; the year is not padded.
     */
    public String onDateFormat(int year,int monthOfYear,int dayOfMonth) {
        String month = ""+monthOfYear;
        String day = ""+dayOfMonth;
        if(monthOfYear < 10) {
            month = "0"+monthOfYear;
        }
        if(dayOfMonth < 10) {
            day = "0"+dayOfMonth;
        }
        return year+"-"+month+"-"+day;
    }

    /**
     * Fetches expenses for the current urlParameters, returning the parsed array or null on any
     * failure, then fills the list and total.
     */
    class RetrieveFeedTask extends AsyncTask<String, String, Expenses[]> {
        private Exception exception;ProgressDialog pd;Expenses[] exp;
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GetExpensesActivity.this);
            pd.setMessage("Logging in...");
            pd.show();
        }
        protected Expenses[] doInBackground(String... urls) {
            URL url = null;
            Expenses[] exp = null;
            HttpURLConnection connection=null;
            try {
                // urlParameters goes in the query string after the action and also as the form
                // body below; Content-Length is taken from its byte length.
                url = new URL("https://api.example/pos/api.php?action=get_expense"+urlParameters);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" +
                        Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                //Send request
                DataOutputStream wr = new DataOutputStream(
                        connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                //Get Response
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                // The reply is read in full and its lines rejoined with '\r' before the whole text
                // is parsed.
                while((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }

                ObjectMapper mapper = new ObjectMapper();
                // Properties that Expenses does not declare are ignored instead of failing the
                // parse.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                this.exp = mapper.readValue(response.toString(), Expenses[].class);
                rd.close();
                exp = this.exp;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is closed after success and failure alike.
                if(connection != null) {
                    connection.disconnect();
                }
            }
            return exp;
        }
        protected void onPostExecute(Expenses[] expe) {
            super.onPostExecute(expe);
            if(pd!=null){pd.dismiss();}
            ListView list;
            list=(ListView) findViewById(R.id.mobile_list);
            // Null and an empty array both clear the list, but the toast tells them apart; the
            // total keeps its previous text in both cases.
            if(expe != null && expe.length > 0) {
                GetExpensesAdapter adapter=new GetExpensesAdapter(GetExpensesActivity.this, expe);
                list.setAdapter(adapter);
                double temp = 0;
                // Every amount string must parse as a double; for example "12.5" and "7.5" sum to
                // 20.0, shown through String.valueOf.
                for( int i = 0;i < expe.length;i+=1) {
                    temp += Double.parseDouble(expe[i].getAmount());
                }
                total.setText(String.valueOf(temp));
            } else {
                list.setAdapter(null);
                Toast.makeText(getApplicationContext(), expe == null ? "Problem fetching expenses." : "No expenses found.",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


    /**
     * Loads the expense heads for spinner1 and fills spinnerMap so each spinner position maps to
     * the matching expense id.
     */
    class GetRetrieveFeedTask extends AsyncTask<String, String, ExpenseModel[]> {
        private Exception exception;ProgressDialog pd;ExpenseModel[] saleReport;
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GetExpensesActivity.this);
            pd.setMessage("Getting data...");
            pd.show();
            // Replaces the shared urlParameters with admin_id alone before doInBackground reads
            // it; getExpenses rebuilds the full string each time it runs.
            urlParameters = "";
            urlParameters += "&admin_id=" + SharedPreferencesStored.getInstance(GetExpensesActivity.this).getString("admin_id");
        }
        protected ExpenseModel[] doInBackground(String... urls) {
            URL url = null;
            ExpenseModel[] saleReport = null;
            HttpURLConnection connection=null;
            try {
                url = new URL("https://api.example/pos/api.php?action=get_expense_master"+urlParameters);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" +
                        Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                //Send request
                DataOutputStream wr = new DataOutputStream(
                        connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();
                //Get Response
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // Unknown properties are ignored here too, so extra fields in the reply do not
                // fail the parse.
                this.saleReport = mapper.readValue(response.toString(), ExpenseModel[].class);
                rd.close();
                saleReport = this.saleReport;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(connection != null) {
                    connection.disconnect();
                }
            }
            return saleReport;        }
        protected void onPostExecute(ExpenseModel[] sal) {
            super.onPostExecute(sal);
            if(pd!=null){pd.dismiss();}
            if(sal != null && sal.length > 0) {
                Spinner dropdown = (Spinner)findViewById(R.id.spinner1);
                // One extra slot at index 0 holds "All", mapped to "-1"; head i goes to position
                // i+1, so two heads give an array of length 3.
                String[] spinnerArray = new String[sal.length+1];
                spinnerMap.put(0, "-1");
                spinnerArray[0] = "All";
                for( int i = 0;i < sal.length;i+=1) {
                    // Keys are reused on each load, so a reload overwrites the map entry for each
                    // position it fills.
                    spinnerMap.put(i+1, sal[i].getExpense_id());
                    spinnerArray[i+1] = sal[i].getExpense_name();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(GetExpensesActivity.this,
                        android.R.layout.simple_spinner_item, spinnerArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                dropdown.setAdapter(adapter);
            } else {
                // The spinner keeps whatever adapter it already had.
                Toast.makeText(GetExpensesActivity.this, "No expense master found", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Refreshes the list whenever the stopped activity comes back, such as after returning from
     * AddExpenses opened by the floating button.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getExpenses();
    }

}
