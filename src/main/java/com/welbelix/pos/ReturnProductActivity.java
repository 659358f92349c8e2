/*
 * Lets a user record the return of one product. Choosing an autocomplete suggestion fills the
 * product name, the unit price and the product id. Each quantity edit then recomputes the amount
 * as quantity times price. The return button checks connectivity and required fields, and builds a
 * form body in urlParameters. It then starts ReturnProductAPI, which posts that body on a
 * background thread and parses the JSON reply into a Message. The reply is handled on the UI
 * thread: a success dialog either clears the form or closes the screen, and a failure dialog shows
 * the server message. The listeners and the task share price, product_id and urlParameters.
 */
package com.welbelix.pos;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class ReturnProductActivity extends AppCompatActivity {

    TextView name;
    EditText amount, quantity;
    Button returnButton;
    /**
     * Unit price of the chosen product. It stays 0 until a suggestion is picked, so quantity edits
     * before that give an amount of 0.0.
     */
    double price;
    /**
     * An empty string means no product is chosen. The return button rejects both "" and "0".
     */
    String product_id = "";
    DelayAutoCompleteTextView productTitle;
    /**
     * Form body for the next request. The click handler rebuilds it, and ReturnProductAPI reads it
     * from its background thread.
     */
    String urlParameters = "";
    HashMap<Integer, String> spinnerMap1 = new HashMap<Integer,String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_product);
        name = (TextView) findViewById(R.id.name);
        amount = (EditText) findViewById(R.id.amount);
        quantity = (EditText) findViewById(R.id.quantity);
        returnButton = (Button) findViewById(R.id.returnButton);
        price = 0;
        productTitle = (DelayAutoCompleteTextView) findViewById(R.id.et_product);
        // With a threshold of 2, suggestions are asked for only after at least two characters are
        // typed.
        productTitle.setThreshold(2);
        productTitle.setHint("Select Product");
        // The branch id is read from shared preferences both here, to scope suggestions, and again
        // at submit time for the request body.
        final String branch_id = SharedPreferencesStored.getInstance(this).getString("branch_id");
        productTitle.setAdapter(new ProductAutoCompleteAdapter(this,branch_id,"1"));
        productTitle.setLoadingIndicator((ProgressBar) findViewById(R.id.pb_loading_indicator1));
        // A starting quantity of 1 keeps the amount, which selection sets to the bare unit price,
        // consistent with the quantity shown.
        quantity.setText("1");
        productTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = (Product) parent.getItemAtPosition(position);
                // The search box is cleared and the chosen product is shown in the separate name
                // field. The box is then ready for another search.
                productTitle.setText("");
                name.setText(product.getProduct_name());
                // Selection does not fire the quantity watcher, so the amount shows the unit price
                // until the quantity is next edited.
                amount.setText(product.getProduct_price());
                // The price is kept as a double so the quantity watcher can multiply by it.
                price = Double.parseDouble(product.getProduct_price());
                product_id= product.getProduct_id();
            }
        });

        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The amount is recomputed only when the quantity text is non-empty. For example, with
            // price 12.5, typing "3" gives 3.0 * 12.5 and sets the amount to "37.5".
            public void afterTextChanged(Editable s) {
                if(quantity.getText().toString().length()>0) {
                    double qty = Double.parseDouble(quantity.getText().toString());
                    amount.setText(String.valueOf(qty * price));
                }
            }
        };

        quantity.addTextChangedListener(watcher);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utility.isOnline(ReturnProductActivity.this) ){
                    // The request is sent only when name, amount and quantity are non-empty and a
                    // real product id ("" or "0" excluded) is set.
                    if(name.getText().toString().isEmpty() || amount.getText().toString().isEmpty() || quantity.getText().toString().isEmpty() || "".equals(product_id) || "0".equals(product_id)) {
                        Toast.makeText(ReturnProductActivity.this,"Please fill all the data.",Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Product names are free text, so encode them for the form body
                        String encodedName;
                        try {
                            // UTF-8 encoding turns spaces into '+' and '&' into "%26", so a name
                            // cannot break the key=value pairs.
                            encodedName = URLEncoder.encode(name.getText().toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            encodedName = name.getText().toString();
                        }
                        // The body is reset first so repeated clicks do not append a second copy
                        // of each parameter.
                        urlParameters = "";
                        urlParameters += "&branch_id=" + SharedPreferencesStored.getInstance(ReturnProductActivity.this).getString("branch_id");
                        urlParameters += "&name=" + encodedName ;
                        urlParameters +="&amount=" + amount.getText() ;
                        urlParameters +="&quantity=" + quantity.getText();
                        urlParameters +="&product_id=" + product_id ;

                        // A new task object is needed for each submit because an AsyncTask
                        // instance can be executed only once.
                        new ReturnProductAPI().execute();
                    }
                }
                else {
                    Toast.makeText(ReturnProductActivity.this,"Please connect to internet",Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Runs the return request. Setup happens on the UI thread, the HTTP call and JSON parsing
     * happen off it, and the result is shown back on the UI thread. Null stands for any failure.
     */
    class ReturnProductAPI extends AsyncTask<String, String, Message> {
        private Exception exception;
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is created before the background work starts and is dismissed at
            // the end of onPostExecute.
            pd = new ProgressDialog(ReturnProductActivity.this);
            pd.setMessage("Processing return...");
            pd.show();
        }

        protected Message doInBackground(String... urls) {
            HttpURLConnection connection = null;
            Message result = null;
            try {
                //Create connection
                URL url = new URL("https://pos-api.example/pos/api.php?action=return_product");

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                // The declared length is the byte count of the same urlParameters string written
                // below.
                connection.setRequestProperty("Content-Length",
                        "" + Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");

                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream(
                        connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                //Get Response
                InputStream is = connection.getInputStream();
                // Lines are read without their terminators and rejoined with '\r', which the JSON
                // parser treats as whitespace.
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                ObjectMapper mapper = new ObjectMapper();
                // The whole reply must map to a Message. A parse error lands in the catch below
                // like any network error.
                result = mapper.readValue(response.toString(), Message.class);
                rd.close();
                return result;

            } catch (Exception e) {
                // Any exception in setup, sending, reading or parsing is printed and reported as a
                // null result.
                e.printStackTrace();
                return null;

            } finally {
                // The finally block disconnects on both the success and the failure paths.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        protected void onPostExecute(final Message data) {

            // Only a reply whose status equals "1" counts as success. A null result or any other
            // status takes the failure branch.
            if(data != null && data.status.equals("1") ) {


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReturnProductActivity.this)
                        .setTitle("Return Successful")
                        .setMessage(data.getMessage())
                        .setCancelable(false)
                        .setPositiveButton("Return More",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                // Setting the quantity to "0" fires the watcher, which writes
                                // "0.0" to the amount. The next line then overwrites it with "0".
                                quantity.setText("0");
                                amount.setText("0");
                                name.setText("");
                                // Clearing product_id makes the next submit fail validation until
                                // a new product is picked.
                                product_id= "";

                            }
                        })
                        .setNegativeButton("Go Back",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                // "Go Back" closes this screen.
                                finish();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            else {
                // The failure dialog shows the server message when a reply was parsed, and no
                // message when data is null. Its OK button only closes the dialog.
                new AlertDialog.Builder(ReturnProductActivity.this)
                    .setTitle("Failed!")
                        .setMessage(data != null ? data.getMessage() : null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })

                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
            super.onPostExecute(data);
            // The progress dialog is dismissed after the result dialog has been shown.
            if(pd!=null)
            pd.dismiss();
        }
    }
}
