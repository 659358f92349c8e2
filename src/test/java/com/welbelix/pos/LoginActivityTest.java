package com.welbelix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherOpensLoginWhichRefusesAnEmptyUsername() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welbelix.pos");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Screens.launch(LoginActivity.class, launch);

        Screens.type(login, R.id.password, "admin");
        Screens.click(login, R.id.login);

        assertEquals("Please enter username and password", ShadowToast.getTextOfLatestToast());
        assertNull("no request was started", ShadowDialog.getLatestDialog());
        assertEquals("", SharedPreferencesStored.getInstance(login).getString("admin_id"));
    }
}
