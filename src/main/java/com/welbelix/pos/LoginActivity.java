/*
 * Signs an admin in or starts password recovery, both by posting the username (and, for login, the
 * password) to the server and reading a RegisterModel back. Each click handler checks its fields
 * and connectivity, writes the form into urlParameters and starts a LoginTask with the action
 * name. The task posts that shared string off the main thread. On status "1" it either stores the
 * session ids and opens FirstActivity, or stores admin_id_fp and opens NewPassword.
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
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class LoginActivity extends AppCompatActivity {

    EditText username, password;
    Button login, forgot_password;
    /**
     * Shared between the click handlers and LoginTask. It must be set before execute, since
     * doInBackground reads it when it runs.
     */
    String urlParameters = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);
        forgot_password = (Button) findViewById(R.id.forgot_password);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (username.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter username and password", Toast.LENGTH_LONG).show();
                } else if (!Utility.isOnline(LoginActivity.this)) {
                    Toast.makeText(LoginActivity.this, "Please connect to internet", Toast.LENGTH_LONG).show();
                } else {
                    // Uri.encode escapes characters such as & and = so they cannot split the form
                    // fields.
                    urlParameters = "username=" + Uri.encode(username.getText().toString())
                            + "&password=" + Uri.encode(password.getText().toString());
                    new LoginTask().execute("login");
                }
            }
        });

        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (username.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter username", Toast.LENGTH_LONG).show();
                } else if (!Utility.isOnline(LoginActivity.this)) {
                    Toast.makeText(LoginActivity.this, "Please connect to internet", Toast.LENGTH_LONG).show();
                } else {
                    urlParameters = "username=" + Uri.encode(username.getText().toString());
                    new LoginTask().execute("forgot_password");
                }
            }
        });
    }

    class LoginTask extends AsyncTask<String, String, RegisterModel> {
        ProgressDialog pd;
        String action;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(LoginActivity.this);
            pd.setMessage("Logging in...");
            pd.show();
        }

        protected RegisterModel doInBackground(String... params) {
            // Kept so onPostExecute can tell a login answer from a forgot_password answer.
            action = params[0];
            try {
                String response = Utility.post("https://pos-backend.example/pos/api.php?action=" + action, urlParameters);
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                RegisterModel result = mapper.readValue(response, RegisterModel.class);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(RegisterModel result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            if (result == null) {
                Utility.Toast_de(LoginActivity.this, "Server Error.");
            } else if (!"1".equals(result.getStatus())) {
                Toast.makeText(LoginActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
            } else if (action.equals("login")) {
                // Later screens read these ids from SharedPreferencesStored;
                // GetSaleReportActivity, for example, sends admin_id with every request.
                SharedPreferencesStored.getInstance(LoginActivity.this).putString("admin_id", result.getAdmin_id());
                SharedPreferencesStored.getInstance(LoginActivity.this).putString("branch_id", result.getBranch_id());
                SharedPreferencesStored.getInstance(LoginActivity.this).putString("guid", result.getGuid());
                startActivity(new Intent(LoginActivity.this, FirstActivity.class));
                // finish removes the login screen so that pressing back does not return to it.
                finish();
            } else {
                // Stored under its own key so a recovery attempt does not overwrite the admin_id
                // of a signed-in session. This screen stays open beneath NewPassword.
                SharedPreferencesStored.getInstance(LoginActivity.this).putString("admin_id_fp", result.getAdmin_id());
                startActivity(new Intent(LoginActivity.this, NewPassword.class));
            }
        }
    }
}
