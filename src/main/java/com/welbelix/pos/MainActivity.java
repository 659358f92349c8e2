/*
 * Runs a point-of-sale billing screen: a customer is picked by search or from a separate
 * add-customer screen, product rows and payment rows are built as views at run time, and
 * updateTotal keeps the subtotal, discount, GST, paid and balance figures current. At start it
 * fetches payment types through Volley and GST rates through GetGst. The print button checks the
 * form, then submitData writes every view's value into a form-encoded body that RetrieveFeedTask
 * posts to create the bill. Product rows have no model object: their values are read back by view
 * id, productCount*10 plus an offset, with listOfIds holding the row numbers still on screen.
 * urlParameters is shared state, rewritten by both GetGst and submitData before each post.
 */
package com.welbelix.pos;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    EditText billDate;
    EditText invoiceDate;
    EditText name, phone, cstVat, tin, address;
    EditText description;
    Spinner billType, spinnerBranch, spinner_discount;
    TextView subtotal;
    TextView discount_amount;
    TextView total;
    TextView balance;
    TextView paid;
    Spinner gst_spin;
    TextView tax_amount;
    Button add_customer;
    Button print;
    Button saveandprint;
    Spinner payment_spin;
    LinearLayout payment_root;
    Button connect_printer;
    EditText percent_discount;

    /**
     * Cached results of the last updateTotal run: _subTotal is the sum of line totals, _discount
     * the parsed discount amount, _gst the tax on the discounted amount and _balance the grand
     * total including tax; submitData sends these rather than recomputing them.
     */
    Float _subTotal = 0f;
    Float _balance = 0f;
    Float _discount = 0f;
    Float _gst = 0f;

    boolean isConnect;
    /**
     * Sum of all payment row amounts, rebuilt from payment_amount on every updateTotal; it holds
     * whole numbers because each amount is parsed with Integer.valueOf.
     */
    Integer total_paid;
    /**
     * Key for the next payment row; it only grows, so keys of removed rows are never reused and
     * the keys in payment_id and payment_amount stay distinct.
     */
    int payment_count;
    /**
     * Both maps are keyed by a payment row's key: payment_id holds the selected payment type id
     * and payment_amount the entered amount, which is 0 until something is typed. Removing a row
     * deletes its key from both.
     */
    HashMap<Integer, Integer> payment_id;
    HashMap<Integer, Integer> payment_amount;
    /**
     * Payment types from the server, in spinner order; null until getpaymentMethod's response
     * arrives, which the print button checks before submitting.
     */
    ArrayList<Model_items> Paylist_A;
    String branch_id;
    /**
     * Adapter over Paylist_A, shared by payment_spin and by every row that add_payment inflates,
     * so add_payment needs it to exist first.
     */
    CustomSpin_Adapter spinAdapter;
    /**
     * Row number for the next product; row views get ids productCount*10 + 0..5, and the counter
     * only grows, so ids of removed rows are not handed out again.
     */
    int productCount = 0;
    /**
     * Id of a customer picked from the search box; "0" when the customer was typed in or came back
     * from AddCustomer.
     */
    String customer_id = "0";
    float vat_percent = 0f;
    /**
     * Maps a GST spinner position to the rate string shown at that position; filled by GetGst and
     * read by updateTotal.
     */
    HashMap<Integer, String> gst_spin_spinnerMap = new HashMap<>();
    private WebView mWebView;
    /**
     * Row numbers of the product rows now on screen, in the order added; updateTotal and
     * submitData walk it to find each row's views.
     */
    List<Integer> listOfIds = new ArrayList<>();
    /**
     * Form-encoded request body, written by GetGst and by submitData and read by RetrieveFeedTask
     * on its background thread.
     */
    String urlParameters = "";
    DelayAutoCompleteTextView customerTitle;
    DelayAutoCompleteTextView productTitle;

    /**
     * URL-encodes any value as UTF-8 after String.valueOf, so Editable text from a field can be
     * passed directly; UTF-8 is a charset every Java runtime must support, so the checked
     * exception is only rewrapped.
     */
    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Round-trips the string through UTF-8 and returns its GBK bytes; returns null if either
     * charset is not supported.
     */
    private static byte[] strTobytes(String str) {
        byte[] data = null;
        try {
            byte[] b = str.getBytes("utf-8");
            String str2 = new String(b, "utf-8");
            data = str2.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Wires the views, sets both dates to today, starts the payment type and GST fetches when
     * online, and installs the customer, product and button listeners. The payment request and
     * GetGst run in parallel, and either may finish first.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        billDate = (EditText) findViewById(R.id.billDate);
        invoiceDate = (EditText) findViewById(R.id.invoiceDate);

        gst_spin = (Spinner) findViewById(R.id.gst);
        // Both dates are today's date in day-month-year form and are disabled so they cannot be
        // edited; they are sent as bill_date and order_date.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        billDate.setText(dateFormat.format(date));

        billDate.setEnabled(false);
        invoiceDate.setText(dateFormat.format(date));
        invoiceDate.setEnabled(false);


        name = (EditText) findViewById(R.id.name);

        phone = (EditText) findViewById(R.id.phone);

        cstVat = (EditText) findViewById(R.id.cstVat);
        tin = (EditText) findViewById(R.id.tin);
        address = (EditText) findViewById(R.id.address);
        subtotal = (TextView) findViewById(R.id.subtotal);

        balance = (TextView) findViewById(R.id.balance);
        description = (EditText) findViewById(R.id.description);
        discount_amount = (TextView) findViewById(R.id.discount_amount);
        tax_amount = (TextView) findViewById(R.id.tax_amount);

        add_customer = (Button) findViewById(R.id.add_customer);
        print = (Button) findViewById(R.id.print);
        saveandprint = (Button) findViewById(R.id.saveandprint);
        connect_printer = (Button) findViewById(R.id.connect_printer);
        payment_spin = (Spinner) findViewById(R.id.payment_spin);

        total = (TextView) findViewById(R.id.total);
        payment_root = (LinearLayout) findViewById(R.id.payment_root);
        paid = (TextView) findViewById(R.id.paid);
        spinner_discount = (Spinner) findViewById(R.id.spinner_discount);
        percent_discount = (EditText) findViewById(R.id.percent_discount);


        // Payment bookkeeping starts empty; rows are added later through add_payment.
        payment_id = new HashMap<>();
        payment_amount = new HashMap<>();
        payment_count = 0;
        total_paid = 0;
        // Without a connection no payment types load, so Paylist_A stays null and the print button
        // refuses to submit.
        if (Utility.isOnline(this))
            getpaymentMethod();
        else
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        add_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this, AddCustomer.class);
                // Request code 2 is what onActivityResult checks before copying the new customer's
                // details back.
                startActivityForResult(intent, 2);
            }
        });


        // The branch id saved earlier in preferences scopes both the customer and the product
        // searches.
        branch_id = SharedPreferencesStored.getInstance(this).getString("branch_id");
        customerTitle = (DelayAutoCompleteTextView) findViewById(R.id.et_cuustomer);
        // Searches start once two characters have been typed.
        customerTitle.setThreshold(2);
        customerTitle.setAdapter(new BookAutoCompleteAdapter(MainActivity.this, branch_id)); // 'this' is Activity instance
        customerTitle.setHint("Search Customer");
        customerTitle.setLoadingIndicator(
                (android.widget.ProgressBar) findViewById(R.id.pb_loading_indicator));
        customerTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking a customer fills the form fields and remembers its id; the search box is
                // cleared for the next lookup.
                Customer customer = (Customer) adapterView.getItemAtPosition(position);
                customerTitle.setText("");

                name.setText(customer.getCustomer_name());
                phone.setText(customer.getPhone_or_mobile());
                cstVat.setText(customer.getPurchaser_cst_no());

                tin.setText(customer.getRc_no_tin_no());
                address.setText(customer.getAddress());
                customer_id = customer.getCustomer_id();

            }
        });


        productTitle = (DelayAutoCompleteTextView) findViewById(R.id.et_product);
        productTitle.setThreshold(2);
        productTitle.setHint("Search Products");
        productTitle.setAdapter(new ProductAutoCompleteAdapter(MainActivity.this, branch_id, "0")); // 'this' is Activity instance

        productTitle.setLoadingIndicator(
                (android.widget.ProgressBar) findViewById(R.id.pb_loading_indicator1));
        productTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Each picked product becomes a new row, so picking the same product twice adds
                // two rows.
                Product product = (Product) adapterView.getItemAtPosition(position);
                productTitle.setText("");
                addProduct(product.getProduct_name(), product.getProduct_price(), product.getProduct_id());

            }
        });


        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: connection, customer name, at least one product row, then a
                // loaded payment type list with a selection. Only when all of them pass does
                // submitData build and post the bill.
                if (Utility.isOnline(MainActivity.this)) {
                    if (name.getText().toString().matches("")) {
                        Toast.makeText(MainActivity.this, "Enter Customer ", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (listOfIds.size() == 0) {
                        Toast.makeText(MainActivity.this, "Add atleast one product", Toast.LENGTH_SHORT).show();
                    } else if (Paylist_A == null || payment_spin.getSelectedItemPosition() < 0) {
                        Toast.makeText(MainActivity.this, "No payment type loaded", Toast.LENGTH_SHORT).show();
                    } else
                        submitData();
                } else {
                    Toast.makeText(MainActivity.this, "Please connect to internet", Toast.LENGTH_LONG).show();
                }
            }
        });
        saveandprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(MainActivity.this)) {

                } else
                    Toast.makeText(MainActivity.this, "Please connect to internet", Toast.LENGTH_LONG).show();

            }
        });

        connect_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(MainActivity.this)) {

                } else
                    Toast.makeText(MainActivity.this, "Please connect to internet", Toast.LENGTH_LONG).show();
            }
        });

        // GST rates are requested after the payment request is queued; until they arrive gst_spin
        // is empty and updateTotal uses a rate of 0.
        if (Utility.isOnline(this))
            new GetGst().execute();
        else
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
    }


    /**
     * Adds one payment row made of a type spinner, an amount field and a remove button, all tied
     * to a single key: the current payment_count, captured in payment_count_temp. The amount
     * starts at 0 in payment_amount, and the type id lands in payment_id when the spinner reports
     * a selection. Example: the third row added gets key 2, and removing it deletes key 2 from
     * both maps and recomputes the totals.
     */
    public void add_payment(View view) {
        final View paymentView;

        paymentView = getLayoutInflater()
                .inflate(R.layout.payment_layout, null, true);

        Spinner paymentType = (Spinner) paymentView.findViewById(R.id.payment_spin);
        final EditText paymentText = (EditText) paymentView.findViewById(R.id.payment_text);
        Button paymentRemove = (Button) paymentView.findViewById(R.id.payment_remove);


        // Shares the adapter built by getpaymentMethod, so the row offers the same type list as
        // payment_spin.
        paymentType.setAdapter(spinAdapter);

        final Integer payment_count_temp = payment_count;
        paymentRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payment_root.removeView(paymentView);

                payment_id.remove(payment_count_temp);
                payment_amount.remove(payment_count_temp);
                updateTotal();


            }
        });
        // Seeded with 0 so an untouched row still has an entry in payment_amount, adds nothing to
        // total_paid and is sent with amount 0.
        payment_amount.put(payment_count_temp, 0);
        paymentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the field counts as 0; any other text is parsed as a whole number, so
                // "250" adds 250 to total_paid.
                payment_amount.put(payment_count_temp, s.length() > 0 ? Integer.valueOf(s.toString()) : 0);
                updateTotal();

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        paymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Stores the numeric id of the chosen type (item1), not its display name (item2).
                payment_id.put(payment_count_temp, Integer.valueOf(spinAdapter.countryNames.get(position).getItem1()));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                payment_id.put(payment_count_temp, Integer.valueOf(spinAdapter.countryNames.get(0).getItem1()));
            }
        });
        payment_root.addView(paymentView);
        // Advanced only after the listeners captured the old value, so the next row gets a fresh
        // key.
        payment_count++;

        updateTotal();

    }

    /**
     * Fetches payment types with a Volley POST that carries no parameters. The JSON array response
     * becomes Paylist_A (idnum as item1, bill_type_name as item2) and a new spinAdapter set on
     * payment_spin. A parse error leaves Paylist_A empty or partly filled and the spinner
     * unchanged; a network error is only logged and leaves Paylist_A as it was.
     */
    public void getpaymentMethod() {

        StringRequest putRequest = new StringRequest(Request.Method.POST, Constant.getPaymentMethods,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Paylist_A = new ArrayList();
                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);


                                Model_items empDetails = new Model_items();
                                empDetails.setItem1(jsonObject.getString("idnum"));
                                empDetails.setItem2(jsonObject.getString("bill_type_name"));

                                Paylist_A.add(empDetails);
                            }

                            spinAdapter = new CustomSpin_Adapter(MainActivity.this, Paylist_A);
                            payment_spin.setAdapter(spinAdapter);

                        } catch (JSONException e1) {

                            e1.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("GET", "onErrorResponse: " + error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // 20-second initial timeout, with Volley's default retry count and a backoff multiplier of
        // 1.
        putRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        requestQueue.add(putRequest);

    }


    /**
     * Writes the whole bill into urlParameters and starts RetrieveFeedTask. Every value comes from
     * the screen or from the figures cached by the last updateTotal. The print button's checks
     * ensure at least one product row and a valid payment_spin position. Each key is written with
     * a leading "&", so the body starts with one.
     */
    private void submitData() {
        urlParameters = "";
        // The bill type sent is the id of the payment type selected in the main payment_spin.
        String bill = Paylist_A.get(payment_spin.getSelectedItemPosition()).getItem1();


        urlParameters += "&branch_id=" + encode(SharedPreferencesStored.getInstance(MainActivity.this).getString("branch_id"));
        urlParameters += "&admin_id=" + encode(SharedPreferencesStored.getInstance(MainActivity.this).getString("admin_id"));
        urlParameters += "&bill_type=" + encode(bill);
        urlParameters += "&bill_date=" + encode(billDate.getText());
        urlParameters += "&order_date=" + encode(invoiceDate.getText());
        urlParameters += "&customer_id=" + encode(customer_id);

        urlParameters += "&customer_name=" + encode(name.getText());
        urlParameters += "&phone_or_mobile=" + encode(phone.getText());
        urlParameters += "&purchaser_cst_no=" + encode(cstVat.getText());
        urlParameters += "&rc_no_tin_no=" + encode(tin.getText());
        urlParameters += "&address=" + encode(address.getText());
        urlParameters += "&rc_no_tin_no=" + encode(tin.getText());
        urlParameters += "&purchaser_cst_no=" + encode(cstVat.getText());

        // Per-product fields use [] names and repeat once per row, in listOfIds order. Each view
        // is found by row*10 plus its offset: row 3 gives the name at 31, the price at 32, the
        // quantity at 33, the line total at 34 and the product id at 35.
        for (Integer element : listOfIds) {

            EditText id = (EditText) findViewById(element * 10 + 5);
            urlParameters += "&particular_id[]=" + encode(id.getText());
            TextView t = (TextView) findViewById(element * 10 + 1);
            urlParameters += "&particular_name[]=" + encode(t.getText());
            EditText p = (EditText) findViewById(element * 10 + 2);
            urlParameters += "&particular_price[]=" + encode(p.getText());
            EditText q = (EditText) findViewById(element * 10 + 3);
            urlParameters += "&quantity_of_item[]=" + encode(q.getText());
            EditText to = (EditText) findViewById(element * 10 + 4);
            urlParameters += "&particular_total_price[]=" + encode(to.getText());

            // Discount and VAT per line are fixed at zero, so discount_price and total_price
            // repeat the row's price and line total.
            urlParameters += "&discount_rate[]=0";
            urlParameters += "&discount_price[]=" + encode(p.getText());
            urlParameters += "&vat_rate[]=0";
            urlParameters += "&vat_price[]=0";
            urlParameters += "&total_price[]=" + encode(to.getText());
            urlParameters += "&discount_rate[]=0";
        }


        // One payment_id[] and payment_amount[] pair per payment row, in the HashMap's iteration
        // order; both values are read with the same key, so each pair stays matched.
        Iterator it = payment_amount.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();

            urlParameters += "&payment_id[]=" + payment_id.get(pair.getKey()).intValue();

            urlParameters += "&payment_amount[]=" + Integer.valueOf(pair.getValue().toString());


        }


        // Bill totals reuse updateTotal's cached floats: grand_total is the taxed total and
        // balance_left subtracts total_paid, for example 212.4 - 100 = 112.4.
        urlParameters += "&total_quantity=0";
        urlParameters += "&total_count_price=0";
        urlParameters += "&total_count_by_quantity_price=" + _subTotal;
        urlParameters += "&vat_on_price=" + _gst;
        urlParameters += "&vat_percent=" + vat_percent;
        urlParameters += "&total_discounted_price=" + _subTotal;
        urlParameters += "&total_discount=" + _discount;
        // discount_percent carries the typed percentage only in percent mode, which is any spinner
        // position except 0; in flat mode it is sent as 0 and total_discount carries the amount.
        if (spinner_discount.getSelectedItemPosition() != 0)
            urlParameters += "&discount_percent=" + encode(percent_discount.getText().toString());
        else
            urlParameters += "&discount_percent=0";
        urlParameters += "&grand_total=" + _balance;
        urlParameters += "&paid_total=" + total_paid;
        urlParameters += "&balance_left=" + (_balance - total_paid);
        urlParameters += "&description=" + encode(description.getText());
        new RetrieveFeedTask().execute();
    }

    /**
     * Builds one product row whose child views get ids productCount*10 + k: 0 for the row itself,
     * 5 for a hidden id field, 1 for the name, 2 for the price, 3 for the quantity and 4 for the
     * line total. For productCount 3 these are 30, 35, 31, 32, 33 and 34. Edits to price or
     * quantity recompute the line total and call updateTotal. The row's number then goes into
     * listOfIds and productCount advances.
     */
    private void addProduct(String ProductName, String ProductPrice, String ProductId) {

        final LinearLayout OuterlinearLayout = (LinearLayout) findViewById(R.id.product);
        final LinearLayout innerLinearLayout = new LinearLayout(this);
        innerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The visible children have weights 2+2+2+2+1, which fill the weight sum of 9; the hidden
        // id field is GONE and takes no space.
        innerLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 10f));
        innerLinearLayout.setId(productCount * 10);
        innerLinearLayout.setWeightSum(9);

        final EditText id = new EditText(MainActivity.this);
        id.setText(ProductId);
        id.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        id.setId(productCount * 10 + 5);
        // Kept as a hidden EditText so submitData can read the product id back by view id, like
        // the other fields.
        id.setVisibility(View.GONE);
        innerLinearLayout.addView(id);


        final TextView valueTV = new TextView(MainActivity.this);
        valueTV.setText(ProductName);

        valueTV.setId(productCount * 10 + 1);
        valueTV.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
        innerLinearLayout.addView(valueTV);

        final EditText price = new EditText(MainActivity.this);
        price.setText(ProductPrice);
        price.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        price.setId(productCount * 10 + 2);
        price.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
        innerLinearLayout.addView(price);


        final EditText quantity = new EditText(MainActivity.this);
        quantity.setText("1");
        quantity.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        quantity.setId(productCount * 10 + 3);
        quantity.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
        innerLinearLayout.addView(quantity);
        quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank or all-zero quantity such as "" or "00" is rewritten to 1; the rewrite
                // fires the watchers again, so the price-times-quantity watcher below recomputes
                // the line total from 1.
                if (s.length() == 0 || s.toString().matches("0+")) {
                    quantity.setText("1");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        final EditText total = new EditText(MainActivity.this);
        // The line total starts equal to the price because the quantity starts at 1.
        total.setText(ProductPrice);
        total.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        total.setId(productCount * 10 + 4);
        total.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
        innerLinearLayout.addView(total);


        final Button remove = new Button(MainActivity.this);
        remove.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        remove.setText("x");
        remove.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.red));
        innerLinearLayout.addView(remove);

        // Shows the subtotal from the previous updateTotal run; the call at the end of this method
        // refreshes it to include the new row.
        subtotal.setText(_subTotal.toString());

        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped while either field is empty. Otherwise the line total is price times
                // quantity as a double, so 12.5 and 4 give "50.0", and this text is what
                // updateTotal later sums.
                if (!s.toString().matches("") && !quantity.getText().toString().matches("")) {
                    String totalValue = Double.toString(Double.parseDouble(s.toString()) * Double.parseDouble(quantity.getText().toString()));
                    total.setText(totalValue);

                    updateTotal();
                }
            }
        });
        quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same calculation as the price watcher, driven by quantity edits.
                if (!s.toString().matches("") && !price.getText().toString().matches("")) {
                    String totalValue = Double.toString(Double.parseDouble(s.toString()) * Double.parseDouble(price.getText().toString()));
                    total.setText(totalValue);

                    updateTotal();
                }

            }
        });
        // Each added row attaches another watcher to percent_discount. Every one of them
        // recomputes the discount text, and each updates the totals only while its own row's price
        // is non-empty.
        percent_discount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // In percent mode the amount is that percent of the current subtotal, so 10 on
                    // 200.0 gives 20.0; in flat mode the typed number is used as the amount. The
                    // percentage is parsed with Integer.parseInt, so only whole numbers are taken.
                    if (spinner_discount.getSelectedItemPosition() != 0)
                        discount_amount.setText(String.valueOf(Integer.parseInt(percent_discount.getText().toString()) * _subTotal / 100));
                    else
                        discount_amount.setText(percent_discount.getText().toString());


                    if (!price.getText().toString().matches("")) {
                        updateTotal();
                    }
                }

            }
        });
        // A spinner holds a single selection listener, so the one set by the most recently added
        // row is the one that runs; its work touches only shared fields.
        gst_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                updateTotal();
            }


            @Override
            public void onNothingSelected(AdapterView<?> parentView) {


            }

        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OuterlinearLayout.removeView(innerLinearLayout);

                Iterator<Integer> iter = listOfIds.listIterator();
                while (iter.hasNext()) {
                    Integer a = iter.next();
                    // Row id divided by 10 recovers the row number, so 30 / 10 = 3. That entry is
                    // dropped from listOfIds, so the totals and the submitted bill no longer
                    // include the row.
                    if (a == innerLinearLayout.getId() / 10) {
                        iter.remove();
                    }
                }

                updateTotal();
            }
        });
        spinner_discount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Recomputes discount_amount when the mode changes: in percent mode with a typed
                // value it converts the percentage using _subTotal; otherwise the typed text,
                // possibly empty, is taken as a flat amount.
                if (spinner_discount.getSelectedItemPosition() != 0 && percent_discount.length() > 0) {
                    discount_amount.setText(String.valueOf(Integer.parseInt(percent_discount.getText().toString()) * _subTotal / 100));
                    updateTotal();
                } else {
                    discount_amount.setText(percent_discount.getText().toString());
                    updateTotal();
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }


        });


        OuterlinearLayout.addView(innerLinearLayout);
        // The row is registered only after all its views are attached, so updateTotal can find
        // every id it looks up.
        listOfIds.add(productCount);


        updateTotal();
        productCount++;

    }

    /**
     * Recomputes every figure from the screen: it sums the line totals of the listed rows,
     * subtracts the discount, adds GST on the discounted amount, then subtracts the payments.
     * Example: line totals 150 and 50 give 200, a discount of 20 leaves 180, a rate of 18 adds
     * 32.4 for a total of 212.4, and 100 paid leaves a balance of 112.4. Results are cached for
     * submitData.
     */
    private void updateTotal() {
        float tempTotal = 0;
        for (Integer element : listOfIds) {

            EditText e = (EditText) findViewById(element * 10 + 4);
            try {
                tempTotal += Float.parseFloat(e.getText().toString());
            } catch (NumberFormatException notANumber) {
                // an empty or unfinished line total counts as nothing until it is a number
            }

        }
        subtotal.setText(String.valueOf(tempTotal));
        _subTotal = tempTotal;
        // An empty discount field counts as zero; in percent mode this field already holds the
        // converted amount, not the percentage.
        if (!discount_amount.getText().toString().matches(""))
            _discount = Float.parseFloat(discount_amount.getText().toString());
        else
            _discount = 0f;
        // No rate is mapped until GetGst has filled the spinner, and until then the rate is 0.
        String gstRate = gst_spin_spinnerMap.get(gst_spin.getSelectedItemPosition());
        vat_percent = gstRate == null ? 0f : Float.parseFloat(gstRate);
        _balance = _subTotal - _discount;
        _gst = (_balance * vat_percent / 100);
        tax_amount.setText(_gst.toString());
        _balance = _balance + _gst;


        // Reset before summing so that removed payment rows stop counting.
        total_paid = 0;
        Iterator it = payment_amount.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            total_paid += Integer.valueOf(pair.getValue().toString());


        }

        total.setText(String.valueOf(_balance));
        paid.setText(total_paid.toString());

        balance.setText(String.valueOf(_balance - total_paid));
    }


    /**
     * Copies the customer returned by AddCustomer (request code 2) into the form; a cancelled
     * screen changes nothing. customer_id goes back to "0", so the bill is not linked to an
     * earlier search pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 2) {

            String getName = data.getStringExtra("name");
            String getPhone = data.getStringExtra("phone");
            String getVat = data.getStringExtra("vat");
            String getTin = data.getStringExtra("tin");
            String getAddress = data.getStringExtra("address");

            name.setText(getName);
            phone.setText(getPhone);
            cstVat.setText(getVat);
            tin.setText(getTin);
            address.setText(getAddress);
            customer_id = "0";

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Posts the bill built by submitData. A reply with status "1" stores the returned bill id and
     * opens InvoiceActivity; any other outcome shows a failure dialog. A progress dialog stays up
     * for the whole request.
     */
    class RetrieveFeedTask extends AsyncTask<String, String, Message> {

        private Exception exception;
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage("Loading...");
            pd.show();
        }

        /**
         * Writes urlParameters as a form body and reads the whole reply. Any exception, whether
         * from the network, an HTTP error status or JSON mapping, is printed and turned into a
         * null result, which onPostExecute treats as failure.
         */
        protected Message doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {

                URL url = new URL("https://pos-api.example/pos/api.php?action=generate_bill");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Every free-text value went through encode and the numbers are plain ASCII, so
                // this byte count matches what writeBytes sends at one byte per character.
                connection.setRequestProperty("Content-Length", "" +
                        Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();


                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                // Lines are joined with carriage returns, which JSON parsing treats as whitespace.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }

                ObjectMapper mapper = new ObjectMapper();
                // Unknown properties are ignored and names are matched regardless of case, so
                // extra or differently cased server fields still map onto Message.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

                Message message;

                message = mapper.readValue(response.toString(), Message.class);


                rd.close();
                return message;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }


        }

        protected void onPostExecute(final Message message) {

            // Only status "1" counts as success; a null message or any other status leads to the
            // failure dialog.
            if (message != null && message.status.equals("1")) {

                Toast.makeText(MainActivity.this, "Invoice Created Successfully", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(MainActivity.this, InvoiceActivity.class);
                startActivity(intent);
                // The returned bill id is saved under "bill_id" in preferences, then this screen
                // finishes.
                SharedPreferencesStored.getInstance(MainActivity.this).putString("bill_id", message.getBill_id());
                finish();
            } else {


                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Bill Generation Failed!")
                        .setMessage("Error generating bill.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the dialog also closes this screen, which discards
                                // the entered bill.
                                finish();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }


            super.onPostExecute(message);
            // Dismissed last, after the success or failure response has been started.
            if (pd != null) {
                pd.dismiss();
            }

        }
    }


    /**
     * Loads the GST rates. onPreExecute replaces urlParameters with just the admin id,
     * doInBackground posts it and maps the JSON array to Gst[], and onPostExecute fills gst_spin
     * and gst_spin_spinnerMap with each entry's percent string. On failure the spinner stays empty
     * and updateTotal keeps using a rate of 0.
     */
    class GetGst extends AsyncTask<String, String, Gst[]> {

        private Exception exception;
        ProgressDialog pd;
        Gst[] exp;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage("Logging in...");
            pd.show();
            // urlParameters is overwritten here; submitData rebuilds it from scratch before each
            // bill post.
            urlParameters = "";

            urlParameters += "&admin_id=" + encode(SharedPreferencesStored.getInstance(MainActivity.this).getString("admin_id"));
        }

        protected Gst[] doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {

                URL url = new URL("https://pos-api.example/pos/api.php?action=get_gst&");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" +
                        Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();


                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while ((line = rd.readLine()) != null) {

                    response.append(line);
                    response.append('\r');
                }

                ObjectMapper mapper = new ObjectMapper();
                // Unknown fields in each rate object are ignored.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);


                exp = mapper.readValue(response.toString(), Gst[].class);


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

        protected void onPostExecute(Gst[] expe) {

            super.onPostExecute(expe);
            if (pd != null) {
                pd.dismiss();
            }
            // A null result, from any error in doInBackground, leaves the spinner and the map
            // untouched.
            if (expe != null) {
                String[] spinnerArray = new String[expe.length];
                for (int i = 0; i < expe.length; i++) {

                    // Position i holds the same percent string in the map and in the adapter,
                    // which is how updateTotal turns the selected position into a rate.
                    gst_spin_spinnerMap.put(i, expe[i].getGst_percent());
                    spinnerArray[i] = expe[i].getGst_percent();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this,
                        android.R.layout.simple_spinner_item, spinnerArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                gst_spin.setAdapter(adapter);

                // Makes the first rate the default selection, which updateTotal reads the next
                // time it runs.
                gst_spin.setSelection(0, true);



            }


        }
    }
}
