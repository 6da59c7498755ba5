/*
 * Checks that buying the book plan from ActiveBook never turns on the VIP flag, whichever payment
 * path is taken. Each test runs against the local server with user 7 logged in, opens the plan
 * dialog from one plan button, drives its payment buttons, then reads G.isVipActive and the stored
 * isVIP preference.
 */
package com.norsavan.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ActiveBookTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, which tearDown stops.
        server = TestSupport.startServer();
        G.userId = 7;
        G.preferences.edit().putBoolean("login", true).putInt("userid", 7).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void everyWayToBuyTheBookPlanEndsUnpaid() {
        // Gives user 7 a balance that the dialog then shows, formatted with grouping commas.
        server.addWalletEntry(7, 1000000, 1, "top-up");
        ActiveBook shop = Robolectric.buildActivity(ActiveBook.class).setup().get();
        shop.findViewById(R.id.btn_a1).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        TextView wallet = buy.findViewById(R.id.mony_txt);
        // The balance arrives after the dialog opens, so the test polls until it appears.
        TestSupport.waitFor(() -> wallet.getText().toString().startsWith("1,000,000"));

        buy.findViewById(R.id.pay_mony).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(G.isVipActive());
        assertTrue(buy.isShowing());

        buy.findViewById(R.id.pay_online).performClick();
        // Online payment starts two activities in an order the test does not fix; the one without
        // an action is taken as the home screen and swapped into place.
        Intent page = shadowOf(shop).getNextStartedActivity();
        Intent home = shadowOf(shop).getNextStartedActivity();
        if (page.getAction() == null) { Intent other = page; page = home; home = other; }
        assertEquals(MainFromActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        Uri url = page.getData();
        assertEquals("/PaymentCore/v1/", url.getPath());
        assertEquals("7", url.getQueryParameter("pay_type"));
        assertFalse(G.isVipActive());
        assertEquals(0, G.preferences.getInt("isVIP", 0));
    }

    @Test
    public void theFreePlanIsRefusedToo() {
        ActiveBook shop = Robolectric.buildActivity(ActiveBook.class).setup().get();
        shop.findViewById(R.id.btn_a3).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        View free = buy.findViewById(R.id.pay_free);
        assertEquals(View.VISIBLE, free.getVisibility());
        free.performClick();
        // A toast, a closed dialog or a replaced dialog each count as the free plan having been
        // handled.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0 || !buy.isShowing() || ShadowDialog.getLatestDialog() != buy);
        assertFalse(G.isVipActive());
    }
}
