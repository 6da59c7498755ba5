/*
 * Shared helpers for the Robolectric tests: starting the local server and pointing the app at it,
 * running the main looper until answers from other threads land, and writing the preferences of a
 * paid plan. Tests call startServer in setUp and stop the server in tearDown.
 */
package com.norsavan.book.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norsavan.book.G;

import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import server.LocalServer;

/** Shared steps of the Robolectric tests: the local server, waiting for answers, paid plans. */
public final class TestSupport {
    private TestSupport() {}

    /** Starts the local server on a free port and points the app's requests at it. */
    public static LocalServer startServer() throws Exception {
        // Port 0 lets the server take any free port, and port() reads the real one back.
        LocalServer server = LocalServer.start(0);
        System.setProperty("api.local", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds. Each pass idles the main looper before testing the
        // condition, so posted callbacks run first, and a condition that is already true returns
        // without sleeping.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait ends as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** The prefs a user has after buying the motivation plan for a year (G.isVipActive). */
    public static void payMotivation() {
        pay("isVIP", "ex_vip", "start_vip", 5);
    }

    /** The prefs of a paid accounting plan (G.isVip1Active). */
    public static void payAccounting() {
        pay("isVIP1", "ex_vip1", "start_vip1", 5);
    }

    /** The prefs of a paid loan plan (G.hasActiveVam). */
    public static void payLoan() {
        pay("isvam", "ex_vam", "start_vam", 5);
    }

    /**
     * Stores the plan level, an expiry one year from today and a start date of yesterday as ISO
     * dates, so today falls inside the paid period.
     */
    private static void pay(String level, String expiry, String start, int value) {
        G.preferences.edit().putInt(level, value)
                .putString(expiry, LocalDate.now().plusYears(1).toString())
                .putString(start, LocalDate.now().minusDays(1).toString()).commit();
    }
}
