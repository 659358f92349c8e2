/*
 * Report menu screen that wires five tiles to their activities: sale summary, sale report, stock
 * difference, debitor and, through the tile named credit, the branch payment screen. The intents
 * carry no extras, so each target screen loads its own data.
 */
package com.welbelix.pos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class ReportManage extends AppCompatActivity {

    LinearLayout sale_report, stock_difference_report, sale_summary, debitor, credit, stock_report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_manage);

        // Each lookup must match an id in activity_report_manage. A missing id leaves the field
        // null, and its setOnClickListener call then throws.
        sale_summary = (LinearLayout) findViewById(R.id.sale_summary);
        sale_report = (LinearLayout) findViewById(R.id.sale_report);
        stock_difference_report = (LinearLayout) findViewById(R.id.stock_difference_report);
        debitor = (LinearLayout) findViewById(R.id.debitor);
        credit = (LinearLayout) findViewById(R.id.credit);

        // Every tap starts a new instance of the target on top of this screen, so back returns to
        // this menu.
        sale_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ReportManage.this, SaleSummaryActivity.class);
                startActivity(intent);
            }
        });

        sale_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ReportManage.this, GetSaleReportActivity.class);
                startActivity(intent);
            }
        });

        stock_difference_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ReportManage.this, GetStockDifferenceActivity.class);
                startActivity(intent);
            }
        });

        debitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ReportManage.this, GetDebitor.class);
                startActivity(intent);
            }
        });

        // The credit tile opens PayToBranchActivity, where branch payments are recorded and
        // listed.
        credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ReportManage.this, PayToBranchActivity.class);
                startActivity(intent);
            }
        });
    }
}
