/*
 * Tests the accounting subscription screen against a LocalServer started for each test by
 * TestSupport. open builds the screen with type "pay", and the tests press its buy buttons and the
 * dialogs these show. They check that no path ending without payment makes G.isVip1Active true.
 * The static G.storeType is saved before each test and put back after it, since tests change it.
 */
package com.norsavan.book.accounting;

import static com.norsavan.book.accounting.Screens.dialog;
import static com.norsavan.book.accounting.Screens.idle;
import static com.norsavan.book.accounting.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ActiveAccountingTest {
    LocalServer server;
    int storeType;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        storeType = G.storeType;
    }

    @After
    public void stopServer() {
        // Restoring the static storeType keeps one test's store choice from reaching the next.
        G.storeType = storeType;
        server.stop();
    }

    static ActiveAccounting open() {
        Intent pay = new Intent(G.appContext, ActiveAccounting.class).putExtra("type", "pay");
        return Robolectric.buildActivity(ActiveAccounting.class, pay).setup().get();
    }

    @Test
    public void everyBuyPathEndsUnpaid() {
        // The login flag in preferences sends the buy buttons to their payment dialogs rather than
        // to the register prompt that the last test checks.
        G.preferences.edit().putBoolean("login", true).commit();
        ActiveAccounting screen = open();
        // With no plan bought, the days-left label reads "0".
        assertEquals("0", text(screen, R.id.day_use));

        screen.findViewById(R.id.btn_a3).performClick();
        idle();
        Dialog trial = dialog();
        trial.findViewById(R.id.pay_free).performClick();
        // The free-trial answer arrives in the background, so the test polls until a toast has
        // been shown before checking that the screen stayed open and isVIP1 stayed 0.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(screen.isFinishing());
        assertEquals(0, G.preferences.getInt("isVIP1", 0));
        assertFalse(G.isVip1Active());

        // With storeType 1 the payment dialog hides the wallet button, and the online button
        // starts no activity, so the plan stays inactive.
        G.storeType = 1;
        screen.findViewById(R.id.btn_a2).performClick();
        idle();
        Dialog bazaar = dialog();
        assertEquals(View.GONE, bazaar.findViewById(R.id.pay_mony).getVisibility());
        bazaar.findViewById(R.id.pay_online).performClick();
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertFalse(G.isVip1Active());
    }

    @Test
    public void walletShortOfThePriceBuysNothing() {
        G.preferences.edit().putBoolean("login", true).commit();
        G.storeType = 0;
        ActiveAccounting screen = open();
        screen.findViewById(R.id.btn_a1).performClick();
        idle();
        Dialog buy = dialog();
        // The wallet balance loads in the background; the loading frame turns GONE once it has
        // arrived, and only then is the amount read.
        TestSupport.waitFor(() -> buy.findViewById(R.id.frm_loading).getVisibility() == View.GONE);
        // The balance shown is 0, so paying from the wallet must leave the screen open and the
        // plan inactive.
        assertEquals("0 تومان", text(buy, R.id.mony_txt));
        buy.findViewById(R.id.pay_mony).performClick();
        idle();
        assertFalse(screen.isFinishing());
        assertFalse(G.isVip1Active());
    }

    @Test
    public void daysLeftOfAPaidPlan() {
        TestSupport.payAccounting();
        ActiveAccounting screen = open();
        LocalDate today = LocalDate.now();
        // payAccounting gives a plan ending one year from today. The expected label is that day
        // count: 365, or 366 when the year ahead includes a February 29.
        assertEquals("" + ChronoUnit.DAYS.between(today, today.plusYears(1)), text(screen, R.id.day_use));
    }

    @Test
    public void withoutLoginTheBuyButtonAsksToRegister() {
        // No login flag is written in this test, so the buy button shows the register dialog
        // instead of a payment one.
        ActiveAccounting screen = open();
        screen.findViewById(R.id.btn_a4).performClick();
        idle();
        Dialog register = dialog();
        assertEquals("باید عضو سایت شوید.", text(register, R.id.titleText));
        // The dialog's cancel button is what opens the profile screen. It passes callback "1", and
        // the class is compared by its name string.
        register.findViewById(R.id.cancel_btn).performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.norsavan.book.EditProfile", login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("callback"));
    }
}
