/*
 * Lets the user delete a vendor or open its edit screen, given the vendor id passed in. onCreate
 * takes vendor_id from the Intent extras, or from the saved state when the activity is recreated,
 * and builds the form body from it. onSaveInstanceState writes the id back so it survives
 * recreation. deleteVendor confirms and then runs DeleteVendor, which posts the body and, on any
 * parsed reply, opens AddVendorActivity and closes this screen.
 */
package com.welbelix.pos;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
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

public class AddVendorDetailActivity extends AppCompatActivity {
    private TextView dateView1, dateView2;
    private Calendar calendar;
    private DatePicker datePicker;
    private int year, month, day;
    private int updated_vendor_quantity_hidden;
    String vendor_id, vendor_price, vendor_quantity, vendorName,
            salePrice, price;
    String outOfStockQty, description;
    EditText addQuantity;
    /**
     * Form body for the delete request. When there are no extras, vendor_id stays null and Java
     * string concatenation makes the body vendor_id=null.
     */
    String urlParameters = "";
    String urlParametersTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vendor_detail);

        // A null bundle means a fresh start, so the id comes from the launching Intent. On
        // recreation the value saved by onSaveInstanceState is used instead of the extras.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                vendor_id = null;
            } else {
                vendor_id = extras.getString("vendor_id");
            }
        } else {
            vendor_id = (String) savedInstanceState.getSerializable("vendor_id");
        }

        urlParameters += "vendor_id=" + vendor_id;

        addQuantity = (EditText) findViewById(R.id.addQuantity);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back, so the two must stay in step.
        outState.putSerializable("vendor_id", vendor_id);
    }

    /**
     * Click handler: when offline it only shows a toast; when online, a yes/no dialog must be
     * accepted before the task starts.
     */
    public void deleteVendor(View view) {
        if (Utility.isOnline(AddVendorDetailActivity.this)) {
            new AlertDialog.Builder(this)
                    .setTitle("Alert!")
                    .setMessage("Do you really want to delete this vendor?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteVendor().execute();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            Toast.makeText(AddVendorDetailActivity.this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands vendor_id to the edit screen and finishes, so this screen is not left behind on the
     * back stack.
     */
    public void senddatatoactivity(View view) {
        Intent myIntent = new Intent(this, EditVendorActivity.class);

        myIntent.putExtra("vendor_id", vendor_id);

        startActivity(myIntent);
        finish();
    }


    /**
     * Posts the delete request with the same connection setup as the product tasks, returning the
     * parsed Message, or null on any exception.
     */
    class DeleteVendor extends AsyncTask<String, String, Message> {
        private Exception exception;
        ProgressDialog pd;
        Message exp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(AddVendorDetailActivity.this);
            pd.setMessage("Logging in...");
            pd.show();
        }

        protected Message doInBackground(String... urls) {
            URL url;
            HttpURLConnection connection = null;
            try {
                //Create connection
                url = new URL("https://pos-backend.example/api.php?action=delete_vendor&");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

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
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                ObjectMapper om = new ObjectMapper();
                om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                exp = om.readValue(response.toString(), Message.class);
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

        /**
         * Any non-null reply leads to AddVendorActivity and finishes this screen. Only status "1"
         * adds a success toast; other statuses navigate without a message. Only a null result,
         * from a failed request or parse, keeps the user here with an error toast.
         */
        protected void onPostExecute(Message expe) {
            super.onPostExecute(expe);
            if (pd != null) {
                pd.dismiss();
            }
            if (expe != null) {

                if (expe.getStatus().equals("1")) {
                    Toast.makeText(AddVendorDetailActivity.this, "Vendor deleted successfully.", Toast.LENGTH_SHORT).show();
                }


                Intent myIntent = new Intent(AddVendorDetailActivity.this, AddVendorActivity.class);

                startActivity(myIntent);
                finish();
            } else {
                Toast.makeText(AddVendorDetailActivity.this, "Problem deleting vendor.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
