/*
 * Lets a user set a new password. The save button checks that both entries match and that the
 * device is online, then builds a form-encoded body from the password and a stored admin_id_fp
 * value and runs SetNewPassword. That task shows a progress dialog, posts the body to the
 * set_new_password action on a background thread and parses the JSON reply into a RegisterModel.
 * On status "1" it promotes admin_id_fp to admin_id, clears admin_id_fp and returns to
 * FirstActivity; otherwise it shows an error toast.
 */
package com.welbelix.pos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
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

public class NewPassword extends AppCompatActivity {
    EditText password1,password2;
    Button savepassword;
    String urlParameters = "";
    boolean usernameAvailable = false;
    TextView goToLogin;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        password1= (EditText) findViewById(R.id.password1);
        password2 =(EditText) findViewById(R.id.password2);

        savepassword = (Button)findViewById(R.id.savepassword);

        savepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The check is exact string equality, so two empty fields count as matching and go
                // on to the online check.
                if (!password1.getText().toString().equals(password2.getText().toString()) )
                {
                    Utility.Toast_de(NewPassword.this, "Password mismatch");
                    return;
                }
                else if (!Utility.isOnline(NewPassword.this)) {
                    Toast.makeText(NewPassword.this, "Please connect to internet", Toast.LENGTH_LONG).show();
                    return;
                }
                else {
                    // urlParameters is an activity field that the task's background thread reads
                    // later, so it is reset and fully built here before execute() starts the task.
                    urlParameters = "";
                    // the password is form-encoded so characters like '&' or '=' stay part of it
                    urlParameters = urlParameters + "password=" + Uri.encode(password1.getText().toString());
                    urlParameters = urlParameters + "&admin_id=" + SharedPreferencesStored.getInstance(NewPassword.this).getString("admin_id_fp");
                    new SetNewPassword().execute();
                }
            }
        });
    }

    class SetNewPassword extends AsyncTask<String, String, RegisterModel>

    {
        ProgressDialog pd;

        private Exception exception;



        /**
         * This runs on the UI thread before doInBackground, so the dialog stays visible for the
         * whole request until onPostExecute dismisses it.
         */
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd = new ProgressDialog(NewPassword.this);
            pd.setMessage("Logging in...");
            pd.show();

        }

        @Override
        protected RegisterModel doInBackground(String... params)
        {
            RegisterModel result = null;
            HttpURLConnection connection = null;
            try {

                URL url = new URL("https://posvendor.example/pos/api.php?action=set_new_password");

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setUseCaches (false);
                connection.setDoInput (true);
                connection.setDoOutput (true);


                //Send request
                DataOutputStream wr = new DataOutputStream (
                        connection.getOutputStream ());
                wr.writeBytes (urlParameters);
                wr.flush ();
                wr.close ();


                // Reading the input stream sends the request and waits for the reply; an HTTP
                // status of 400 or above makes getInputStream throw, which lands in the catch and
                // leaves the result null.
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while((line = rd.readLine()) != null) {
                    response.append(line);
                    // Lines are rejoined with '\r', which the JSON parser treats as whitespace, so
                    // replies spanning several lines still parse.
                    response.append('\r');
                }
                // JSON parsing
                ObjectMapper mapper = new ObjectMapper();
                // Properties in the reply that RegisterModel lacks are ignored instead of failing
                // the parse.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                result = mapper.readValue(response.toString(), RegisterModel.class);
                rd.close();
                return result;
            }
            catch (Exception e) {
                // Any failure, from connecting to parsing, is only logged; result stays null, and
                // onPostExecute reports that as a server error.
                e.printStackTrace();
            }
            finally {
                // The finally block also runs after the return inside try, so the connection is
                // released on both success and failure.
                if (connection != null) {
                    connection.disconnect();
                }

            }
            return result;
        }
        protected void onPostExecute(RegisterModel registerModel)
        {
            super.onPostExecute(registerModel);
            if (registerModel != null)
            {
                // Only a status of exactly "1" counts as success; every other value goes to the
                // else branch.
                if (registerModel.getStatus().equals("1"))
                {
                    Utility.Toast_de(NewPassword.this, "Password Changed Successfully");

                    // The id held under admin_id_fp becomes the saved admin_id, and admin_id_fp is
                    // then blanked so the pending value is not reused.
                    SharedPreferencesStored.getInstance(NewPassword.this).putString("admin_id", SharedPreferencesStored.getInstance(NewPassword.this).getString("admin_id_fp"));
                    SharedPreferencesStored.getInstance(NewPassword.this).putString("admin_id_fp", "");
                    Intent intent = new Intent(NewPassword.this, FirstActivity.class);
                    // CLEAR_TOP removes any activities above an existing FirstActivity in the
                    // task, and finish() removes this screen, so back does not return to the
                    // password form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }
                else
                {
                    Toast.makeText(NewPassword.this, "Phone no already in use", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Utility.Toast_de(NewPassword.this, "Server Error.");
            }
            if (pd != null) {
                pd.dismiss();
            }
        }
    }
}
