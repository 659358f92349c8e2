/*
 * Robolectric tests for moving products into a store, for the store stock report and for returns.
 * JUnit makes a new instance for each test, so each test gets its own store from the field
 * initializers and product names that carry n. Tests add products straight to the server and drive
 * the screens through FirstActivity and ProductManage. They pick products from the auto-complete
 * drop-down as a user would, then check the server's own lists: held() gives a product's unmoved
 * quantity and stock() gives the store's lines.
 */
package com.welbelix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {
    private final long n = System.nanoTime() % 1000000;
    /**
     * Made when the instance is created, before the test method runs; newStore starts the server
     * through Screens.api if needed.
     */
    private final String store = Screens.newStore("Stock " + n);

    @Test
    public void distributeMovesTheQuantitiesIntoTheStoresStock() {
        product("Qx Tea " + n, "10", "15", "9");
        product("Qx Rice " + n, "20", "30", "5");
        DistributeProductActivity send = distribute();
        pick(send, "Qx Tea " + n);
        pick(send, "Qx Rice " + n);
        Screens.type(send, 3, "4"); // the screen numbers line k's quantity field 10 * k + 3
        Screens.click(send, R.id.save);
        assertEquals("Product Transferred Successfully", title());
        assertEquals(line("Qx Tea " + n, "4") + line("Qx Rice " + n, "1"), stock());
        // Tea 4 and Rice 1 reached the store, so the products keep 9 − 4 = 5 and 5 − 1 = 4.
        assertEquals("5 4", held("Qx Tea " + n) + " " + held("Qx Rice " + n));
    }

    @Test
    public void askingForMoreThanAProductHoldsIsRefusedAndMovesNothing() {
        product("Qx Salt " + n, "1", "2", "9");
        product("Qx Sugar " + n, "3", "4", "2");
        DistributeProductActivity send = distribute();
        pick(send, "Qx Salt " + n);
        pick(send, "Qx Sugar " + n);
        Screens.type(send, 13, "30000000000");
        Screens.click(send, R.id.save);
        assertEquals("Not enough stock of Qx Sugar " + n, ShadowToast.getTextOfLatestToast());
        // Neither line moved, Salt included, though its single unit was in stock.
        assertEquals("", stock());
        assertEquals("9 2", held("Qx Salt " + n) + " " + held("Qx Sugar " + n));
        // With Sugar lowered to 2, both lines go through.
        Screens.type(send, 13, "2");
        Screens.click(send, R.id.save);
        assertEquals(line("Qx Salt " + n, "1") + line("Qx Sugar " + n, "2"), stock());
        Screens.stopServer();
        Screens.click(send, R.id.save);
        assertEquals("Problem transferring product.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stockReportFollowsTheStoresStockAndReloadsAfterDistributing() {
        String id = product("Qx Bread " + n, "10", "15", "8");
        Screens.api("inventory_addition", "branch_id=" + store + "&product_id[]=" + id + "&quantity[]=3");
        ActivityController<GetStockReportActivity> report = report();
        // 3 × 10 = 30 cost, 3 × 15 = 45 sale, profit 15, quantity 3.
        assertEquals("30 45 15 3", totals(report.get()));
        ListView list = report.get().findViewById(R.id.mobile_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row columns are name, quantity, cost, sale price and profit.
        assertEquals("Qx Bread " + n + " 3 10 15 15", texts(row, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5));

        Screens.click(report.get(), R.id.fab);
        DistributeProductActivity send = Screens.next(report.get(), DistributeProductActivity.class);
        pick(send, "Qx Bread " + n);
        Screens.type(send, 3, "2");
        Screens.click(send, R.id.save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        // Answering the dialog with its negative button closes the distribute screen.
        assertTrue(send.isFinishing());
        // Cycling the kept controller through stop and restart makes the report load again;
        // calling report() anew would not test that reload.
        report.pause().stop().restart().start().resume();
        Screens.settle();
        // 3 + 2 = 5 units: 50 cost, 75 sale, profit 25.
        assertEquals("50 75 25 5", totals(report.get()));
    }

    @Test
    public void stockReportTotalsAddUpThisStoresLinesOnly() {
        String jar = product("Qx Jar " + n, "10", "15", "5"), pen = product("Qx Pen " + n, "2.5", "4", "5");
        String other = Screens.newStore("Other " + n);
        Screens.api("inventory_addition", "branch_id=" + other + "&product_id[]=" + jar + "&quantity[]=2");
        // The other store's 2 jars leave this store's totals at zero.
        assertEquals("0 0 0 0", totals(report().get()));
        Screens.api("inventory_addition", "branch_id=" + store + "&product_id[]=" + jar + "&quantity[]=3"
                + "&product_id[]=" + pen + "&quantity[]=2");
        GetStockReportActivity report = report().get();
        // Jar 3 × 10 + pen 2 × 2.5 = 35 cost; 3 × 15 + 2 × 4 = 53 sale; profit 18; 5 units.
        assertEquals("35 53 18 5", totals(report));
        assertEquals(2, ((ListView) report.findViewById(R.id.mobile_list)).getAdapter().getCount());
    }

    @Test
    public void returnPutsTheQuantityBackIntoTheStoresStock() {
        String id = product("Qx Soap " + n, "10", "15", "9");
        Screens.api("inventory_addition", "branch_id=" + store + "&product_id[]=" + id + "&quantity[]=3");
        ReturnProductActivity back = returnScreen();
        pick(back, "Qx Soap " + n);
        // Picking fills in the product's name and unit sale price.
        assertEquals("Qx Soap " + n + " 15", texts(back.getWindow().getDecorView(), R.id.name, R.id.amount));
        Screens.type(back, R.id.quantity, "2");
        // The amount follows the typed quantity: 2 × 15, shown as 30.0.
        assertEquals("30.0", ((TextView) back.findViewById(R.id.amount)).getText().toString());
        Screens.click(back, R.id.returnButton);
        assertEquals("Return Successful", title());
        // The store's 3 units rise to 5.
        assertEquals(line("Qx Soap " + n, "5"), stock());
    }

    @Test
    public void returnWithNoProductChosenIsRefusedAndSendsNothing() {
        ReturnProductActivity back = returnScreen();
        Screens.type(back, R.id.quantity, "2");
        Screens.click(back, R.id.returnButton);
        assertEquals("Please fill all the data.", ShadowToast.getTextOfLatestToast());
        // No dialog of any kind was shown, which the assertion takes to mean no request started.
        assertNull("no request was started", ShadowDialog.getLatestDialog());
        assertEquals("", stock());
    }

    private ProductManage products() {
        // Signs in at this test's store so the screens act on it.
        Screens.signIn(store);
        FirstActivity first = Screens.launch(FirstActivity.class);
        Screens.click(first, R.id.products);
        return Screens.next(first, ProductManage.class);
    }

    private DistributeProductActivity distribute() {
        ProductManage manage = products();
        Screens.click(manage, R.id.distribute_product);
        return Screens.next(manage, DistributeProductActivity.class);
    }

    private ActivityController<GetStockReportActivity> report() {
        ProductManage manage = products();
        Screens.click(manage, R.id.stock_report);
        Intent intent = shadowOf(manage).getNextStartedActivity();
        assertEquals(GetStockReportActivity.class.getName(), intent.getComponent().getClassName());
        // Built through its own controller rather than Screens.next, so a test can drive the
        // report's lifecycle later.
        ActivityController<GetStockReportActivity> report = Robolectric.buildActivity(GetStockReportActivity.class, intent).setup();
        Screens.settle();
        return report;
    }

    private ReturnProductActivity returnScreen() {
        Screens.signIn(store);
        FirstActivity first = Screens.launch(FirstActivity.class);
        Screens.click(first, R.id.return_product);
        return Screens.next(first, ReturnProductActivity.class);
    }

    /** Types two letters, waits for the suggestions, and taps the named one in the drop-down as a user would. */
    private static void pick(Activity screen, String name) {
        DelayAutoCompleteTextView field = screen.findViewById(R.id.et_product);
        field.requestFocus();
        // Two letters start the suggestions; waitFor keeps running the looper until the adapter
        // holds the product.
        field.setText(name.substring(0, 2));
        Screens.waitFor(name + " suggested", () -> position(field.getAdapter(), name) >= 0);
        field.showDropDown();
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        ListView list = popup.getListView();
        // The popup list is measured and laid out by hand, tall enough that the product's row
        // exists when performItemClick taps it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        assertTrue(popup.performItemClick(position(field.getAdapter(), name)));
        Screens.settle();
    }

    private static int position(ListAdapter adapter, String name) {
        // Adapter items are Product objects; returns -1 when the name is absent.
        for (int i = 0; i < adapter.getCount(); i++) if (name.equals(((Product) adapter.getItem(i)).getProduct_name())) return i;
        return -1;
    }

    /** Adds a product for the signed-in owner and returns its id. */
    private static String product(String name, String cost, String sale, String quantity) {
        Screens.api("add_product", "admin_id=1&product_name=" + name + "&product_price=" + cost
                + "&product_sale_price=" + sale + "&product_quantity=" + quantity);
        // Expects product_id right before product_name in the list; find() takes the first such
        // record.
        Matcher id = Pattern.compile("\"product_id\":\"(\\d+)\",\"product_name\":\"" + name + "\"")
                .matcher(Screens.api("get_all_product", "admin_id=1"));
        assertTrue(id.find());
        return id.group(1);
    }

    /** The product's own quantity, not yet moved to a store. */
    private static String held(String name) {
        // Relies on these four keys following each other in this order in each record.
        Matcher held = Pattern.compile("\"product_name\":\"" + name + "\",\"product_price\":\"[^\"]*\","
                + "\"product_sale_price\":\"[^\"]*\",\"product_quantity\":\"([^\"]*)\"")
                .matcher(Screens.api("get_all_product", "admin_id=1"));
        assertTrue(held.find());
        return held.group(1);
    }

    /** The store's stock as name:quantity lines, in the server's order. */
    private String stock() {
        // Lists the store's lines from display_all_categories; a store with no stock gives the
        // empty string.
        Matcher row = Pattern.compile("\"product_name\":\"([^\"]*)\",\"product_quantity\":\"([^\"]*)\"")
                .matcher(Screens.api("display_all_categories", "branch_id=" + store));
        StringBuilder all = new StringBuilder();
        while (row.find()) all.append(line(row.group(1), row.group(2)));
        return all.toString();
    }

    private static String line(String name, String quantity) {
        return name + ":" + quantity + "\n";
    }

    private static String title() {
        // Reads the latest dialog's title through appcompat's alertTitle id.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle);
    }

    private static String totals(GetStockReportActivity report) {
        return texts(report.getWindow().getDecorView(), R.id.cp, R.id.sp, R.id.profit, R.id.quantity);
    }

    private static String texts(View in, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) all.append(all.length() == 0 ? "" : " ").append(((TextView) in.findViewById(id)).getText());
        return all.toString();
    }
}
