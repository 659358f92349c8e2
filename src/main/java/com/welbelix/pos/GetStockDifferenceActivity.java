/*
 * Shows a branch's stock difference report: branches load into a spinner, the user picks a start
 * and end date, and the branch plus dates are posted to a report action whose three stock lists
 * and totals are then displayed. onCreate sets both date labels to today and starts GetBranches.
 * Its onPostExecute fills spinnerMap1 (spinner position to branch id) and the spinner. getExpenses
 * reads the selected position through that map, rebuilds the shared urlParameters field and starts
 * RetrieveFeedTask, which renders the lists and sums. Dialog ids 999 and 998 tie each date label
 * to its own picker and listener.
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

public class GetStockDifferenceActivity extends AppCompatActivity {
    /**
     * dateView1 holds the start date sent as expdate1 and dateView2 the end date sent as expdate2,
     * both as yyyy-MM-dd text read back verbatim from the labels.
     */
    private TextView dateView1 , dateView2;
    private Calendar calendar;
    /**
     * Today's date, captured in onCreate; month stays zero-based as Calendar returns it, and these
     * values seed the pickers built in onCreateDialog.
     */
    private int year, month, day;
    private DatePicker datePicker;
    /**
     * Query fragment shared by both tasks; each piece starts with '&' so it can follow the action
     * parameter in the URL, and the same string is also written as the POST body.
     */
    String urlParameters = "";
    String branch_id = "";
    Spinner spinnerBranch;
    /**
     * Spinner position to branch id, filled only by GetBranches.onPostExecute; it stays empty
     * until branches load, which is what getExpenses checks before building a request.
     */
    HashMap<Integer, String> spinnerMap1 = new HashMap<Integer, String>();
    DelayAutoCompleteTextView branchTitle;
    EditText branch_id_to;
    /**
     * cp, sp and pr show cost-price totals, sale-price totals and profit sums; suffix 1 is the
     * start stock list, 2 the end stock list and 3 the added stock list. The rest show report
     * values and the computed balance.
     */
    TextView cp1 ,cp2 ,cp3 , sp1 ,sp2 ,sp3 ,pr1 ,pr2 ,pr3 ,card ,cash ,    paid_to_branch,    profitloss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_difference);

        dateView1 = (TextView) findViewById(R.id.dateView1);
        dateView2 = (TextView) findViewById(R.id.dateView2);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);

        cp1 =(TextView) findViewById(R.id.cp1);
        cp2=(TextView) findViewById(R.id.cp2);
        cp3=(TextView) findViewById(R.id.cp3);
        sp1 =(TextView) findViewById(R.id.sp1);
        sp2 =(TextView) findViewById(R.id.sp2);
        sp3 =(TextView) findViewById(R.id.sp3);
        pr1 =(TextView) findViewById(R.id.pr1);
        pr2 =(TextView) findViewById(R.id.pr2);
        pr3 =(TextView) findViewById(R.id.pr3);
        card = (TextView) findViewById(R.id.card);
        cash = (TextView) findViewById(R.id.cash);
        paid_to_branch = (TextView)findViewById(R.id.paid_to_branch);
        profitloss = (TextView)findViewById(R.id.profitloss);

        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so March arrives as 2 and is shown as 03; both labels
        // start at today, so a report run without picking dates covers a single day.
        showDate(year, month+1, day,999);
        showDate(year, month+1, day,998);

        spinnerBranch = (Spinner)findViewById(R.id.spinnerBranch);

        //get branches
        if (Utility.isOnline(this)) {
            // Branches load only here; when offline the map stays empty and every button press
            // ends in the "Add a Store First" toast.
            new GetBranches().execute();
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Button handler that builds branch_id, expdate1 and expdate2 into urlParameters, for example
     * "&branch_id=7&expdate1=…&expdate2=…", hides the keyboard and starts RetrieveFeedTask only
     * when online and a real branch id is selected.
     */
    public void getExpenses(View view) {//listening to button event
        if (spinnerMap1 != null && spinnerMap1.size() > 0) {
            // Reset so the admin_id fragment left by GetBranches is not sent with the report
            // request.
            urlParameters = "";
            // The map key equals the spinner position because the adapter and the map are built
            // from the same loop.
            branch_id = spinnerMap1.get(spinnerBranch.getSelectedItemPosition());
            // An empty or "-1" id counts as no branch; the empty parameter is appended but the
            // check below then refuses to send the request.
            if (!branch_id.equals("") && !branch_id.equals("-1")) {
                urlParameters = urlParameters + "&branch_id=" + branch_id;
            } else {
                urlParameters = urlParameters + "&branch_id=";
            }
            urlParameters = urlParameters + "&expdate1=" + dateView1.getText();
            urlParameters = urlParameters + "&expdate2=" + dateView2.getText();

            // The keyboard is hidden only when some view has focus; the window token comes from
            // the clicked view.
            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (Utility.isOnline(this)) {
                if (!branch_id.equals("") && !branch_id.equals("-1")) {
                    new RetrieveFeedTask().execute();
                } else {
                    Toast.makeText(this, "Please select a branch", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Add a Store First", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Opens the start-date picker; setDate1 below opens the end-date picker through id 998.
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
    /**
     * Picks the picker by dialog id so each writes to its own label through its own listener; both
     * open at the date stored in onCreate, and unknown ids yield no dialog.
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
     * Start-date listener; adds 1 to the zero-based month before showDate formats it into
     * dateView1.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker arg0, int arg1,
                                      int arg2, int arg3) {
                    // arg1 = year
                    // arg2 = month
                    // arg3 = day
                    showDate(arg1, arg2+1, arg3,999);
                }
            };
    /**
     * End-date listener; same month shift, result goes to dateView2.
     */
    private DatePickerDialog.OnDateSetListener myDateListener2 = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker arg0, int arg1,
                                      int arg2, int arg3) {
                    // arg1 = year
                    // arg2 = month
                    // arg3 = day
                    showDate(arg1, arg2+1, arg3,998);
                }
            };

    /**
     * Writes the formatted date into the label chosen by id; the month must already be 1-based,
     * and ids other than 999 and 998 change nothing.
     */
    private void showDate(int year, int month, int day,int id) {
        if(id==999) {
            dateView1.setText(onDateFormat(year,month,day));
        }
        if(id==998) {
            dateView2.setText(onDateFormat(year,month,day));
        }

    }
    /**
     * Pads month and day to two digits by prefixing "0" when below 10, so month 3 and day 5 become
     * 03 and 05 while day 12 stays 12; the year is printed unpadded.
     */
    public String onDateFormat(int year , int monthOfYear, int dayOfMonth){//Formats the date as yyyy-MM-dd
        String month = ""+ monthOfYear;
        String date = ""+ dayOfMonth;
        if(monthOfYear < 10){
            month = "0" + monthOfYear;
        }
        if(dayOfMonth< 10){
            date = "0" + dayOfMonth;
        }
        return year + "-" + month + "-" + date;
    }
    /**
     * Fetches the branches for the stored admin_id, parses the JSON array into Branches[] and
     * fills the spinner and spinnerMap1.
     */
    class GetBranches extends AsyncTask<String,String,Branches[]> {
        private Exception exception;
        ProgressDialog pd;
        Branches[] saleReport;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GetStockDifferenceActivity.this);
            pd.setMessage("Getting data...");
            pd.show();
            // Overwrites the shared urlParameters on the UI thread before doInBackground reads it.
            urlParameters = "";
            urlParameters = urlParameters + "&admin_id=" + SharedPreferencesStored.getInstance(GetStockDifferenceActivity.this).getString("admin_id");
        }
        @Override
        protected Branches[] doInBackground(String... urls) {
            URL url = null;
            HttpURLConnection connection = null;
            try {
                // The parameters travel twice: appended to the URL here and written as the form
                // body below.
                url = new URL("https://pos-api.example/api.php?action=get_all_branch" + urlParameters);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Content-Length is the byte count of urlParameters, which matches what writeBytes
                // sends when the text is plain ASCII.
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
                //Get Response
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                // readLine drops line terminators; each line is rejoined with '\r', which the JSON
                // parser treats as whitespace.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                //for jackson
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are ignored, so extra fields from the server do not make
                // parsing fail.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                saleReport = mapper.readValue(response.toString(), Branches[].class);
                rd.close();
                return saleReport;

            } catch (Exception e) {
                e.printStackTrace();
                return null;

            } finally {
                if (connection != null) {
                    // Runs on both success and failure, so the connection is released either way.
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Branches[] branches) {
            super.onPostExecute(branches);
            if (pd != null) {
                pd.dismiss();
            }
            // Three outcomes: a non-empty array fills the spinner, null shows the fetch error, and
            // an empty array asks the user to add a store.
            if (branches != null && branches.length > 0) {
                String[] spinnerArray = new String[branches.length];
                for (int i = 0; i < branches.length; i++) {
                    spinnerMap1.put(i, branches[i].getId());
                    spinnerArray[i] = branches[i].getBranch_name();
                }
                //creating adapter
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(GetStockDifferenceActivity.this,
                        android.R.layout.simple_spinner_item, spinnerArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerBranch.setAdapter(adapter);
                // Selects the first branch so getExpenses has a valid position without the user
                // touching the spinner.
                spinnerBranch.setSelection(0, true);
            } else if (branches == null) {
                Toast.makeText(getApplicationContext(), "Problem fetching stores.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Add atleast one Store", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Posts the branch and dates set by getExpenses to the stock differential report action and
     * parses one StockDifferenceModel whose arrays A, B and C feed the start, end and added stock
     * lists.
     */
    class RetrieveFeedTask extends AsyncTask<String,String,StockDifferenceModel> {
        private Exception exception;
        ProgressDialog pd;

        StockDifferenceModel exp;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GetStockDifferenceActivity.this);
            pd.setMessage("Logging in...");
            pd.show();
        }
        @Override
        protected StockDifferenceModel doInBackground(String... urls) {
            URL url = null;
            HttpURLConnection connection = null;
            try {
                url = new URL("https://pos-api.example/api.php?action=stock_differential_report" + urlParameters);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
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
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }

                //for jackson
                ObjectMapper mapper = new ObjectMapper();
                // Same parsing rules as GetBranches: unknown fields ignored, and any failure
                // becomes a null result.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                exp = mapper.readValue(response.toString(), StockDifferenceModel.class);
                rd.close();
                return exp;

            } catch (Exception e) {

                e.printStackTrace();
                return null;

            } finally {

                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        @Override
        protected void onPostExecute(StockDifferenceModel expe) {
            super.onPostExecute(expe);
            if (pd != null) {
                pd.dismiss();
            }
            //define the listviews

            ListView listView1 = (ListView) findViewById(R.id.startStock);

            ListView listView2 = (ListView) findViewById(R.id.endStock);

            ListView listView3 = (ListView) findViewById(R.id.addedStock);



            // A null result means the request or parsing failed; the else branch clears all three
            // lists and resets every total to "0".
            if(expe!=null) {
                //creating an object of salesreport adapter
                StockReportAdapter startStockAdapter = new StockReportAdapter(GetStockDifferenceActivity.this, expe.getA());
                //setting the adapter to listview
                listView1.setAdapter(startStockAdapter);

                int i = 0;
                double _cp1=0,_cp2=0,_cp3=0,_sp1=0,_sp2=0,_sp3=0,_pr1=0,_pr2=0,_pr3=0;
                // For each start item, cost price times quantity adds to _cp1, sale price times
                // quantity to _sp1, and profit is summed as given. Price "10", sale "15", quantity
                // "3" and profit "15" add 30, 45 and 15. Every field must be a numeric string,
                // because Double.parseDouble throws on anything else.
                for(i = 0;i<expe.getA().length;i++){
                    _cp1+= Double.parseDouble(expe.getA()[i].getProduct_price())*Double.parseDouble(expe.getA()[i].getProduct_quantity());
                    _sp1+= Double.parseDouble(expe.getA()[i].getProduct_sale_price())*Double.parseDouble(expe.getA()[i].getProduct_quantity());
                    _pr1+= Double.parseDouble(expe.getA()[i].getProduct_profit());
                }

                //creating an object of salesreport adapter
                StockReportAdapter endStockAdapter = new StockReportAdapter(GetStockDifferenceActivity.this, expe.getB());
                //setting the adapter to listview
                listView2.setAdapter(endStockAdapter);

                // Same sums for the end stock list into the suffix-2 totals.
                for(i = 0;i<expe.getB().length;i++){
                    _cp2+= Double.parseDouble(expe.getB()[i].getProduct_price())*Double.parseDouble(expe.getB()[i].getProduct_quantity());
                    _sp2+= Double.parseDouble(expe.getB()[i].getProduct_sale_price())*Double.parseDouble(expe.getB()[i].getProduct_quantity());
                    _pr2+= Double.parseDouble(expe.getB()[i].getProduct_profit());
                }

                //creating an object of salesreport adapter
                StockReportAdapter addedStockAdapter = new StockReportAdapter(GetStockDifferenceActivity.this, expe.getC());
                //setting the adapter to listview
                listView3.setAdapter(addedStockAdapter);

                // Same sums for the added stock list into the suffix-3 totals.
                for(i = 0;i<expe.getC().length;i++){
                    _cp3+= Double.parseDouble(expe.getC()[i].getProduct_price())*Double.parseDouble(expe.getC()[i].getProduct_quantity());
                    _sp3+= Double.parseDouble(expe.getC()[i].getProduct_sale_price())*Double.parseDouble(expe.getC()[i].getProduct_quantity());
                    _pr3+= Double.parseDouble(expe.getC()[i].getProduct_profit());
                }




                // "%.0f" rounds to a whole number with no decimals in the default locale, so 30.6
                // shows as "31".
                cp1.setText(String.format("%.0f",_cp1));
                cp2.setText(String.format("%.0f",_cp2));
                cp3.setText(String.format("%.0f",_cp3));
                sp1.setText(String.format("%.0f",_sp1));
                sp2.setText(String.format("%.0f",_sp2));
                sp3.setText(String.format("%.0f",_sp3));
                pr1.setText(String.format("%.0f",_pr1));
                pr2.setText(String.format("%.0f",_pr2));
                pr3.setText(String.format("%.0f",_pr3));

               // Cash, card and paid-to-branch are shown as the raw strings returned, without
               // rounding.
               cash.setText(expe.getCash());
                card.setText(expe.getCard());
                paid_to_branch.setText(expe.getPay_to_branch());
                // Shows the formula and its result: start cost plus added cost minus end cost plus
                // cash plus card minus paid to branch. With cp1 100, cp3 50, cp2 80, cash "20",
                // card "10" and pay "5", it reads "100 + 50 - 80 + 20 + 10 - 5 = 95". The terms
                // print as returned, while the total uses parsed values.
                profitloss.setText(String.format("%.0f",_cp1)+" + "+String.format("%.0f",_cp3)+" - "+
                        String.format("%.0f",_cp2)
                        +" + "+ expe.getCash()+" + "+expe.getCard()+ " - "+
                        expe.getPay_to_branch()+" = "
                        +String.format("%.0f", (_cp1+_cp3-_cp2 +
                        Double.parseDouble(expe.getCash())+
                        Double.parseDouble(expe.getCard())-
                        Double.parseDouble(expe.getPay_to_branch()))));

            }else {

                // Clearing the adapters removes the rows of an earlier report so stale data is not
                // left on screen after a failed request.
                listView1.setAdapter(null);

                listView2.setAdapter(null);

                listView3.setAdapter(null);
                Toast.makeText(getApplicationContext(), "Problem fetching report.", Toast.LENGTH_SHORT).show();
               // Every figure is reset to "0" so the totals match the now empty lists.
               cp1.setText("0");
                cp2.setText("0");
                cp3.setText("0");
                sp1.setText("0");
                sp2.setText("0");
                sp3.setText("0");
                pr1.setText("0");
                pr2.setText("0");
                pr3.setText("0");
               cash.setText("0");
                card.setText("0");
                paid_to_branch.setText("0");
                profitloss.setText("0");
            }
        }
    }
}
