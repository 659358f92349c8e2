/*
 * Lets the user edit one product whose values earlier screens left in SharedPreferencesStored.
 * onCreate reads those values into seven text fields, and the save button posts the edited form to
 * the edit_product API action. senddata builds the URL-encoded body into the shared urlParameters
 * field and then starts RetrieveFeedTask, which sends that body on a background thread and parses
 * the JSON reply into a Message. On a reply with status "1" the edited values are written back
 * under the same preference keys and the activity closes. Any other reply or a failed request only
 * shows a toast and keeps the form open, while cancel closes without sending.
 */
package com.welbelix.pos;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class EditProductActivity extends AppCompatActivity {

    /**
     * Form fields: onCreate fills them from storage, and both senddata and the success path in
     * onPostExecute read them back.
     */
    EditText productNameText,
    salePriceText,
    priceText,
    quantityText,
    outOfStockQtyText,
    descriptionText,
    barcodeText;

    String productName, salePrice,price,quantity, outOfStockQty , description, barcode;
    /**
     * Id of the product being edited, read from storage in onCreate. It is sent as product_id and
     * written back unchanged after a successful save.
     */
    String product_id="";
    /**
     * Request body shared with RetrieveFeedTask. senddata rebuilds it before each task starts, and
     * doInBackground reads it on the worker thread.
     */
    String urlParameters="";

    String full_adds;
    Button addButton, cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_product);



        productNameText = (EditText)findViewById(R.id.streetText);
        salePriceText =  (EditText)findViewById(R.id.cityText);
        priceText = (EditText)findViewById(R.id.stateText);
        quantityText = (EditText)findViewById(R.id.countryText);

        outOfStockQtyText = (EditText)findViewById(R.id.postalCodeText);
        descriptionText = (EditText)findViewById(R.id.landmarkText);
        barcodeText= (EditText)findViewById(R.id.barcode);




        getIntent();
        // All eight keys read here are the same keys the success path in onPostExecute writes
        // back, so reopening this screen after a save shows the saved values.
        product_id = SharedPreferencesStored.getInstance(this).getString("product_id");

        productName   = SharedPreferencesStored.getInstance(this).getString("productName");
       salePrice = SharedPreferencesStored.getInstance(this).getString("salePrice");

        price= SharedPreferencesStored.getInstance(this).getString("price");

        quantity   = SharedPreferencesStored.getInstance(this).getString("product_quantity");
        outOfStockQty   = SharedPreferencesStored.getInstance(this).getString("outOfStockQty");
        description      = SharedPreferencesStored.getInstance(this).getString("description");
         barcode =SharedPreferencesStored.getInstance(this).getString("barcode");



        productNameText.setText(productName);
        salePriceText.setText(salePrice);
        priceText.setText(price);
        quantityText.setText(quantity);
        outOfStockQtyText.setText(outOfStockQty);
        descriptionText.setText(description);
        barcodeText.setText(barcode);


        addButton = (Button) findViewById(R.id.save);
        cancelButton     = (Button)findViewById(R.id.cancel);




        // Saving goes through senddata, which checks connectivity before any request starts.
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                senddata();

            }
        });



        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }



    /**
     * Posts urlParameters to the edit_product action and turns the reply into a Message.
     * doInBackground returns null for any exception, and onPostExecute reports that as a generic
     * failure.
     */
    class RetrieveFeedTask extends AsyncTask<String, String, Message> {
        private Exception exception;
        ProgressDialog pd;
        Message result;

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible while the request
         * is in flight, and onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(EditProductActivity.this);
            pd.setMessage("Logging in...");
            pd.show();
        }

        protected Message doInBackground(String... urls) {





            HttpURLConnection connection = null;
            try {
                URL url = new URL("https://pos-api.example/api.php?action=edit_product&");
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                // The length is taken from the same string that writeBytes sends below, so the
                // body has to be fully built before the task is started.
                connection.setRequestProperty("Content-Length", "" +
                        Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");

                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream(
                        connection.getOutputStream());
                // writeBytes sends the low byte of each char. URL-encoding keeps the form values
                // in ASCII, so each of their chars is one byte.
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                //Get Response
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String line;
                // Lines are joined with '\r', which Jackson treats as whitespace, so a reply
                // spread over several lines still parses as one JSON object.
                while((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }

                ObjectMapper mapper = new ObjectMapper();
                // Reply fields that Message does not map are ignored instead of failing the parse.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                result = mapper.readValue(response.toString(), Message.class);
                rd.close();
                return result;

            } catch (Exception e) {

                // Every failure ends here with a null result. That includes no connection, an HTTP
                // error status surfacing as an IOException from getInputStream, and unparsable
                // JSON.
                e.printStackTrace();
                return null;
            } finally {
                // The connection is released whether the request succeeded or threw.
                if(connection != null) {
                    connection.disconnect();
                }
            }
        }

        protected void onPostExecute(Message feed) {
            super.onPostExecute(feed);

            if(pd!=null)
                pd.dismiss();


            if(feed!=null) {

                // Only status "1" counts as success. Any other status shows the server's message
                // and returns before storage is touched, leaving the form open for another try.
                if (feed.getStatus().equals("1"))
                {
                    Toast.makeText(EditProductActivity.this, "Product Updated Successfully.", Toast.LENGTH_SHORT).show();

                }
                else
                {
                    Toast.makeText(EditProductActivity.this, feed.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The values are read from the fields again at this moment and stored under the
                // keys onCreate reads, which keeps storage in step with the form that was just
                // saved.
                SharedPreferencesStored.getInstance(EditProductActivity.this).putString("product_id", product_id);
                SharedPreferencesStored.getInstance(EditProductActivity.this).putString("productName", productNameText.getText().toString());
                SharedPreferencesStored.getInstance(EditProductActivity.this).putString("salePrice", salePriceText.getText().toString());
                SharedPreferencesStored.getInstance(EditProductActivity.this).putString("price", priceText.getText().toString());
                SharedPreferencesStored.getInstance(EditProductActivity.this).putString("product_quantity", quantityText.getText().toString());
                SharedPreferencesStored.getInstance(EditProductActivity.this).putString("outOfStockQty", outOfStockQtyText.getText().toString());
                SharedPreferencesStored.getInstance(EditProductActivity.this).putString("description", descriptionText.getText().toString());
                SharedPreferencesStored.getInstance(EditProductActivity.this).putString("barcode", barcodeText.getText().toString());
                // finish runs only on this success path.
                finish();
            }

            else
            {
                // A null feed means doInBackground caught an exception, so nothing is stored and
                // the form stays open.
                Toast.makeText(EditProductActivity.this, "Problem updating product.", Toast.LENGTH_SHORT).show();

            }

        }
    }

    // Form values are URL-encoded so that '&' or '=' in user input cannot add parameters
    private static String encode(String value)
    {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Builds the body with a leading '&' and the seven form fields in fixed order. For example,
     * product_id 7 and name "Tea & Milk" give "&product_id=7&product_name=Tea+%26+Milk&..."
     */
    private void senddata()
    {
        urlParameters = "";
        urlParameters = urlParameters + "&product_id="+product_id;
        urlParameters = urlParameters + "&product_name="+ encode(productNameText.getText().toString());
        urlParameters = urlParameters + "&product_price="+ encode(salePriceText.getText().toString());
        urlParameters = urlParameters + "&product_sale_price="+ encode(priceText.getText().toString());
        urlParameters = urlParameters + "&product_quantity="+ encode(quantityText.getText().toString());
        urlParameters = urlParameters + "&out_of_stock_quantity="+encode(outOfStockQtyText.getText().toString());
         urlParameters = urlParameters + "&product_description="+encode(descriptionText.getText().toString());
        urlParameters = urlParameters + "&barcode="+encode(barcodeText.getText().toString());




        // Offline, no task starts, so the freshly built body is never sent.
        if(Utility.isOnline(this)){
            RetrieveFeedTask retrieveFeed = new RetrieveFeedTask();
            retrieveFeed.execute();}
        else
        {
            Toast.makeText(this,"Please connect to internet",Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Only calls the default handling, which closes the screen without sending the form.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
