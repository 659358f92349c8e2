/*
 * Manages payment types: it lists the ones on record and lets a new one be added by name. Here
 * post takes a full URL. PostTask decides what to parse by comparing that URL with
 * Constant.getPaymentMethods. A list reply is read by hand with org.json into Model_items, and
 * anything else is parsed as a Message. A successful add, status "1", clears the input and
 * requests the list again, so the list is refetched after each accepted save.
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class AddPaytypeMasterActivity extends AppCompatActivity {
    EditText bill_type_name;
    Button save;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_paytype_master);

        bill_type_name = (EditText) findViewById(R.id.bill_type_name);
        save = (Button) findViewById(R.id.save);
        list = (ListView) findViewById(R.id.mobile_list);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = bill_type_name.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(AddPaytypeMasterActivity.this, "Please enter the payment type.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The admin id and the encoded name are put into the body here, because this post
                // passes its parameters through unchanged.
                post(Constant.baseUrl + "?action=add_bill_type", "admin_id=" + SharedPreferencesStored.getInstance(AddPaytypeMasterActivity.this).getString("admin_id") + "&bill_type_name=" + Uri.encode(name));
            }
        });
        // The list request goes out with an empty body.
        post(Constant.getPaymentMethods, "");
    }

    void post(String url, String params) {
        if (Utility.isOnline(this)) {
            new PostTask().execute(url, params);
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

    class PostTask extends AsyncTask<String, String, Object> {
        ProgressDialog pd;
        /**
         * Written on the background thread before the request and read in onPostExecute, which has
         * no other way to know which request finished.
         */
        boolean getList;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AddPaytypeMasterActivity.this);
            pd.setMessage("Getting data...");
            pd.show();
        }

        protected Object doInBackground(String... args) {
            // The choice rests on exact string equality with Constant.getPaymentMethods, so a list
            // request must pass that same string.
            getList = args[0].equals(Constant.getPaymentMethods);
            try {
                String response = Utility.post(args[0], args[1]);

                if (getList) {
                    ArrayList<Model_items> items = new ArrayList<Model_items>();
                    JSONArray jsonArray = new JSONArray(response);
                    // Each element must be an object with string fields "idnum" and
                    // "bill_type_name", stored as item1 and item2. A missing key throws, the
                    // exception is caught below, and the whole list comes back null.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Model_items item = new Model_items();
                        item.setItem1(jsonObject.getString("idnum"));
                        item.setItem2(jsonObject.getString("bill_type_name"));
                        items.add(item);
                    }
                    return items;
                }
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                return mapper.readValue(response, Message.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The cast matches doInBackground, which on the list path returns either an ArrayList of
         * Model_items or null.
         */
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            if (getList) {
                ArrayList<Model_items> items = (ArrayList<Model_items>) result;
                if (items != null && items.size() > 0) {
                    list.setAdapter(new CustomSpin_Adapter(AddPaytypeMasterActivity.this, items));
                } else {
                    list.setAdapter(null);
                    Toast.makeText(AddPaytypeMasterActivity.this, "No payment type found.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            Message message = (Message) result;
            Toast.makeText(AddPaytypeMasterActivity.this, message != null ? message.getMessage() : "Problem adding payment type.", Toast.LENGTH_LONG).show();
            if (message != null && "1".equals(message.getStatus())) {
                bill_type_name.setText("");
                post(Constant.getPaymentMethods, "");
            }
        }
    }
}
