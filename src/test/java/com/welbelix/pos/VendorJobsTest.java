/*
 * Walks a vendor through the app end to end: it signs in, adds two vendors from the vendor screen
 * and checks both appear in its list, then edits one and checks only the changed row replaces it,
 * then deletes that row and checks the other vendor remains. Each list check compares rows with
 * "name | email | contact" strings, so one string per vendor serves both for typing the fields and
 * for finding the row. The helpers open a row's detail screen and read edit fields.
 */
package com.welbelix.pos;

import static com.welbelix.pos.MasterJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VendorJobsTest {

    @Test
    public void vendorsAreListedEditedAndDeleted() {
        long n = System.nanoTime() % 1000000;
        String acme = "Acme " + n + " | acme" + n + "@example.com | 9000" + n;
        String bolt = "Bolt " + n + " | bolt" + n + "@example.com | 9100" + n;
        Screens.signIn("1");
        FirstActivity first = Screens.launch(FirstActivity.class);
        Screens.click(first, R.id.vendors);
        AddVendorActivity vendors = Screens.next(first, AddVendorActivity.class);
        for (String vendor : new String[] {acme, bolt}) {
            // Splitting on " | " recovers the three fields in form order: name, email, contact.
            String[] fields = vendor.split(" \\| ");
            Screens.type(vendors, R.id.vendor_name, fields[0]);
            Screens.type(vendors, R.id.vendor_email, fields[1]);
            Screens.type(vendors, R.id.vendor_contact, fields[2]);
            Screens.click(vendors, R.id.save);
            assertEquals("Vendor added successfully.", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(rows(vendors.findViewById(R.id.mobile_list)).containsAll(List.of(acme, bolt)));

        AddVendorDetailActivity detail = tap(vendors, acme);
        // The edit handler is called directly with a null view rather than through a button click.
        detail.senddatatoactivity(null);
        EditVendorActivity edit = Screens.next(detail, EditVendorActivity.class);
        assertEquals(acme, String.join(" | ", text(edit, R.id.vendor_name), text(edit, R.id.vendor_email),
                text(edit, R.id.vendor_contact)));
        String moved = acme.replace("Acme", "Acme Ltd").replace("| 9000", "| 9200");
        Screens.type(edit, R.id.vendor_name, "Acme Ltd " + n);
        Screens.type(edit, R.id.vendor_contact, "9200" + n);
        Screens.click(edit, R.id.save);
        vendors = Screens.next(edit, AddVendorActivity.class);
        List<String> rows = rows(vendors.findViewById(R.id.mobile_list));
        assertTrue(rows.toString(), rows.contains(moved) && !rows.contains(acme) && rows.contains(bolt));

        detail = tap(vendors, moved);
        // Deletion is tried on a detail screen rebuilt from the same intent and then recreated, so
        // it must work from what survives recreation.
        detail = Robolectric.buildActivity(AddVendorDetailActivity.class, detail.getIntent()).setup().recreate().get(); // turned
        detail.deleteVendor(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is read only after Screens.settle(), which follows the dialog's positive
        // button.
        Screens.settle();
        assertEquals("Vendor deleted successfully.", ShadowToast.getTextOfLatestToast());
        vendors = Screens.next(detail, AddVendorActivity.class);
        rows = rows(vendors.findViewById(R.id.mobile_list));
        assertFalse(rows.toString(), rows.contains(moved));
        assertTrue(rows.contains(bolt));
    }

    /**
     * Finds the row by its full text and taps it, so the caller gets the detail screen for exactly
     * that vendor.
     */
    private static AddVendorDetailActivity tap(AddVendorActivity vendors, String row) {
        ListView list = vendors.findViewById(R.id.mobile_list);
        // indexOf gives the first matching row, or -1 when the vendor is missing, which fails the
        // next assertion with the row's text.
        int at = rows(list).indexOf(row);
        assertTrue(row + " not listed", at >= 0);
        // The row view comes from the adapter and the id from getItemId, so the list listener gets
        // the position and id a real tap would give.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
        return Screens.next(vendors, AddVendorDetailActivity.class);
    }

    /**
     * Reads a field's current text, used to check that the edit form opens filled with the
     * vendor's saved values.
     */
    private static String text(EditVendorActivity edit, int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }
}
