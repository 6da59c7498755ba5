/*
 * Checks the wallet screens against the local test server for a user logged in by Shop.login who
 * has two wallet entries. openWallet waits until the balance reads 30,000 (the 50,000 charge minus
 * the 20,000 plan), so every test starts after the wallet's own request has come back. The report
 * and request screens are built from the intents the wallet starts. rows counts the entries of one
 * tab by finding that tab's fragment in the activity.
 */
package com.norsavan.book.commerce;

import static com.norsavan.book.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.testing.TestSupport;
import com.norsavan.book.wallet.MainActivity;
import com.norsavan.book.wallet.Report_wallet;
import com.norsavan.book.wallet.Request;
import com.norsavan.book.wallet.tabs.AllEntriesFragment;
import com.norsavan.book.wallet.tabs.DebitEntriesFragment;
import com.norsavan.book.wallet.tabs.DepositRequestsFragment;
import com.norsavan.book.wallet.tabs.WalletReportFragment;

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

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private LocalServer server;
    private int userId;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Login comes first, because the wallet entries are filed under the id it returns.
        userId = Shop.login(server, "09120000001");
        // With these two entries the wallet shows 30,000, which is the value openWallet waits for.
        server.addWalletEntry(userId, 50000, 1, "charge");
        server.addWalletEntry(userId, 20000, -1, "plan");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MainActivity openWallet() {
        MainActivity wallet = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        TextView balance = wallet.findViewById(R.id.day_use);
        waitFor(() -> balance.getText().toString().equals("30,000"));
        return wallet;
    }

    private static int rows(FragmentActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                RecyclerView list = f.getView().findViewById(R.id.recycle);
                // A list without an adapter yet counts as 0 rows, so waitFor keeps polling instead
                // of failing on null.
                return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            }
        }
        // Fails the test outright when the activity holds no fragment of that tab class.
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    @Test
    public void walletShowsTheBalanceOfTheEntriesAndTheReportListsThemByType() {
        MainActivity wallet = openWallet();

        wallet.findViewById(R.id.btn_a1).performClick();
        Intent report = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Report_wallet.class.getName(), report.getComponent().getClassName());
        // visible() is called after setup() so the activity's views are attached before the tab
        // lists are read.
        Report_wallet tabs = Robolectric.buildActivity(Report_wallet.class, report).setup().visible().get();
        // The all-entries tab lists both rows, and each of the two typed tabs holds one of them.
        waitFor(() -> rows(tabs, AllEntriesFragment.class) == 2);
        assertEquals(1, rows(tabs, WalletReportFragment.class));
        assertEquals(1, rows(tabs, DebitEntriesFragment.class));
        assertEquals("30,000", ((TextView) tabs.findViewById(R.id.day_use)).getText().toString());
    }

    @Test
    public void cashOutAboveTheBalanceIsRefusedAndOneWithinItIsListedAsPending() {
        MainActivity wallet = openWallet();
        wallet.findViewById(R.id.req_cash_out).performClick();
        Dialog cashOut = ShadowDialog.getLatestDialog();
        EditText price = cashOut.findViewById(R.id.price);

        // A value beyond the int range must get the same refusal toast as an amount above the
        // balance.
        price.setText("12345678901");
        cashOut.findViewById(R.id.pay_online).performClick();
        assertEquals("مبلغ بیشتر از موجودی کیف پول می باشد", ShadowToast.getTextOfLatestToast());
        // The toast record is reset, so the next assert cannot pass on the old toast.
        ShadowToast.reset();

        // 40,000 is above the 30,000 balance, so it is refused and the dialog stays open.
        price.setText("40000");
        cashOut.findViewById(R.id.pay_online).performClick();
        assertEquals("مبلغ بیشتر از موجودی کیف پول می باشد", ShadowToast.getTextOfLatestToast());
        assertTrue(cashOut.isShowing());

        // 25,000 fits within 30,000; the dialog closes once the server has accepted the request.
        price.setText("25000");
        cashOut.findViewById(R.id.pay_online).performClick();
        waitFor(() -> !cashOut.isShowing());
        assertEquals("درخواست شما با موفقیت ثبت گردید.", ShadowToast.getTextOfLatestToast());

        wallet.findViewById(R.id.btn_a6).performClick();
        Request requests = Robolectric.buildActivity(Request.class, shadowOf(wallet).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> rows(requests, DepositRequestsFragment.class) == 1);
        RecyclerView pending = null;
        for (Fragment f : requests.getSupportFragmentManager().getFragments()) {
            if (f instanceof DepositRequestsFragment) pending = f.getView().findViewById(R.id.recycle);
        }
        // Measuring and laying out the list makes it create its row views; without this,
        // getChildAt(0) would return null.
        pending.measure(0, 0);
        pending.layout(0, 0, 1000, 2000);
        TextView state = pending.getChildAt(0).findViewById(R.id.state);
        assertEquals("در انتظار", state.getText().toString());
    }

    @Test
    public void topUpShowsTheNewBalanceAndOpensThePaymentPage() {
        MainActivity wallet = openWallet();
        wallet.findViewById(R.id.pay_wallet).performClick();
        Dialog charge = ShadowDialog.getLatestDialog();
        ((EditText) charge.findViewById(R.id.price)).setText("5000");
        TextView after = charge.findViewById(R.id.pay_price_lbl);
        // The dialog shows the balance after the top-up: 30,000 + 5,000 = 35,000.
        assertTrue(after.getText().toString().endsWith("35,000 تومان"));

        charge.findViewById(R.id.pay_online).performClick();
        // reload_data is already stored when the payment page intent is read.
        assertTrue(G.preferences.getBoolean("reload_data", false));
        Intent page = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(G.siteUrl + "PaymentCore/v1/?UUID=" + G.uuid + "&pay_type=-1&id=" + G.userId + "&mony=5000", page.getDataString());
        // After the payment page, the home screen is started as a second activity.
        assertEquals("com.norsavan.book.MainFromActivity", shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }
}
