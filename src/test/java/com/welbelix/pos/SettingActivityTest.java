/*
 * Checks that the settings screen shows the seven company fields held by the server, and that the
 * edit form loads them, saves typed changes and returns home. The values are posted straight to
 * the server first, then read back through FirstActivity, SettingActivity and EditSettingActivity
 * in turn. FIELDS and KEYS are parallel: entry i of each names the same setting.
 */
package com.welbelix.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static final int[] FIELDS = {R.id.company_name, R.id.company_address, R.id.tel_no, R.id.mob_no,
            R.id.email_id, R.id.tin_no, R.id.gst_no};
    private static final String[] KEYS = {"company_name", "company_address", "tel_no", "mob_no",
            "email_id", "tin_no", "gst_no"};

    @Test
    public void settingsShowTheServersValuesAndTheEditFormSavesAllSeven() {
        long u = System.nanoTime() % 1000000;
        // Each value carries u, so this run's values differ from any an earlier run left.
        String[] stored = {"Shop " + u, "1 Road " + u, "401" + u, "98" + u, "s" + u + "@shop.example",
                "TIN" + u, "GST" + u};
        // The first edited value holds an ampersand, which has to survive the form's own sending.
        String[] edited = {"Trade & Co " + u, "2 Lane " + u, "402" + u, "97" + u, "e" + u + "@shop.example",
                "TIN-E" + u, "GST-E" + u};
        StringBuilder params = new StringBuilder("admin_id=1");
        // Uri.encode keeps each value from splitting the form data at & or =.
        for (int i = 0; i < KEYS.length; i++) params.append('&').append(KEYS[i]).append('=').append(Uri.encode(stored[i]));
        Screens.api("edit_settings", params.toString());
        Screens.signIn("1");

        FirstActivity first = Screens.launch(FirstActivity.class);
        Screens.click(first, R.id.settings);
        SettingActivity settings = Screens.next(first, SettingActivity.class);
        assertArrayEquals(stored, read(settings));

        Screens.stopServer(); // the edit form closes rather than save blanks over the settings
        Screens.click(settings, R.id.save);
        assertTrue(Screens.next(settings, EditSettingActivity.class).isFinishing());
        // The values are posted again because the server was stopped in between.
        Screens.api("edit_settings", params.toString());
        Screens.click(settings, R.id.save);
        EditSettingActivity edit = Screens.next(settings, EditSettingActivity.class);
        assertArrayEquals(stored, read(edit));
        for (int i = 0; i < FIELDS.length; i++) Screens.type(edit, FIELDS[i], edited[i]);
        Screens.click(edit, R.id.save);
        assertEquals("Settings updated successfully.", ShadowToast.getTextOfLatestToast());

        // Saving returns to FirstActivity, from which the settings are opened afresh.
        FirstActivity home = Screens.next(edit, FirstActivity.class);
        Screens.click(home, R.id.settings);
        assertArrayEquals(edited, read(Screens.next(home, SettingActivity.class)));
    }

    private static String[] read(Activity screen) {
        String[] values = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) values[i] = ((TextView) screen.findViewById(FIELDS[i])).getText().toString();
        return values;
    }
}
