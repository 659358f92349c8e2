/*
 * Shows and edits the company settings for the stored admin_id. onCreate, when online, posts
 * admin_id to get_settings through GetSettings and fills seven text fields from the returned
 * SettingModel, and a failed load closes the screen. The save button runs senddata, which rebuilds
 * the shared urlParameters body from the fields and starts EditBranchDetails to post it to
 * edit_settings. A reply with status "1" opens FirstActivity and closes this screen, while other
 * replies and failures only show a toast. Both tasks read urlParameters on their worker thread, so
 * it must be set before each execute call.
 */
package com.welbelix.pos;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class EditSettingActivity extends AppCompatActivity {

    /**
     * admin_id comes from storage in onCreate and is the only parameter of the load request.
     * urlParameters is the request body shared by both tasks and is rewritten before each one
     * starts.
     */
    String admin_id; String urlParameters="";
    /**
     * Filled by GetSettings after a successful load and read back by senddata.
     */
    EditText company_name,company_address,tel_no,mob_no,email_id,tin_no,gst_no;
    String branch_id;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_setting);

        getIntent();

        company_name= (EditText)findViewById(R.id.company_name);
        company_address= (EditText)findViewById(R.id.company_address);
        tel_no= (EditText)findViewById(R.id.tel_no);
        mob_no= (EditText)findViewById(R.id.mob_no);
        email_id= (EditText)findViewById(R.id.email_id);
        tin_no= (EditText)findViewById(R.id.tin_no);
        gst_no= (EditText)findViewById(R.id.gst_no);

        admin_id = SharedPreferencesStored.getInstance(this).getString("admin_id");

        saveButton = (Button)findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                senddata();

            }
        });

        // The load starts only when online. Offline, only a toast is shown and the fields keep
        // whatever the layout gives them.
        if(Utility.isOnline(this)){
            urlParameters = "";
            // The load body is just the admin id, for example "&admin_id=3" for id 3.
            urlParameters = urlParameters + "&admin_id="+admin_id;
            GetSettings getSettings = new GetSettings();
            getSettings.execute();}
        else
        {
            Toast.makeText(this,"Please connect to internet",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Fetches the current settings for admin_id from get_settings and parses the reply into a
     * SettingModel, or returns null on any exception.
     */
    class GetSettings extends AsyncTask<String, String, SettingModel> {
        private Exception exception;
        ProgressDialog pd;
        SettingModel result;

        /**
         * Runs on the UI thread before the request, so the dialog covers the whole load.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(EditSettingActivity.this);
            pd.setMessage("Logging in...");
            pd.show();
        }

        protected SettingModel doInBackground(String... urls) {





            HttpURLConnection connection = null;
            try {
                URL url = new URL("https://pos-api.example/api.php?action=get_settings&");
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                // The length comes from the string writeBytes sends below, so urlParameters must
                // already hold the load body.
                connection.setRequestProperty("Content-Length", "" +
                        Integer.toString(urlParameters.getBytes().length));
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
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String line;
                // Lines are joined with '\r', which the JSON parser skips as whitespace.
                while((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }

                ObjectMapper mapper = new ObjectMapper();
                // Reply fields that SettingModel does not map are ignored rather than failing the
                // parse.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                result = mapper.readValue(response.toString(), SettingModel.class);
                rd.close();
                return result;

            } catch (Exception e) {

                // Any failure, whether network, HTTP error status or bad JSON, becomes a null
                // result.
                e.printStackTrace();
                return null;
            } finally {
                if(connection != null) {
                    connection.disconnect();
                }
            }
        }

        protected void onPostExecute(SettingModel feed) {
            super.onPostExecute(feed);

            // onPreExecute always runs before this method, so pd is set here.
            pd.dismiss();
            if(feed!=null) {

                // Only status "1" copies the seven values from feed.getSetting() into the fields.
                // Any other status leaves the fields unchanged and the screen open.
                if (feed.getStatus().equals("1"))
                {
                    company_name.setText(feed.getSetting().getCompany_name());
                    company_address.setText(feed.getSetting().getCompany_address());
                    tel_no.setText(feed.getSetting().getTel_no());
                    mob_no.setText(feed.getSetting().getMob_no());
                    email_id.setText(feed.getSetting().getEmail_id());
                    tin_no.setText(feed.getSetting().getTin_no());
                    gst_no.setText(feed.getSetting().getGst_no());


                }

            }
            else
            {
                // blank fields would be saved over the stored settings
                Toast.makeText(EditSettingActivity.this, "Problem loading Settings", Toast.LENGTH_SHORT).show();
                finish();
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
     * Builds the save body with a leading '&', admin_id first and then the seven fields. For
     * example, id 3 and company "A/B Ltd" give "&admin_id=3&company_name=A%2FB+Ltd&..."
     */
    private void senddata()
    {
        urlParameters = "";
        urlParameters = urlParameters + "&admin_id="+admin_id;
        urlParameters = urlParameters + "&company_name="+ encode(company_name.getText().toString());
        urlParameters = urlParameters + "&company_address="+ encode(company_address.getText().toString());
        urlParameters = urlParameters + "&tel_no="+encode(tel_no.getText().toString()) ;
        urlParameters = urlParameters + "&mob_no="+encode(mob_no.getText().toString());
        urlParameters = urlParameters + "&email_id="+ encode(email_id.getText().toString());
        urlParameters = urlParameters + "&tin_no="+ encode(tin_no.getText().toString());
        urlParameters = urlParameters + "&gst_no="+ encode(gst_no.getText().toString());



        // Offline, nothing is sent and the edited fields stay on screen.
        if(Utility.isOnline(this)){
            EditBranchDetails retrieveFeed = new EditBranchDetails();
            retrieveFeed.execute();}
        else
        {
            Toast.makeText(this,"Please connect to internet",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Posts the edited settings to edit_settings and parses the reply into a Message, with null
     * standing for any exception in the request.
     */
    class EditBranchDetails extends AsyncTask<String, String, Message> {
        private Exception exception;
        ProgressDialog pd;
        Message result;

        /**
         * Shown before the request starts and dismissed in onPostExecute.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(EditSettingActivity.this);
            pd.setMessage("Logging in...");
            pd.show();
        }

        protected Message doInBackground(String... urls) {





            HttpURLConnection connection = null;
            try {
                URL url = new URL("https://pos-api.example/api.php?action=edit_settings&");
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                // Uses the save body that senddata built just before execute.
                connection.setRequestProperty("Content-Length", "" +
                        Integer.toString(urlParameters.getBytes().length));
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
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String line;
                // Lines are rejoined with '\r', which does not affect JSON parsing.
                while((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }

                ObjectMapper mapper = new ObjectMapper();
                // Unknown reply fields are skipped instead of failing the parse.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                result = mapper.readValue(response.toString(), Message.class);
                rd.close();
                return result;

            } catch (Exception e) {

                // Every caught failure is reported to onPostExecute as null.
                e.printStackTrace();
                return null;
            } finally {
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

                // Status "1" shows a success toast and falls through to navigation. Any other
                // status shows the server message and returns, so the user stays on the form.
                if (feed.getStatus().equals("1"))
                {
                    Toast.makeText(EditSettingActivity.this, "Settings updated successfully.", Toast.LENGTH_SHORT).show();

                }
                else
                {
                    Toast.makeText(EditSettingActivity.this, feed.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // After a successful save, FirstActivity starts and this screen finishes, so going
                // back from FirstActivity does not return to the form.
                Intent i = new Intent(EditSettingActivity.this, FirstActivity.class);
                startActivity(i);
                finish();


            }

            else
            {
                // A null feed comes from a caught exception, and the form stays open with the
                // user's edits for another try.
                Toast.makeText(EditSettingActivity.this, "Problem updating Settings", Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Only calls the default handling, which closes the screen without saving.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
