/*
 * Home screen of tiles, where each tile opens one screen of the app. tile looks up a layout by id
 * and gives it a click listener that starts the activity class passed with it. Adding a screen
 * takes one more tile call with a layout id from activity_first.
 */
package com.welbelix.pos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class FirstActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        tile(R.id.new_bill, MainActivity.class);
        tile(R.id.products, ProductManage.class);
        tile(R.id.masters, MasterManage.class);
        tile(R.id.reports, ReportManage.class);
        tile(R.id.expenses, GetExpensesActivity.class);
        tile(R.id.vendors, AddVendorActivity.class);
        tile(R.id.stores, AddBranchActivity.class);
        tile(R.id.return_product, ReturnProductActivity.class);
        tile(R.id.settings, SettingActivity.class);
    }

    /**
     * The screen class is final so the click listener can use it; each call makes its own
     * listener.
     */
    private void tile(int id, final Class<?> screen) {
        LinearLayout layout = (LinearLayout) findViewById(id);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstActivity.this, screen);
                startActivity(intent);
            }
        });
    }
}
