/*
 * Shows the payments made on one bill and records new ones. The bill id and amount come from the
 * starting intent. Both requests go through post, which adds bill_id and runs a PostTask. That
 * task parses the answer into the type given with the call and uses the action name to choose how
 * onPostExecute treats it. After a payment succeeds, the list is fetched again.
 */
package com.welbelix.pos;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetDebitorPaid extends AppCompatActivity {
    TextView bill_amount;
    EditText amount;
    Button save;
    ListView list;
    /**
     * Replaced by the intent extra in onCreate and then sent with every request.
     */
    String bill_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_debitor_paid);

        bill_amount = (TextView) findViewById(R.id.bill_amount);
        amount = (EditText) findViewById(R.id.amount);
        save = (Button) findViewById(R.id.save);
        list = (ListView) findViewById(R.id.mobile_list);

        bill_id = getIntent().getStringExtra("bill_id");
        bill_amount.setText(getIntent().getStringExtra("bill_amount"));

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or blank amount stops here, and no request is sent.
                if (amount.getText().toString().trim().isEmpty()) {
                    Toast.makeText(GetDebitorPaid.this, "Please enter the amount.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The extra parameters begin with "&" because post puts "bill_id=..." in front of
                // them.
                post(Message.class, "pay_debitor", "&amount=" + amount.getText().toString().trim());
            }
        });
        // Loads the payment list when the screen opens.
        post(DebitorPaid[].class, "get_debitor_paid", "");
    }

    /**
     * Sends bill_id plus params to the given action and parses the answer as type; when offline it
     * only shows a toast.
     */
    void post(Class<?> type, String action, String params) {
        if (Utility.isOnline(this)) {
            new PostTask(type).execute(action, "bill_id=" + bill_id + params);
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One task per request; the answer type comes with the constructor, and the action is read
     * from the first argument.
     */
    class PostTask extends AsyncTask<String, String, Object> {
        ProgressDialog pd;
        Class<?> type;
        String action;

        PostTask(Class<?> type) {
            this.type = type;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GetDebitorPaid.this);
            pd.setMessage("Getting data...");
            pd.show();
        }

        protected Object doInBackground(String... args) {
            // Stored here so onPostExecute, which runs after this method, knows which request it
            // is handling.
            action = args[0];
            try {
                String response = Utility.post("https://backend.example/app/api.php?action=" + action, args[1]);
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // Any network or parse error returns null.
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
            // The casts hold because every post call pairs get_debitor_paid with DebitorPaid[] and
            // pay_debitor with Message.
            if (action.equals("get_debitor_paid")) {
                DebitorPaid[] paid = (DebitorPaid[]) result;
                if (paid != null && paid.length > 0) {
                    list.setAdapter(new GetDebitorPaidAdapter(GetDebitorPaid.this, paid));
                } else {
                    list.setAdapter(null);
                    Toast.makeText(GetDebitorPaid.this, "No payment found.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            Message message = (Message) result;
            // Shows the server's message, or a fixed failure text when the answer is null.
            Toast.makeText(GetDebitorPaid.this, message != null ? message.getMessage() : "Problem paying amount.", Toast.LENGTH_LONG).show();
            // "1".equals avoids an exception when the status is null.
            if (message != null && "1".equals(message.getStatus())) {
                amount.setText("");
                // Clears the input and reloads the list so the new payment shows.
                post(DebitorPaid[].class, "get_debitor_paid", "");
            }
        }
    }
}
