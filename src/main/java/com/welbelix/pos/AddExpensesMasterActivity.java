/*
 * Maintains the list of expense heads: it shows the heads already defined for the admin and lets a
 * new one be added by name. onCreate loads the list with the get_expense_master action. Saving
 * posts add_expense_master, and a status of "1" clears the field and loads the list again. All
 * requests go through post, which prepends the admin id, and through one PostTask that parses the
 * reply into the class it was given and branches on the action in onPostExecute.
 */
package com.welbelix.pos;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class AddExpensesMasterActivity extends AppCompatActivity {
    EditText expense_name;
    Button save;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expenses_master);

        expense_name = (EditText) findViewById(R.id.expense_name);
        save = (Button) findViewById(R.id.save);
        list = (ListView) findViewById(R.id.mobile_list);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so a name of only spaces counts as empty; the trimmed value is what gets
                // sent, percent-encoded.
                String name = expense_name.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(AddExpensesMasterActivity.this, "Please enter the expense name.", Toast.LENGTH_LONG).show();
                    return;
                }
                post(Message.class, "add_expense_master", "&expense_name=" + Uri.encode(name));
            }
        });
        post(ExpenseModel[].class, "get_expense_master", "");
    }

    void post(Class<?> type, String action, String params) {
        if (Utility.isOnline(this)) {
            new PostTask(type).execute(action, "admin_id=" + SharedPreferencesStored.getInstance(this).getString("admin_id") + params);
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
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
            pd = new ProgressDialog(AddExpensesMasterActivity.this);
            pd.setMessage("Getting data...");
            pd.show();
        }

        protected Object doInBackground(String... args) {
            // Kept in a field so onPostExecute, which receives only the parsed object, can tell a
            // list load from an add.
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
            // Only get_expense_master yields an ExpenseModel[]. Every other action is cast to
            // Message, so post's type and action must be given as a matching pair.
            if (action.equals("get_expense_master")) {
                ExpenseModel[] heads = (ExpenseModel[]) result;
                if (heads != null && heads.length > 0) {
                    list.setAdapter(new GetExpensesListAdapter(AddExpensesMasterActivity.this, heads));
                } else {
                    // Clearing the adapter drops heads shown by an earlier load when the new load
                    // returns nothing or fails.
                    list.setAdapter(null);
                    Toast.makeText(AddExpensesMasterActivity.this, "No expense master found", Toast.LENGTH_LONG).show();
                }
                return;
            }
            Message message = (Message) result;
            // Shows the server's message for both success and refusal, and a fixed text when the
            // reply is null.
            Toast.makeText(AddExpensesMasterActivity.this, message != null ? message.getMessage() : "Problem adding expense head.", Toast.LENGTH_LONG).show();
            if (message != null && "1".equals(message.getStatus())) {
                expense_name.setText("");
                post(ExpenseModel[].class, "get_expense_master", "");
            }
        }
    }
}
