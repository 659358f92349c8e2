/*
 * Lets the admin define GST percentage rates and shows the rates already defined. onCreate loads
 * them with the get_gst action into the list through GetGstAdapter. Saving posts add_gst and, on
 * status "1", clears the input and reloads the list. Every request passes through post, which
 * prepends the admin id, and through a shared PostTask that parses the reply into the class
 * supplied and branches on the action afterwards.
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
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class AddGstActivity extends AppCompatActivity {
    EditText gst_percent;
    Button save;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_gst);

        gst_percent = (EditText) findViewById(R.id.gst_percent);
        save = (Button) findViewById(R.id.save);
        list = (ListView) findViewById(R.id.mobile_list);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String percent = gst_percent.getText().toString().trim();
                // The parsed number is discarded; the parse only checks that the text is numeric.
                // "12.5" passes and is sent as typed, while "" or "abc" throws and shows the
                // prompt.
                try {
                    Double.parseDouble(percent);
                } catch (NumberFormatException e) {
                    Toast.makeText(AddGstActivity.this, "Please enter the GST percent.", Toast.LENGTH_LONG).show();
                    return;
                }
                post(Message.class, "add_gst", "&gst_percent=" + percent);
            }
        });
        post(Gst[].class, "get_gst", "");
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
            pd = new ProgressDialog(AddGstActivity.this);
            pd.setMessage("Getting data...");
            pd.show();
        }

        protected Object doInBackground(String... args) {
            // Saved so onPostExecute can tell which request this result belongs to.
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
            // Only get_gst is parsed as Gst[]. Any other action is cast to Message, so the type
            // given to post must match the action.
            if (action.equals("get_gst")) {
                Gst[] gst = (Gst[]) result;
                if (gst != null && gst.length > 0) {
                    list.setAdapter(new GetGstAdapter(AddGstActivity.this, gst));
                } else {
                    list.setAdapter(null);
                    Toast.makeText(AddGstActivity.this, "No GST found.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            Message message = (Message) result;
            // A null reply, from a failed request or parse, falls back to a fixed text; otherwise
            // the server's message is shown either way.
            Toast.makeText(AddGstActivity.this, message != null ? message.getMessage() : "Problem adding GST.", Toast.LENGTH_LONG).show();
            if (message != null && "1".equals(message.getStatus())) {
                gst_percent.setText("");
                post(Gst[].class, "get_gst", "");
            }
        }
    }
}
