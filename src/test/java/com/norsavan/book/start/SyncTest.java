/*
 * Robolectric tests of the sync the home activity runs on start for a logged-in user against the
 * local server, which also stores the push token. setUp clears G.price1, so a non-null price later
 * marks that the sync answer has arrived. A second test moves the account to another device and
 * checks that the app logs out.
 */
package com.norsavan.book.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norsavan.book.G;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.R;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final String PHONE = "09125550000";
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        G.price1 = null;
        G.storeType = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startSyncsTheAccountAndSendsThePushToken() throws Exception {
        int id = Accounts.make(server, PHONE, "علی");
        Accounts.loggedIn(id, PHONE, "علی");
        // A stale "isVIP" of 3 is stored so the test can see the sync overwrite it with the
        // server's 0.
        G.preferences.edit().putInt("isVIP", 3).commit();

        MainFromActivity home = HomeTest.launch();
        TestSupport.waitFor(() -> G.price1 != null);

        assertEquals("120000", G.price1);
        assertEquals(0, G.preferences.getInt("isVIP", -1));
        assertEquals("جی کد: " + id, ((TextView) home.findViewById(R.id.tv_id)).getText().toString());
        assertFalse(G.preferences.getString("dateinstall", "").isEmpty());
        assertTrue(G.preferences.getBoolean("login", false));
        // The stored "fcm" preference must equal the token Firebase hands this app.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                G.preferences.getString("fcm", ""));
    }

    @Test
    public void anAccountMovedToAnotherDeviceIsLoggedOutHere() throws Exception {
        int id = Accounts.make(server, PHONE, "علی");
        Accounts.loggedIn(id, PHONE, "علی");
        // Runs the server's two login steps for the same number from another device UUID. The
        // second step uses the issued code and the account id, so the account now belongs to that
        // device.
        Accounts.post(server, "login", "UUID", "another-device", "step", "1", "telnumber", PHONE);
        Accounts.post(server, "login", "UUID", "another-device", "step", "2", "telnumber", PHONE,
                "otp", server.lastOtp(PHONE), "id", "" + id);

        HomeTest.launch();
        // The next sync clears "login", sets G.transfer to 1, restores the default name and
        // empties the stored mobile number.
        TestSupport.waitFor(() -> !G.preferences.getBoolean("login", true));

        assertEquals(1, G.transfer);
        assertEquals(G.defaultName, G.preferences.getString("namefamily", ""));
        assertEquals("", G.preferences.getString("mobile", "x"));
    }
}
