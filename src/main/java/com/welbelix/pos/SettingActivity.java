/*
 * Loads the company settings from the server and shows them, and can also post a branch edit.
 * onCreate binds the text views, reads admin_id from shared preferences and points the save button
 * at EditSettingActivity. When online, it builds a form body into urlParameters and runs
 * GetSettings, which posts it, parses the JSON reply into a SettingModel and fills the views back
 * on the UI thread. senddata follows the same pattern with EditBranchDetails, which opens
 * AddBranchActivity once a reply parses. Both tasks read the shared urlParameters field when they
 * send, so it must be assigned before execute is called.
 */
package com.welbelix.pos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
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

public class SettingActivity extends AppCompatActivity {

    /**
     * Filled by GetSettings.onPostExecute only when the reply status is "1"; otherwise they keep
     * their layout text.
     */
    TextView company_name,company_address,tel_no,mob_no,email_id,tin_no,gst_no;
    /**
     * admin_id goes into every request body; branch_id is read only by senddata.
     */
    String admin_id,branch_id;
    Button cancelButton,editButton;
    /**
     * Form-encoded request body shared by both tasks, built with a leading "&"; for example,
     * admin_id "7" gives "&admin_id=7".
     */
    String urlParameters = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getIntent();

        company_name= (TextView) findViewById(R.id.company_name);
        company_address= (TextView) findViewById(R.id.company_address);
        tel_no= (TextView) findViewById(R.id.tel_no);
        mob_no=(TextView)findViewById(R.id.mob_no);
        email_id= (TextView) findViewById(R.id.email_id);
        tin_no= (TextView) findViewById(R.id.tin_no);
        gst_no= (TextView) findViewById(R.id.gst_no);
        // Must be read before the request body is built below, since urlParameters embeds it.
        admin_id= SharedPreferencesStored.getInstance(SettingActivity.this).getString("admin_id");

        // The button with id save only opens the edit screen; nothing is posted from here.
        editButton= (Button) findViewById(R.id.save);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, EditSettingActivity.class);
                startActivity(intent);
            }
        });

        // Without a connection no task runs, so the fields keep their layout text and only the
        // toast appears.
        if (Utility.isOnline(SettingActivity.this)) {

            // Reset before appending so an earlier value of the shared field does not leak into
            // this request.
            urlParameters="";
            urlParameters=urlParameters+"&admin_id=" + admin_id;
            new GetSettings().execute();
        } else {
            Toast.makeText(SettingActivity.this,"Please connect to internet",Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Builds a body carrying both ids, such as "&admin_id=7&branch_id=3" for ids 7 and 3, then
     * posts it through EditBranchDetails when online.
     */
    private void senddata(){

        urlParameters = "";
        urlParameters = urlParameters+ "&admin_id=" + admin_id;
        urlParameters = urlParameters+ "&branch_id=" + branch_id;

        if (Utility.isOnline(SettingActivity.this)) {
            new EditBranchDetails().execute();
        } else {
            Toast.makeText(SettingActivity.this,"Please connect to internet",Toast.LENGTH_LONG).show();
        }

    }




    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Shows a progress dialog, posts urlParameters on a background thread, then fills the text
     * views from the parsed SettingModel.
     */
    class GetSettings extends AsyncTask<String, String, SettingModel> {
        private Exception exception;
        ProgressDialog pd;
        SettingModel exp;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SettingActivity.this);
            pd.setMessage("Logging in...");
            pd.show();

        }
        /**
         * The urls argument is ignored; the body comes from the activity's urlParameters field.
         */
        protected SettingModel doInBackground(String... urls) {
            HttpURLConnection connection = null;

            try {
                // Post data to send to server
                URL url = new URL("https://pos-backend.example/pos/api.php?action=get_settings&");

                // Open the connection
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length counts bytes in the default charset, while writeBytes below sends one
                // byte per char, so the two agree for ASCII parameters such as numeric ids.
                connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                // Output must be enabled before getOutputStream, or the body cannot be written.
                connection.setDoOutput(true);

                // Send the data to server
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                // Get response from server
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                // readLine strips line endings, so '\r' is appended in their place; the JSON
                // parser treats it as whitespace.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                ObjectMapper mapper = new ObjectMapper();
                // Extra keys in the reply are ignored instead of failing the parse.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                exp = mapper.readValue(response.toString(), SettingModel.class);

                rd.close();
                return exp;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on both the success and failure paths so the connection is released either
                // way.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Runs on the UI thread, so the views can be touched here. A non-null reply whose status
         * is not "1" leaves the fields unchanged and shows no message.
         */
        protected void onPostExecute(SettingModel expe) {
            super.onPostExecute(expe);
            pd.dismiss();
            if (expe != null) {
                if(expe.getStatus().equals("1")){

                    company_name.setText(expe.getSetting().getCompany_name());
                    company_address.setText(expe.getSetting().getCompany_address());
                    tel_no.setText(expe.getSetting().getTel_no());
                    mob_no.setText(expe.getSetting().getMob_no());
                    email_id.setText(expe.getSetting().getEmail_id());
                    tin_no.setText(expe.getSetting().getTin_no());
                    gst_no.setText(expe.getSetting().getGst_no());

                }

            } else {
                Toast.makeText(SettingActivity.this, "Problem loading Settings", Toast.LENGTH_SHORT).show();
            }

        }
    }




    /**
     * Same request flow as GetSettings, but posts to the edit_branch action and parses the reply
     * as a Message.
     */
    class EditBranchDetails extends AsyncTask<String, String, Message> {
        private Exception exception;
        ProgressDialog pd;
        Message exp;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SettingActivity.this);
            pd.setMessage("Logging in...");
            pd.show();

        }
        protected Message doInBackground(String... urls) {
            HttpURLConnection connection = null;

            try {
                // Post data to send to server
                URL url = new URL("https://pos-backend.example/pos/api.php?action=edit_branch&");

                // Open the connection
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // Send the data to server
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                // Get response from server
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                exp = mapper.readValue(response.toString(), Message.class);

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

        protected void onPostExecute(Message expe) {
            super.onPostExecute(expe);
            if(pd!=null){
                pd.dismiss();
            }
            if(expe!=null){

                // The toast appears only for status "1", but any parsed reply opens
                // AddBranchActivity, and finish() removes this screen from the back stack.
                if(expe.getStatus().equals("1")){
                    Toast.makeText(SettingActivity.this,"Store updated successfully.",Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(SettingActivity.this, AddBranchActivity.class);
                startActivity(intent);
                finish();

            }
            else Toast.makeText(SettingActivity.this,"Problem getting branch details",Toast.LENGTH_LONG).show();

        }
    }


}
