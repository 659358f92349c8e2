/*
 * Shows one product's stored details and lets the user add stock to it or delete it through
 * form-encoded POST requests. onCreate and onRestart read the product fields from
 * SharedPreferencesStored, show them, and rebuild the shared urlParameters body from the id, sale
 * price and current quantity. pay and deleteProduct each ask for confirmation and then start an
 * AsyncTask. addProductQuantity posts urlParametersTemp, which is urlParameters plus the typed
 * amount, while DeleteProduct posts urlParameters as it is. Both tasks parse the JSON reply into a
 * Message and close the screen when its status is "1".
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

public class AddProductDetail extends AppCompatActivity {
    private TextView dateView1, dateView2;
    private Calendar calendar;
    private DatePicker datePicker;
    private int year, month, day;
    private int updated_product_quantity_hidden;
    /**
     * Product values as read from shared preferences under keys of the same names; they stay
     * strings and are shown and sent without being parsed.
     */
    String product_id, productName, salePrice, price, product_quantity, outOfStockQty, description, barcode;
    EditText addQuantity;
    TextView productNameText, salePriceText, priceText, quantityText, outOfStockQtyText, descriptionText, barcodeText;
    /**
     * Base form body shared by both tasks; it starts empty so the += chain in onCreate yields
     * exactly one set of parameters.
     */
    String urlParameters = "";
    /**
     * Body for the add-quantity request, rebuilt on each confirmation from urlParameters and the
     * typed amount.
     */
    String urlParametersTemp;
    String product_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product_detail);

        // Every field is read by key on each creation, so the screen shows the values most
        // recently stored rather than anything carried in the Intent.
        product_id = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("product_id");
        productName = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("productName");
        salePrice = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("salePrice");
        price = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("price");
        product_quantity = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("product_quantity");
        outOfStockQty = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("outOfStockQty");
        description = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("description");
        barcode = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("barcode");

        productNameText = (TextView) findViewById(R.id.streetText);
        salePriceText = (TextView) findViewById(R.id.cityText);
        priceText = (TextView) findViewById(R.id.stateText);
        quantityText = (TextView) findViewById(R.id.countryText);
        outOfStockQtyText = (TextView) findViewById(R.id.postalCodeText);
        descriptionText = (TextView) findViewById(R.id.landmarkText);
        barcodeText = (TextView) findViewById(R.id.barcode);

        productNameText.setText(productName);
        salePriceText.setText(salePrice);
        priceText.setText(price);
        quantityText.setText(product_quantity);
        outOfStockQtyText.setText(outOfStockQty);
        descriptionText.setText(description);
        barcodeText.setText(barcode);

        // The sale price, not price, is sent as product_price. With id 7, sale price 12.50 and
        // quantity 3 the body becomes product_id=7&product_price=12.50&product_quantity=3.
        urlParameters += "product_id=" + product_id;
        urlParameters += "&product_price=" + salePrice;
        urlParameters += "&product_quantity=" + product_quantity;

        addQuantity = (EditText) findViewById(R.id.addQuantity);
        setTitle(productName);
    }


    /**
     * Click handler for the add-quantity button. An empty field does nothing and shows no message.
     * Otherwise, when Utility.isOnline is true a yes/no dialog guards the request, and when it is
     * false the user gets a toast instead.
     */
    public void pay(View view) {
        if (!addQuantity.getText().toString().equals("")) {
            if (Utility.isOnline(AddProductDetail.this)) {
                new AlertDialog.Builder(this)
                        .setTitle("Alert!")
                        .setMessage("Do you really want to add  quantity?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Rebuilding from urlParameters on every yes keeps earlier amounts
                                // from piling up. Adding 5 to the example body gives
                                // ...&product_quantity=3&add_product_quantity=5, and a second
                                // press with 2 replaces the 5 with 2 rather than appending.
                                urlParametersTemp = "";
                                urlParametersTemp = urlParameters + "&add_product_quantity=" + addQuantity.getText();
                                // A new task instance is needed for each request because an
                                // AsyncTask can be executed only once.
                                new addProductQuantity().execute();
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
                Toast.makeText(AddProductDetail.this, "Please connect to internet", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Click handler for delete; there is no input to check, so only the connectivity test and the
     * confirmation dialog stand before the request.
     */
    public void deleteProduct(View view) {
        if (Utility.isOnline(AddProductDetail.this)) {
            new AlertDialog.Builder(this)
                    .setTitle("Alert!")
                    .setMessage("Do you really want to delete this product?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteProduct().execute();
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
            Toast.makeText(AddProductDetail.this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the edit screen with no extras, so nothing in the Intent identifies the product; this
     * activity stays on the back stack underneath.
     */
    public void senddatatoactivity(View view) {
        Intent myIntent = new Intent(this, EditProductActivity.class);
        startActivity(myIntent);
    }

    /**
     * Runs when the activity comes back after being stopped, for instance after the edit screen
     * closes. It repeats the reads from onCreate so the views and the request body reflect any
     * values stored in the meantime.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        product_id = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("product_id");
        productName = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("productName");
        salePrice = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("salePrice");
        price = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("price");
        product_quantity = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("product_quantity");
        outOfStockQty = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("outOfStockQty");
        description = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("description");
        barcode = SharedPreferencesStored.getInstance(AddProductDetail.this).getString("barcode");

        productNameText.setText(productName);
        salePriceText.setText(salePrice);
        priceText.setText(price);
        quantityText.setText(product_quantity);
        outOfStockQtyText.setText(outOfStockQty);
        descriptionText.setText(description);
        barcodeText.setText(barcode);

        // Plain assignment here, not +=, because urlParameters still holds the body built in
        // onCreate; appending would send every parameter twice.
        urlParameters = "product_id=" + product_id;
        urlParameters += "&product_price=" + salePrice;
        urlParameters += "&product_quantity=" + product_quantity;
    }

    /**
     * Posts the add-quantity request. onPreExecute and onPostExecute run on the UI thread around
     * doInBackground, which does the network work off it; the progress dialog created first is
     * dismissed last.
     */
    class addProductQuantity extends AsyncTask<String, String, Message> {
        private Exception exception;
        ProgressDialog pd;
        Message exp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(AddProductDetail.this);
            pd.setMessage("Logging in...");
            pd.show();
        }

        /**
         * Any exception is caught and turned into a null result. This covers a failed connection,
         * an error HTTP status (getInputStream throws for those) and a reply that is not JSON
         * matching Message.
         */
        protected Message doInBackground(String... urls) {
            URL url;
            HttpURLConnection connection = null;
            try {
                //Create connection
                url = new URL("https://pos-backend.example/api.php?action=add_product_qty&");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                // Content-Length is the byte length of the body written below, so the header
                // matches the parameters actually sent.
                connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParametersTemp.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");

                connection.setUseCaches(false);
                connection.setDoInput(true);
                // setDoOutput(true) must be set before getOutputStream, or the connection will not
                // accept a request body.
                connection.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParametersTemp);
                wr.flush();
                wr.close();

                //Get Response
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                // Lines are joined with carriage returns; JSON treats these as whitespace, so the
                // text still parses as one document.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                ObjectMapper om = new ObjectMapper();
                // Turning off FAIL_ON_UNKNOWN_PROPERTIES lets the reply carry fields that Message
                // does not declare without throwing.
                om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                exp = om.readValue(response.toString(), Message.class);
                rd.close();

                return exp;

            } catch (Exception e) {

                e.printStackTrace();
                return null;

            } finally {

                if (connection != null) {
                    // The finally block disconnects on both the success path and the exception
                    // path.
                    connection.disconnect();
                }
            }
        }

        /**
         * A null result means the request or parsing failed, and it gives a fixed error toast.
         * Status "1" shows a success toast and finishes, returning to the previous screen. Any
         * other status shows the server's message and keeps the screen open for another try.
         */
        protected void onPostExecute(Message expe) {
            super.onPostExecute(expe);
            if (pd != null) {
                pd.dismiss();
            }
            if (expe != null) {

                if (expe.getStatus().equals("1")) {
                    Toast.makeText(AddProductDetail.this, "Amount added successfully.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AddProductDetail.this, expe.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AddProductDetail.this, "Problem adding Product.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Same request flow as addProductQuantity but against the delete action. It posts
     * urlParameters directly, so the id, sale price and current quantity all go with the delete.
     */
    class DeleteProduct extends AsyncTask<String, String, Message> {
        private Exception exception;
        ProgressDialog pd;
        Message exp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(AddProductDetail.this);
            pd.setMessage("Please wait...");
            pd.show();
        }

        protected Message doInBackground(String... urls) {
            URL url;
            HttpURLConnection connection = null;
            try {
                //Create connection
                url = new URL("https://pos-backend.example/api.php?action=delete_product&");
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
         * Same outcome handling as the add task: only status "1" closes the screen.
         */
        protected void onPostExecute(Message expe) {
            super.onPostExecute(expe);
            if (pd != null) {
                pd.dismiss();
            }
            if (expe != null) {

                if (expe.getStatus().equals("1")) {
                    Toast.makeText(AddProductDetail.this, "Product deleted successfully.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AddProductDetail.this, expe.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AddProductDetail.this, "Problem deleting product.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
