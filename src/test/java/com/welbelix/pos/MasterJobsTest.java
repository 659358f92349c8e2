/*
 * Tests the three master lists (GST rates, payment types and expense heads). Each entry added on
 * its screen must show in that screen's list, and rates and payment types must also be offered on
 * a new bill. Each test reaches its screen through open, which signs in and goes from
 * FirstActivity through MasterManage to the tile. rows reads every adapter row as its TextView
 * texts. Values carry nanoTime digits so entries from earlier runs can't satisfy the checks, and
 * refused uses the latest Dialog to confirm that no request was sent.
 */
package com.welbelix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MasterJobsTest {

    @Test
    public void gstRatesAreListedAndOfferedWhenBilling() {
        long n = System.nanoTime();
        // Each digit is 1 plus a remainder mod 9, so it runs from 1 to 9. For example, n % 9 = 3
        // and n / 10 % 9 = 7 make five equal "5.48".
        String five = "5." + (1 + n % 9) + (1 + n / 10 % 9), twelve = "12." + (1 + n / 100 % 9) + (1 + n / 1000 % 9);
        AddGstActivity gst = open(R.id.gst_master, AddGstActivity.class);
        for (String rate : new String[] {five, twelve}) {
            Screens.type(gst, R.id.gst_percent, rate);
            Screens.click(gst, R.id.save);
            // A toast after each save shows the server accepted it before the next entry is typed.
            assertEquals("GST rate added", ShadowToast.getTextOfLatestToast());
        }
        List<String> rows = rows(gst.findViewById(R.id.mobile_list));
        // A rate row ends with the rate and a percent sign after its last separator; the earlier
        // cells are not checked.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.endsWith("| " + five + " %")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.endsWith("| " + twelve + " %")));

        MainActivity bill = newBill();
        // The bill's GST spinner lists the bare rate values.
        List<String> offered = rows(bill.findViewById(R.id.gst));
        assertTrue(offered.toString(), offered.contains(five) && offered.contains(twelve));
    }

    @Test
    public void paymentTypesAreListedAndOfferedWhenBilling() {
        String cash = "Cash " + System.nanoTime() % 1000000, card = "Card " + System.nanoTime() % 1000000;
        AddPaytypeMasterActivity types = open(R.id.paytype_master, AddPaytypeMasterActivity.class);
        for (String name : new String[] {cash, card}) {
            Screens.type(types, R.id.bill_type_name, name);
            Screens.click(types, R.id.save);
            assertEquals("Payment type added", ShadowToast.getTextOfLatestToast());
        }
        List<String> rows = rows(types.findViewById(R.id.mobile_list));
        assertTrue(rows.toString(), rows.contains(cash) && rows.contains(card));

        MainActivity bill = newBill();
        // The spinner can fill after the screen opens, so the test polls until the second type
        // appears and then checks the first.
        Screens.waitFor("payment types", () -> rows(bill.findViewById(R.id.payment_spin)).contains(card));
        assertTrue(rows(bill.findViewById(R.id.payment_spin)).contains(cash));
    }

    @Test
    public void expenseHeadsAreListedWithTheirDates() {
        String rent = "Rent " + System.nanoTime() % 1000000, power = "Power " + System.nanoTime() % 1000000;
        AddExpensesMasterActivity heads = open(R.id.expense_master, AddExpensesMasterActivity.class);
        for (String name : new String[] {rent, power}) {
            Screens.type(heads, R.id.expense_name, name);
            Screens.click(heads, R.id.save);
            assertEquals("Expense head added", ShadowToast.getTextOfLatestToast());
        }
        List<String> rows = rows(heads.findViewById(R.id.mobile_list));
        // An expense head row pairs the name with an ISO date, which must be today's.
        String today = LocalDate.now().toString();
        assertTrue(rows.toString(), rows.contains(rent + " | " + today) && rows.contains(power + " | " + today));
    }

    @Test
    public void emptyOrNonNumericEntriesAreRefusedBeforeAnyRequest() {
        AddGstActivity gst = open(R.id.gst_master, AddGstActivity.class);
        refused(gst, R.id.gst_percent, "abc", "Please enter the GST percent.");
        // A non-numeric rate and an empty rate get the same message.
        refused(gst, R.id.gst_percent, "", "Please enter the GST percent.");
        // A field holding only a space counts as empty.
        refused(open(R.id.paytype_master, AddPaytypeMasterActivity.class), R.id.bill_type_name, " ",
                "Please enter the payment type.");
        refused(open(R.id.expense_master, AddExpensesMasterActivity.class), R.id.expense_name, "",
                "Please enter the expense name.");
    }

    private static void refused(Activity screen, int field, String text, String toast) {
        // This is the latest dialog before the tap; a request that showed a new dialog would fail
        // the sameness check below.
        Dialog lastRequest = ShadowDialog.getLatestDialog();
        Screens.type(screen, field, text);
        Screens.click(screen, R.id.save);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertSame("no request was started", lastRequest, ShadowDialog.getLatestDialog());
    }

    private static <T extends Activity> T open(int tile, Class<T> screen) {
        // Signs in as account "1" before opening the home screen.
        Screens.signIn("1");
        FirstActivity first = Screens.launch(FirstActivity.class);
        Screens.click(first, R.id.masters);
        MasterManage masters = Screens.next(first, MasterManage.class);
        Screens.click(masters, tile);
        return Screens.next(masters, screen);
    }

    private static MainActivity newBill() {
        FirstActivity first = Screens.launch(FirstActivity.class);
        Screens.click(first, R.id.new_bill);
        return Screens.next(first, MainActivity.class);
    }

    /** The text of each row of a list or spinner, a row's texts joined by " | ". */
    static List<String> rows(View view) {
        AdapterView<?> list = (AdapterView<?>) view;
        List<String> rows = new ArrayList<>();
        // A null adapter gives an empty list. getView with a null convertView builds each row
        // fresh.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        // Texts come in depth-first order of the row's views. A view is added if it is a TextView
        // and also searched if it is a ViewGroup.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
