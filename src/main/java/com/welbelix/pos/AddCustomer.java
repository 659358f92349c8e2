/*
 * Collects a new customer's name, phone, VAT, TIN and address and hands them back to the activity
 * that opened this screen, with no network call. Save requires only a name. It then packs each
 * field as a string extra under the keys "name", "phone", "vat", "tin" and "address", sets
 * RESULT_OK and finishes, so the caller reads them in its activity-result callback.
 */
package com.welbelix.pos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class AddCustomer extends AppCompatActivity {

    EditText name, phone, vat, tin, address;
    Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);

        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        vat = (EditText) findViewById(R.id.vat);
        tin = (EditText) findViewById(R.id.tin);
        address = (EditText) findViewById(R.id.address);
        save = (Button) findViewById(R.id.save);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name.getText().toString().isEmpty()) {
                    Toast.makeText(AddCustomer.this, "Please enter customer name", Toast.LENGTH_LONG).show();
                    return;
                }
                // Empty optional fields are still put in as empty strings, so the caller finds
                // every key present.
                Intent intent = new Intent();
                intent.putExtra("name", name.getText().toString());
                intent.putExtra("phone", phone.getText().toString());
                intent.putExtra("vat", vat.getText().toString());
                intent.putExtra("tin", tin.getText().toString());
                intent.putExtra("address", address.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
