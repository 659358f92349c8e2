/*
 * Displays a stock report for the stored branch. On creation and on every restart, fetchData
 * builds a form-encoded body from the stored branch and admin ids in the shared urlParameters
 * field, then starts RetrieveFeedTask. That task posts the body in the background and parses the
 * JSON array reply into StockReportDataModel entries. On the UI thread it then fills the list and
 * four totals. The floating button opens DistributeProductActivity.
 */
package com.welbelix.pos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetStockReportActivity extends AppCompatActivity
{

    DelayAutoCompleteTextView branchTitle;
    TextView sp,cp,profit,qty;
    EditText branch_id_to;
    /**
     * Request body shared with RetrieveFeedTask; fetchData must rebuild it before each execute
     * because the task reads it when it runs.
     */
    String urlParameters    = "";
    String branch_id    = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_report);


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(GetStockReportActivity.this,DistributeProductActivity.class);
                startActivity(i);
            }
        });

        // The task's onPostExecute runs on the UI thread only after onCreate returns, so the four
        // TextViews below are assigned before the totals are written to them.
        fetchData();

           cp = (TextView) findViewById(R.id.cp);
        sp = (TextView) findViewById(R.id.sp);
        profit = (TextView) findViewById(R.id.profit);
        qty = (TextView) findViewById(R.id.quantity);

    }


    @Override
    protected void onRestart()
    {
        super.onRestart();
        fetchData();
    }

    private void fetchData()
    {
        // Reset first so a restart does not append a second copy of the ids to the previous body.
        urlParameters = "";
        urlParameters += "&branch_id="+SharedPreferencesStored.getInstance(this).getString("branch_id");
        urlParameters += "&admin_id="+SharedPreferencesStored.getInstance(this).getString("admin_id");
        new RetrieveFeedTask().execute();
    }


    /* Retrieves the stock report from the server */

    class RetrieveFeedTask extends AsyncTask<String, String, StockReportDataModel[]>
    {
        ProgressDialog pd ;
        StockReportDataModel[] saleReport;
        private Exception exception;

        protected void onPreExecute()
        {
            super.onPreExecute();
            pd = new ProgressDialog(GetStockReportActivity.this);
            pd.setMessage("Getting data...");
            pd.show();
        }

        /**
         * The urls argument is ignored; the endpoint is fixed and the body comes from the
         * activity's urlParameters.
         */
        protected StockReportDataModel[] doInBackground(String... urls)
        {
            HttpURLConnection connection = null;
            try
            {
                URL url;

                InputStream is ;
                String urlString = "https://backend.example/pos/api.php?action=display_all_categories";

                url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // Content-Length is the byte count of the body under the default charset, computed
                // before the body is written.
                connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
                connection.setRequestProperty("Content-Language", "en-US");

                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);


                //Send request
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();


                //Get Response
                is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String line;
                // Lines are rejoined with '\r', which the JSON parser treats as whitespace, so
                // line breaks in the reply do not affect parsing.
                while ((line = rd.readLine()) != null)
                {
                    response.append(line);
                    response.append('\r');
                }

                ObjectMapper mapper = new ObjectMapper();
                // Fields in the reply that StockReportDataModel does not declare are skipped
                // instead of failing the whole parse.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);


                saleReport = mapper.readValue(response.toString(),StockReportDataModel[].class);
                rd.close();
                return saleReport;

            }
            catch (Exception e)
            {
                // Any exception, whether from the connection, reading or JSON mapping, ends with
                // null, which onPostExecute shows as an empty list with zero totals.
                e.printStackTrace();
                return null;
            }
            finally
            {
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
        }

        protected void onPostExecute(StockReportDataModel[] sal)
        {
            super.onPostExecute(sal);
            if (pd != null)
                pd.dismiss();

            ListView lv = (ListView) findViewById(R.id.mobile_list);

            // A null result from a failure and an empty array from the server both take the zeroed
            // branch.
            if(sal!=null && sal.length>0)
            {
                StockReportAdapter mn = new StockReportAdapter(GetStockReportActivity.this,sal);
                lv.setAdapter(mn);
                double total_cp = 0, total_sp = 0 , total_profit =0, total_qty = 0;
                // Each getter's string must parse as a double. For price "10", sale price "12" and
                // quantity "3", cost adds 30 and sale adds 36. Profit is summed as given, not
                // multiplied by quantity.
                for(int i=0;i< sal.length;i++)
                {
                    total_cp += Double.parseDouble(sal[i].getProduct_price())*Double.parseDouble(sal[i].getProduct_quantity());
                    total_sp += Double.parseDouble(sal[i].getProduct_sale_price())* Double.parseDouble(sal[i].getProduct_quantity());
                    total_profit += Double.parseDouble(sal[i].getProduct_profit());
                    total_qty += Double.parseDouble(sal[i].getProduct_quantity());
                }
                // "%.0f" rounds to a whole number, so a total of 30.6 shows as "31".
                cp.setText(String.format("%.0f",total_cp));
                sp.setText(String.format("%.0f",total_sp));
                profit.setText(String.format("%.0f",total_profit));
                qty.setText(String.format("%.0f",total_qty));
            }
            else
            {
                // Clearing the adapter removes rows left by an earlier fetch when a restart
                // returns nothing.
                lv.setAdapter(null);
                cp.setText("0");
                sp.setText("0");
                profit.setText("0");
                qty.setText("0");
            }
        }
    }
}
