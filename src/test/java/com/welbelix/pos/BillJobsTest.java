/*
 * End-to-end billing tests run under Robolectric. MainActivity is opened from the home screen's
 * new-bill tile; customers are added through AddCustomer or picked from the customer field; totals
 * are recomputed as the discount, GST and payments change; and bills are refused, either before
 * any request or with a failure dialog. Each test first gets a store of its own from stockedStore,
 * stocked with 5 of each product and signed in. It then drives the screen with the static helpers
 * below and checks the result on screen and through Screens.api. The helpers are static and
 * package-visible, so other tests in the package can call them, and every label carries a
 * six-digit suffix so reruns find their own rows.
 */
package com.welbelix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** Billing: MainActivity from the new-bill tile, AddCustomer, the customer field, the totals, the refusals. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {

    /**
     * The customer fields and the totals fields, in the order texts joins them.
     */
    private static final int[] CUSTOMER = {R.id.name, R.id.phone, R.id.cstVat, R.id.tin, R.id.address};
    private static final int[] TOTALS = {R.id.subtotal, R.id.discount_amount, R.id.tax_amount, R.id.total};

    /**
     * Runs before each test and adds the 5 % GST rate for admin 1 and the Cash bill type only when
     * the lookups don't already list them, so reruns don't pile up duplicates; select throws if
     * the 5 choice is missing.
     */
    @Before
    public void ratesAndPaymentTypes() {
        if (!Screens.api("get_gst", "admin_id=1").contains("\"gst_percent\":\"5\""))
            Screens.api("add_gst", "admin_id=1&gst_percent=5");
        if (!Screens.api("get_bill_type", "").contains("\"Cash\""))
            Screens.api("add_bill_type", "admin_id=1&bill_type_name=Cash");
    }

    @Test
    public void newBillTileBillsTwoProductsWithPercentDiscountAndGst() {
        String s = suffix();
        String store = stockedStore("Pen" + s, "50", "Ink" + s, "30");
        MainActivity bill = newBill();

        Screens.click(bill, R.id.add_customer);
        AddCustomer form = Screens.next(bill, AddCustomer.class);
        Screens.type(form, R.id.name, "Asha" + s);
        Screens.type(form, R.id.phone, "98450");
        Screens.type(form, R.id.vat, "VAT-7");
        Screens.type(form, R.id.tin, "TIN-9");
        Screens.type(form, R.id.address, "2 Hill Road");
        Screens.click(form, R.id.save);
        assertTrue(form.isFinishing());
        // Hands the form's result code and intent back to MainActivity as its returned result; the
        // test delivers it by hand. The customer fields then hold what was typed, with the VAT
        // entry landing in the cstVat field.
        shadowOf(bill).receiveResult(new Intent(bill, AddCustomer.class), shadowOf(form).getResultCode(),
                shadowOf(form).getResultIntent());
        assertEquals("Asha" + s + "|98450|VAT-7|TIN-9|2 Hill Road", texts(bill, CUSTOMER));

        pick(bill, R.id.et_product, "Pe", "Pen" + s);
        pick(bill, R.id.et_product, "In", "Ink" + s);
        Screens.type(bill, 3, "2"); // the first line's quantity
        select(bill, R.id.spinner_discount, "Percent");
        Screens.type(bill, R.id.percent_discount, "10");
        select(bill, R.id.gst, "5");
        addPayment(bill, "100");
        // Pen at 50 and Ink at 30 form two lines, and the first line's quantity is 2, so the
        // subtotal is 2 × 50 + 30 = 130. Ten percent off takes 13, 5 % GST on the remaining 117
        // adds 5.85, and the total is 122.85. After 100 paid, the balance shows 22.849998, the
        // float result of 122.85 − 100.
        assertEquals("130.0|13.0|5.85|122.85|100|22.849998", texts(bill, R.id.subtotal, R.id.discount_amount,
                R.id.tax_amount, R.id.total, R.id.paid, R.id.balance));

        Screens.click(bill, R.id.print);
        assertEquals("Invoice Created Successfully", ShadowToast.getTextOfLatestToast());
        Screens.next(bill, InvoiceActivity.class);
        String stock = Screens.api("display_all_categories", "branch_id=" + store);
        // Each product started at 5 in the store, so billing 2 pens and 1 ink must leave 3 and 4.
        assertTrue(stock, stock.contains("Pen" + s + "\",\"product_quantity\":\"3\"")
                && stock.contains("Ink" + s + "\",\"product_quantity\":\"4\""));
        assertTrue("the customer keeps the TIN", Screens.api("get_customer", "branch_id=" + store + "&name=Asha" + s)
                .contains("\"purchaser_cst_no\":\"VAT-7\",\"rc_no_tin_no\":\"TIN-9\""));
    }

    @Test
    public void customerFieldFillsAKnownCustomerWhoIsBilledAsSuch() {
        String s = suffix();
        String store = stockedStore("Cap" + s, "40");
        // An earlier bill made through the API, with customer_id 0 and full customer details, puts
        // Ravi among the store's customers before the screen opens.
        Screens.api("generate_bill", "branch_id=" + store + "&bill_date=01-02-2024&customer_id=0&customer_name=Ravi" + s
                + "&phone_or_mobile=9123&purchaser_cst_no=CST-1&rc_no_tin_no=TIN-1&address=Lake+View"
                + "&particular_id[]=" + productId("Cap" + s) + "&particular_price[]=40&quantity_of_item[]=1"
                + "&particular_total_price[]=40");
        MainActivity bill = newBill();

        pick(bill, R.id.et_cuustomer, "Ra", "Ravi" + s);
        assertEquals("Ravi" + s + "|9123|CST-1|TIN-1|Lake View", texts(bill, CUSTOMER));
        pick(bill, R.id.et_product, "Ca", "Cap" + s);
        Screens.click(bill, R.id.print);

        Screens.next(bill, InvoiceActivity.class);
        String customers = Screens.api("get_customer", "branch_id=" + store + "&name=Ravi" + s);
        // Splitting on customer_id gives one more piece than there are occurrences, so length − 1
        // counts the matching customer records; 1 means the bill reused Ravi rather than adding a
        // copy.
        assertEquals("billed as the known customer, not a new one", 1, customers.split("customer_id").length - 1);

        MainActivity next = newBill(); // a customer added after picking a known one is billed as new
        pick(next, R.id.et_cuustomer, "Ra", "Ravi" + s);
        Screens.click(next, R.id.add_customer);
        AddCustomer form = Screens.next(next, AddCustomer.class);
        Screens.type(form, R.id.name, "Sita" + s);
        Screens.click(form, R.id.save);
        shadowOf(next).receiveResult(new Intent(next, AddCustomer.class), shadowOf(form).getResultCode(),
                shadowOf(form).getResultIntent());
        pick(next, R.id.et_product, "Ca", "Cap" + s);
        Screens.click(next, R.id.print);
        assertTrue(Screens.api("get_customer", "branch_id=" + store + "&name=Sita" + s).contains("Sita" + s));
    }

    @Test
    public void totalsFollowEachDiscountKindGstAndThePaymentsLeft() {
        String s = suffix();
        stockedStore("Mug" + s, "60");
        MainActivity bill = newBill();
        Screens.type(bill, R.id.name, "Meena" + s);
        pick(bill, R.id.et_product, "Mu", "Mug" + s);
        Screens.type(bill, 3, "2");
        select(bill, R.id.gst, "5");
        Screens.type(bill, R.id.percent_discount, "25"); // the first kind: a flat amount
        // Mug at 60 × 2 gives 120. With the discount spinner still on its first kind, 25 is taken
        // off as an amount, leaving 95; 5 % GST adds 4.75, and the total is 99.75.
        assertEquals("120.0|25|4.75|99.75", texts(bill, TOTALS));
        select(bill, R.id.spinner_discount, "Percent");
        // Switching to Percent re-reads the same 25 as a rate without retyping: 30 off, GST 4.5 on
        // 90, total 94.5.
        assertEquals("120.0|30.0|4.5|94.5", texts(bill, TOTALS));

        ViewGroup payments = bill.findViewById(R.id.payment_root);
        addPayment(bill, "50");
        addPayment(bill, "30");
        // Two payment rows add up to 80 paid against 94.5, leaving 14.5.
        assertEquals("80|14.5", texts(bill, R.id.paid, R.id.balance));
        View first = payments.getChildAt(0);
        // Removing the first row drops its 50: the remaining row keeps 30, and the balance grows
        // back to 64.5.
        first.findViewById(R.id.payment_remove).performClick();
        assertEquals(1, payments.getChildCount());
        assertEquals("30", ((EditText) payments.getChildAt(0).findViewById(R.id.payment_text)).getText().toString());
        assertEquals("30|64.5", texts(bill, R.id.paid, R.id.balance));
        addPayment(bill, "20");
        assertEquals("50|44.5", texts(bill, R.id.paid, R.id.balance));
        EditText last = payments.getChildAt(1).findViewById(R.id.payment_text);
        last.setText(""); // a cleared amount pays nothing
        assertEquals("30|64.5", texts(bill, R.id.paid, R.id.balance));
        Screens.type(bill, 4, ""); // a cleared line total counts nothing until it is typed again
        last.setText("20");
        // With the line total cleared, the 20 set again on the last payment brings paid to 50,
        // while the subtotal stays at 0.0.
        assertEquals("0.0|50", texts(bill, R.id.subtotal, R.id.paid));
        // The line total goes back to 120 and the last payment is set once more, so the printed
        // bill carries 94.5 total, 50 paid and 44.5 owing, as the invoice check shows.
        Screens.type(bill, 4, "120");
        last.setText("20");

        Screens.click(bill, R.id.print);
        InvoiceActivity invoice = Screens.next(bill, InvoiceActivity.class);
        assertEquals("94.5|50|44.5", texts(invoice, R.id.grandtotal, R.id.paid, R.id.balance));
    }

    @Test
    public void billIsRefusedWithoutCustomerOrProductOrBeyondTheStock() {
        String s = suffix();
        String store = stockedStore("Bag" + s, "70");
        SharedPreferencesStored.getInstance(RuntimeEnvironment.getApplication()).putString("admin_id", "2"); // no GST rate yet
        MainActivity bill = newBill();

        // The kept dialog lets the check below tell that neither refusal opened a new dialog, that
        // is, neither started a request.
        Dialog loading = ShadowDialog.getLatestDialog();
        Screens.click(bill, R.id.print);
        assertEquals("Enter Customer ", ShadowToast.getTextOfLatestToast());
        Screens.type(bill, R.id.name, "Nina" + s);
        Screens.click(bill, R.id.print);
        assertEquals("Add atleast one product", ShadowToast.getTextOfLatestToast());
        assertSame("no request", loading, ShadowDialog.getLatestDialog());

        pick(bill, R.id.et_product, "Ba", "Bag" + s);
        // Admin 2 has no GST rate, so a single Bag at 70 carries 0.0 tax.
        assertEquals("70.0|0.0", texts(bill, R.id.subtotal, R.id.tax_amount));
        // The typed quantity is larger than an int can hold. The print is refused with the failure
        // dialog, no invoice starts, and the stock stays at 5.
        Screens.type(bill, 3, "60000000000"); // the store holds 5
        Screens.click(bill, R.id.print);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals("Bill Generation Failed!",
                ((TextView) failed.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertNull("no invoice", shadowOf(bill).getNextStartedActivity());
        assertTrue(Screens.api("display_all_categories", "branch_id=" + store).contains("\"product_quantity\":\"5\""));
    }

    /** Bills through MainActivity: the customer's name typed, each product picked with its quantity, 10 % off, 5 % GST,
     *  one payment; returns the InvoiceActivity intent that "print" started. */
    static Intent bill(String customer, String paid, String... productAndQuantity) {
        MainActivity bill = newBill();
        Screens.type(bill, R.id.name, customer);
        for (int i = 0; i < productAndQuantity.length; i += 2) {
            pick(bill, R.id.et_product, productAndQuantity[i].substring(0, 2), productAndQuantity[i]);
            // Arguments come as name, quantity pairs, and the first two letters of each name are
            // typed to call up its suggestion. The quantity field of product k has id 10 × k + 3:
            // 3 for the first product, 13 for the second.
            Screens.type(bill, i / 2 * 10 + 3, productAndQuantity[i + 1]);
        }
        select(bill, R.id.spinner_discount, "Percent");
        Screens.type(bill, R.id.percent_discount, "10");
        select(bill, R.id.gst, "5");
        addPayment(bill, paid);
        Screens.click(bill, R.id.print);
        // getNextStartedActivity also takes the intent off Robolectric's queue of started
        // activities, so each call sees the next one.
        Intent invoice = shadowOf(bill).getNextStartedActivity();
        assertEquals(InvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        return invoice;
    }

    static String suffix() {
        // Six zero-padded digits from the clock's low decimal places: 1234567890123 nanoseconds
        // gives 890123.
        return String.format("%06d", System.nanoTime() % 1000000);
    }

    /** Signs in at a fresh store "Shop" + the first product's name, with an address, holding 5 of each product
     *  (name, sale price pairs; cost 10). */
    static String stockedStore(String... products) {
        String name = "Shop" + products[0];
        Screens.api("add_branch", "admin_id=1&branch_name=" + name
                + "&address=12+Lake+St&city=Pune&state=MH&country=India&zip=411001&phone=020-555");
        String all = Screens.api("get_all_branch", "admin_id=1");
        // Finds the id of the newest store with this name: first the last branch_name match, then
        // the last "id":" key before it. Six is the length of "id":" so at points to the value's
        // first character, and the value runs to the next quote.
        int at = all.lastIndexOf("\"id\":\"", all.lastIndexOf("\"branch_name\":\"" + name + "\"")) + 6;
        String store = all.substring(at, all.indexOf('"', at));
        StringBuilder move = new StringBuilder("branch_id=" + store);
        for (int i = 0; i < products.length; i += 2) {
            // Each product is created for admin 1 with cost 10, its given sale price and quantity
            // 5. Then 5 of each is moved into the new store by one inventory_addition call with
            // paired product_id[] and quantity[] entries.
            Screens.api("add_product", "admin_id=1&product_name=" + products[i] + "&product_price=10&product_sale_price="
                    + products[i + 1] + "&product_quantity=5");
            move.append("&product_id[]=").append(productId(products[i])).append("&quantity[]=5");
        }
        Screens.api("inventory_addition", move.toString());
        Screens.signIn(store);
        return store;
    }

    static String productId(String name) {
        String all = Screens.api("get_all_product", "admin_id=1");
        // The same lookup as for stores: the last product of that name wins, and 14 is the length
        // of "product_id":" up to the value's first character.
        int at = all.lastIndexOf("\"product_id\":\"", all.lastIndexOf("\"product_name\":\"" + name + "\"")) + 14;
        return all.substring(at, all.indexOf('"', at));
    }

    /** Opens MainActivity from the home screen's new-bill tile, once its payment types have come. */
    static MainActivity newBill() {
        FirstActivity home = Screens.launch(FirstActivity.class);
        Screens.click(home, R.id.new_bill);
        MainActivity bill = Screens.next(home, MainActivity.class);
        // Waits until the payment-type spinner has an adapter, so addPayment finds types to show.
        Screens.waitFor("payment types", () -> ((Spinner) bill.findViewById(R.id.payment_spin)).getAdapter() != null);
        return bill;
    }

    /** Types into an autocomplete field, waits for the suggestion {@code label} and taps it in the drop-down. */
    static void pick(Activity screen, int id, String typed, String label) {
        AutoCompleteTextView field = screen.findViewById(id);
        field.requestFocus();
        field.setText(typed);
        // A one-element array lets the lambda record the index. The last item whose name equals
        // label wins, and any item that isn't a Product is read as a Customer.
        int[] at = {-1};
        Screens.waitFor("suggestion " + label, () -> {
            for (int i = 0; i < field.getAdapter().getCount(); i++) {
                Object item = field.getAdapter().getItem(i);
                if (label.equals(item instanceof Product ? ((Product) item).getProduct_name()
                        : ((Customer) item).getCustomer_name())) at[0] = i;
            }
            return at[0] >= 0;
        });
        field.showDropDown(); // the window has no focus under Robolectric, so the filter alone doesn't show it
        ListPopupWindow dropDown = ShadowListPopupWindow.getLatestListPopupWindow();
        // Waits until the drop-down's list has more children than the index, so the chosen row
        // exists when it is clicked.
        Screens.waitFor("the drop-down laid out", () -> dropDown.getListView().getChildCount() > at[0]);
        dropDown.performItemClick(at[0]);
        Screens.settle();
    }

    /** Picks the choice labelled {@code label}; the spinner tells its listener once laid out. */
    static void select(Activity screen, int id, String label) {
        Spinner spinner = screen.findViewById(id);
        // Compares each item's toString with label and stops at the first match; if none matches,
        // the test fails with an AssertionError.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                spinner.setSelection(i);
                // The selection counts only once the spinner's shown view reads the label.
                Screens.waitFor(label + " shown", () -> label.equals(shown(spinner)));
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    /** Adds a payment row (its type spinner shows the first type once laid out) and types the amount. */
    static void addPayment(MainActivity bill, String amount) {
        // Calls the screen's add-payment click handler directly with no view, then works on the
        // row it appended, the last child of payment_root.
        bill.add_payment(null);
        ViewGroup payments = bill.findViewById(R.id.payment_root);
        View row = payments.getChildAt(payments.getChildCount() - 1);
        Screens.waitFor("payment type shown", () -> shown(row.findViewById(R.id.payment_spin)) != null);
        ((EditText) row.findViewById(R.id.payment_text)).setText(amount);
    }

    private static String shown(Spinner spinner) {
        View view = spinner.getSelectedView();
        // Null until the spinner has laid out its selected view, which the waits above poll for.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String texts(Activity screen, int... ids) {
        StringBuilder all = new StringBuilder();
        // Joins the views' texts with a pipe and puts no separator before the first, so a subtotal
        // of 130.0 and a discount of 13.0 read 130.0|13.0.
        for (int id : ids) all.append(all.length() > 0 ? "|" : "").append(text(screen, id));
        return all.toString();
    }
}
