/*
 * Tests the debtor screens. GetDebitor lists, for a store and date range, the bills whose grand
 * total is above what has been paid, and GetDebitorPaid records further payments against one bill.
 * Stores, products and bills dated TODAY come from ReportJobsTest's helpers, and list rows are
 * read as texts joined with a pipe. After each payment, the test reloads the debtor list by
 * calling getExpenses and settling before it checks the rows.
 */
package com.welbelix.pos;

import static com.welbelix.pos.ReportJobsTest.TODAY;
import static com.welbelix.pos.ReportJobsTest.bill;
import static com.welbelix.pos.ReportJobsTest.choose;
import static com.welbelix.pos.ReportJobsTest.product;
import static com.welbelix.pos.ReportJobsTest.rows;
import static com.welbelix.pos.ReportJobsTest.store;
import static com.welbelix.pos.ReportJobsTest.storeName;
import static com.welbelix.pos.ReportJobsTest.suffix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebitorJobsTest {

    @Test
    public void debtorsListOwedBillsAndPaymentsClearThem() {
        String store = store(), name = storeName(store);
        int p = product("Pen", 40, 60, 20, store, 10), cash = ReportJobsTest.payType("Cash");
        String owing = bill(store, TODAY, 20, 10, new int[][] {{cash, 50}}, new int[] {p, 60, 2});   // 110, 50 paid
        bill(store, TODAY, 0, 0, new int[][] {{cash, 60}}, new int[] {p, 60, 1});

        GetDebitor debtors = ReportJobsTest.open(R.id.debitor, GetDebitor.class);
        choose(debtors, store, TODAY, TODAY);
        debtors.getExpenses(debtors.findViewById(R.id.dateView1));
        Screens.settle();
        // Only the first bill owes money: its row shows the 110 grand total and 50 paid, while the
        // second bill paid its 60 in full and is left out.
        assertEquals("Cust" + suffix + " 110 50 " + TODAY + " " + name, rows(debtors, R.id.mobile_list));

        ListView list = debtors.findViewById(R.id.mobile_list);
        // performItemClick needs a row view, so one is made with the adapter's getView for
        // position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        GetDebitorPaid paid = Screens.next(debtors, GetDebitorPaid.class);
        assertEquals("110", ((android.widget.TextView) paid.findViewById(R.id.bill_amount)).getText().toString());
        assertEquals("", rows(paid, R.id.mobile_list));

        // With 110 owed and 50 paid, at most 60 may be paid, so 0 and 60.5 are both refused with
        // the same toast.
        for (String refused : new String[] {"0", "60.5"}) {
            Screens.type(paid, R.id.amount, refused);
            Screens.click(paid, R.id.save);
            assertEquals("Amount must be above 0 and at most 60", ShadowToast.getTextOfLatestToast());
        }
        Screens.type(paid, R.id.amount, "20");
        Screens.click(paid, R.id.save);
        // Each payment row reads the bill id returned by bill, then the amount, then the date.
        assertEquals(owing + " 20 " + TODAY, rows(paid, R.id.mobile_list));

        debtors.getExpenses(debtors.findViewById(R.id.dateView1));
        Screens.settle();
        assertEquals("Cust" + suffix + " 110 70 " + TODAY + " " + name, rows(debtors, R.id.mobile_list));

        // The same GetDebitorPaid screen takes the last 40, bringing the amount paid to 110, equal
        // to the grand total.
        Screens.type(paid, R.id.amount, "40");
        Screens.click(paid, R.id.save);
        assertEquals(owing + " 20 " + TODAY + "|" + owing + " 40 " + TODAY, rows(paid, R.id.mobile_list));
        debtors.getExpenses(debtors.findViewById(R.id.dateView1));
        Screens.settle();
        // Once paid equals the grand total, the bill no longer counts, so the list is empty and
        // the toast says so.
        assertEquals("", rows(debtors, R.id.mobile_list));
        assertEquals("No debtor found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void owedIsTheGrandTotalAboveAllPaidAndAllStoresListEveryStore() {
        String a = store(), b = store();
        int pa = product("Pen", 40, 60, 20, a, 10), pb = product("Ink", 10, 25, 20, b, 10), cash = ReportJobsTest.payType("Cash");
        bill(a, TODAY, 10, 10, new int[][] {{cash, 99}}, new int[] {pa, 50, 2});          // 100 - 10 + 9: all paid
        bill(a, TODAY, 0, 5, new int[][] {{cash, 100}}, new int[] {pa, 50, 2});           // 105: 5 owed
        String later = bill(a, TODAY, 0, 0, new int[][] {{cash, 40}}, new int[] {pa, 50, 2});
        Screens.api("pay_debitor", "bill_id=" + later + "&amount=60");                     // paid later in full
        bill(a, TODAY.minusDays(1), 0, 0, new int[0][], new int[] {pa, 50, 1});          // owed, before the range
        bill(b, TODAY, 0, 0, new int[][] {{cash, 20}}, new int[] {pb, 25, 4});            // 80 owed in the other store

        GetDebitor debtors = Screens.launch(GetDebitor.class);
        choose(debtors, a, TODAY, TODAY);
        debtors.getExpenses(debtors.findViewById(R.id.dateView1));
        Screens.settle();
        // Of store a's bills, the fully paid one, the one settled later by pay_debitor and
        // yesterday's are all left out; only the 105 bill with 100 paid remains.
        assertEquals("Cust" + suffix + " 105 100 " + TODAY + " " + storeName(a), rows(debtors, R.id.mobile_list));

        choose(debtors, null, TODAY, TODAY);
        debtors.getExpenses(debtors.findViewById(R.id.dateView1));
        Screens.settle();
        // Pipes at both ends let every row, the first and last included, be matched as a
        // pipe-bounded string.
        String all = "|" + rows(debtors, R.id.mobile_list) + "|";
        // Counting the pieces split on store a's name followed by a pipe checks that store a has
        // exactly one row in the all-stores list; store b's 100 with 20 paid must also show.
        assertEquals(all, 1, all.split(storeName(a) + "\\|", -1).length - 1);
        assertTrue(all, all.contains("|Cust" + suffix + " 105 100 " + TODAY + " " + storeName(a) + "|"));
        assertTrue(all, all.contains("|Cust" + suffix + " 100 20 " + TODAY + " " + storeName(b) + "|"));
    }
}
