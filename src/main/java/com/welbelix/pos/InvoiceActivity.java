/*
 * Loads one invoice from a server, shows it on screen and turns it into plain-text receipt lines
 * that can be sent to a Bluetooth printer. onCreate POSTs the stored bill and admin ids through
 * GetBillDetails, whose onPostExecute fills the header views, adds one table row per item and
 * builds the header, content and footer strings. Printing starts in print(), which gets the
 * default adapter and opens DeviceListActivity; the picked address returns in onActivityResult and
 * is handed to btPrintService. When that service reports a connected device name through mHandler,
 * printESCP sends whatever receipt text has been built so far. The service itself is created in
 * setupComm, from onStart once the adapter is set and Bluetooth is on, or after the enable request
 * succeeds.
 */
package com.welbelix.pos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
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

public class InvoiceActivity extends Activity {


    // Debugging
    private static final String TAG = "btprint";
    /**
     * Gates all the debug logging below; with false, only the unconditional log lines remain.
     */
    private static final boolean D = true;

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * These codes tell apart the two startActivityForResult calls when their results reach
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    // Layout Views
    private EditText mRemoteDevice;
    Button mConnectButton;
    Button mBtnScan = null;

    /**
     * Created in setupComm and only touched by the handler, which clears it on connect and appends
     * sent and received text.
     */
    private ArrayAdapter<String> mConversationArrayAdapter;



    /**
     * Form body built on the UI thread in onCreate and read later by GetBillDetails on its
     * background thread.
     */
    String urlParameters = "";

    TextView invoice_id,bill_date,store_name,store_address,store_address_2,invoice_zip,phone,total_amount,gst,discount,paid,
            balance,grandtotal;
    TableLayout tableparent;
    /**
     * The three receipt parts that printESCPLocal joins; onPostExecute appends one line to content
     * per item and assigns header and footer.
     */
    String header = "", content = "", footer = "";

