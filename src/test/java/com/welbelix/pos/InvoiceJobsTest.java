/*
 * Tests the invoice screen opened from a two-product bill: what it shows, sharing it, moving on,
 * printing over Bluetooth, and how an unpaid balance reaches the server's debtor list. The @Before
 * step reuses BillJobsTest to set up rates and payment types, a stocked store and a saved bill,
 * and keeps the Intent that opens the invoice in opened. Each test then launches InvoiceActivity
 * from that Intent and reads the bill id that billing stored in preferences. Product and customer
 * names carry a per-run suffix, so rows left by earlier runs cannot satisfy the checks.
 */
package com.welbelix.pos;

import static com.welbelix.pos.BillJobsTest.text;
import static com.welbelix.pos.BillJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.time.LocalDate;
import java.util.Collections;
import java.util.UUID;

/** The invoice: InvoiceActivity as MainActivity's "print" opens it, sharing and printing it; the debt. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceJobsTest {
    /**
     * s is this run's name suffix; store is the store id that the debtor query filters on.
     */
    private String s, store;
    private Intent opened;

    @Before
    public void billTwoProducts() {
        new BillJobsTest().ratesAndPaymentTypes();
        s = BillJobsTest.suffix();
        store = BillJobsTest.stockedStore("Pen" + s, "50", "Ink" + s, "30");
        // The figures the invoice asserts add up this way: 2 × 50 + 1 × 30 = 130, minus a 13
        // discount, plus 5.85 GST, gives 122.85; with 100 paid, 22.85 is left.
        opened = BillJobsTest.bill("Kiran" + s, "100", "Pen" + s, "2", "Ink" + s, "1"); // 122.85, 100 paid
    }

    @Test
    public void invoiceShowsTheBillSharesItAndLeadsOn() {
        InvoiceActivity invoice = Screens.launch(InvoiceActivity.class, opened);
        String billId = SharedPreferencesStored.getInstance(invoice).getString("bill_id");

        // The header fields are joined with '|', so one assertion shows every mismatch at once.
        assertEquals(billId + "|" + LocalDate.now() + "|ShopPen" + s + "|12 Lake St|Pune,MH|India - 411001|020-555",
                texts(invoice, R.id.invoice_id, R.id.bill_date, R.id.store_name, R.id.store_address,
                        R.id.store_address_2, R.id.invoice_zip, R.id.phone));
        TableLayout items = invoice.findViewById(R.id.tableparent);
        // The table holds one TableRow per billed product, in billing order.
        assertEquals(2, items.getChildCount());
        assertEquals("Pen" + s + " 2 50 100|Ink" + s + " 1 30 30", row(items, 0) + "|" + row(items, 1));
        assertEquals("130|5.85|13|100|22.85|122.85", texts(invoice, R.id.total_amount, R.id.gst, R.id.discount,
                R.id.paid, R.id.balance, R.id.grandtotal));

        // share wraps a text intent in a chooser. The text starts with the store name and ends
        // with the invoice's PDF address, which is built from the session guid and the bill id.
        invoice.share(null);
        Intent chooser = shadowOf(invoice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("ShopPen" + s + "\n")
                && shared.endsWith("https://pos-server.example/pos/invoices/guid-1/" + billId + ".pdf"));

        // createNewInvoice leads to MainActivity for another bill, and gohome leads to
        // FirstActivity.
        invoice.createNewInvoice(null);
        Screens.next(invoice, MainActivity.class);
        invoice.gohome(null);
        Screens.next(invoice, FirstActivity.class);
    }

    @Test
    public void printWritesTheInvoiceToThePickedPrinter() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        // The adapter starts disabled to cover the first path: a printer picked while Bluetooth is
        // off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<InvoiceActivity> off = Robolectric.buildActivity(InvoiceActivity.class, opened).setup();
        Screens.settle();
        off.get().print(null); // Bluetooth is off: the pick comes back before the print service is set up
        // The picker intent is kept so that its result can be delivered by hand later.
        Intent pick = shadowOf(off.get()).getNextStartedActivityForResult().intent;
        // When the screen returns to the front with the adapter off, it asks to enable Bluetooth,
        // as the next assertion checks.
        off.pause().stop().restart();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off.get()).getNextStartedActivity().getAction());
        // The picked address is delivered now, before Bluetooth is on. The test goes on only if
        // this returns without throwing.
        shadowOf(off.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, printer.getAddress()));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A fresh screen with the adapter enabled covers the normal print path.
        ActivityController<InvoiceActivity> screen = Robolectric.buildActivity(InvoiceActivity.class, opened).setup();
        Screens.settle();
        InvoiceActivity invoice = screen.get();
        String billId = SharedPreferencesStored.getInstance(invoice).getString("bill_id");

        invoice.print(null);
        // This only peeks, so the started picker stays queued for Screens.next below.
        ShadowActivity.IntentForResult asked = shadowOf(invoice).peekNextStartedActivityForResult();
        screen.pause().stop();
        DeviceListActivity devices = Screens.next(invoice, DeviceListActivity.class);
        ListView paired = devices.findViewById(R.id.paired_devices);
        // The picker lists bonded devices as name, newline, address.
        assertEquals("Printer\n00:11:22:33:44:55", paired.getItemAtPosition(0));
        shadowOf(paired).performItemClick(0);
        assertTrue(devices.isFinishing());
        screen.restart(); // onRestart and onStart, as Android returns to it
        // The result is handed back after restart and before resume, the order in which Android
        // calls onActivityResult.
        shadowOf(invoice).receiveResult(asked.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        screen.resume();
        assertEquals("00:11:22:33:44:55", text(invoice, R.id.remote_device));

        // The test reads the receipt through the output-stream sink of this device's shadow RFCOMM
        // socket for the given UUID.
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        StringBuilder printed = new StringBuilder();
        // Output can arrive after print returns. The sink is drained repeatedly until the
        // receipt's closing lines appear, and an IOException fails the wait.
        Screens.waitFor("the receipt", () -> {
            try {
                while (sink.available() > 0) printed.append((char) sink.read());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return printed.toString().endsWith("Powered By Acme Software\n\n\n\n");
        });
        // Header lines are padded with three spaces and columns use fixed spacing. The printed
        // receipt leaves out the paid amount and grand total that the screen shows.
        assertEquals(billId + "     " + LocalDate.now() + "\nShopPen" + s + "   \n12 Lake St   \nPune,MH   \n"
                + "India - 411001   \n020-555   \nName       Rate      Qty     Amt\n--------------------------------\n"
                + "Pen" + s + "  50       2  100\nInk" + s + "  30       1  30\n"
                + "--------------------------------\n\nTotal Amount = 130\nDiscount = 13\nGSTIN    = 5.85\n"
                + "Balance  = 22.85\n\n           Thank you.           \n\n       Powered By Acme Software\n\n\n\n",
                printed.toString());
    }

    @Test
    public void billLeavingABalanceIsADebt() {
        // This is read before the second bill is made, so bill_id still holds the first bill, the
        // one with a balance.
        String owed = SharedPreferencesStored.getInstance(RuntimeEnvironment.getApplication()).getString("bill_id");
        BillJobsTest.bill("Paid" + s, "48", "Pen" + s, "1"); // 47.25, paid in full
        // The date range is wide enough to include today's bill.
        String debtors = Screens.api("get_debitor_list",
                "admin_id=1&branch_id=" + store + "&expdate1=01-01-2000&expdate2=31-12-2099");
        // The debtor entry carries the bill's full amount and the part paid, not the balance.
        assertTrue(debtors, debtors.contains("\"bill_id\":\"" + owed + "\",\"customer_name\":\"Kiran" + s
                + "\",\"amount\":\"122.85\",\"paid_amount\":\"100\""));
        assertFalse("a bill paid in full is no debt", debtors.contains("Paid" + s));
    }

    /** A table row's cells: product_name, quantity, rate, amount. */
    private static String row(TableLayout items, int i) {
        // Each child of the table must be a TableRow whose children are TextViews; otherwise the
        // casts throw.
        TableRow row = (TableRow) items.getChildAt(i);
        StringBuilder cells = new StringBuilder();
        for (int c = 0; c < row.getChildCount(); c++) cells.append(c > 0 ? " " : "").append(((TextView) row.getChildAt(c)).getText());
        return cells.toString();
    }
}
