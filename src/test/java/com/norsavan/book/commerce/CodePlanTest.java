/*
 * Tests of the code-plan screen gifCode and the screens it leads to, each run against a local
 * server with a user logged in through Shop.login. The prices are set on G before any screen is
 * built, since gifCode formats them into its labels. The tests cover four behaviours. The device's
 * codes are listed with their status. Neither the store-type-1 purchase nor wallet payment turns
 * VIP on. dialogType sends "code" to Active, which refuses an unknown code. dialogType sends "pay"
 * to ActiveBook.
 */
package com.norsavan.book.commerce;

import static com.norsavan.book.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.Active;
import com.norsavan.book.ActiveBook;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.dialogType;
import com.norsavan.book.gifCode;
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

/** gifCode (the code plans), dialogType and Active (activation by code). */
@RunWith(RobolectricTestRunner.class)
public class CodePlanTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        Shop.login(server, "09120000003");
        // The yearly price "100000" is expected on lbl_price1 with a thousands separator and the
        // currency word added.
        G.priceVipYearly = "100000";
        G.priceVipMonthly = "60000";
    }

    @After
    public void tearDown() {
        // storeType is static, so resetting it keeps one test's store type out of the next test.
        G.storeType = 0;
        server.stop();
    }

    private static gifCode open() {
        return Robolectric.buildActivity(gifCode.class,
                new Intent(RuntimeEnvironment.getApplication(), gifCode.class)).setup().get();
    }

    @Test
    public void codePlansListTheDevicesCodes() {
        // Codes are tied to this device's G.uuid. CODE-2's non-zero fourth argument goes with the
        // status text checked on the second row.
        server.addCode(G.uuid, "CODE-1", 10, 0, 0);
        server.addCode(G.uuid, "CODE-2", 11, 1, 0);
        gifCode plans = open();

        assertEquals("100,000 تومان", ((TextView) plans.findViewById(R.id.lbl_price1)).getText().toString());
        RecyclerView codes = plans.findViewById(R.id.gif_recycle);
        // The code list is filled from the server asynchronously, so the wait needs both an
        // adapter and two items.
        waitFor(() -> codes.getAdapter() != null && codes.getAdapter().getItemCount() == 2);
        // A measure and a fixed-size layout make the RecyclerView create its child views; without
        // them getChildAt would have nothing to return.
        codes.measure(0, 0);
        codes.layout(0, 0, 1000, 2000);
        assertEquals("CODE-1", ((TextView) codes.getChildAt(0).findViewById(R.id.code)).getText().toString());
        assertEquals("استفاده شده", ((TextView) codes.getChildAt(1).findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void bazaarPurchaseEndsUnpaidAndWalletPaymentIsRefused() {
        // The 300000 credited here is what day_use must show as "300,000" before payment is tried.
        server.addWalletEntry(G.userId, 300000, 1, "charge");
        G.storeType = 1;
        gifCode plans = open();
        plans.findViewById(R.id.btn_a1).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        buy.findViewById(R.id.pay_online).performClick();
        // With store type 1, the online pay button starts no activity and the dialog stays open.
        assertNull(shadowOf(plans).getNextStartedActivity());
        assertTrue(buy.isShowing());
        assertFalse(G.isVipActive());

        G.storeType = 0;
        gifCode site = open();
        TextView balance = site.findViewById(R.id.day_use);
        // The balance comes from the server, so payment is only tried once it is shown.
        waitFor(() -> balance.getText().toString().equals("300,000"));
        site.findViewById(R.id.btn_a2).performClick();
        Dialog wallet = ShadowDialog.getLatestDialog();
        // The toast count is taken before the click, so the wait can only pass on a toast raised
        // by this payment.
        int toasts = ShadowToast.shownToastCount();
        wallet.findViewById(R.id.pay_mony).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(wallet.isShowing());
        assertFalse(G.isVipActive());
    }

    @Test
    public void payButtonLeadsThroughDialogTypeToActivationByCodeWhichIsRefused() {
        gifCode plans = open();
        plans.findViewById(R.id.btn_pay).performClick();
        Intent chooser = shadowOf(plans).getNextStartedActivity();
        assertEquals(dialogType.class.getName(), chooser.getComponent().getClassName());
        assertEquals("code", chooser.getStringExtra("type"));

        dialogType type = Robolectric.buildActivity(dialogType.class, chooser).setup().get();
        Intent activeIntent = shadowOf(type).getNextStartedActivity();
        assertEquals(Active.class.getName(), activeIntent.getComponent().getClassName());
        // dialogType starts Active and finishes itself during setup, without any tap.
        assertTrue(type.isFinishing());

        Active active = Robolectric.buildActivity(Active.class, activeIntent).setup().get();
        ((EditText) active.findViewById(R.id.edt_active_code)).setText("CODE-9");
        active.findViewById(R.id.btnActive).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("کد وارد شده معتبر نمی باشد.", ShadowToast.getTextOfLatestToast());
        // A refused code leaves Active open so another code can be typed.
        assertFalse(active.isFinishing());
        assertFalse(G.isVipActive());

        active.findViewById(R.id.btnBuy).performClick();
        // Besides entering a code, Active also offers a path to the book plan screen.
        assertEquals(ActiveBook.class.getName(), shadowOf(active).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payTypeOpensThePlansOfTheBook() {
        dialogType type = Robolectric.buildActivity(dialogType.class,
                new Intent(RuntimeEnvironment.getApplication(), dialogType.class).putExtra("type", "pay")).setup().get();
        assertEquals(ActiveBook.class.getName(), shadowOf(type).getNextStartedActivity().getComponent().getClassName());
    }
}
