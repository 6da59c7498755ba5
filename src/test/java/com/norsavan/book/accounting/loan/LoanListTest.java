/*
 * Robolectric tests drive the loan list, its buy screen, the comparison, the details and the
 * bookmarks against a LocalServer that is started before each test and stopped after it. G.siteUrl
 * points the screens at that server. The two compare ids are reset to "0" because G's static
 * fields outlive a single test. Replies arrive asynchronously, so openList and the later checks
 * poll with TestSupport.waitFor until the screen shows what is expected. Without the loan plan the
 * list holds three loans, and after payLoan it holds four.
 */
package com.norsavan.book.accounting.loan;

import static com.norsavan.book.accounting.Screens.count;
import static com.norsavan.book.accounting.Screens.idle;
import static com.norsavan.book.accounting.Screens.rows;
import static com.norsavan.book.accounting.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.Screens;
import com.norsavan.book.accounting.loan.activity.ActiveLoan;
import com.norsavan.book.accounting.loan.activity.Bookmarks;
import com.norsavan.book.accounting.loan.activity.CompareLoan;
import com.norsavan.book.accounting.loan.activity.ShowLoan;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LoanListTest {
    /**
     * Created fresh for each test; holds the server the screens fetch loans from.
     */
    LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        G.siteUrl = server.url();
        G.compareFirstId = "0";
        G.compareSecondId = "0";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the list and waits until the recycler holds exactly rowsExpected rows, which shows
     * the server reply has been applied.
     */
    static MainActivity openList(int rowsExpected) {
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> count(list.findViewById(R.id.recycle)) == rowsExpected);
        return list;
    }

    /**
     * The current rows of the screen's recycle list, in display order.
     */
    static List<View> loanRows(android.app.Activity screen) {
        return rows(screen.findViewById(R.id.recycle));
    }

    @Test
    public void withoutTheLoanPlanOnlyThreeLoansAndNoTools() {
        // Without the plan the buy button shows, the search field stays hidden, and bookmark and
        // price sort start nothing. Only active_btn leads on, to ActiveLoan.
        MainActivity list = openList(3);
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_buy).getVisibility());
        list.findViewById(R.id.img_search).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.search_edit).getVisibility());
        list.findViewById(R.id.bookmark_main_btn).performClick();
        list.findViewById(R.id.order_by_price).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        list.findViewById(R.id.active_btn).performClick();
        assertEquals(ActiveLoan.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLoanPurchaseScreenEndsUnpaid() {
        // The login pref is set to true before the list opens.
        G.preferences.edit().putBoolean("login", true).commit();
        MainActivity list = openList(3);
        list.findViewById(R.id.active_btn).performClick();
        Intent buy = shadowOf(list).getNextStartedActivity();
        ActiveLoan screen = Robolectric.buildActivity(ActiveLoan.class, buy).setup().get();
        // The purchase screen shows zero days of use and hides three of its plan buttons.
        assertEquals("0", text(screen, R.id.day_use));
        for (int unused : new int[]{R.id.btn_a3, R.id.btn_a4, R.id.btn_a5}) assertEquals(View.GONE, screen.findViewById(unused).getVisibility());
        // G.storeType is static, so its value is saved and restored in finally, even when an
        // assertion fails.
        int storeType = G.storeType;
        try {
            G.storeType = 1;
            screen.findViewById(R.id.btn_a1).performClick();
            idle();
            Dialog popup = Screens.dialog();
            // With store type 1 the popup hides pay_mony. Tapping pay_online starts no activity,
            // the screen stays open and no active loan is recorded.
            assertEquals(View.GONE, popup.findViewById(R.id.pay_mony).getVisibility());
            popup.findViewById(R.id.pay_online).performClick();
            idle();
        } finally {
            G.storeType = storeType;
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertFalse(G.hasActiveVam());
    }

    @Test
    public void withTheLoanPlanAllLoansSortAndSearch() {
        // With the plan the list shows four loans and hides the buy button.
        TestSupport.payLoan();
        MainActivity list = openList(4);
        assertEquals(View.GONE, list.findViewById(R.id.btn_buy).getVisibility());

        // The first tap sorts by price one way and puts "خرید کالا" first; the second tap reverses
        // the order and puts "مسکن" first. Each check waits because the list reloads from the
        // server.
        list.findViewById(R.id.order_by_price).performClick();
        TestSupport.waitFor(() -> text(loanRows(list).get(0), R.id.category).equals("خرید کالا"));
        list.findViewById(R.id.order_by_price).performClick();
        TestSupport.waitFor(() -> text(loanRows(list).get(0), R.id.category).equals("مسکن"));

        // The search field appears. A search action with a category name narrows the list to one
        // loan, and a query that matches none empties the list and shows alarm_box.
        list.findViewById(R.id.img_search).performClick();
        EditText search = list.findViewById(R.id.search_edit);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("ازدواج");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> count(list.findViewById(R.id.recycle)) == 1);
        assertEquals("ازدواج", text(loanRows(list).get(0), R.id.category));

        search.setText("سفر");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> count(list.findViewById(R.id.recycle)) == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.alarm_box).getVisibility());
    }

    static void chooseToCompare(MainActivity list, int i) {
        // A long click opens the row's action box, and compare_to adds that loan to the pending
        // pair.
        View row = loanRows(list).get(i);
        row.findViewById(R.id.btn_type).performLongClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_type_action).getVisibility());
        row.findViewById(R.id.compare_to).performClick();
    }

    @Test
    public void twoChosenLoansAreCompared() {
        // Choosing rows 0 and 1 shows the compare badge with "2", and tapping the badge starts
        // CompareLoan.
        MainActivity list = openList(3);
        for (int i = 0; i < 2; i++) chooseToCompare(list, i);
        assertEquals(View.VISIBLE, list.findViewById(R.id.frm_compare).getVisibility());
        assertEquals("2", text(list, R.id.num_compare));
        list.findViewById(R.id.frm_compare).performClick();
        Intent compare = shadowOf(list).getNextStartedActivity();
        assertEquals(CompareLoan.class.getName(), compare.getComponent().getClassName());

        CompareLoan screen = Robolectric.buildActivity(CompareLoan.class, compare).setup().get();
        // Waits for the second column's name. The first loan chosen fills the left column and the
        // second fills the right, and each column shows its loan's deposit need as "ندارد" or
        // "دارد".
        TestSupport.waitFor(() -> text(screen, R.id.namefa1).length() > 0);
        assertEquals("بانک الف", text(screen, R.id.namefa));
        assertEquals("بانک ب", text(screen, R.id.namefa1));
        assertEquals("800,000,000", text(screen, R.id.maxamount1));
        assertEquals("ندارد", text(screen, R.id.sepordeh_need));
        assertEquals("دارد", text(screen, R.id.sepordeh_need1));

        // After a comparison the next two loans chosen make the new pair; a loan is not paired with itself.
        for (int i : new int[]{2, 2}) chooseToCompare(list, i);
        // Choosing row 2 twice counts it only once.
        assertEquals("1", text(list, R.id.num_compare));
        // Row 1 completes the pair, so the third bank lands on the left and the second bank on the
        // right.
        chooseToCompare(list, 1);
        list.findViewById(R.id.frm_compare).performClick();
        CompareLoan again = Robolectric.buildActivity(CompareLoan.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> text(again, R.id.namefa1).length() > 0);
        assertEquals("بانک ج", text(again, R.id.namefa));
        assertEquals("بانک ب", text(again, R.id.namefa1));

        // A loan of the pair just compared may start the next pair.
        for (int i : new int[]{2, 0}) chooseToCompare(list, i);
        // Choosing rows 2 and then 0 puts the third bank on the left and the first bank on the
        // right.
        list.findViewById(R.id.frm_compare).performClick();
        CompareLoan third = Robolectric.buildActivity(CompareLoan.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> text(third, R.id.namefa1).length() > 0);
        assertEquals("بانک ج", text(third, R.id.namefa));
        assertEquals("بانک الف", text(third, R.id.namefa1));
    }

    @Test
    public void aLoanOpensItsDetails() {
        MainActivity list = openList(3);
        // The third row opens ShowLoan with its id passed as the string "3".
        loanRows(list).get(2).findViewById(R.id.btn_type).performClick();
        Intent show = shadowOf(list).getNextStartedActivity();
        assertEquals("3", show.getStringExtra("id"));
        ShowLoan screen = Robolectric.buildActivity(ShowLoan.class, show).setup().get();
        // Waits for the title from the server reply before checking the name, the bank and the
        // formatted maximum amount.
        TestSupport.waitFor(() -> text(screen, R.id.title).length() > 0);
        assertEquals("وام نمونه سه", text(screen, R.id.title));
        assertEquals("بانک ج", text(screen, R.id.namefa));
        assertEquals("100,000,000", text(screen, R.id.maxamount));
    }

    @Test
    public void loanScreensLeftBeforeTheirReplyArrivesStayQuiet() {
        // Two loans are chosen so that the compare badge can start CompareLoan.
        MainActivity list = openList(3);
        for (int i = 0; i < 2; i++) chooseToCompare(list, i);
        list.findViewById(R.id.frm_compare).performClick();
        // Built without setup(), whose last step runs the looper, so no reply can land before the screen is gone.
        Robolectric.buildActivity(CompareLoan.class, shadowOf(list).getNextStartedActivity()).create().start().resume().pause().stop().destroy();
        // ShowLoan is also destroyed before its reply arrives. After two seconds its title is
        // still empty, so a late reply leaves the destroyed screen untouched.
        loanRows(list).get(2).findViewById(R.id.btn_type).performClick();
        ShowLoan screen = Robolectric.buildActivity(ShowLoan.class, shadowOf(list).getNextStartedActivity()).create().start().resume().pause().stop().destroy().get();
        // The wait polls until two real seconds have passed, which gives any pending reply time to
        // arrive.
        long until = System.currentTimeMillis() + 2000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > until);
        assertEquals("", text(screen, R.id.title));
    }

    @Test
    public void bookmarkedLoansAreListedInBookmarks() {
        TestSupport.payLoan();
        MainActivity list = openList(4);
        // Rows 1 and 3 are bookmarked with a long click and then bookmark_btn. The pref lists
        // their ids, 2 and 4, after a leading "0", joined by "|".
        for (int i : new int[]{1, 3}) {
            View row = loanRows(list).get(i);
            row.findViewById(R.id.btn_type).performLongClick();
            row.findViewById(R.id.bookmark_btn).performClick();
        }
        assertEquals("0|2|4", G.preferences.getString("loan_bookmark_list", "0"));

        // bookmark_main_btn starts Bookmarks, which fetches and lists the two saved loans.
        list.findViewById(R.id.bookmark_main_btn).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Bookmarks.class.getName(), open.getComponent().getClassName());
        Bookmarks bookmarks = Robolectric.buildActivity(Bookmarks.class, open).setup().get();
        TestSupport.waitFor(() -> count(bookmarks.findViewById(R.id.recycle)) == 2);

        // In Bookmarks, compare_to closes the action box. Tapping bookmark_btn again on the first
        // row removes it from the screen and removes its id 2 from the pref.
        View first = loanRows(bookmarks).get(0);
        first.findViewById(R.id.btn_type).performLongClick();
        first.findViewById(R.id.compare_to).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.btn_type_action).getVisibility());
        first.findViewById(R.id.btn_type).performLongClick();
        first.findViewById(R.id.bookmark_btn).performClick();
        idle();
        assertEquals(1, count(bookmarks.findViewById(R.id.recycle)));
        assertEquals("0|4", G.preferences.getString("loan_bookmark_list", "0"));
    }
}
