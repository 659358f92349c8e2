/*
 * Menu screen with three tiles, each opening another activity: adding a product, distributing
 * products, or viewing a stock report. It keeps no state beyond the three layout references and
 * puts no extras on its intents.
 */
package com.welbelix.pos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class ProductManage extends AppCompatActivity {

    LinearLayout add_product, distribute_product, stock_report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_manage);

        // These ids must exist in activity_product_manage. Otherwise findViewById returns null and
        // the listener setup below throws.
        add_product = (LinearLayout) findViewById(R.id.add_product);
        distribute_product = (LinearLayout) findViewById(R.id.distribute_product);
        stock_report = (LinearLayout) findViewById(R.id.stock_report);

        // Each tap starts a new instance of the target activity on top of this menu, and back
        // returns here.
        add_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ProductManage.this, AddProduct.class);
                startActivity(intent);
            }
        });

        distribute_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ProductManage.this, DistributeProductActivity.class);
                startActivity(intent);
            }
        });

        stock_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ProductManage.this, GetStockReportActivity.class);
                startActivity(intent);
            }
        });
    }
}
