/*
 * Lists an admin's vendors and adds new ones through the backend. onCreate wires the save button
 * and the list, then loads the list through getVendors, and onRestart loads it again so the list
 * is current when the user comes back from another screen. GetVendors keeps the fetched array in
 * vendors, and the list's click handler indexes that array by row position to open the detail
 * screen for that vendor id. AddVendor posts the form, and on a status of "1" it clears the fields
 * and reloads the list.
 */
package com.welbelix.pos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class AddVendorActivity extends AppCompatActivity {

    EditText vendor_name, vendor_email, vendor_contact;
    Button save;
    ListView mobile_list;
    /**
     * Last array from GetVendors, or null before the first load ends or after a failed one; row
     * positions match its indexes because the adapter is built from the same array.
     */
    Vendor[] vendors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vendor);

        vendor_name = (EditText) findViewById(R.id.vendor_name);
        vendor_email = (EditText) findViewById(R.id.vendor_email);
        vendor_contact = (EditText) findViewById(R.id.vendor_contact);
        save = (Button) findViewById(R.id.save);
        mobile_list = (ListView) findViewById(R.id.mobile_list);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a form-encoded body; admin_id from stored preferences goes in as is,
                // while the three typed fields pass through Uri.encode so an "&" or "=" cannot
                // split the body, e.g. a name "A&B" is sent as "A%26B".
                String urlParameters = "admin_id=" + SharedPreferencesStored.getInstance(AddVendorActivity.this).getString("admin_id");
                urlParameters += "&vendor_name=" + Uri.encode(vendor_name.getText().toString());
                urlParameters += "&vendor_email=" + Uri.encode(vendor_email.getText().toString());
                urlParameters += "&vendor_contact=" + Uri.encode(vendor_contact.getText().toString());

                // When offline only a toast appears and nothing is sent.
                if (Utility.isOnline(AddVendorActivity.this)) {
                    new AddVendor().execute(urlParameters);
                } else {
                    Toast.makeText(AddVendorActivity.this, "Please connect to internet", Toast.LENGTH_LONG).show();
                }
            }
        });

        mobile_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddVendorActivity.this, AddVendorDetailActivity.class);
                // Works only because vendors and the adapter rows come from the same result, so
                // row position N is vendor N.
                intent.putExtra("vendor_id", vendors[position].getId());
                startActivity(intent);
            }
        });

        // First load of the list.
        getVendors();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the screen returns from being stopped, e.g. back from the detail
        // screen, so edits made there show up.
        getVendors();
    }

    /**
     * Starts a GetVendors task for the stored admin_id; when offline it toasts instead.
     */
    private void getVendors() {
        if (Utility.isOnline(this)) {
            new GetVendors().execute("admin_id=" + SharedPreferencesStored.getInstance(this).getString("admin_id"));
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

    class GetVendors extends AsyncTask<String, String, Vendor[]> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AddVendorActivity.this);
            pd.setMessage("Getting data...");
            pd.show();
        }

        protected Vendor[] doInBackground(String... params) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON properties are ignored, so extra fields from the server do not make
                // parsing fail.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                return mapper.readValue(Utility.post("https://pos-backend.example/pos/api.php?action=get_vendor", params[0]), Vendor[].class);
            } catch (Exception e) {
                e.printStackTrace();
                // Any network or parse error gives null, which onPostExecute handles like an empty
                // list.
                return null;
            }
        }

        protected void onPostExecute(Vendor[] result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            // Replaced even when null, so it always matches what the list now shows.
            vendors = result;
            if (result != null && result.length > 0) {
                mobile_list.setAdapter(new GetVendorAdapter(AddVendorActivity.this, result));
            } else {
                // Removing the adapter clears rows left from an earlier load.
                mobile_list.setAdapter(null);
                Toast.makeText(AddVendorActivity.this, "No vendor found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class AddVendor extends AsyncTask<String, String, Message> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AddVendorActivity.this);
            pd.setMessage("Please wait...");
            pd.show();
        }

        protected Message doInBackground(String... params) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                return mapper.readValue(Utility.post("https://pos-backend.example/pos/api.php?action=add_vendor", params[0]), Message.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(Message result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            // Null means the request or parsing failed; status "1" is success; any other status
            // shows the server's own message.
            if (result == null) {
                Toast.makeText(AddVendorActivity.this, "Problem adding vendor.", Toast.LENGTH_SHORT).show();
            } else if (result.getStatus().equals("1")) {
                Toast.makeText(AddVendorActivity.this, "Vendor added successfully.", Toast.LENGTH_SHORT).show();
                vendor_name.setText("");
                vendor_email.setText("");
                vendor_contact.setText("");
                // Reload so the new vendor appears in the list.
                getVendors();
            } else {
                Toast.makeText(AddVendorActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
