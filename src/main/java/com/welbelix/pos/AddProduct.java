/*
 * Adds products to the admin's catalogue and lists the existing ones, each of which can be opened
 * in a detail screen. onCreate wires the save button and list clicks, then loads products through
 * GetProducts, which stores the parsed array in products and shows their names. Save posts every
 * field through AddProductTask; on status "1" the form is cleared and the list reloaded. Tapping a
 * row copies that product's fields into shared preferences and starts AddProductDetail. onRestart
 * reloads the list each time this screen returns after being stopped.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class AddProduct extends AppCompatActivity {

    EditText product_name, product_price, product_sale_price, product_quantity,
            out_of_stock_quantity, product_description, barcode;
    Button save;
    ListView mobile_list;
    /**
     * Holds the last loaded array in the same order as the list rows, so a row position indexes it
     * directly. It is replaced on every load, with null when the load fails.
     */
    Product[] products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);

        product_name = (EditText) findViewById(R.id.product_name);
        product_price = (EditText) findViewById(R.id.product_price);
        product_sale_price = (EditText) findViewById(R.id.product_sale_price);
        product_quantity = (EditText) findViewById(R.id.product_quantity);
        out_of_stock_quantity = (EditText) findViewById(R.id.out_of_stock_quantity);
        product_description = (EditText) findViewById(R.id.product_description);
        barcode = (EditText) findViewById(R.id.barcode);
        save = (Button) findViewById(R.id.save);
        mobile_list = (ListView) findViewById(R.id.mobile_list);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No field is required here; empty inputs are sent as empty values, and the
                // server's reply decides whether the product is accepted.
                String urlParameters = "admin_id=" + SharedPreferencesStored.getInstance(AddProduct.this).getString("admin_id");
                urlParameters += "&product_name=" + Uri.encode(product_name.getText().toString());
                // Uri.encode keeps "&", "=" and spaces in typed values from splitting the form
                // body; for example "1 & 2" becomes "1%20%26%202".
                urlParameters += "&product_price=" + Uri.encode(product_price.getText().toString());
                urlParameters += "&product_sale_price=" + Uri.encode(product_sale_price.getText().toString());
                urlParameters += "&product_quantity=" + Uri.encode(product_quantity.getText().toString());
                urlParameters += "&out_of_stock_quantity=" + Uri.encode(out_of_stock_quantity.getText().toString());
                urlParameters += "&product_description=" + Uri.encode(product_description.getText().toString());
                urlParameters += "&barcode=" + Uri.encode(barcode.getText().toString());

                if (Utility.isOnline(AddProduct.this)) {
                    new AddProductTask().execute(urlParameters);
                } else {
                    Toast.makeText(AddProduct.this, "Please connect to internet", Toast.LENGTH_LONG).show();
                }
            }
        });

        mobile_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after a non-empty load, and products is set from that same
                // array, so the clicked position falls inside it.
                Product p = products[position];
                // The selected product's values are handed over through shared preferences under
                // these keys rather than as intent extras. They stay stored until the next click
                // overwrites them.
                SharedPreferencesStored prefs = SharedPreferencesStored.getInstance(AddProduct.this);
                prefs.putString("product_id", p.getProduct_id());
                prefs.putString("productName", p.getProduct_name());
                prefs.putString("salePrice", p.getProduct_price());
                prefs.putString("price", p.getProduct_sale_price());
                prefs.putString("product_quantity", p.getProduct_quantity());
                prefs.putString("outOfStockQty", p.getOut_of_stock_quantity());
                prefs.putString("description", p.getProduct_description());
                prefs.putString("barcode", p.getBarcode());
                startActivity(new Intent(AddProduct.this, AddProductDetail.class));
            }
        });

        getProducts();
    }

    /**
     * onRestart runs when the activity comes back after being stopped, for instance when the
     * detail screen finishes, so the list is refetched then. It is not called on first creation,
     * where onCreate already loads the list.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getProducts();
    }

    private void getProducts() {
        if (Utility.isOnline(this)) {
            new GetProducts().execute("admin_id=" + SharedPreferencesStored.getInstance(this).getString("admin_id"));
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

    class GetProducts extends AsyncTask<String, String, Product[]> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AddProduct.this);
            pd.setMessage("Getting data...");
            pd.show();
        }

        /**
         * Any network or parse error becomes null. Unknown JSON properties are ignored, so extra
         * fields from the server do not break parsing.
         */
        protected Product[] doInBackground(String... params) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                return mapper.readValue(Utility.post("https://pos-backend.example/pos/api.php?action=get_all_product", params[0]), Product[].class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(Product[] result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            // Assigned before the adapter is set, so click handling and the visible rows stay in
            // step; a failed load clears it to null.
            products = result;
            if (result != null && result.length > 0) {
                String[] names = new String[result.length];
                for (int i = 0; i < result.length; i++) {
                    names[i] = result[i].getProduct_name();
                }
                mobile_list.setAdapter(new ArrayAdapter<String>(AddProduct.this, android.R.layout.simple_list_item_1, names));
            } else {
                mobile_list.setAdapter(null);
                Toast.makeText(AddProduct.this, "No product found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class AddProductTask extends AsyncTask<String, String, Message> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AddProduct.this);
            pd.setMessage("Please wait...");
            pd.show();
        }

        /**
         * Returns null on failure, which onPostExecute shows as a fixed message rather than the
         * server's text.
         */
        protected Message doInBackground(String... params) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                return mapper.readValue(Utility.post("https://pos-backend.example/pos/api.php?action=add_product", params[0]), Message.class);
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
            // Null means no usable reply. Status "1" means success and triggers a form reset and
            // reload. Any other status shows the server's message and leaves the inputs in place
            // for correction.
            if (result == null) {
                Toast.makeText(AddProduct.this, "Problem adding product.", Toast.LENGTH_SHORT).show();
            } else if (result.getStatus().equals("1")) {
                Toast.makeText(AddProduct.this, "Product added successfully.", Toast.LENGTH_SHORT).show();
                product_name.setText("");
                product_price.setText("");
                product_sale_price.setText("");
                product_quantity.setText("");
                out_of_stock_quantity.setText("");
                product_description.setText("");
                barcode.setText("");
                getProducts();
            } else {
                Toast.makeText(AddProduct.this, result.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
