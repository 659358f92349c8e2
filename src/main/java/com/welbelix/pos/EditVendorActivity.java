/*
 * Loads one vendor into the add-vendor form and saves changes to it. The vendor_id from the
 * starting intent is used both for the first fetch and for the save. GetVendor fills the fields
 * from the first element of the get_vendor answer. EditVendor posts the form, and on a status of
 * "1" it opens the vendor list and closes this screen.
 */
package com.welbelix.pos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class EditVendorActivity extends AppCompatActivity {

    EditText vendor_name, vendor_email, vendor_contact;
    Button save;
    /**
     * Read from the intent once in onCreate and sent unchanged with both requests.
     */
    String vendor_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as AddVendorActivity, so the field ids match.
        setContentView(R.layout.activity_add_vendor);

        vendor_id = getIntent().getStringExtra("vendor_id");
        vendor_name = (EditText) findViewById(R.id.vendor_name);
        vendor_email = (EditText) findViewById(R.id.vendor_email);
        vendor_contact = (EditText) findViewById(R.id.vendor_contact);
        save = (Button) findViewById(R.id.save);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // vendor_id goes in as is; the three typed fields are encoded so characters such
                // as "&" stay inside their own value.
                String urlParameters = "vendor_id=" + vendor_id;
                urlParameters += "&vendor_name=" + Uri.encode(vendor_name.getText().toString());
                urlParameters += "&vendor_email=" + Uri.encode(vendor_email.getText().toString());
                urlParameters += "&vendor_contact=" + Uri.encode(vendor_contact.getText().toString());

                // When offline only a toast appears and nothing is sent.
                if (Utility.isOnline(EditVendorActivity.this)) {
                    new EditVendor().execute(urlParameters);
                } else {
                    Toast.makeText(EditVendorActivity.this, "Please connect to internet", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The first fetch sends both admin_id and vendor_id, so the answer can be narrowed to this
        // one vendor.
        if (Utility.isOnline(this)) {
            new GetVendor().execute("admin_id=" + SharedPreferencesStored.getInstance(this).getString("admin_id")
                    + "&vendor_id=" + vendor_id);
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the vendor for the form; the answer is parsed as an array even though only one
     * vendor is wanted.
     */
    class GetVendor extends AsyncTask<String, String, Vendor[]> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EditVendorActivity.this);
            pd.setMessage("Getting data...");
            pd.show();
        }

        protected Vendor[] doInBackground(String... params) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON properties are ignored; any network or parse error returns null.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                return mapper.readValue(Utility.post("https://pos-backend.example/pos/api.php?action=get_vendor", params[0]), Vendor[].class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(Vendor[] result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            // Only element 0 is used; a null or empty answer leaves the fields blank and shows a
            // toast.
            if (result != null && result.length > 0) {
                vendor_name.setText(result[0].getVendor_name());
                vendor_email.setText(result[0].getVendor_email());
                vendor_contact.setText(result[0].getVendor_contact());
            } else {
                Toast.makeText(EditVendorActivity.this, "Vendor not found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves the form through edit_vendor and reports the outcome.
     */
    class EditVendor extends AsyncTask<String, String, Message> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EditVendorActivity.this);
            pd.setMessage("Please wait...");
            pd.show();
        }

        protected Message doInBackground(String... params) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                return mapper.readValue(Utility.post("https://pos-backend.example/pos/api.php?action=edit_vendor", params[0]), Message.class);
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
            // shows the server's message.
            if (result == null) {
                Toast.makeText(EditVendorActivity.this, "Problem updating vendor.", Toast.LENGTH_SHORT).show();
            } else if (result.getStatus().equals("1")) {
                Toast.makeText(EditVendorActivity.this, "Vendor updated successfully.", Toast.LENGTH_SHORT).show();
                // Opens a new vendor list and closes this screen, so the list shown is freshly
                // loaded with the change.
                startActivity(new Intent(EditVendorActivity.this, AddVendorActivity.class));
                finish();
            } else {
                Toast.makeText(EditVendorActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
