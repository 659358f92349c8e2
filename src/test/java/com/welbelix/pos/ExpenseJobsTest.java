/*
 * Tests the expense screens. AddExpenses records an expense under a head, and GetExpensesActivity
 * lists a store's expenses for a chosen head and date range, together with their total. Setup goes
 * through Screens.api, with heads added by add_expense_master and expenses by add_expense. The
 * list is opened from FirstActivity's expenses tile, and dates are set through the real
 * DatePickerDialog so the view text can be checked in yyyy-MM-dd form. Rows are compared as the
 * strings MasterJobsTest.rows reads off the list.
 */
package com.welbelix.pos;

import static com.welbelix.pos.MasterJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpenseJobsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own head names, and the
     * clock suffix keeps them apart from earlier runs on the same data.
     */
    private final String rent = "Rent " + System.nanoTime() % 1000000, power = "Power " + System.nanoTime() % 1000000;

    @Test
    public void addedExpenseShowsWhenTheListReloads() {
        Screens.signIn(Screens.newStore("Expense store " + System.nanoTime() % 1000000));
        Screens.api("add_expense_master", "admin_id=1&expense_name=" + rent);
        ActivityController<GetExpensesActivity> screen = openList();
        GetExpensesActivity list = screen.get();
        range(list, "2024-02-01", "2024-02-29");

        Screens.click(list, R.id.fab);
        AddExpenses add = Screens.next(list, AddExpenses.class);
        select(add, rent);
        Screens.type(add, R.id.amount, "75.25");
        Screens.type(add, R.id.description, "Office rent");
        pickDate(add, R.id.dateView1, "2024-02-29");
        Screens.click(add, R.id.save);
        assertEquals("Expense added", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        // Driving the kept controller through pause, stop, restart, start and resume brings the
        // list screen back to the front, as after AddExpenses closes; this is when the new expense
        // is expected to appear.
        screen.pause().stop().restart().start().resume();
        Screens.settle();
        // Each row reads head | description | amount | date.
        assertEquals(List.of(rent + " | Office rent | 75.25 | 2024-02-29"), rows(list.findViewById(R.id.mobile_list)));
        assertEquals("75.25", text(list, R.id.total));
    }

    @Test
    public void emptyAmountIsRefusedBeforeAnyRequest() {
        Screens.signIn("1");
        Screens.api("add_expense_master", "admin_id=1&expense_name=" + rent);
        GetExpensesActivity list = openList().get();
        Screens.click(list, R.id.fab);
        AddExpenses add = Screens.next(list, AddExpenses.class);
        select(add, rent);
        Screens.type(add, R.id.description, "No amount");
        // Remembering the latest dialog lets the check below tell that save opened none, meaning
        // no request was started.
        Dialog lastRequest = ShadowDialog.getLatestDialog();
        Screens.click(add, R.id.save);
        assertEquals("Please enter all the data.", ShadowToast.getTextOfLatestToast());
        assertSame("no request was started", lastRequest, ShadowDialog.getLatestDialog());
        assertFalse(add.isFinishing());
    }

    @Test
    public void listTotalsTheStoresExpensesOfAllHeadsInTheRange() {
        GetExpensesActivity list = listWithExpenses();
        show(list, "All", "2024-03-01", "2024-03-31");
        // Only March's expenses for this store count: the April rent falls outside the range and
        // the 999 belongs to the other store, so the total is 100 + 250.5 = 350.5. The 250.50
        // entered shows as 250.5.
        assertEquals(List.of(rent + " | March rent | 100 | 2024-03-05", power + " | Bill | 250.5 | 2024-03-20"),
                rows(list.findViewById(R.id.mobile_list)));
        assertEquals("350.5", text(list, R.id.total));
    }

    @Test
    public void headAndBothEndsOfTheDateRangeFilterTheList() {
        GetExpensesActivity list = listWithExpenses();
        show(list, power, "2024-03-01", "2024-04-30");
        assertEquals(1, rows(list.findViewById(R.id.mobile_list)).size());
        assertEquals("250.5", text(list, R.id.total));

        // Both ends of the range are inclusive: Mar 20 picks up the 250.5 power bill and Apr 1 the
        // 40 rent, 290.5 in all, while Mar 5 falls before the start.
        show(list, "All", "2024-03-20", "2024-04-01");
        assertEquals(2, rows(list.findViewById(R.id.mobile_list)).size());
        assertEquals("290.5", text(list, R.id.total));

        show(list, "All", "2024-05-01", "2024-05-31");
        assertEquals("No expenses found.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows(list.findViewById(R.id.mobile_list)));
    }

    /** A fresh store with rent 100 (Mar 5), power 250.50 (Mar 20) and rent 40 (Apr 1); another store's rent 999 (Mar 10). */
    private GetExpensesActivity listWithExpenses() {
        String store = Screens.newStore("Expense store " + System.nanoTime() % 1000000);
        String other = Screens.newStore("Other store " + System.nanoTime() % 1000000);
        String rentId = head(rent), powerId = head(power);
        expense(store, rentId, "100", "March rent", "2024-03-05");
        expense(store, powerId, "250.50", "Bill", "2024-03-20");
        expense(store, rentId, "40", "April rent", "2024-04-01");
        expense(other, rentId, "999", "Elsewhere", "2024-03-10");
        Screens.signIn(store);
        return openList().get();
    }

    private static String head(String name) {
        Screens.api("add_expense_master", "admin_id=1&expense_name=" + name);
        String all = Screens.api("get_expense_master", "admin_id=1");
        // Returns the id of the newest head with this name: 14 is the length of "expense_id":" so
        // id points to the value, which runs to the next quote.
        int id = all.lastIndexOf("\"expense_id\":\"", all.lastIndexOf("\"expense_name\":\"" + name + "\"")) + 14;
        return all.substring(id, all.indexOf('"', id));
    }

    private static void expense(String store, String head, String amount, String description, String date) {
        Screens.api("add_expense", "admin_id=1&branch_id=" + store + "&expense_id=" + head + "&amount=" + amount
                + "&description=" + description + "&expdate=" + date);
    }

    private static ActivityController<GetExpensesActivity> openList() {
        FirstActivity first = Screens.launch(FirstActivity.class);
        Screens.click(first, R.id.expenses);
        // Builds the screen from the intent FirstActivity started, through a controller returned
        // to the caller so a test can drive its lifecycle later; setup brings it up to resumed.
        ActivityController<GetExpensesActivity> screen =
                Robolectric.buildActivity(GetExpensesActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        Screens.settle();
        return screen;
    }

    private static void show(GetExpensesActivity list, String head, String from, String to) {
        select(list, head);
        range(list, from, to);
        Screens.click(list, R.id.getexpense);
    }

    private static void range(GetExpensesActivity list, String from, String to) {
        pickDate(list, R.id.dateView1, from);
        pickDate(list, R.id.dateView2, to);
    }

    private static void select(Activity screen, String head) {
        Spinner spinner = screen.findViewById(R.id.spinner1);
        // The head spinner's rows are read as strings and the head is selected by its position; a
        // head that isn't offered fails the test.
        int at = rows(spinner).indexOf(head);
        assertTrue(head + " not offered", at >= 0);
        spinner.setSelection(at);
    }

    private static void pickDate(Activity screen, int view, String date) {
        Screens.click(screen, view);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.parse(date);
        // DatePickerDialog months are zero-based, so 2024-02-29 is set as 2024, 1, 29.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // After the positive button, the date view must read the same ISO string that was picked.
        assertEquals(date, text(screen, view));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
