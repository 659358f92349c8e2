/*
 * Lets the user search products for the stored branch and collect them as editable rows, then
 * posts the product ids and quantities to the server in one request. Each picked product becomes a
 * row built by addProduct, whose child views get ids derived from a row index (index*10 plus an
 * offset). listOfIds holds the indices of rows still on screen, and senddata walks it to find
 * those views by id. senddata builds the form body into urlParameters, which RetrieveFeedTask
 * sends on a background thread. The JSON reply is read into a Message and reported by toast or
 * dialog.
 */
package com.welbelix.pos;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DistributeProductActivity extends AppCompatActivity {
    Button addButton, cancelButton;
    DelayAutoCompleteTextView productTitle;
    String description, price, salePrice, quantity, outOfStockQty, full_adds, product_id;
    String productName;
    /**
     * Next row index; it only ever grows, even when rows are removed, so each new row gets a fresh
     * block of ten view ids.
     */
    int productCount = 0;
    String[] spinnerArrayProduct;
    String[] spinnerArrayBranch;
    /**
     * Indices of rows still shown, in the order they were added; a removed row's index is dropped
     * here so senddata never looks up its views.
     */
    List<Integer> listOfIds = new ArrayList<>();
    /**
     * Form body written by senddata on the UI thread and read by RetrieveFeedTask, so it must be
     * built before the task is started.
     */
    String urlParameters;
    CheckBox storeApprovalNeeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distribute_product);
        productTitle = (DelayAutoCompleteTextView) findViewById(R.id.et_product);
        // Suggestions are requested only after at least two characters are typed.
        productTitle.setThreshold(2);
        productTitle.setHint("Search Products");
        productTitle.setAdapter(new ProductAutoCompleteAdapter(DistributeProductActivity.this, SharedPreferencesStored.getInstance(this).getString("branch_id"), "1"));  // 'this' is Activity
        productTitle.setLoadingIndicator((ProgressBar) findViewById(R.id.pb_loading_indicator1));
        productTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Product product = (Product) adapterView.getItemAtPosition(position);
                // The search box is cleared before the row is added, so the next search starts
                // empty.
                productTitle.setText("");
                addProduct(product.getProduct_name(), product.getProduct_price(), product.getProduct_id());
            }
        });
        addButton = (Button) findViewById(R.id.save);
        cancelButton = (Button) findViewById(R.id.cancel);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                senddata();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Builds one row under R.id.product and registers it. For productCount 3 the row gets id 30,
     * the name 31, price 32, quantity 33 and the hidden id field 35; senddata reads only the +3
     * and +5 views.
     */
    private void addProduct(String ProductName, String ProductPrice,String ProductId) {
        final LinearLayout OuterlinearLayout = (LinearLayout) findViewById(R.id.product);
        final LinearLayout innerLinearLayout = new LinearLayout(DistributeProductActivity.this);
        innerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A row id of index*10 lets the remove handler recover the index by integer division, e.g.
        // 30/10 = 3.
        innerLinearLayout.setId((productCount) * 10);
        ((LinearLayout.LayoutParams) innerLinearLayout.getLayoutParams()).weight = 10;
        // With a weight sum of 9 and zero widths, each weight-2 child takes 2/9 of the row width
        // and the remove button takes 1/9.
        innerLinearLayout.setWeightSum(9.0f);
        // hidden field that carries the product id for senddata()
        final EditText id = new EditText(DistributeProductActivity.this);
        id.setText(ProductId);
        id.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        id.setId((productCount) * 10+5);
        // GONE keeps the field out of the layout, but findViewById still finds it at index*10+5.
        id.setVisibility(View.GONE);
        innerLinearLayout.addView(id);
        final TextView valueTV = new TextView(DistributeProductActivity.this);
        valueTV.setText(ProductName);
        valueTV.setId((productCount) * 10 + 1);
        valueTV.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) valueTV.getLayoutParams()).weight = 2;
        innerLinearLayout.addView(valueTV);
        final EditText price = new EditText(DistributeProductActivity.this);
        price.setText(ProductPrice);
        price.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        price.setId((productCount) * 10 + 2);
        price.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) price.getLayoutParams()).weight = 2;
        innerLinearLayout.addView(price);
        final EditText quantity = new EditText(DistributeProductActivity.this);
        // Each new row starts with a quantity of 1.
        quantity.setText("1");
        quantity.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        quantity.setId((productCount) * 10 + 3);
        quantity.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) quantity.getLayoutParams()).weight = 2;
        innerLinearLayout.addView(quantity);
        quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // quantity never drops below 1
                if (s.length() == 0) {
                    quantity.setText("1");
                } else if (s.toString().matches("0+")) {
                    quantity.setText("1");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        final Button remove = new Button(DistributeProductActivity.this);
        remove.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) remove.getLayoutParams()).weight = 1;
        remove.setText("x");
        remove.setTextColor(ContextCompat.getColor(DistributeProductActivity.this, R.color.red));
        innerLinearLayout.addView(remove);
        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row leaves the screen and its index leaves listOfIds. The iterator's own
                // remove avoids a concurrent-modification error while looping. listId is unboxed
                // for the comparison with the int, so values are compared, not references.
                OuterlinearLayout.removeView(innerLinearLayout);
                for (Iterator<Integer> iter = listOfIds.listIterator(); iter.hasNext(); ) {
                    final Integer listId = iter.next();
                    if (listId == innerLinearLayout.getId() / 10) {
                        iter.remove();
                    }
                }
            }
        });

        // The index is recorded before productCount is incremented, so the list holds this row's
        // index and the next row gets the following block.
        OuterlinearLayout.addView(innerLinearLayout);
        listOfIds.add(productCount);
        productCount++;
    }
    /**
     * Builds the body from the branch id and one product_id[]/quantity[] pair per listed row. For
     * branch 7 and rows with ids 11 and 12 and quantities 1 and 3 it gives
     * branch_id=7&product_id[]=11&quantity[]=1&product_id[]=12&quantity[]=3. With no rows, only
     * the branch id is sent.
     */
    private void senddata() {

        urlParameters = "";
        urlParameters = urlParameters + "branch_id=" + SharedPreferencesStored.getInstance(this).getString("branch_id");
        for (Integer element : listOfIds) {
            // The hidden field is an EditText, so the cast to its superclass TextView holds.
            TextView t = (TextView) findViewById(element * 10+5);
             urlParameters = urlParameters + "&product_id[]=" + t.getText();
           EditText qty=(EditText) findViewById(element * 10+3);
            urlParameters = urlParameters+"&quantity[]=" + qty.getText();
        }
        // When Utility.isOnline reports no connection, only a toast is shown and no request is
        // made.
        if (!Utility.isOnline(DistributeProductActivity.this)) {
            Toast.makeText(DistributeProductActivity.this, "Please connect to internet", Toast.LENGTH_LONG).show();
        } else {

            // A new task is created for each send, because an AsyncTask instance can be executed
            // only once.
            new RetrieveFeedTask().execute();

        }

    }
    /**
     * Result is the parsed Message, or null for any failure, which onPostExecute turns into an
     * error toast.
     */
    class RetrieveFeedTask extends AsyncTask<String, String, Message> {
        private Exception exception;
        Message exp;
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before the request starts and is dismissed in
            // onPostExecute.
            pd = new ProgressDialog(DistributeProductActivity.this);
            pd.setMessage("Logging in...");
            pd.show();

        }


        @Override
        protected Message doInBackground(String... urls) {
            URL url;
            HttpURLConnection connection = null;
            InputStream is = null;
            try {
                // Create connection
                url=new URL("https://pos-api.example/fynzopos/api.php?action=inventory_addition&");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                // The length is the body's byte count in the default charset. writeBytes writes
                // one byte per char, so the two agree for ASCII text.
                connection.setRequestProperty("Content-Length", ""+
                        Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");

                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream (
                        connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                //Get Response
                is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                // readLine strips line endings, so a carriage return is appended after each line
                // before the JSON is parsed.
                while((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                ObjectMapper mapper = new ObjectMapper();
                // Extra fields in the reply are ignored instead of failing the parse.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                exp = mapper.readValue(response.toString(), Message.class);
                rd.close();

            } catch (Exception e) {

                // Network errors, an error response (getInputStream throws on one) and JSON parse
                // errors all end here and give null.
                e.printStackTrace();
                return null;

            } finally {

                // Runs on both the success and failure paths, so the connection is always
                // released.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return exp;

        }


        @Override
        protected void onPostExecute(Message expe) {

            super.onPostExecute(expe);
            // The progress dialog is dismissed before the result is checked; when pd is null, no
            // result is reported.
            if (pd != null) {
                pd.dismiss();
                if (expe == null) {
                    Toast.makeText(DistributeProductActivity.this, "Problem transferring product.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A status of "1" is treated as success; any other status shows the server's
                // message instead.
                if (expe.getStatus().equals("1")) {
                    Toast.makeText(DistributeProductActivity.this, "Product transferred successfully",Toast.LENGTH_SHORT).show();
                 // The dialog can't be cancelled, so the user must choose: "Transfer More" only
                 // dismisses it, and "Go Back" also finishes the activity. Both reset orientation
                 // to follow the sensor.
                 AlertDialog.Builder builder=new AlertDialog.Builder(DistributeProductActivity.this)
                            .setTitle("Product Transferred Successfully")
                            .setMessage("success")
                            .setCancelable(false)
                            .setPositiveButton("Transfer More", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    dialogInterface.dismiss();
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                }
                            }).setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialogInterface, int i) {

                         dialogInterface.dismiss();
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                         finish();}      });
                   builder.create().show();
                } else {
                    Toast.makeText(DistributeProductActivity.this, expe.getMessage(), Toast.LENGTH_SHORT).show();

                }

            }
        }
    }

    /**
     * Defers to the default back behaviour, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
