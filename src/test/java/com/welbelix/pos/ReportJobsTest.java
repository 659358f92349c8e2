/*
 * Robolectric tests for the report screens, checking on-screen totals and list rows against sums
 * worked out by hand. Each test posts stores, products, bills, expenses and payments straight to
 * the server through Screens.api, then opens a report through FirstActivity and ReportManage or
 * launches it directly. It picks a store and a date range, calls the screen's fetch handler and
 * compares the results. The static helpers at the bottom build that data and read the screens.
 * store() also signs in at each new store and records its name, so choose() can find it in the
 * spinner later.
 */
package com.welbelix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    /**
     * Fixed when the class loads, so every test in a run builds its date ranges around the same
     * day.
     */
    static final LocalDate TODAY = LocalDate.now();

    @Test
    public void saleSummaryAddsUpTheStoresBillsPaymentsAndExpensesInTheRange() {
        String store = store();
        // p is the product id; 10 of its 20 units are moved into the store.
        int p = product("Pen", 40, 60, 20, store, 10), cash = payType("Cash");
        bill(store, TODAY.minusDays(2), 0, 0, new int[][] {{cash, 60}}, new int[] {p, 60, 1});   // before: last balance
        String owing = bill(store, TODAY.minusDays(1), 20, 10, new int[][] {{cash, 50}}, new int[] {p, 60, 2});
        bill(store, TODAY.plusDays(1), 0, 0, new int[][] {{cash, 60}}, new int[] {p, 60, 1});
        bill(store, TODAY.plusDays(2), 0, 0, new int[0][], new int[] {p, 60, 1});                 // after: left out
        expense(store, TODAY.minusDays(1), 30);
        expense(store, TODAY.plusDays(2), 7);
        Screens.api("pay_debitor", "bill_id=" + owing + "&amount=10");
        Screens.api("pay_to_branch", "branch_id=" + store + "&amount=25&description=float");

        SaleSummaryActivity s = open(R.id.sale_summary, SaleSummaryActivity.class);
        // The range runs from yesterday to tomorrow, so the bills two days back and two days ahead
        // and the expense of 7 fall outside it.
        choose(s, store, TODAY.minusDays(1), TODAY.plusDays(1));
        // getExpenses is the fetch button's click handler, called directly; the grand total 175
        // expected below equals 180 + 10 − 20 − 60 + 10 − 30 + 25 + 60.
        s.getExpenses(s.findViewById(R.id.button1));
        Screens.settle();

        // sale 180, GST 10, discount 20, owed at billing 60, received 10, expenses 30, paid 25, last balance 60
        assertEquals("180 10 20 60 10 30 25 60 175", texts(s, R.id.totalsale, R.id.gstin, R.id.totaldiscount,
                R.id.debitorsale, R.id.debitorrecieved, R.id.expenses, R.id.branch_paid, R.id.lastBalance, R.id.grandtotal));
        // Each row is product, bill day, quantity, cost, sale price and profit: yesterday 2 × (60
        // − 40) = 40, tomorrow 1 × 20 = 20; the bill's discount and GST do not enter the rows.
        assertEquals("Pen" + suffix + " " + TODAY.minusDays(1) + " 2 40 60 40|Pen" + suffix + " " + TODAY.plusDays(1)
                + " 1 40 60 20", rows(s, R.id.mobile_list));
        // With the server stopped, the same request fails and the screen reports it in a toast.
        Screens.stopServer();
        s.getExpenses(s.findViewById(R.id.button1));
        Screens.settle();
        assertEquals("Problem fetching report.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saleReportGivesARowPerProductAndBillDayAndTheTotals() {
        String store = store();
        int p = product("Pen", 40, 60, 20, store, 10), q = product("Ink", 10, 25, 20, store, 10);
        // Three days ahead keeps this range clear of the first test's bills, which reach only two
        // days ahead.
        LocalDate day = TODAY.plusDays(3);
        bill(store, day, 0, 0, new int[0][], new int[] {p, 60, 2});
        // This bill's discount of 5 and 10% GST show in neither the rows nor the totals below,
        // which use line prices only.
        bill(store, day, 5, 10, new int[0][], new int[] {p, 66, 1}, new int[] {q, 25, 3});
        bill(store, day.plusDays(1), 0, 0, new int[0][], new int[] {q, 25, 1});
        expense(store, day, 30);

        GetSaleReportActivity s = open(R.id.sale_report, GetSaleReportActivity.class);
        choose(s, store, day, day.plusDays(1));
        // The two Pen bills of the same day merge into one row priced at the average (2 × 60 + 66)
        // / 3 = 62, profit 186 − 120 = 66; Ink gets one row per day.
        Screens.click(s, R.id.getexpense);

        // Pen: 3 sold for 186, cost 120; Ink: 3 for 75 then 1 for 25, cost 10 each
        assertEquals("Pen" + suffix + " " + day + " 3 40 62 66|Ink" + suffix + " " + day + " 3 10 25 45|Ink" + suffix
                + " " + day.plusDays(1) + " 1 10 25 15", rows(s, R.id.mobile_list));
        // Cost 120 + 30 + 10 = 160, sale 186 + 75 + 25 = 286, profit 286 − 160 = 126; the expense
        // of 30 is shown apart and not taken from profit.
        assertEquals("160 286 126 30", texts(s, R.id.cp, R.id.sp, R.id.profit, R.id.expenses));
    }

    @Test
    public void stockDifferenceShowsStockAtBothEndsAddedStockAndMoney() {
        String store = store();
        // Two payment types, so the cash and card figures can differ.
        int p = product("Pen", 40, 60, 20, store, 10), cash = payType("Cash"), card = payType("CARD");
        // Tomorrow 3 Pens are paid 100 in cash and 50 by card; the day after, 1 Pen is paid 60 in
        // cash.
        bill(store, TODAY.plusDays(1), 0, 0, new int[][] {{cash, 100}, {card, 50}}, new int[] {p, 60, 3});
        bill(store, TODAY.plusDays(2), 0, 0, new int[][] {{cash, 60}}, new int[] {p, 60, 1});
        // Paid today, so it counts in a range starting today but not in one starting two days
        // ahead.
        Screens.api("pay_to_branch", "branch_id=" + store + "&amount=25&description=float");

        GetStockDifferenceActivity s = open(R.id.stock_difference_report, GetStockDifferenceActivity.class);
        Spinner stores = s.findViewById(R.id.spinnerBranch);
        // This report offers no "All Stores" entry, unlike the sale reports.
        for (int i = 0; i < stores.getCount(); i++) assertFalse("All Stores".equals(stores.getItemAtPosition(i)));
        choose(s, store, TODAY, TODAY.plusDays(1));
        s.getExpenses(s.findViewById(R.id.dateView1));
        Screens.settle();

        // start: nothing; end: 7 left; added: 10 today
        assertEquals("0 0 0 280 420 140 400 600 200", texts(s, R.id.cp1, R.id.sp1, R.id.pr1, R.id.cp2, R.id.sp2,
                R.id.pr2, R.id.cp3, R.id.sp3, R.id.pr3));
        assertEquals("", rows(s, R.id.startStock));
        // 7 = 10 moved − 3 sold tomorrow; 7 × 40 = 280 cost, 7 × 60 = 420 sale, profit 140.
        assertEquals("Pen" + suffix + " 7 40 60 140", rows(s, R.id.endStock));
        assertEquals("Pen" + suffix + " 10 40 60 200", rows(s, R.id.addedStock));
        // The result line reads start cost + added cost − end cost + cash + card − paid to branch:
        // 0 + 400 − 280 + 100 + 50 − 25 = 245.
        assertEquals("100 50 25 0 + 400 - 280 + 100 + 50 - 25 = 245",
                texts(s, R.id.cash, R.id.card, R.id.paid_to_branch, R.id.profitloss));

        // the stock at the start of a range is what was there before its first day
        pick(s, "setDate", TODAY.plusDays(2));
        // Only the dates change; the store chosen earlier stays selected.
        pick(s, "setDate1", TODAY.plusDays(2));
        s.getExpenses(s.findViewById(R.id.dateView1));
        Screens.settle();
        // Start 7 × 40 = 280, end 6 × 40 = 240 after that day's one sale, nothing added, 60 cash,
        // no card, and the 25 paid today falls outside the range: 280 + 0 − 240 + 60 + 0 − 0 =
        // 100.
        assertEquals("280 240 0 60 0 0 280 + 0 - 240 + 60 + 0 - 0 = 100", texts(s, R.id.cp1, R.id.cp2, R.id.cp3,
                R.id.cash, R.id.card, R.id.paid_to_branch, R.id.profitloss));

        // a range with no stock and no money shows zeros
        pick(s, "setDate", TODAY.minusDays(1));
        pick(s, "setDate1", TODAY.minusDays(1));
        s.getExpenses(s.findViewById(R.id.dateView1));
        Screens.settle();
        assertEquals("0 0 0 0 0 0 0 0 0 + 0 - 0 + 0 + 0 - 0 = 0", texts(s, R.id.cp1, R.id.sp1, R.id.pr1, R.id.cp2,
                R.id.pr3, R.id.cash, R.id.card, R.id.paid_to_branch, R.id.profitloss));
        Screens.stopServer();
        s.getExpenses(s.findViewById(R.id.dateView1));
        Screens.settle();
        assertEquals("Problem fetching report.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allStoresCoverEachStoreOnceAndOneStoreOnlyItself() {
        // A day far ahead that varies per run, so bills and expenses made by the other tests do
        // not fall on it.
        LocalDate day = LocalDate.of(2100, 1, 1).plusDays(System.nanoTime() % 20000);
        // store() signs in at each store in turn, so the session ends up at b; the report still
        // follows the store chosen in the spinner.
        String a = store(), b = store();
        int pa = product("Pen", 40, 60, 20, a, 10), pb = product("Ink", 10, 25, 20, b, 10);
        bill(a, day, 0, 0, new int[0][], new int[] {pa, 60, 2});
        bill(b, day, 0, 0, new int[0][], new int[] {pb, 25, 4});
        expense(a, day, 30);
        expense(b, day, 8);

        GetSaleReportActivity s = Screens.launch(GetSaleReportActivity.class);
        choose(s, a, day, day);
        Screens.click(s, R.id.getexpense);
        // Store a alone: 2 × 40 = 80 cost, 2 × 60 = 120 sale, profit 40, expense 30.
        assertEquals("80 120 40 30", texts(s, R.id.cp, R.id.sp, R.id.profit, R.id.expenses));
        choose(s, null, day, day);
        Screens.click(s, R.id.getexpense);
        // Both stores: cost 80 + 40 = 120, sale 120 + 100 = 220, profit 100, expenses 30 + 8 = 38,
        // with each store's product listed once.
        assertEquals("120 220 100 38", texts(s, R.id.cp, R.id.sp, R.id.profit, R.id.expenses));
        assertEquals("Pen" + suffix + " " + day + " 2 40 60 40|Ink" + suffix + " " + day + " 4 10 25 60",
                rows(s, R.id.mobile_list));
    }

    // ---- helpers shared with DebitorJobsTest and PayToBranchTest ----

    static final String suffix = "" + System.nanoTime() % 1000000;

    /**
     * Maps a store id to the name store() gave it; choose() needs the name because the spinner
     * lists names.
     */
    static final Map<String, String> names = new HashMap<>();

    /**
     * Creates a store under a per-call name, signs in at it and records the name; the last store
     * made is the one signed in.
     */
    static String store() {
        String name = "Store" + System.nanoTime() % 1000000, id = Screens.newStore(name);
        Screens.signIn(id);
        names.put(id, name);
        return id;
    }

    /**
     * Gives null for an id not made by store() in this run.
     */
    static String storeName(String id) {
        return names.get(id);
    }

    /** Adds a product with cost, sale price and own quantity, and moves {@code moved} of it to the store. */
    static int product(String name, int cost, int sale, int qty, String store, int moved) {
        // The suffix is added here, so expected rows are written as the bare name plus suffix.
        name += suffix;
        Screens.api("add_product", "admin_id=1&product_name=" + name + "&product_price=" + cost
                + "&product_sale_price=" + sale + "&product_quantity=" + qty);
        // Finds the new product's id by its suffixed name in the full product list.
        int id = Integer.parseInt(idBefore(Screens.api("get_all_product", "admin_id=1"), "product_id", "product_name", name));
        Screens.api("inventory_addition", "branch_id=" + store + "&product_id[]=" + id + "&quantity[]=" + moved);
        return id;
    }

    /**
     * Type names carry no suffix, so repeated calls add more types with the same name; idBefore
     * picks the last one listed.
     */
    static int payType(String name) {
        Screens.api("add_bill_type", "admin_id=1&bill_type_name=" + name);
        return Integer.parseInt(idBefore(Screens.api("get_bill_type", ""), "idnum", "bill_type_name", name));
    }

    /**
     * Each expense gets a new head of its own, so the lookup by head name finds this one; expdate
     * is sent in LocalDate's ISO form, yyyy-MM-dd.
     */
    static void expense(String store, LocalDate day, int amount) {
        String head = "Rent" + System.nanoTime() % 1000000;
        Screens.api("add_expense_master", "admin_id=1&expense_name=" + head);
        String id = idBefore(Screens.api("get_expense_master", "admin_id=1"), "expense_id", "expense_name", head);
        Screens.api("add_expense", "admin_id=1&branch_id=" + store + "&expense_id=" + id + "&amount=" + amount
                + "&description=x&expdate=" + day);
    }

    /** A bill as MainActivity.submitData sends it; lines are {product, price, quantity}, pays {type, amount}. */
    static String bill(String store, LocalDate day, float discount, float gstPercent, int[][] pays, int[]... lines) {
        // bill_date goes as two-digit day, two-digit month, then the year, unlike expdate above.
        StringBuilder b = new StringBuilder("admin_id=1&branch_id=" + store + "&customer_id=0&customer_name=Cust" + suffix
                + "&bill_date=" + String.format("%02d-%02d-%d", day.getDayOfMonth(), day.getMonthValue(), day.getYear()));
        // Floats, so totals are sent with a decimal part, for example 120.0.
        float subTotal = 0, paid = 0;
        for (int[] l : lines) {
            b.append("&particular_id[]=").append(l[0]).append("&particular_price[]=").append(l[1])
                    .append("&quantity_of_item[]=").append(l[2]).append("&particular_total_price[]=").append(l[1] * l[2]);
            subTotal += l[1] * l[2];
        }
        for (int[] p : pays) {
            b.append("&payment_id[]=").append(p[0]).append("&payment_amount[]=").append(p[1]);
            paid += p[1];
        }
        float gst = (subTotal - discount) * gstPercent / 100, grand = subTotal - discount + gst;
        b.append("&total_count_by_quantity_price=").append(subTotal).append("&vat_on_price=").append(gst)
                .append("&total_discount=").append(discount).append("&grand_total=").append(grand)
                .append("&paid_total=").append(paid).append("&balance_left=").append(grand - paid);
        String answer = Screens.api("generate_bill", b.toString());
        // Fails with the server's answer as the message unless it reports status "1".
        assertTrue(answer, answer.contains("\"status\":\"1\""));
        // Keeps only the digits after bill_id; if that key is absent, replaceAll matches nothing
        // and the whole answer is returned.
        return answer.replaceAll(".*\"bill_id\":\"(\\d+)\".*", "$1");
    }

    /**
     * Finds the last record whose nameKey equals name, then the nearest idKey before it in the
     * text, so each record must list the id key before the name.
     */
    static String idBefore(String json, String idKey, String nameKey, String name) {
        int at = json.lastIndexOf("\"" + nameKey + "\":\"" + name + "\"");
        // The + 4 skips the quote before the key and the quote, colon and quote after it; for
        // "idnum" the prefix is 5 + 4 = 9 characters.
        int id = json.lastIndexOf("\"" + idKey + "\":\"", at) + idKey.length() + 4;
        // The id runs up to the next quote.
        return json.substring(id, json.indexOf('"', id));
    }

    /** FirstActivity, the reports tile, then the given tile of ReportManage. */
    static <T extends Activity> T open(int tile, Class<T> screen) {
        FirstActivity first = Screens.launch(FirstActivity.class);
        Screens.click(first, R.id.reports);
        ReportManage reports = Screens.next(first, ReportManage.class);
        Screens.click(reports, tile);
        // Screens.next fails the test if the tile started any other screen.
        return Screens.next(reports, screen);
    }

    /** Picks the store ("All Stores" for null) in spinnerBranch and both dates through the date pickers. */
    static void choose(Activity screen, String store, LocalDate from, LocalDate to) {
        select(screen, store == null ? "All Stores" : storeName(store));
        pick(screen, "setDate", from);
        pick(screen, "setDate1", to);
    }

    static void select(Activity screen, String name) {
        Spinner spinner = screen.findViewById(R.id.spinnerBranch);
        // Selects the last item equal to name, then asserts the selection, so a name the spinner
        // lacks fails here.
        for (int i = 0; i < spinner.getCount(); i++) if (name.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        assertEquals(name, spinner.getSelectedItem());
    }

    static void pick(Activity screen, String handler, LocalDate day) {
        try {
            // Calls the screen's public handler taking a View, with a null view; the handler must
            // show the date picker read below.
            screen.getClass().getMethod(handler, View.class).invoke(screen, (View) null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 3 is passed as 2.
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button hands the date to the screen's listener.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    static String texts(Activity screen, int... ids) {
        StringBuilder b = new StringBuilder();
        // Values are joined by single spaces, as the views show them.
        for (int id : ids) b.append(b.length() > 0 ? " " : "").append(((TextView) screen.findViewById(id)).getText());
        return b.toString();
    }

    /** The rows a list shows, each as its text views' texts joined by spaces, rows joined by "|". */
    static final int[] TEXTS = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6};

    static String rows(Activity screen, int list) {
        ListView view = screen.findViewById(list);
        Adapter a = view.getAdapter();
        StringBuilder b = new StringBuilder();
        // A list with no adapter yet reads as the empty string.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // A new row view is built for each item, with no view passed in for reuse.
            View row = a.getView(i, null, view);
            b.append(i > 0 ? "|" : "");
            // Reads text1 onward and stops at the first id the row lacks, so rows with fewer
            // columns give fewer values.
            for (int t = 0; t < TEXTS.length && row.findViewById(TEXTS[t]) != null; t++)
                b.append(t > 0 ? " " : "").append(((TextView) row.findViewById(TEXTS[t])).getText());
        }
        return b.toString();
    }
}
