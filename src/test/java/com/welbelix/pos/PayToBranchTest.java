/*
 * Tests paying money to a store. A successful payment is confirmed, listed on the payment screen
 * and counted in the sale summary, while an empty or server-refused amount pays nothing. Store
 * setup, selection and report helpers come from ReportJobsTest.
 */
package com.welbelix.pos;

import static com.welbelix.pos.ReportJobsTest.TODAY;
import static com.welbelix.pos.ReportJobsTest.choose;
import static com.welbelix.pos.ReportJobsTest.open;
import static com.welbelix.pos.ReportJobsTest.rows;
import static com.welbelix.pos.ReportJobsTest.select;
import static com.welbelix.pos.ReportJobsTest.store;
import static com.welbelix.pos.ReportJobsTest.storeName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayToBranchTest {

    @Test
    public void payingAStoreListsThePaymentAndCountsInTheReports() {
        String store = store(), name = storeName(store), text = "Float" + ReportJobsTest.suffix;
        PayToBranchActivity pay = open(R.id.credit, PayToBranchActivity.class);
        select(pay, name);
        Screens.type(pay, R.id.amount, "25");
        // The '&' in the description checks that it survives the request and shows unchanged in
        // the list.
        Screens.type(pay, R.id.description, text + " & co");
        Screens.click(pay, R.id.payBranch);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Amount Paid Successfully!", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // Confirming the success dialog finishes the payment screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(pay.isFinishing());

        pay = open(R.id.credit, PayToBranchActivity.class);
        String list = rows(pay, R.id.expensesList);
        // A list row reads store name, amount, description, then date.
        assertTrue(list, list.contains(name + " 25 " + text + " & co " + TODAY));

        SaleSummaryActivity summary = Screens.launch(SaleSummaryActivity.class);
        choose(summary, store, TODAY, TODAY);
        // getExpenses takes a View, here the report's button, and the figures are read after
        // Screens.settle.
        summary.getExpenses(summary.findViewById(R.id.button1));
        Screens.settle();
        assertEquals("25 25", ReportJobsTest.texts(summary, R.id.branch_paid, R.id.grandtotal));
    }

    @Test
    public void anEmptyAmountIsRefused() {
        String store = store();
        PayToBranchActivity pay = Screens.launch(PayToBranchActivity.class);
        select(pay, storeName(store));
        Screens.type(pay, R.id.description, "no amount");
        Screens.click(pay, R.id.payBranch);
        assertEquals("Please enter all the data.", ShadowToast.getTextOfLatestToast());
        // No AlertDialog means the success dialog never appeared.
        assertFalse("nothing paid", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Screens.type(pay, R.id.amount, "."); // refused by the server
        Screens.click(pay, R.id.payBranch);
        assertEquals("Problem paying amount.", ShadowToast.getTextOfLatestToast());
        assertFalse("nothing paid", ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
