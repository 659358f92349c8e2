/*
 * Records an expense against the current branch: an expense head picked from a spinner, an amount,
 * a description and a date. onCreate shows today's date, then loads the expense heads through post
 * with the action get_expense_master. The reply fills the spinner and spinnerMap, which maps each
 * spinner position to that head's id. Saving posts add_expense with the branch id from preferences
 * and the chosen head's id, and the activity finishes once the server answers with status "1".
 * post prepends the admin id to every request body, and one PostTask class serves both actions,
 * parsing the reply into the type it is given.
 */
package com.welbelix.pos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Calendar;
import java.util.HashMap;

public class AddExpenses extends AppCompatActivity {
    Spinner spinner1;
    EditText amount, description;
    TextView dateView1;
    Button save;
    private Calendar calendar;
    private int year, month, day;
    /**
     * Filled only from the get_expense_master reply. It stays empty if that load failed, and the
     * save check then rejects every attempt.
     */
    HashMap<Integer, String> spinnerMap = new HashMap<Integer, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expenses);

        spinner1 = (Spinner) findViewById(R.id.spinner1);
        amount = (EditText) findViewById(R.id.amount);
        description = (EditText) findViewById(R.id.description);
        dateView1 = (TextView) findViewById(R.id.dateView1);
        save = (Button) findViewById(R.id.save);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months run from 0, so 1 is added before formatting; the raw zero-based fields
        // are kept to seed the date picker.
        showDate(year, month + 1, day);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yields null when nothing was loaded into the spinner, because the map then has
                // no entry for the selected position.
                String expense_id = spinnerMap.get(spinner1.getSelectedItemPosition());
                if (amount.getText().toString().trim().isEmpty() || expense_id == null) {
                    Toast.makeText(AddExpenses.this, "Please enter all the data.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Starts empty, and each pair begins with "&", because post joins this string
                // directly after "admin_id=...".
                String urlParameters = "";
                urlParameters += "&branch_id=" + SharedPreferencesStored.getInstance(AddExpenses.this).getString("branch_id");
                urlParameters += "&expense_id=" + expense_id;
                urlParameters += "&amount=" + amount.getText().toString().trim();
                urlParameters += "&description=" + Uri.encode(description.getText().toString());
                // Sends the displayed text as it is, in the year-month-day form built by
                // onDateFormat.
                urlParameters += "&expdate=" + dateView1.getText();
                post(Message.class, "add_expense", urlParameters);
            }
        });
        post(ExpenseModel[].class, "get_expense_master", "");
    }

    /**
     * type tells the task which class to parse the reply into. action picks both the server
     * endpoint and how onPostExecute handles the result.
     */
    void post(Class<?> type, String action, String params) {
        if (Utility.isOnline(this)) {
            new PostTask(type).execute(action, "admin_id=" + SharedPreferencesStored.getInstance(this).getString("admin_id") + params);
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

    public void setDate(View view) {
        // 999 is the one id for which onCreateDialog returns a date picker, seeded from the year,
        // month and day read at startup.
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int pickedYear, int pickedMonth, int pickedDay) {
            // The picker's month is zero-based like Calendar's, so it is shifted by one before
            // display.
            showDate(pickedYear, pickedMonth + 1, pickedDay);
        }
    };

    private void showDate(int year, int month, int day) {
        dateView1.setText(onDateFormat(year, month, day));
    }

    /**
     * Pads a single-digit month or day with a leading zero, then joins the parts with dashes after
     * the year. For example, month 3 and day 7 give "03" and "07", while 11 and 25 are used
     * unchanged.
     */
    public String onDateFormat(int year, int monthOfYear, int dayOfMonth) {
        String month = "" + monthOfYear;
        String day = "" + dayOfMonth;
        if (monthOfYear < 10) {
            month = "0" + monthOfYear;
        }
        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        }
        return year + "-" + month + "-" + day;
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
            pd = new ProgressDialog(AddExpenses.this);
            pd.setMessage("Getting data...");
            pd.show();
        }

        protected Object doInBackground(String... args) {
            // Stored in a field because onPostExecute receives only the result and must know which
            // action produced it.
            action = args[0];
            try {
                String response = Utility.post("https://api.example/pos/api.php?action=" + action, args[1]);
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
            // Only this action's reply is cast to ExpenseModel[]. Any other action is treated as
            // an add and cast to Message, so the type passed to post must match the action.
            if (action.equals("get_expense_master")) {
                ExpenseModel[] sal = (ExpenseModel[]) result;
                if (sal != null && sal.length > 0) {
                    String[] spinnerArray = new String[sal.length];
                    for (int i = 0; i < sal.length; i++) {
                        spinnerMap.put(i, sal[i].getExpense_id());
                        spinnerArray[i] = sal[i].getExpense_name();
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddExpenses.this,
                            android.R.layout.simple_spinner_item, spinnerArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner1.setAdapter(adapter);
                } else {
                    Toast.makeText(AddExpenses.this, "No expense master found", Toast.LENGTH_LONG).show();
                }
                return;
            }
            Message message = (Message) result;
            // A null message means the request or parse failed; otherwise the server's message is
            // shown whether the add succeeded or not.
            Toast.makeText(AddExpenses.this, message != null ? message.getMessage() : "Problem adding expense.", Toast.LENGTH_LONG).show();
            if (message != null && "1".equals(message.getStatus())) {
                finish();
            }
        }
    }
}
