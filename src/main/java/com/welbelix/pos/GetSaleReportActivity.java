/*
 * Lets an admin pick a store and a date range, then shows the sales in that range with totals for
 * cost, sale price, profit and expenses. onCreate fills both date buttons with today and fetches
 * the stores. When they arrive, PostTask fills the spinner and spinnerMap1, which getExpenses
 * needs before it can ask for a report. Both requests go through post, which puts the stored
 * admin_id in front, and through PostTask, which parses the JSON into the class it was given and
 * uses the action name to decide how to show it. The text on the date buttons is what gets sent as
 * the range.
 */
package com.welbelix.pos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Calendar;
import java.util.HashMap;

public class GetSaleReportActivity extends AppCompatActivity {
    Button button1, button2;
    private Calendar calendar;
    private int year, month, day;
    Spinner spinnerBranch;
    /**
     * Maps spinner position to branch id. Position 0 holds an empty id for the "All Stores" entry,
     * and the map stays empty until the store list loads.
     */
    HashMap<Integer, String> spinnerMap1 = new HashMap<>();
    TextView cp, sp, profit, expenses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_sale_report);

        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        spinnerBranch = (Spinner) findViewById(R.id.spinnerBranch);
        cp = (TextView) findViewById(R.id.cp);
        sp = (TextView) findViewById(R.id.sp);
        profit = (TextView) findViewById(R.id.profit);
        expenses = (TextView) findViewById(R.id.expenses);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based. month is kept that way for DatePickerDialog and shown
        // plus one, so January is stored as 0 and displayed as 01.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        showDate(year, month + 1, day, 999);
        showDate(year, month + 1, day, 998);

        // With empty params the request carries only admin_id.
        post(Branches[].class, "get_all_branch", "");
    }

    public void getExpenses(View view) {
        // An empty map means the store list has not loaded or was empty, so there is no branch id
        // to send.
        if (spinnerMap1.size() > 0) {
            String urlParameters = "";
            // Each parameter starts with & because post puts admin_id=... in front of this string.
            urlParameters += "&branch_id=" + spinnerMap1.get(spinnerBranch.getSelectedItemPosition());
            urlParameters += "&expdate1=" + button1.getText();
            urlParameters += "&expdate2=" + button2.getText();
            post(SaleReportDataModelResult.class, "sale_report", urlParameters);
        } else {
            Toast.makeText(this, "Add a Store First", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The type given here becomes the Jackson target in PostTask, and the action picks the branch
     * in onPostExecute, so the two must match: get_all_branch goes with Branches[], and anything
     * else goes with SaleReportDataModelResult.
     */
    void post(Class<?> type, String action, String params) {
        if (Utility.isOnline(this)) {
            new PostTask(type).execute(action, "admin_id=" + SharedPreferencesStored.getInstance(this).getString("admin_id") + params);
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

    public void setDate(View view) {
        showDialog(999);
    }

    public void setDate1(View view) {
        showDialog(998);
    }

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

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int pickedYear, int pickedMonth, int pickedDay) {
            showDate(pickedYear, pickedMonth + 1, pickedDay, 999);
        }
    };

    private DatePickerDialog.OnDateSetListener myDateListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int pickedYear, int pickedMonth, int pickedDay) {
            showDate(pickedYear, pickedMonth + 1, pickedDay, 998);
        }
    };

    // 999 sets the start date button, 998 the end date button
    private void showDate(int year, int month, int day, int id) {
        if (id == 999)
            button1.setText(onDateFormat(year, month, day));
        if (id == 998)
            button2.setText(onDateFormat(year, month, day));
    }

    /**
     * Pads month and day to two digits, so month 3 and day 12 give "03" and "12"; the year is used
     * as given. monthOfYear must already be one-based.
     */
    public String onDateFormat(int year, int monthOfYear, int dayOfMonth) {
        String month = monthOfYear + "";
        String formattedDayOfMonth = dayOfMonth + "";
        if (monthOfYear < 10) {
            month = "0" + month;
        }
        if (dayOfMonth < 10) {
            formattedDayOfMonth = "0" + formattedDayOfMonth;
        }
        return year + "-" + month + "-" + formattedDayOfMonth;
    }

    class PostTask extends AsyncTask<String, String, Object> {
        ProgressDialog pd;
        Class<?> type;
        String action;

        PostTask(Class<?> type) {
            this.type = type;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GetSaleReportActivity.this);
            pd.setMessage("Getting data...");
            pd.show();
        }

        protected Object doInBackground(String... args) {
            // Kept in a field because onPostExecute runs later and needs it to know how to cast
            // the result.
            action = args[0];
            try {
                String response = Utility.post("https://pos-api.example/pos/api.php?action=" + action, args[1]);
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                return mapper.readValue(response, type);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            if (action.equals("get_all_branch")) {
                Branches[] sal = (Branches[]) result;
                if (sal != null && sal.length > 0) {
                    // The array has one slot more than there are stores, for the "All Stores"
                    // entry at position 0. Store i sits at position i + 1 in both the array and
                    // the map.
                    String[] spinnerArray = new String[sal.length + 1];
                    spinnerMap1.put(0, "");
                    spinnerArray[0] = "All Stores";
                    for (int i = 0; i < sal.length; i++) {
                        spinnerMap1.put(i + 1, sal[i].getId());
                        spinnerArray[i + 1] = sal[i].getBranch_name();
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(GetSaleReportActivity.this,
                            android.R.layout.simple_spinner_item, spinnerArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerBranch.setAdapter(adapter);
                    spinnerBranch.setSelection(0, true);
                } else {
                    Toast.makeText(GetSaleReportActivity.this, "No Store available. Please add a Store", Toast.LENGTH_LONG).show();
                }
                return;
            }
            // Any action other than get_all_branch is read as a sale report. A null report leaves
            // sal null and falls into the empty branch, which clears the list and shows zero
            // totals.
            SaleReportDataModelResult report = (SaleReportDataModelResult) result;
            SaleReportDataModel[] sal = report != null ? report.getSaleReportDataModel() : null;
            ListView lDataList = (ListView) findViewById(R.id.mobile_list);
            int total_cp = 0;
            int total_sp = 0;
            int total_profit = 0;
            if (sal != null && sal.length > 0) {
                lDataList.setAdapter(new SaleReportAdapter(GetSaleReportActivity.this, sal));
                for (int i = 0; i < sal.length; i++) {
                    // Cost and sale totals are unit price times quantity, summed over the rows,
                    // while profit is added as sent. For example, a row with cost 40, sale 55 and
                    // quantity 3 adds 120, 165 and its own profit value.
                    total_cp += (Integer.parseInt(sal[i].getCost_price()) * Integer.parseInt(sal[i].getQuantt()));
                    total_sp += (Integer.parseInt(sal[i].getSale_price()) * Integer.parseInt(sal[i].getQuantt()));
                    total_profit += (Integer.parseInt(sal[i].getProfit()));
                }
            } else {
                lDataList.setAdapter(null);
                Toast.makeText(GetSaleReportActivity.this, "No sale.", Toast.LENGTH_LONG).show();
            }
            cp.setText("" + total_cp);
            sp.setText("" + total_sp);
            profit.setText("" + total_profit);
            // Expenses come from the report as text and show 0 when the report or its amount is
            // missing.
            expenses.setText(report != null && report.getExpense_amount() != null ? report.getExpense_amount() : "0");
        }
    }
}
