/*
 * Exercises the subscription shop end to end against the local test server. A user logs in through
 * the real home-screen dialog, the login's status check fills in the plan prices, and the shop is
 * reached the way settings opens it. The server refuses every purchase path, so the tests assert
 * the popups, toasts and started pages and check that no VIP flag was ever granted. logIn must run
 * before openShop, because openShop credits the wallet of the user id that logIn stored.
 */
package com.norsavan.book.commerce;

import static com.norsavan.book.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.R;
import com.norsavan.book.gift.MainActivity;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

/** gift.MainActivity, the subscription shop that settings opens. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionShopTest {
    private LocalServer server;
    private int userId;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Prices are cleared before each test, so openShop's wait for price1 can only pass once
        // this test's own login has brought them back.
        G.storeType = 0;
        G.price1 = G.price2 = G.price3 = G.price4 = G.price5 = G.price6 = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in on the home screen's login dialog with the server's code, as a new user does. */
    private void logIn() {
        String phone = "09120000002";
        G.preferences.edit().putBoolean("intro_shown", true).commit();
        Robolectric.buildActivity(MainFromActivity.class).setup();
        // The login dialog is picked out of all shown dialogs as the one that is showing and has
        // an otp field.
        Dialog login = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.otp) != null).findFirst().get();
        ((EditText) login.findViewById(R.id.telnumber)).setText(phone);
        login.findViewById(R.id.btn_next_step).performClick();
        // Each waitFor stands for a server round trip. The code field appears after the phone is
        // sent, entering the code is enough to bring up the name form with no button press, and
        // the dialog closes once the name is sent.
        waitFor(() -> login.findViewById(R.id.frm_verify).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.otp)).setText(server.lastOtp(phone));
        waitFor(() -> login.findViewById(R.id.frm_name_avatar).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.namefamily)).setText("سارا");
        login.findViewById(R.id.btn_next_step_name).performClick();
        waitFor(() -> !login.isShowing());
        // The user id the login stored is kept for the server calls each test makes.
        userId = G.preferences.getInt("userid", 0);
    }

    /** Settings, then its gift tile, once the login's status check has brought the prices. */
    private MainActivity openShop() {
        // Crediting 500,000 before the shop opens gives the balance line a known value to wait
        // for.
        server.addWalletEntry(userId, 500000, 1, "charge");
        waitFor(() -> G.price1 != null);
        Activity settings = Robolectric.buildActivity(com.norsavan.book.settings.MainActivity.class).setup().get();
        settings.findViewById(R.id.user_gift_btn).performClick();
        // The shop is built from the intent settings started, so it gets whatever extras settings
        // puts on it.
        MainActivity shop = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView balance = shop.findViewById(R.id.day_use);
        // Waiting for the formatted balance makes sure the shop's own server call has finished
        // before the test goes on.
        waitFor(() -> balance.getText().toString().equals("500,000"));
        return shop;
    }

    /**
     * Proof that no plan was granted: the stored isVIP is still 0 and both VIP checks return
     * false.
     */
    private static void assertGateShut() {
        assertEquals(0, G.preferences.getInt("isVIP", 0));
        assertFalse(G.isVipActive());
        assertFalse(G.isVip1Active());
    }

    @Test
    public void shopListsThePlansAndTheUsersCodes() {
        logIn();
        // The two codes differ only in their last argument; the list is expected to show just one
        // of them.
        server.addCode(String.valueOf(userId), "GIFT-1", 10, 0, 1);
        server.addCode(String.valueOf(userId), "BOOK-1", 10, 0, 0);
        MainActivity shop = openShop();

        assertEquals("120,000 تومان", ((TextView) shop.findViewById(R.id.lbl_price1)).getText().toString());
        assertEquals("50,000 تومان", ((TextView) shop.findViewById(R.id.lbl_price6)).getText().toString());
        RecyclerView codes = shop.findViewById(R.id.gif_recycle);
        waitFor(() -> codes.getAdapter() != null);
        assertEquals(1, codes.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.frm_list_gift).getVisibility());
    }

    @Test
    public void everyPathOfTheBuyPopupEndsUnpaidOrRefused() {
        logIn();
        MainActivity shop = openShop();

        shop.findViewById(R.id.btn_a1).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals("120,000 تومان", ((TextView) buy.findViewById(R.id.pay_price_txt)).getText().toString());

        // discount code: its field shows once "get off" is tapped; CheckGift.php refuses, the price stays
        assertFalse(buy.findViewById(R.id.off_code).isShown());
        buy.findViewById(R.id.get_off_btn).performClick();
        assertTrue(buy.findViewById(R.id.off_code).isShown() && buy.findViewById(R.id.off_btn).isShown());
        ((EditText) buy.findViewById(R.id.off_code)).setText("OFF50");
        buy.findViewById(R.id.off_btn).performClick();
        // CheckGift's refusal arrives as a new dialog, so waiting for it means the answer is in
        // before the price is read.
        waitFor(() -> ShadowDialog.getLatestDialog() != buy);
        assertEquals("120,000 تومان", ((TextView) buy.findViewById(R.id.pay_price_txt)).getText().toString());
        assertEquals("0 تومان", ((TextView) buy.findViewById(R.id.off_txt)).getText().toString());

        // wallet payment: WalletActive.php refuses, the popup stays open
        buy.findViewById(R.id.pay_mony).performClick();
        // The first toast marks WalletActive's answer.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(buy.isShowing());
        assertGateShut();

        // online payment: the bank page opens in the browser and nothing is paid here
        buy.findViewById(R.id.pay_online).performClick();
        Intent page = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // startsWith is used because more parameters may follow app=0 in the page address.
        assertTrue(page.getDataString().startsWith(G.siteUrl + "PaymentCore/v1/?UUID=" + G.uuid + "&pay_type=10&id=" + userId + "&app=0"));
        assertGateShut();

        // free plan (price "0"): FreeActive.php refuses and the shop stays open
        shop.findViewById(R.id.btn_a3).performClick();
        Dialog free = ShadowDialog.getLatestDialog();
        assertNotSame(buy, free);
        assertEquals(View.VISIBLE, free.findViewById(R.id.pay_free).getVisibility());
        // The free plan's popup shows the free-pay button and hides both the discount button and
        // the money line.
        assertFalse(free.findViewById(R.id.get_off_btn).isShown() || free.findViewById(R.id.mony_txt).isShown());
        // The toast count is taken before the tap, so only a new toast counts as FreeActive's
        // answer.
        int toasts = ShadowToast.shownToastCount();
        free.findViewById(R.id.pay_free).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(shop.isFinishing());
        assertGateShut();
    }

    @Test
    public void loggedOutBuyerIsSentToRegister() {
        // Logged out, no status check has brought the prices: the plan still opens its popup.
        MainActivity shop = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shop.findViewById(R.id.btn_a4).performClick();
        // With no prices loaded, the popup shows 0 for the plan.
        assertEquals("0 تومان", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pay_price_txt)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_online).performClick();

        Dialog register = ShadowDialog.getLatestDialog();
        // The register dialog's cancel button still leads to the profile screen with callback "1",
        // and the shop finishes.
        register.findViewById(R.id.cancel_btn).performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals("com.norsavan.book.EditProfile", next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("callback"));
        assertTrue(shop.isFinishing());
    }
}
