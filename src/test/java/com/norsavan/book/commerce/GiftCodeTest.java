/*
 * Both plan screens share the gift-dialog flow, so one helper builds a screen with type "pay" and
 * opens its gift dialog from btn_a4. It then sends one unknown code first through the check button
 * and then through the redeem button. Each step must end with INVALID in the status view while
 * both the dialog and the screen stay open. Each test then checks that its own VIP flag is still
 * off.
 */
package com.norsavan.book.commerce;

import static com.norsavan.book.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.book.ActiveBook;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.ActiveAccounting;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;

/** The gift-code dialogs of the book plan (ActiveBook) and the accounting plan (ActiveAccounting). */
@RunWith(RobolectricTestRunner.class)
public class GiftCodeTest {
    /**
     * The exact status text that both check and redeem must show for a refused code.
     */
    private static final String INVALID = "کد هدیه معتبر نمی باشد.";
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        Shop.login(server, "09120000004");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the plan screen as DialogHelper does, taps its gift button, checks and redeems a code. */
    private static void checkAndRedeem(Class<? extends Activity> screen) {
        Activity plans = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", "pay")).setup().get();
        plans.findViewById(R.id.btn_a4).performClick();
        Dialog gift = ShadowDialog.getLatestDialog();
        ((EditText) gift.findViewById(R.id.txt_gift_code)).setText("GIFT-77");
        TextView status = gift.findViewById(R.id.status);

        gift.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> status.getText().toString().equals(INVALID));
        // After a refused check, the type_code view stays invisible.
        assertEquals(View.INVISIBLE, gift.findViewById(R.id.type_code).getVisibility());

        // Status is cleared so the next wait can only pass on the text the redeem call writes, not
        // on the one left by the check.
        status.setText("");
        gift.findViewById(R.id.pay_free).performClick();
        waitFor(() -> status.getText().toString().equals(INVALID));
        assertTrue(gift.isShowing());
        assertFalse(plans.isFinishing());
    }

    @Test
    public void bookGiftCodeIsRefused() {
        checkAndRedeem(ActiveBook.class);
        assertFalse(G.isVipActive());
    }

    @Test
    public void accountingGiftCodeIsRefused() {
        checkAndRedeem(ActiveAccounting.class);
        assertFalse(G.isVip1Active());
    }
}
