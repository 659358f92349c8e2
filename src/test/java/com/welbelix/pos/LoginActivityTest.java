/*
 * Tests signing in and password recovery through LoginActivity and NewPassword against the test
 * server. The checks use three kinds of evidence: the latest toast, the session values in
 * SharedPreferencesStored, and the next started Activity. The latest Dialog marks requests: a null
 * or unchanged latest dialog means the screen refused the input without contacting the server.
 * signIn and newPasswordScreenFor fill and tap the login form the way a user would.
 */
package com.welbelix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
        // The launcher intent shows which Activity the package starts with.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welbelix.pos");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Screens.launch(LoginActivity.class, launch);

        Screens.type(login, R.id.password, "admin");
        Screens.click(login, R.id.login);

        assertEquals("Please enter username and password", ShadowToast.getTextOfLatestToast());
        // Null means no dialog was shown at all in this test, so no request was started.
        assertNull("no request was started", ShadowDialog.getLatestDialog());
        // An empty admin_id means no session was stored.
        assertEquals("", SharedPreferencesStored.getInstance(login).getString("admin_id"));
    }

    @Test
    public void signInStoresTheSessionAndOpensHome() {
        LoginActivity login = signIn("admin", "admin");

        SharedPreferencesStored prefs = SharedPreferencesStored.getInstance(login);
        assertEquals("1", prefs.getString("admin_id"));
        assertEquals("1", prefs.getString("branch_id"));
        assertFalse(prefs.getString("guid").isEmpty());
        // A second login for the same account must return the guid that the screen stored.
        assertTrue(Screens.api("login", "username=admin&password=admin")
                .contains("\"guid\":\"" + prefs.getString("guid") + "\""));
        Screens.next(login, FirstActivity.class);
        // Login finishes itself, so going back does not return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsSendNothing() {
        LoginActivity login = signIn("admin", "wrong");

        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferencesStored.getInstance(login).getString("admin_id"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // From here on, every refused input must leave this same dialog as the latest one.
        Dialog lastRequest = ShadowDialog.getLatestDialog();
        Screens.type(login, R.id.password, "");
        Screens.click(login, R.id.login);
        assertEquals("Please enter username and password", ShadowToast.getTextOfLatestToast());
        Screens.type(login, R.id.username, "");
        // Forgot password needs only a username, so it has its own message.
        Screens.click(login, R.id.forgot_password);
        assertEquals("Please enter username", ShadowToast.getTextOfLatestToast());
        assertSame("no request was started", lastRequest, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSetsANewPasswordAndOpensHome() {
        // The '&' checks that a form separator inside the password survives the request. The
        // nanoTime part makes the password differ between runs.
        String newPassword = "pw&" + System.nanoTime() % 1000000;
        try {
            NewPassword screen = newPasswordScreenFor("admin");
            Screens.type(screen, R.id.password1, newPassword);
            Screens.type(screen, R.id.password2, newPassword);
            Screens.click(screen, R.id.savepassword);

            // Saving signs the user in: admin_id is stored and the recovery marker admin_id_fp is
            // cleared.
            assertEquals("1", SharedPreferencesStored.getInstance(screen).getString("admin_id"));
            assertEquals("", SharedPreferencesStored.getInstance(screen).getString("admin_id_fp"));
            Screens.next(screen, FirstActivity.class);

            Screens.next(signIn("admin", newPassword), FirstActivity.class);
            LoginActivity old = signIn("admin", "admin");
            assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(old).getNextStartedActivity());
        } finally {
            // This restores the 'admin' password so that other tests, which sign in with it, still
            // work even if an assertion above fails.
            Screens.api("set_new_password", "admin_id=1&password=admin");
        }
    }

    @Test
    public void forgotPasswordRefusesAnUnknownAccountAndMismatchedPasswords() {
        LoginActivity login = Screens.launch(LoginActivity.class);
        Screens.type(login, R.id.username, "nobody" + System.nanoTime() % 1000000);
        Screens.click(login, R.id.forgot_password);
        assertEquals("No account with that name", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferencesStored.getInstance(login).getString("admin_id_fp"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // newPasswordScreenFor itself asserts that admin_id_fp is '1' before it opens NewPassword.
        NewPassword screen = newPasswordScreenFor("admin");
        Dialog lastRequest = ShadowDialog.getLatestDialog();
        Screens.type(screen, R.id.password1, "one");
        Screens.type(screen, R.id.password2, "two");
        Screens.click(screen, R.id.savepassword);
        assertEquals("Password mismatch", ShadowToast.getTextOfLatestToast());
        // The mismatch is caught on the screen, before any request is sent.
        assertSame("no request was started", lastRequest, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Fills both fields and taps login; callers check the outcome.
     */
    private static LoginActivity signIn(String username, String password) {
        LoginActivity login = Screens.launch(LoginActivity.class);
        Screens.type(login, R.id.username, username);
        Screens.type(login, R.id.password, password);
        Screens.click(login, R.id.login);
        return login;
    }

    private static NewPassword newPasswordScreenFor(String username) {
        LoginActivity login = Screens.launch(LoginActivity.class);
        Screens.type(login, R.id.username, username);
        Screens.click(login, R.id.forgot_password);
        // The account lookup stores the id under admin_id_fp, not admin_id, so no session exists
        // yet.
        assertEquals("1", SharedPreferencesStored.getInstance(login).getString("admin_id_fp"));
        return Screens.next(login, NewPassword.class);
    }
}
