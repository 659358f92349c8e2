package com.welbelix.pos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Test helper: drives the app's screens under Robolectric against the stand-in in stubs/. */
final class Screens {
    private Screens() {}

    /** Signs in as the seeded account's owner, at the given store, the way LoginActivity stores it. */
    static void signIn(String branchId) {
        StubServer.start();
        SharedPreferencesStored prefs = SharedPreferencesStored.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("admin_id", "1");
        prefs.putString("branch_id", branchId);
        prefs.putString("guid", "guid-1");
    }

    /** Sets up data straight on the stand-in (not through a screen); returns the answer's body. */
    static String api(String action, String params) {
        StubServer.start();
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL("http://pos-api.example/pos/api.php?action=" + action).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(params.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a store of the given name and returns its id. */
    static String newStore(String name) {
        api("add_branch", "admin_id=1&branch_name=" + name);
        String all = api("get_all_branch", "admin_id=1");
        int at = all.lastIndexOf("\"branch_name\":\"" + name + "\"");
        int id = all.lastIndexOf("\"id\":\"", at) + 6;
        return all.substring(id, all.indexOf('"', id));
    }

    /** Stops the stand-in, as a lost connection would; the next signIn or api call starts it again, empty. */
    static void stopServer() {
        ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains("PosApiServer"))
                .forEach(p -> {
                    p.destroy();
                    p.onExit().join();
                });
    }

    static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen that {@code from} started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return launch(expected, intent);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /** Runs the main looper until background requests (AsyncTask) are done and their results shown. */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            if (System.currentTimeMillis() > end) fail("requests did not finish");
            sleep();
        }
    }

    /** Waits for a condition that another thread (Volley, a filter, Bluetooth) or a delay brings about. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
