/*
 * Tests the cheque manager: its list with tabs by due date, sorting and date search, the add and
 * edit form, and the detail dialog. It also covers the report with totals and a bar chart in a
 * WebView, and the two checks that close the manager. Most tests call TestSupport.payAccounting
 * first, write cheques straight into ChequeDatabase with seed, then build the manager and idle so
 * its loads finish. Cheques store their due date as LocalDate text, while the screens show Jalali
 * dates, so jalali builds the expected labels.
 */
package com.norsavan.book.accounting.cheque;

import static com.norsavan.book.accounting.Screens.count;
import static com.norsavan.book.accounting.Screens.dialog;
import static com.norsavan.book.accounting.Screens.idle;
import static com.norsavan.book.accounting.Screens.pickDate;
import static com.norsavan.book.accounting.Screens.rows;
import static com.norsavan.book.accounting.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.activity.Add_cheque;
import com.norsavan.book.accounting.cheque.database.ChequeDatabase;
import com.norsavan.book.accounting.cheque.model.Cheque;
import com.norsavan.book.accounting.people.adapter.PersonItem;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.testing.TestSupport;
import com.norsavan.book.util.DateConverter;

import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ChequeManagerTest {

    /**
     * Converts a LocalDate to Jalali "y/m/d" text, the form pickDate reads and the date labels
     * show.
     */
    static String jalali(LocalDate d) {
        return DateConverter.toJalaliString(d.getYear(), d.getMonthValue(), d.getDayOfMonth(), "/");
    }

    /** A cheque as Add_cheque stores it (bank 3, no reminders, no photos). */
    static long seed(int kind, String name, String amount, LocalDate due, int status) {
        Cheque c = new Cheque();
        c.kind = kind;
        c.personId = 1;
        c.holderName = name;
        c.amount = amount;
        // These bank ids are what the detail dialog shows in its num_check field.
        c.bankIds = "4455";
        c.status = status;
        c.reference = LocalDate.now().toString();
        c.dueDate = due.toString();
        c.bankIndex = 3;
        c.description = "";
        c.notifyEnabled = false;
        c.bankName = "";
        c.accountNumber = "";
        c.alarmEnabled = false;
        c.phone = "";
        c.branch = "";
        c.serial = "";
        c.owner = "";
        c.note = "";
        return new ChequeDatabase(G.appContext).insertCheque(c);
    }

    /**
     * Counts Jalali months from this month to the month of d as year x 12 + month minus the same
     * for today. For example, month 2 of next year seen from month 11 gives 12 + 2 - 11 = 3. The
     * result indexes the six-month bar series and stays below 6 for the dates used here.
     */
    static int monthsAfterThis(LocalDate d) {
        String[] day = jalali(d).split("/");
        String[] today = jalali(LocalDate.now()).split("/");
        return Integer.parseInt(day[0]) * 12 + Integer.parseInt(day[1])
                - Integer.parseInt(today[0]) * 12 - Integer.parseInt(today[1]);
    }

    static ActivityController<MainActivity> manager() {
        // Idling after setup lets the list loads posted during start finish before anything is
        // counted.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c;
    }

    static int listed(Activity a) {
        return count(a.findViewById(R.id.recycle));
    }

    @Test
    public void chequeAddedThroughTheFormShowsInItsTabsAndInTheReport() {
        TestSupport.payAccounting();
        PersonItem person = new PersonItem();
        person.fullName = "رضا احمدی";
        person.mobile = "09120000001";
        person.photoPath = "";
        // One person is stored so the form's people dialog has a single row to choose.
        new PeopleDbHelper(G.appContext).insertPerson(person);
        LocalDate due = LocalDate.now().plusDays(10);

        MainActivity list = manager().get();
        assertEquals(0, listed(list));
        list.findViewById(R.id.add_target).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        Add_cheque form = Robolectric.buildActivity(Add_cheque.class, add).setup().get();

        form.findViewById(R.id.edit_userrowid).performClick();
        idle();
        // Choosing the first row of the people dialog fills the holder name with this person.
        rows(dialog().findViewById(R.id.poeple_recycle)).get(0).findViewById(R.id.btn_type).performClick();
        idle();
        form.findViewById(R.id.edit_bankid).performClick();
        idle();
        // Bank row 2 is picked, and the stored cheque gets bankIndex 3.
        rows(dialog().findViewById(R.id.recycel_bank)).get(2).findViewById(R.id.textView).performClick();
        idle();
        form.findViewById(R.id.edit_date_reg).performClick();
        pickDate(jalali(LocalDate.now()));
        form.findViewById(R.id.edit_date_check).performClick();
        pickDate(jalali(due));
        ((EditText) form.findViewById(R.id.price_check_)).setText("1250000");
        ((EditText) form.findViewById(R.id.num_check_)).setText("778899");
        // The reminder switch turned on, and its picker closed without a date: saved as off.
        ((SwitchButton) form.findViewById(R.id.switch_button)).setChecked(true);
        idle();
        // Switching reminders on opens a picker dialog; cancelling it without a date leaves
        // notifyEnabled false in the saved cheque.
        assertTrue(dialog().isShowing());
        dialog().cancel();
        // Saving finishes the form.
        form.findViewById(R.id.insert_bank).performClick();
        assertTrue(form.isFinishing());

        // The cheque is the table's only row, read back with id "1".
        Cheque stored = new ChequeDatabase(G.appContext).getCheque("1");
        assertFalse(stored.notifyEnabled);
        assertEquals(due.toString(), stored.dueDate);
        assertEquals("1250000", stored.amount);
        assertEquals(Integer.valueOf(3), stored.bankIndex);
        assertEquals("رضا احمدی", stored.holderName);

        // A new manager is built because the first one loaded its list before the insert.
        MainActivity manager = manager().get();
        assertEquals(1, listed(manager));
        assertEquals("رضا احمدی", text(rows(manager.findViewById(R.id.recycle)).get(0), R.id.namefamily));
        assertEquals(jalali(due), text(rows(manager.findViewById(R.id.recycle)).get(0), R.id.date_check));
        // first_check_day shows the days until the nearest due date, here today plus 10.
        assertEquals("10", text(manager, R.id.first_check_day));
        // The 10-day cheque is listed under the middle tab only; the short and long tabs show
        // none.
        manager.findViewById(R.id.linear_middle).performClick();
        idle();
        assertEquals(1, listed(manager));
        manager.findViewById(R.id.linear_short).performClick();
        idle();
        assertEquals(0, listed(manager));
        manager.findViewById(R.id.linear_long).performClick();
        idle();
        assertEquals(0, listed(manager));
        manager.findViewById(R.id.linear_archive).performClick();
        idle();
        assertEquals("جمع چک های دریافتی (1 فقره)", text(manager, R.id.num_give));
        // The total is grouped with commas and ends with a space after the currency word.
        assertEquals("1,250,000 ریال ", text(manager, R.id.price_give));
        assertEquals("جمع چک های پرداختی (0 فقره)", text(manager, R.id.num_pay));
    }

    @Test
    public void nextDueDayIsRefreshedWhenTheListComesBack() {
        TestSupport.payAccounting();
        seed(0, "الف", "1000", LocalDate.now().plusDays(10), 0);
        ActivityController<MainActivity> controller = manager();
        MainActivity manager = controller.get();
        assertEquals("10", text(manager, R.id.first_check_day));

        seed(1, "ب", "2000", LocalDate.now().plusDays(3), 0);
        // Restarting runs the manager's restart and resume steps. The new cheque due in 3 days
        // becomes the nearest, and num_check counts both cheques.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("3", text(manager, R.id.first_check_day));
        assertEquals("2", text(manager, R.id.num_check));
    }

    @Test
    public void listSortsAndSearchFindsTheChequeByItsDueDate() {
        TestSupport.payAccounting();
        LocalDate first = LocalDate.now().plusDays(5);
        LocalDate second = LocalDate.now().plusDays(40);
        seed(0, "اول", "1000", first, 0);
        seed(0, "دوم", "2000", second, 0);
        MainActivity manager = manager().get();
        assertEquals(2, listed(manager));
        manager.findViewById(R.id.order_by_price).performClick();
        // After two clicks on price order, the 2000 cheque is listed first.
        manager.findViewById(R.id.order_by_price).performClick();
        assertEquals("دوم", text(rows(manager.findViewById(R.id.recycle)).get(0), R.id.namefamily));
        // Date order puts the earlier due date first.
        manager.findViewById(R.id.order_by_date).performClick();
        assertEquals("اول", text(rows(manager.findViewById(R.id.recycle)).get(0), R.id.namefamily));

        manager.findViewById(R.id.img_search).performClick();
        idle();
        Dialog search = dialog();
        // The search dialog's date field opens a picker, which pickDate fills and confirms.
        search.findViewById(R.id.edit_date_check).performClick();
        idle();
        pickDate(jalali(second));
        assertEquals(jalali(second), text(search, R.id.edit_date_check));
        search.findViewById(R.id.search).performClick();
        idle();
        assertEquals(1, listed(manager));
        assertEquals("دوم", text(rows(manager.findViewById(R.id.recycle)).get(0), R.id.namefamily));

        // Back clears the search, so both cheques are listed again.
        manager.onBackPressed();
        idle();
        assertEquals(2, listed(manager));
    }

    @Test
    public void detailDialogPassesEditsAndDeletesTheCheque() {
        TestSupport.payAccounting();
        seed(1, "کاوه", "5000000", LocalDate.now().plusDays(7), 0);
        MainActivity manager = manager().get();
        rows(manager.findViewById(R.id.recycle)).get(0).findViewById(R.id.btn_type).performClick();
        idle();
        Dialog detail = dialog();
        assertEquals("5,000,000", text(detail, R.id.price_check));
        assertEquals("4455", text(detail, R.id.num_check));
        // This button sets status 1; the cheque leaves the current list and shows under the long
        // tab.
        detail.findViewById(R.id.state_check1).performClick();
        idle();
        assertEquals(0, listed(manager));
        assertEquals(Integer.valueOf(1), new ChequeDatabase(G.appContext).getCheque("1").status);

        manager.findViewById(R.id.linear_long).performClick();
        idle();
        assertEquals(1, listed(manager));
        rows(manager.findViewById(R.id.recycle)).get(0).findViewById(R.id.btn_type).performClick();
        idle();
        dialog().findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(manager).getNextStartedActivity();
        // The edit button passes the cheque id as the string extra "id".
        assertEquals("1", edit.getStringExtra("id"));
        Add_cheque form = Robolectric.buildActivity(Add_cheque.class, edit).setup().get();
        // The form fills the amount with comma grouping. Saving the plain "6000000" stores it as
        // typed and keeps status 1.
        assertEquals("5,000,000", ((EditText) form.findViewById(R.id.price_check_)).getText().toString());
        ((EditText) form.findViewById(R.id.price_check_)).setText("6000000");
        form.findViewById(R.id.insert_bank).performClick();
        assertTrue(form.isFinishing());
        Cheque edited = new ChequeDatabase(G.appContext).getCheque("1");
        assertEquals("6000000", edited.amount);
        assertEquals(Integer.valueOf(1), edited.status);

        rows(manager.findViewById(R.id.recycle)).get(0).findViewById(R.id.btn_type).performClick();
        idle();
        // Delete asks again in a second dialog, and its ok button removes the row.
        dialog().findViewById(R.id.delete).performClick();
        idle();
        dialog().findViewById(R.id.ok_btn).performClick();
        idle();
        assertEquals(0, listed(manager));
        assertEquals(0, new ChequeDatabase(G.appContext).countCheques());
    }

    @Test
    public void reportTotalsAndMonthBarsFollowTheDateFilter() {
        TestSupport.payAccounting();
        LocalDate near = LocalDate.now().plusDays(2);
        LocalDate far = LocalDate.now().plusDays(70);
        seed(0, "نزدیک", "3000000", near, 0);
        seed(0, "دور", "4000000", far, 0);
        // the bar chart's received series: six Jalali months from this one
        long[] months = new long[6];
        months[monthsAfterThis(near)] += 3000000;
        months[monthsAfterThis(far)] += 4000000;
        StringBuilder received = new StringBuilder();
        for (long m : months) received.append(received.length() > 0 ? "," : "").append(m);
        MainActivity manager = manager().get();
        manager.findViewById(R.id.linear_archive).performClick();
        idle();
        assertEquals("جمع چک های دریافتی (2 فقره)", text(manager, R.id.num_give));
        // The chart HTML is the last data loaded into the WebView. It is also the assertion
        // message, so a failure shows it in full.
        String bars = shadowOf((WebView) manager.findViewById(R.id.WebView1)).getLastLoadDataWithBaseURL().data;
        assertTrue(bars, bars.contains("data: [" + received + "]"));

        // Filtering from today to today plus 20 days keeps the cheque due in 2 days and drops the
        // one due in 70, leaving a single received cheque of 3,000,000.
        manager.findViewById(R.id.report_filter).performClick();
        idle();
        Dialog filter = dialog();
        filter.findViewById(R.id.edit_from_date_check).performClick();
        idle();
        pickDate(jalali(LocalDate.now()));
        filter.findViewById(R.id.edit_to_date_check).performClick();
        idle();
        pickDate(jalali(LocalDate.now().plusDays(20)));
        filter.findViewById(R.id.search).performClick();
        idle();
        assertEquals("جمع چک های دریافتی (1 فقره)", text(manager, R.id.num_give));
        assertEquals("3,000,000 ریال ", text(manager, R.id.price_give));
    }

    @Test
    public void withoutTheSubscriptionTheShopDialogClosesTheManager() {
        // Without payAccounting the manager shows the shop dialog on start; dismissing it finishes
        // the manager.
        MainActivity manager = manager().get();
        Dialog shop = dialog();
        assertTrue(shop.isShowing());
        assertFalse(manager.isFinishing());
        shop.dismiss();
        idle();
        assertTrue(manager.isFinishing());
    }

    @Test
    public void refusedFingerprintCheckClosesTheManager() {
        TestSupport.payAccounting();
        // With finger_check on, the manager starts Finger_sequrity for a result with type 10. A
        // result of false finishes the manager.
        G.preferences.edit().putBoolean("finger_check", true).commit();
        MainActivity manager = manager().get();
        Intent lock = shadowOf(manager).getNextStartedActivity();
        assertEquals(Finger_sequrity.class.getName(), lock.getComponent().getClassName());
        assertEquals(10, lock.getIntExtra("type", 0));
        shadowOf(manager).receiveResult(lock, Activity.RESULT_OK, new Intent().putExtra("result", false));
        assertTrue(manager.isFinishing());
    }
}
