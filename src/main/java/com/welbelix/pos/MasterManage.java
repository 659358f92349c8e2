/*
 * Shows a master-data menu whose three tappable rows each start a separate activity through an
 * explicit Intent. This screen stays on the back stack, so pressing back returns to it.
 */
package com.welbelix.pos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class MasterManage extends AppCompatActivity {

    LinearLayout expense_master, paytype_master,gst_master,setting ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_manage);


        // These lookups must come after setContentView, because findViewById searches the inflated
        // layout; a missing id returns null, and the setOnClickListener calls below would then
        // throw.
        expense_master = (LinearLayout)findViewById(R.id.expense_master) ;
        paytype_master = (LinearLayout)findViewById(R.id.paytype_master) ;
        gst_master = (LinearLayout)findViewById(R.id.gst_master) ;





        // Each listener only starts its activity and passes no extras, so the target screens
        // receive no data from here.
        expense_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent (MasterManage.this,AddExpensesMasterActivity.class);
                startActivity(intent);
            }
        });


        paytype_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent (MasterManage.this,AddPaytypeMasterActivity.class);
                startActivity(intent);
            }
        });


        gst_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent (MasterManage.this,AddGstActivity.class);
                startActivity(intent);
            }
        });




    }
}
