/*
 * Lets an admin register a store branch and shows the branches already on record for that admin.
 * onCreate binds the form, wires the save button and calls getBranches straight away; that method
 * fetches the list through the GetBranches task, which fills the ListView with branch names.
 * Saving builds a form-encoded body from the admin id in shared preferences and the typed fields,
 * then posts it through the AddBranch task. When the reply has status "1", that task clears the
 * form and calls getBranches again so the new branch appears. Both tasks show a progress dialog
 * while the request runs and report problems by toast.
 */
package com.welbelix.pos;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class AddBranchActivity extends AppCompatActivity {

    EditText branch_name, address, city, state, country, zip, phone;
    Button save;
    ListView mobile_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_branch);

        branch_name = (EditText) findViewById(R.id.branch_name);
        address = (EditText) findViewById(R.id.address);
        city = (EditText) findViewById(R.id.city);
        state = (EditText) findViewById(R.id.state);
        country = (EditText) findViewById(R.id.country);
        zip = (EditText) findViewById(R.id.zip);
        phone = (EditText) findViewById(R.id.phone);
        save = (Button) findViewById(R.id.save);
        mobile_list = (ListView) findViewById(R.id.mobile_list);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the branch name is required; the other fields may be blank and are sent as
                // empty values.
                if (branch_name.getText().toString().isEmpty()) {
                    Toast.makeText(AddBranchActivity.this, "Please enter store name", Toast.LENGTH_LONG).show();
                    return;
                }
                // Every user-typed field goes through Uri.encode so that characters such as "&",
                // "=" or spaces cannot split the form body; for example "A&B Store" becomes
                // "A%26B%20Store".
                String urlParameters = "admin_id=" + SharedPreferencesStored.getInstance(AddBranchActivity.this).getString("admin_id");
                urlParameters += "&branch_name=" + Uri.encode(branch_name.getText().toString());
                urlParameters += "&address=" + Uri.encode(address.getText().toString());
                urlParameters += "&city=" + Uri.encode(city.getText().toString());
                urlParameters += "&state=" + Uri.encode(state.getText().toString());
                urlParameters += "&country=" + Uri.encode(country.getText().toString());
                urlParameters += "&zip=" + Uri.encode(zip.getText().toString());
                urlParameters += "&phone=" + Uri.encode(phone.getText().toString());

                // Connectivity is checked before the task is created, so no progress dialog
                // appears when offline.
                if (Utility.isOnline(AddBranchActivity.this)) {
                    new AddBranch().execute(urlParameters);
                } else {
                    Toast.makeText(AddBranchActivity.this, "Please connect to internet", Toast.LENGTH_LONG).show();
                }
            }
        });

        getBranches();
    }

    /**
     * Called from onCreate and again from the add task's success path, so the list is reloaded
     * after each accepted insert.
     */
    private void getBranches() {
        if (Utility.isOnline(this)) {
            new GetBranches().execute("admin_id=" + SharedPreferencesStored.getInstance(this).getString("admin_id"));
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

    class GetBranches extends AsyncTask<String, String, Branch[]> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AddBranchActivity.this);
            pd.setMessage("Getting data...");
            pd.show();
        }

        /**
         * Runs off the main thread. Any network or parsing failure is printed and turned into
         * null, which onPostExecute treats the same as an empty list. Unknown JSON fields are
         * ignored, so extra fields from the server do not fail the parse.
         */
        protected Branch[] doInBackground(String... params) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                return mapper.readValue(Utility.post("https://pos-backend.example/pos/api.php?action=get_all_branch", params[0]), Branch[].class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Back on the main thread, the dialog is dismissed first in every case, then the adapter
         * is either replaced with branch names in server order or cleared.
         */
        protected void onPostExecute(Branch[] result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            if (result != null && result.length > 0) {
                String[] names = new String[result.length];
                for (int i = 0; i < result.length; i++) {
                    names[i] = result[i].getBranch_name();
                }
                mobile_list.setAdapter(new ArrayAdapter<String>(AddBranchActivity.this, android.R.layout.simple_list_item_1, names));
            } else {
                // Clearing the adapter removes a list left over from an earlier load when the new
                // one is empty or failed.
                mobile_list.setAdapter(null);
                Toast.makeText(AddBranchActivity.this, "No Store available. Please add one Store", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class AddBranch extends AsyncTask<String, String, Message> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AddBranchActivity.this);
            pd.setMessage("Please wait...");
            pd.show();
        }

        /**
         * Returns null on any exception, which onPostExecute reports as a fixed failure text
         * instead of a server message.
         */
        protected Message doInBackground(String... params) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                return mapper.readValue(Utility.post("https://pos-backend.example/pos/api.php?action=add_branch", params[0]), Message.class);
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
            // There are three outcomes. Null means the request or parse failed, and status "1"
            // means the server accepted the branch. Any other status shows the server's own
            // message and keeps the form contents so the user can correct them.
            if (result == null) {
                Toast.makeText(AddBranchActivity.this, "Problem adding store.", Toast.LENGTH_SHORT).show();
            } else if (result.getStatus().equals("1")) {
                Toast.makeText(AddBranchActivity.this, "Store added successfully.", Toast.LENGTH_SHORT).show();
                branch_name.setText("");
                address.setText("");
                city.setText("");
                state.setText("");
                country.setText("");
                zip.setText("");
                phone.setText("");
                getBranches();
            } else {
                Toast.makeText(AddBranchActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
