/*
 * Tests the product screens: adding products in AddProduct, viewing one in AddProductDetail,
 * adding stock, deleting, and editing in EditProductActivity. openList signs in and goes from
 * FirstActivity through ProductManage to the list. tap clicks a product's row and returns the
 * Intent for its detail screen, which the tests launch themselves. fill and shown map the form and
 * detail fields in a fixed order, so a single '|'-joined string compares a whole product. After a
 * child screen finishes, back replays the parent's lifecycle so it reloads. Products created with
 * Screens.api skip the form.
 */
package com.welbelix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
    /**
     * Six nanoTime digits, taken per test instance, keep product names and barcodes apart from
     * those of earlier runs.
     */
    private final long n = System.nanoTime() % 1000000;

    @Test
    public void addedProductsAreListed() {
        AddProduct add = openList().get();
        fill(add, "Tea " + n, "10", "15", "9", "2", "Green tea", "890" + n);
        Screens.click(add, R.id.save);
        assertEquals("Product added successfully.", ShadowToast.getTextOfLatestToast());
        // A successful save empties the form.
        assertEquals("", text(add, R.id.product_name));
        // Milk leaves description and barcode empty; only its place in the list is checked.
        fill(add, "Milk " + n, "20.5", "25", "4", "1", "", "");
        Screens.click(add, R.id.save);
        assertTrue(position(add, "Milk " + n) >= 0);
        AddProductDetail tea = Screens.launch(AddProductDetail.class, tap(add, "Tea " + n));
        assertEquals("Tea " + n + "|10|15|9|2|Green tea|890" + n, shown(tea));
    }

    @Test
    public void aProductWithoutANameOrWithANonNumericPriceIsRefused() {
        AddProduct add = openList().get();
        fill(add, "", "10", "15", "1", "0", "", "");
        Screens.click(add, R.id.save);
        // The toast names the field at fault: here an empty name, then a non-numeric price and a
        // non-numeric sale price.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("product_name"));
        fill(add, "Bad " + n, "ten", "15", "1", "0", "", "");
        Screens.click(add, R.id.save);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("product_price"));
        fill(add, "Bad " + n, "10", "1x5", "1", "0", "", "");
        Screens.click(add, R.id.save);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("product_sale_price"));
        // A refused save keeps what was typed.
        assertEquals("Bad " + n, text(add, R.id.product_name));
        // -1 means the refused product never reached the list.
        assertEquals(-1, position(add, "Bad " + n));
    }

    @Test
    public void detailShowsTheProductTakesMoreQuantityAndDeletesIt() {
        String name = "Jam " + n;
        Screens.api("add_product", "admin_id=1&product_name=" + name + "&product_price=10&product_sale_price=15"
                + "&product_quantity=9&out_of_stock_quantity=2&product_description=Plum&barcode=77" + n);
        ActivityController<AddProduct> list = openList();
        AddProductDetail detail = Screens.launch(AddProductDetail.class, tap(list.get(), name));
        assertEquals(name + "|10|15|9|2|Plum|77" + n, shown(detail));

        Screens.type(detail, R.id.addQuantity, "4");
        // After confirmation, pay adds the typed quantity to the stock: 9 + 4 = 13.
        detail.pay(null);
        confirm();
        assertTrue(detail.isFinishing());
        // The list comes back to the front so it reloads before the product is tapped again.
        back(list);
        detail = Screens.launch(AddProductDetail.class, tap(list.get(), name));
        assertEquals("13", text(detail, R.id.countryText));
        AddProductDetail stale = Screens.launch(AddProductDetail.class, tap(list.get(), name)); // opened before the delete

        detail.deleteProduct(null);
        confirm();
        assertEquals("Product deleted successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // The stale screen still holds the deleted product, so adding stock is refused and the
        // screen stays open.
        Screens.type(stale, R.id.addQuantity, "1");
        stale.pay(null);
        confirm();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unknown product"));
        assertFalse(stale.isFinishing());
        back(list);
        assertEquals(-1, position(list.get(), name));
    }

    @Test
    public void editedProductIsSavedAndShownOnReturn() {
        String name = "Oil " + n;
        Screens.api("add_product", "admin_id=1&product_name=" + name + "&product_price=10&product_sale_price=15"
                + "&product_quantity=9&out_of_stock_quantity=2&product_description=Sun&barcode=55" + n);
        AddProduct list = openList().get();
        ActivityController<AddProductDetail> detail = open(AddProductDetail.class, tap(list, name));
        // senddatatoactivity opens the edit screen filled with the product's current values.
        detail.get().senddatatoactivity(null);
        EditProductActivity edit = Screens.next(detail.get(), EditProductActivity.class);
        assertEquals(name + "|10|15|9|2|Sun|55" + n, shown(edit));

        Screens.type(edit, R.id.streetText, "Olive " + name);
        // 'ten' as the cost price is refused and keeps the edit screen open.
        Screens.type(edit, R.id.cityText, "ten");
        Screens.click(edit, R.id.save);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("product_price"));
        assertFalse(edit.isFinishing());
        Screens.type(edit, R.id.cityText, "11");
        Screens.type(edit, R.id.stateText, "18.5");
        Screens.type(edit, R.id.countryText, "12");
        Screens.click(edit, R.id.save);
        assertEquals("Product Updated Successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        back(detail);
        // The detail screen shows the edited values once it is back in front; out-of-stock
        // quantity, description and barcode are unchanged.
        assertEquals("Olive " + name + "|11|18.5|12|2|Sun|55" + n, shown(detail.get()));
        // The server's full list confirms the saved name and numbers, not just what the screen
        // shows.
        String all = Screens.api("get_all_product", "admin_id=1");
        assertTrue(all, all.contains("\"product_name\":\"Olive " + name + "\",\"product_price\":\"11\","
                + "\"product_sale_price\":\"18.5\",\"product_quantity\":\"12\""));
    }

    /** FirstActivity → products → ProductManage → add_product → AddProduct. */
    private static ActivityController<AddProduct> openList() {
        Screens.signIn("1");
        FirstActivity first = Screens.launch(FirstActivity.class);
        Screens.click(first, R.id.products);
        ProductManage manage = Screens.next(first, ProductManage.class);
        Screens.click(manage, R.id.add_product);
        // The next Intent started by ProductManage must target AddProduct; open asserts this.
        return open(AddProduct.class, shadowOf(manage).getNextStartedActivity());
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // Checks that the Intent targets the expected Activity before building it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        Screens.settle();
        return controller;
    }

    /** The screen on top finished: this one comes to the front again. */
    private static void back(ActivityController<?> screen) {
        // This replays the calls Android makes on a screen that returns to the front, then waits
        // for any requests it starts.
        screen.pause().stop().restart().start().resume();
        Screens.settle();
    }

    /**
     * Taps the positive button of the latest dialog and waits for what that starts. The cast
     * throws if the latest dialog is not an AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    private static Intent tap(AddProduct add, String name) {
        ListView list = add.findViewById(R.id.mobile_list);
        int at = position(add, name);
        assertTrue(name + " listed", at >= 0);
        // The position also serves as the row id, and the view argument is null.
        list.performItemClick(null, at, at);
        Intent intent = shadowOf(add).getNextStartedActivity();
        assertEquals(AddProductDetail.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int position(AddProduct add, String name) {
        ListAdapter adapter = ((ListView) add.findViewById(R.id.mobile_list)).getAdapter();
        // Items are compared to the name as whole strings; a missing adapter or an unlisted name
        // gives -1.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) if (name.equals(adapter.getItem(i))) return i;
        return -1;
    }

    private static void fill(AddProduct add, String... values) {
        int[] ids = {R.id.product_name, R.id.product_price, R.id.product_sale_price, R.id.product_quantity,
                R.id.out_of_stock_quantity, R.id.product_description, R.id.barcode};
        // values must hold at least seven entries, one for each id in this order; a shorter array
        // throws.
        for (int i = 0; i < ids.length; i++) Screens.type(add, ids[i], values[i]);
    }

    /** Name, cost, sale price, quantity, out-of-stock quantity, description, barcode as the screen shows them. */
    private static String shown(Activity screen) {
        // The detail and edit screens use these same ids for the product fields, so one helper
        // reads both.
        int[] ids = {R.id.streetText, R.id.cityText, R.id.stateText, R.id.countryText, R.id.postalCodeText,
                R.id.landmarkText, R.id.barcode};
        StringBuilder all = new StringBuilder();
        for (int id : ids) all.append(all.length() == 0 ? "" : "|").append(text(screen, id));
        return all.toString();
    }

    private static String text(Activity screen, int id) {
        // The cast requires the id to be a TextView on this screen.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
