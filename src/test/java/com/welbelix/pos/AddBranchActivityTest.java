/*
 * Robolectric tests of the store screens: adding stores through AddBranchActivity, refusing a
 * store with no name, and the store lists offered by the sale summary report and by
 * BranchAutoCompleteAdapter. Each test signs in, drives the screens with the Screens helpers, and
 * checks both what the screens show and what Screens.api returns. Names carry a number taken from
 * System.nanoTime so that repeated runs against the same data still find their own rows. The items
 * helper turns any adapter into the strings its items print as.
 */
package com.welbelix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddBranchActivityTest {

    @Test
    public void addedStoresAreListedAndOfferedByTheReports() {
        // A number under a million taken from the clock keeps both store names and the phone
        // distinct between runs.
        long u = System.nanoTime() % 1000000;
        String one = "North " + u, two = "South " + u;
        Screens.signIn("1");
        FirstActivity first = Screens.launch(FirstActivity.class);
        Screens.click(first, R.id.stores);
        AddBranchActivity stores = Screens.next(first, AddBranchActivity.class);

        Screens.type(stores, R.id.branch_name, one);
        Screens.type(stores, R.id.address, "1 High St");
        Screens.type(stores, R.id.city, "Pune");
        Screens.type(stores, R.id.state, "MH");
        Screens.type(stores, R.id.country, "India");
        Screens.type(stores, R.id.zip, "411001");
        Screens.type(stores, R.id.phone, "98" + u);
        Screens.click(stores, R.id.save);
        assertEquals("Store added successfully.", ShadowToast.getTextOfLatestToast());
        // Only the name is retyped for the second store, and the checks on that store look at its
        // name alone.
        Screens.type(stores, R.id.branch_name, two);
        Screens.click(stores, R.id.save);

        List<String> listed = items(((ListView) stores.findViewById(R.id.mobile_list)).getAdapter());
        // The indexOf checks pass only if the first store is listed and comes before the second,
        // which is the order they were added in.
        assertTrue(listed + "", listed.indexOf(one) >= 0 && listed.indexOf(one) < listed.indexOf(two));
        // The backend's record of the first store must hold every typed field, in this key order,
        // with the phone closing the object.
        assertTrue(Screens.api("get_all_branch", "admin_id=1").contains("\"branch_name\":\"" + one
                + "\",\"address\":\"1 High St\",\"city\":\"Pune\",\"state\":\"MH\",\"country\":\"India\","
                + "\"zip\":\"411001\",\"phone\":\"98" + u + "\"}"));

        Screens.click(first, R.id.reports);
        ReportManage reports = Screens.next(first, ReportManage.class);
        Screens.click(reports, R.id.sale_summary);
        SaleSummaryActivity summary = Screens.next(reports, SaleSummaryActivity.class);
        // The sale summary's store spinner must start with All Stores and then offer both new
        // stores.
        List<String> offered = items(((Spinner) summary.findViewById(R.id.spinnerBranch)).getAdapter());
        assertEquals("All Stores", offered.get(0));
        assertTrue(offered + "", offered.contains(one) && offered.contains(two));
    }

    @Test
    public void anEmptyStoreNameIsRefused() {
        Screens.signIn("1");
        AddBranchActivity stores = Screens.launch(AddBranchActivity.class);
        // Holding the latest dialog before save lets the check below read an unchanged dialog as
        // no request having started.
        Dialog lastRequest = ShadowDialog.getLatestDialog();

        Screens.type(stores, R.id.city, "Pune");
        Screens.click(stores, R.id.save);

        assertEquals("Please enter store name", ShadowToast.getTextOfLatestToast());
        assertSame("no request was started", lastRequest, ShadowDialog.getLatestDialog());
    }

    @Test
    public void branchAutoCompleteAdapterOffersAllThenTheStores() {
        String name = "Corner " + System.nanoTime() % 1000000;
        String id = Screens.newStore(name);
        BranchAutoCompleteAdapter adapter = new BranchAutoCompleteAdapter(RuntimeEnvironment.getApplication(), "1");

        // The filter text zz appears in none of the expected names, yet the test expects the full
        // list: All with id -1, then Main Store, then the other stores with their ids.
        adapter.getFilter().filter("zz");
        // Filtering finishes on another thread, so the test polls until the adapter holds any
        // item.
        Screens.waitFor("the stores", () -> adapter.getCount() > 0);

        assertEquals("All", adapter.getItem(0).getBranch_name());
        assertEquals("-1", adapter.getItem(0).getId());
        assertEquals("Main Store", adapter.getItem(1).getBranch_name());
        List<String> offered = new ArrayList<>();
        for (int i = 1; i < adapter.getCount(); i++) offered.add(adapter.getItem(i).getId() + " " + adapter.getItem(i).getBranch_name());
        assertTrue(offered + "", offered.contains(id + " " + name));
    }

    /**
     * Reads each adapter item through String.valueOf, so the lists compare whatever the items'
     * toString prints.
     */
    private static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }
}