    Items[] items;


    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);

        invoice_id = (TextView) findViewById(R.id.invoice_id);
        bill_date = (TextView) findViewById(R.id.bill_date);
        store_name = (TextView) findViewById(R.id.store_name);
        store_address = (TextView) findViewById(R.id.store_address);
        store_address_2 = (TextView) findViewById(R.id.store_address_2);
        invoice_zip = (TextView) findViewById(R.id.invoice_zip);
        phone = (TextView) findViewById(R.id.phone);
        tableparent = (TableLayout) findViewById(R.id.tableparent);
        total_amount = (TextView) findViewById(R.id.total_amount);
        gst = (TextView) findViewById(R.id.gst);
        discount = (TextView) findViewById(R.id.discount);
        paid = (TextView) findViewById(R.id.paid);
        balance = (TextView) findViewById(R.id.balance);
        grandtotal = (TextView) findViewById(R.id.grandtotal);



        // When offline nothing is requested, so the views keep their layout text and the receipt
        // strings stay empty.
        if (Utility.isOnline(InvoiceActivity.this)) {
            urlParameters = "";
            // Stored values are appended as they are; for example bill_id 42 and admin_id 7 give
            // "bill_id=42&admin_id=7".
            urlParameters += "bill_id=" + SharedPreferencesStored.getInstance(this).getString("bill_id");
            urlParameters += "&admin_id=" + SharedPreferencesStored.getInstance(this).getString("admin_id");
            new GetBillDetails().execute();
        } else {
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }
    public void share(View view){
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT,"POS-Store");
            // store_name is filled only after the invoice loads, so sharing earlier sends the
            // layout's default text.
            String sAux = store_name.getText().toString()+"\nPlease find your Bill below \n\n";
            sAux = sAux + "https://pos-server.example/pos/invoices/"+SharedPreferencesStored.getInstance(this).getString("guid")+"/"
                    +SharedPreferencesStored.getInstance(this).getString("bill_id")+".pdf";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "choose one"));
        } catch(Exception e) {
            e.toString();
        }
    }

    public void createNewInvoice(View view) {
       Intent intent = new Intent(this,MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it, this one included, are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void gohome(View view) {
        Intent intent = new Intent(this,FirstActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void print(View view) {

        // The address field is looked up here because only the printing path reads it;
        // onActivityResult writes the picked address into it.
        mRemoteDevice = (EditText) findViewById(R.id.remote_device);
        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Show a message if Bluetooth isn't available on this device
        if (mBluetoothAdapter == null) {
            // getDefaultAdapter returns null when the device has no Bluetooth adapter, so printing
            // stops here.
            Toast.makeText(InvoiceActivity.this, "Please turn on bluetooth to connect to printer", Toast.LENGTH_LONG).show();
            return;
        } else {
            // The adapter is now set, which lets a later onStart ask for Bluetooth and create the
            // print service.
            startDiscovery();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (D)
            Log.e(TAG, "++ ON START ++");

        // If Bluetooth is not on, request that it be enabled.
        // setupComm() will then be called during onActivityResult
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                // Otherwise, setup the btPrintService layer
            } else {
                // The null check keeps a single service; another setupComm would replace both the
                // service and the conversation adapter.
                if (btPrintService == null)
                    setupComm();
                Toast.makeText(this, "starting print service...", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the print service so its connection does not outlive the activity.
        if (btPrintService != null) btPrintService.stop();
        if (D) Log.e(TAG, "--- ON DESTROY ---");
    }

    /**
     * A no-argument Handler binds to the Looper of the thread creating the activity, the main
     * thread, so the cases below may touch views and show toasts.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            byte[] readBuf;
            String readMessage;
            byte[] writeBuf;
            String writeMessage;
            switch (msg.what) {
                case msgTypes.MESSAGE_INFO: {
                    String szInfo = msg.getData().getString(msgTypes.INFO);

                    // When the string is empty the same key is read again as an int, giving text
                    // such as "int: 5".
                    if (szInfo.length() == 0)
                        szInfo = String.format("int: %d", msg.getData().getInt(msgTypes.INFO));

                    Log.i(TAG, "handleMessage: INFO: " + szInfo);
                }
                break;
                case msgTypes.MESSAGE_STATE_CHANGE:
                    if (D)
                        Log.i(TAG, "handleMessage: MESSAGE_STATE_CHANGE: " + msg.arg1);

                    // setConnectState returns on every value, so state changes are only logged and
                    // acted on below.
                    setConnectState(msg.arg1);

                    // The numbers follow the print service's states: 0 none, 1 listen, 2
                    // connecting, 3 connected, 4 disconnected, the same 3 that printESCP and
                    // connectToDevice test.
                    switch (msg.arg1) {
                        case 3: { // connected
                            // Each new connection starts with an empty conversation list.
                            mConversationArrayAdapter.clear();
                            if (D)
                                Log.i(TAG, "handleMessage: STATE_CONNECTED: " + mConnectedDeviceName);
                        }
                        break;
                        case 2: { // connecting
                            if (D)
                                Log.i(TAG, "handleMessage: STATE_CONNECTING: " + mConnectedDeviceName);
                        }
                        break;
                        case 4: // disconnected
                            if (D)
                                Log.i(TAG, "handleMessage: STATE_DISCONNECTED");
                            break;
                        case 1: { // listen
                            if (D)
                                Log.i(TAG, "handleMessage: STATE_LISTEN");
                        }
                        break;
                        case 0: { // none
                            if (D)
                                Log.i(TAG, "handleMessage: STATE_NONE: not connected");
                        }
                        break;

                    }
                    break;
                case msgTypes.MESSAGE_WRITE:
                    writeBuf = (byte[]) msg.obj;
                    // construct a string from the buffer
                    writeMessage = new String(writeBuf);
                    mConversationArrayAdapter.add("Me:  " + writeMessage);
                    break;
                case msgTypes.MESSAGE_READ:
                    readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    readMessage = new String(readBuf, 0, msg.arg1);
                    mConversationArrayAdapter.add(mConnectedDeviceName + ":  " + readMessage);
                    break;

                case msgTypes.MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(msgTypes.DEVICE_NAME);
                    if (D)
                        Log.i(TAG, "handleMessage: CONNECTED TO: " + msg.getData().getString(msgTypes.DEVICE_NAME));
                    printESCP();
                    break;

                case msgTypes.MESSAGE_TOAST:
                    // The application context is used, so the toast does not depend on this
                    // activity's window.
                    Toast toast = Toast.makeText(getApplicationContext(), msg.getData().getString(msgTypes.TOAST), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    if (D)
                        Log.i(TAG, "handleMessage: TOAST: " + msg.getData().getString(msgTypes.TOAST));
                    break;

            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (D)
            Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BluetoothDevice object
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    // mRemoteDevice was found in print() before DeviceListActivity was opened, so
                    // it is set by the time this result arrives.
                    mRemoteDevice.setText(device.getAddress());
                    // If btPrintService has not been created yet, this call does nothing and no
                    // print follows.
                    connectToDevice(device);
                }

                // Cleared for every result, cancel included, so the next print tap can open the
                // device list again.
                bDiscoveryStarted = false;
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    if (D)
                        Log.i(TAG, "onActivityResult: resultCode==OK");
                    // Bluetooth is now enabled, so set up a session
                    if (D)
                        Log.i(TAG, "onActivityResult: starting setupComm()...");
                    setupComm();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    if (D)
                        Log.d(TAG, "onActivityResult: BT not enabled");
                    // Refusing to enable Bluetooth closes the invoice screen.
                    finish();
                }
        }
    }


    /**
     * Stops a second tap from opening another device list while one pick is pending;
     * onActivityResult clears it.
     */
    boolean bDiscoveryStarted = false;

    void startDiscovery() {
        if (!bDiscoveryStarted) {
            bDiscoveryStarted = true;

            Intent serverIntent = new Intent(InvoiceActivity.this, DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);

        }
    }

    BluetoothAdapter mBluetoothAdapter = null;
    btPrintFile btPrintService = null;

    /**
     * Sends the receipt only with a service in state 3; otherwise it returns and nothing is
     * retried.
     */
    void printESCP() {
        if (btPrintService == null)
            return;

        // only print while connected
        if (btPrintService.getState() != 3)
            return;

        String msg = printESCPLocal();

        // getBytes uses the default charset, and the text is sent as plain bytes with no printer
        // control codes added.
        byte[] os = msg.getBytes();

        btPrintService.write(os);
    }

    /**
     * Returns the three receipt parts joined; content holds one line per invoice item.
     */
    public String printESCPLocal() {

        return header + content + footer;
    }

    private void setupComm() {
        mConversationArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);

        if (D) Log.d(TAG, "setupComm()");

        // Initialize the btPrintService to perform bluetooth connections
        btPrintService = new btPrintFile(this, mHandler);

        if (btPrintService == null)
            Log.e(TAG, "btPrintService init() failed");

    }

    /**
     * Every value falls to the default case and returns, so calls to it have no effect.
     */
    void setConnectState(Integer iState) {
        switch (iState) {
            default:
                return;
        }
    }


    /**
     * Works from the address typed into the field: when connected it stops the service, otherwise
     * it normalises the address and connects.
     */
    void connectToDevice() {
        String remote = mRemoteDevice.getText().toString();

        if (remote.length() == 0)
            return;

        // 3 = connected, 4 = disconnected
        if (btPrintService.getState() == 3) {
            btPrintService.stop();

            setConnectState(4);

        } else {
            String sMacAddr = remote;

            // insert colons into a bare 12-digit MAC address
            if (!sMacAddr.contains(":") && sMacAddr.length() == 12) {
                char szTBuf[] = new char[17];
                int idx = 0;

                for (int i = 0; i < 12; i += 2) {
                    sMacAddr.getChars(i, i + 2, szTBuf, idx);
                    idx += 2;
                    // After the sixth pair idx is 17, so no colon follows it and the 17-character
                    // buffer is exactly full.
                    if (idx < 17)
                        szTBuf[idx++] = ':';
                }

                sMacAddr = new String(szTBuf);
            }

            BluetoothDevice btMacDev = null;

            try {
                // Get the BluetoothDevice object
                btMacDev = mBluetoothAdapter.getRemoteDevice(sMacAddr);
            } catch (Exception e) {

            }

            if (btMacDev != null) {
                // Attempt to connect to the device
                btPrintService.connect(btMacDev);
            }
        }
    }

    /**
     * The chosen device is passed to connect only when both the device and the service exist;
     * otherwise the call does nothing.
     */
    void connectToDevice(BluetoothDevice btMacDev) {
        // the print service is set up only once Bluetooth is on (onStart or REQUEST_ENABLE_BT)
        if (btMacDev != null && btPrintService != null) {
            btPrintService.connect(btMacDev);
        }
    }

    /**
     * Set by MESSAGE_DEVICE_NAME and used in logs and as the prefix of received lines; null until
     * a device reports.
     */
    private String mConnectedDeviceName = null;

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground POSTs the form and
     * parses the reply into an InvoiceModel or null, and onPostExecute fills the screen and
     * receipt from it.
     */
    class GetBillDetails extends AsyncTask<String, String, InvoiceModel> {
        private Exception exception;
        ProgressDialog pd;InvoiceModel exp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(InvoiceActivity.this);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected InvoiceModel doInBackground(String... urls) {
            URL url;
            HttpURLConnection connection = null;
            try {
                //Create connection
                url = new URL("https://pos-server.example/pos/api.php?action=get_invoice_details&");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                // For ASCII parameters this length equals the number of bytes writeBytes sends.
                connection.setRequestProperty("Content-Length",
                        "" + Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");

                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                //Send request
                DataOutputStream wr = new DataOutputStream(
                        connection.getOutputStream());
                // writeBytes writes each char as a single byte.
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();
                //Get Response
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                // readLine strips line endings, so a '\r' is put back after each line; for JSON
                // this is just whitespace.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                ObjectMapper mapper = new ObjectMapper();
                // Fields in the reply that InvoiceModel does not declare are ignored instead of
                // failing the parse.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                exp = mapper.readValue(response.toString(), InvoiceModel.class);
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

        @Override
        protected void onPostExecute(InvoiceModel invoice) {
            super.onPostExecute(invoice);

            // The dialog is closed before the result is checked, so it also goes away on failure.
            if(pd != null)
                pd.dismiss();
            if(invoice != null) {
                invoice_id.setText(invoice.getInvoice_no());
                bill_date.setText(invoice.getBill_date());
                store_name.setText(invoice.getBranch().getBranch_name());
                store_address.setText(invoice.getBranch().getAddress());
                store_address_2.setText(invoice.getBranch().getCity() + "," + invoice.getBranch().getState());
                invoice_zip.setText(invoice.getBranch().getCountry() + " - " + invoice.getBranch().getZip());
                phone.setText(invoice.getBranch().getPhone());
                // Each item gets an inflated table row on screen and one fixed-width line in the
                // receipt content.
                for(int i=0; i<invoice.getItems().length; i++){
                    LayoutInflater Layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    TableRow row = (TableRow) Layoutinflater.inflate(R.layout.invoice_item_layout, null);
                    TextView product_name = (TextView) row.findViewById(R.id.product_name);
                    TextView quantity = (TextView) row.findViewById(R.id.quantity);
                    TextView rate = (TextView) row.findViewById(R.id.rate);
                    TextView amount = (TextView) row.findViewById(R.id.amount);
                    product_name.setTextColor(getResources().getColor(R.color.black));
                    quantity.setTextColor(getResources().getColor(R.color.black));
                    rate.setTextColor(getResources().getColor(R.color.black));
                    amount.setTextColor(getResources().getColor(R.color.black));
                    product_name.setText(invoice.getItems()[i].getProduct_name());
                    quantity.setText(invoice.getItems()[i].getProduct_quantity());
                    rate.setText(invoice.getItems()[i].getProduct_price());
                    amount.setText(invoice.getItems()[i].getProduct_total_price());
                    tableparent.addView(row);
                    // Names are cut or padded to 9 characters: "Tea" becomes "Tea" plus 6 spaces,
                    // while "Chocolate Cake" becomes "Chocolate".
                    if(product_name.getText().length() >= 9) {
                        content += product_name.getText().subSequence(0,Math.min(product_name.getText().length(), 9));
                    } else {
                        int x = 9 - product_name.getText().length();
                        content += product_name.getText()+"";
                        for(int j=0;j<x;j++) {
                            content += " ";
                        }
                    }
                    content += "  ";
                    // Rate is cut or padded to 7 characters, so "12.50" gets 2 trailing spaces and
                    // the line reads "Tea" padded to 9, two spaces, "12.50  ", two spaces,
                    // quantity, two spaces, amount.
                    if(rate.getText().length() >= 7) {
                        content += rate.getText().subSequence(0, Math.min(rate.getText().length(), 7));
                    } else {
                        int x = 7 - rate.getText().length();
                        content += rate.getText()+"";
                        for(int j=0;j<x;j++) {
                            content += " ";
                        }
                    }
                    // Quantity and amount are appended at their natural width, and each item line
                    // ends with a newline.
                    content += "  "+quantity.getText()+"  "+amount.getText()+"\n";
                }
                total_amount.setText(invoice.getTotal_price());
                // An empty VAT value is shown on screen as "0".
                if(invoice.getVat_on_price().equals("")) {
                    gst.setText("0");
                } else {
                    gst.setText(invoice.getVat_on_price());
                }
                if(invoice.getOther_option_value().equals("")) {
                    discount.setText("0");
                } else {
                    discount.setText(invoice.getTotal_discount());
                }
                paid.setText(invoice.getPaid_total());
                balance.setText(invoice.getBalance_left());
                grandtotal.setText(invoice.getGrand_total_price());
                // Built from the view texts just set, so the printed header matches the screen; it
                // ends with the column titles and a 32-dash rule.
                header =  invoice_id.getText().toString()+"     "+bill_date.getText().toString()+"\n"+store_name.getText().toString()
                        +"   \n"+store_address.getText().toString()+"   \n"+store_address_2.getText().toString()+"   \n"+
                        invoice_zip.getText().toString()+"   \n"+phone.getText().toString()+"   \n"+
                        "Name       Rate      Qty     Amt\n--------------------------------\n";
                // The footer uses the raw model values rather than the "0" shown on screen, so an
                // empty VAT prints as nothing after the label; it ends with blank lines.
                footer = "--------------------------------\n\n"+"Total Amount = "+invoice.getTotal_price()+"\n"+
                        "Discount = "+invoice.getOther_option_value()+"\nGSTIN    = "+invoice.getVat_on_price()+"\nBalance  = "+
                        invoice.getBalance_left()+
                        "\n\n           Thank you.           \n\n       Powered By Acme Software\n\n\n\n";
                pd.dismiss();
            } else {
                // On failure the receipt strings keep their previous contents.
                Toast.makeText(getApplicationContext(), "Error fetching invoice details.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
