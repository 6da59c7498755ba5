/*
 * Drives installment contracts opened from the accounting hub. @Before pays the plan and opens the
 * installments list, keeping its controller so tests can resume it after a child form closes. fill
 * walks the Add_installment form through its dialogs for type, optional bank, amounts, count,
 * repeat period and start date. save submits it, checks that the form finished and resumes the
 * list. Contracts and their generated payments are then read back from InstallmentDatabase by
 * contract rowid and compared with the list tabs, Show_installment and the report. The last test
 * links the form's reminder fields, the alarm settings switch and Ticks.tick.
 */
package com.norsavan.book.accounting.installments;

import static com.norsavan.book.accounting.Screens.laidOut;
import static com.norsavan.book.accounting.Screens.next;
import static com.norsavan.book.accounting.Screens.pickDate;
import static com.norsavan.book.accounting.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.accounting.installments.activity.Add_installment;
import com.norsavan.book.accounting.installments.activity.Show_installment;
import com.norsavan.book.accounting.installments.adapter.Installment;
import com.norsavan.book.accounting.installments.database.InstallmentDatabase;
import com.norsavan.book.reminder.Ticks;
import com.norsavan.book.settings.AlarmSetting;
import com.norsavan.book.testing.TestSupport;
import com.norsavan.book.util.DateConverter;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;

/** Installment contracts as the accounting hub opens them. */
@RunWith(RobolectricTestRunner.class)
public class InstallmentsTest {

    /**
     * Kept so save and the tests can pause and resume the list to reload it from the database.
     */
    ActivityController<MainActivity> screen;
    MainActivity main;

    @Before
    public void openFromHub() {
        // The plan is paid before the hub opens, and the list is reached through the hub's
        // installment tile.
        TestSupport.payAccounting();
        Activity hub = Robolectric.buildActivity(com.norsavan.book.accounting.MainActivity.class).setup().get();
        hub.findViewById(R.id.l_l_installment).performClick();
        screen = next(hub, MainActivity.class);
        main = screen.get();
    }

    /** Fills the home tab's form: three (or `count`) installments of 100,000 from today. */
    ActivityController<Add_installment> fill(String title, int typeButton, boolean pickBank, String count, int repeatButton) {
        main.findViewById(R.id.add_target).performClick();
        ActivityController<Add_installment> form = next(main, Add_installment.class);
        Add_installment add = form.get();
        ((EditText) add.findViewById(R.id.price_title_)).setText(title);
        add.findViewById(R.id.edit_type_install).performClick();
        // typeButton picks the contract type; btn2 gives the leasing label, and btn1 needs a bank
        // before saving, as the tests show.
        ShadowDialog.getLatestDialog().findViewById(typeButton).performClick();
        if (pickBank) {
            add.findViewById(R.id.edit_bankid).performClick();
            laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.recycel_bank)).getChildAt(0)
                    .findViewById(R.id.textView).performClick();
            // Picks the first bank in the bank dialog; idling lets the choice reach the form.
            ShadowLooper.idleMainLooper();
        }
        ((EditText) add.findViewById(R.id.price_)).setText("100000");
        ((EditText) add.findViewById(R.id.price_give_)).setText("300000");
        ((EditText) add.findViewById(R.id.num_install_)).setText(count);
        add.findViewById(R.id.edit_repeat_install).performClick();
        // repeatButton picks the period: btn3 gives monthly and btn1 weekly due dates in the first
        // test.
        ShadowDialog.getLatestDialog().findViewById(repeatButton).performClick();
        add.findViewById(R.id.edit_date_start).performClick();
        // Confirming the start-date dialog untouched leaves today as the first due date.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        return form;
    }

    void save(ActivityController<Add_installment> form) {
        form.get().findViewById(R.id.insert_bank).performClick();
        // A finishing form proves the input was accepted; the form is then destroyed and the list
        // resumed so it reloads.
        assertTrue(form.get().isFinishing());
        form.pause().stop().destroy();
        screen.pause().resume();
    }

    void addLoan(String title, int repeatButton) {
        // Every contract added here uses type btn1 with a bank and three payments.
        save(fill(title, R.id.btn1, true, "3", repeatButton));
    }

    static long[] daysBetweenDueDates(List<Installment> rows) {
        // Needs at least one row: gaps lie between neighbours, so n rows give n - 1 day counts,
        // and an empty list makes the size -1 and throws.
        long[] days = new long[rows.size() - 1];
        for (int i = 1; i < rows.size(); i++) {
            // dueDate is an ISO date string, as LocalDate.parse requires.
            days[i - 1] = ChronoUnit.DAYS.between(LocalDate.parse(rows.get(i - 1).dueDate), LocalDate.parse(rows.get(i).dueDate));
        }
        return days;
    }

    @Test
    public void monthlyAndWeeklyContractsGetTheirPaymentsAndPayingMovesTheState() {
        // The first contract gets rowid 1 and the second rowid 2, which the payment queries below
        // filter on.
        addLoan("car", R.id.btn3);
        addLoan("phone", R.id.btn1);
        InstallmentDatabase db = new InstallmentDatabase(G.appContext);

        List<Installment> monthly = db.listPayments("install_rowid=1", "state0", " rowid ASC", "");
        assertEquals(3, monthly.size());
        assertEquals(LocalDate.now().toString(), monthly.get(0).dueDate);
        // Monthly gaps vary with month length, so each must be 29 to 31 days; weekly gaps are
        // exactly 7.
        for (long days : daysBetweenDueDates(monthly)) assertTrue(days >= 29 && days <= 31);

        List<Installment> weekly = db.listPayments("install_rowid=2", "state0", " rowid ASC", "");
        assertEquals(3, weekly.size());
        assertEquals(7, daysBetweenDueDates(weekly)[0]);
        assertEquals(7, daysBetweenDueDates(weekly)[1]);
        assertEquals(2, laidOut(main.findViewById(R.id.recycle)).getAdapter().getItemCount());
        main.findViewById(R.id.linear_archive).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.all_report).performClick();
        View all = main.findViewById(R.id.all_r_frm);
        assertEquals(View.VISIBLE, all.getVisibility());
        // Two contracts of 3 x 100,000 each give a remaining total of 600,000.
        assertEquals("جمع کل مانده بدهی: 600,000 تومان",
                ((android.widget.TextView) all.findViewById(R.id.price_all_mand)).getText().toString());
        main.findViewById(R.id.linear_sport).performClick();
        ShadowLooper.idleMainLooper();

        // The first payment is due today, so opening the contract marks it overdue.
        laidOut(main.findViewById(R.id.recycle)).getChildAt(0).findViewById(R.id.frm_cardview).performClick();
        ActivityController<Show_installment> detail = next(main, Show_installment.class);
        Show_installment show = detail.get();
        assertEquals("phone", ((android.widget.TextView) show.findViewById(R.id.title_activity)).getText().toString());
        // The first card is the second contract added; after it is opened, one contract is listed
        // under -1.
        assertEquals(1, db.getContracts("", "-1", " rowid DESC", "").size());

        laidOut(show.findViewById(R.id.recycle)).getChildAt(0).findViewById(R.id.frm_install).performClick();
        Dialog payDate = ShadowDialog.getLatestDialog();
        // Confirming the pay-date dialog marks the first payment paid and moves both contracts to
        // 0.
        payDate.findViewById(R.id.ok_btn).performClick();
        assertTrue(db.listPayments("install_rowid=2", "state0", " rowid ASC", "").get(0).paid);
        assertEquals(0, db.getContracts("", "-1", " rowid DESC", "").size());
        assertEquals(2, db.getContracts("", "0", " rowid DESC", "").size());
        detail.pause().stop().destroy();

        screen.pause().resume();
        main.findViewById(R.id.linear_short).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, laidOut(main.findViewById(R.id.recycle)).getAdapter().getItemCount());

        // The search dialog's name field filters the tab's contracts by title.
        main.findViewById(R.id.img_search).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.namefamily)).setText("car");
        ShadowDialog.getLatestDialog().findViewById(R.id.search).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, laidOut(main.findViewById(R.id.recycle)).getAdapter().getItemCount());
    }

    @Test
    public void loansNeedABankAndAFullyPaidContractGoesToTheArchiveUntilAPaymentIsUndone() {
        // A loan without a bank is refused: the form stays open.
        ActivityController<Add_installment> loan = fill("loan", R.id.btn1, false, "2", R.id.btn3);
        loan.get().findViewById(R.id.insert_bank).performClick();
        assertFalse(loan.get().isFinishing());
        InstallmentDatabase db = new InstallmentDatabase(G.appContext);
        assertEquals(0, db.getContracts("", "2", " rowid DESC", "").size());
        loan.pause().stop().destroy();

        // A btn3 contract needs no bank; paying both its payments puts it under 1, off the current
        // tab and onto linear_long.
        save(fill("help", R.id.btn3, false, "2", R.id.btn3));
        laidOut(main.findViewById(R.id.recycle)).getChildAt(0).findViewById(R.id.frm_cardview).performClick();
        Show_installment show = next(main, Show_installment.class).get();
        for (int row = 0; row < 2; row++) {
            laidOut(show.findViewById(R.id.recycle)).getChildAt(row).findViewById(R.id.frm_install).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        }
        assertEquals(1, db.getContracts("", "1", " rowid DESC", "").size());
        assertEquals("جمع پرداخت شده (2 قسط)", ((android.widget.TextView) show.findViewById(R.id.num_pay)).getText().toString());
        screen.pause().resume();
        assertEquals(0, laidOut(main.findViewById(R.id.recycle)).getAdapter().getItemCount());
        main.findViewById(R.id.linear_long).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, laidOut(main.findViewById(R.id.recycle)).getAdapter().getItemCount());

        // Clicking a paid row again undoes it: the pay date shows -, and with that payment due
        // today the contract goes back to -1.
        laidOut(show.findViewById(R.id.recycle)).getChildAt(0).findViewById(R.id.frm_install).performClick();
        assertFalse(db.listPayments("install_rowid=1", "state0", " rowid ASC", "").get(0).paid);
        assertEquals("-", ((android.widget.TextView) laidOut(show.findViewById(R.id.recycle)).getChildAt(0).findViewById(R.id.date_pay)).getText().toString());
        assertEquals(1, db.getContracts("", "-1", " rowid DESC", "").size());
    }

    @Test
    public void aLeasingContractWithoutABankStartsOnThePickedDateAndOpensForEditing() {
        ActivityController<Add_installment> form = fill("lease", R.id.btn2, false, "2", R.id.btn3);
        form.get().findViewById(R.id.edit_date_start).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.findViewById(R.id.day_picker).isShown());
        assertFalse(picker.findViewById(R.id.houre_picker).isShown());
        LocalDate due = LocalDate.now().plusDays(1);
        // The start date is picked as a Jalali string, while the stored due date is the ISO form
        // of the same day.
        pickDate(DateConverter.toJalaliString(due.getYear(), due.getMonthValue(), due.getDayOfMonth(), "/"));
        save(form);
        assertEquals(due.toString(), new InstallmentDatabase(G.appContext).listPayments("install_rowid=1", "state0", " rowid ASC", "").get(0).dueDate);

        View card = laidOut(main.findViewById(R.id.recycle)).getChildAt(0);
        // A long click reveals the card's edit button, which reopens the form for that contract
        // with its type filled in.
        card.findViewById(R.id.frm_cardview).performLongClick();
        card.findViewById(R.id.edit_btn).performClick();
        Add_installment edit = next(main, Add_installment.class).get();
        assertEquals("لیزینگ", text(edit, R.id.edit_type_install));
    }

    @Test
    public void aReminderRingsOnItsDayAtItsTimeAndOpensTheContractUnlessItsSettingIsOff() throws Exception {
        // The reminder time set below is the current hour and minute, so the ticks must run before
        // the minute changes.
        Ticks.awayFromMinuteEnd();
        ActivityController<Add_installment> form = fill("rent", R.id.btn4, false, "2", R.id.btn3);
        Add_installment add = form.get();
        add.findViewById(R.id.edit_date_start).performClick();
        LocalDate due = LocalDate.now().plusDays(1);
        pickDate(DateConverter.toJalaliString(due.getYear(), due.getMonthValue(), due.getDayOfMonth(), "/"));
        ((SwitchButton) add.findViewById(R.id.switch_button)).toggle(false);
        add.findViewById(R.id.edit_p_date).performClick();
        // btn2 in this dialog is the one-day-before choice that the later comment relies on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        add.findViewById(R.id.p_time_).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        assertFalse(time.findViewById(R.id.day_picker).isShown());
        // The time dialog hides the day picker and is set to the current hour and minute.
        Calendar now = Calendar.getInstance();
        ((NumberPicker) time.findViewById(R.id.houre_picker)).setValue(now.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) time.findViewById(R.id.min_picker)).setValue(now.get(Calendar.MINUTE));
        time.findViewById(R.id.ok_btn).performClick();
        save(form);

        // Due tomorrow with "1 روز قبل": it rings today at the chosen time, unless the settings'
        // installment switch is off. (Dropping the tick's minute mark lets it look at this minute again.)
        SwitchButton setting = Robolectric.buildActivity(AlarmSetting.class).setup().get().findViewById(R.id.installment_switch);
        // With the settings' installment switch off, a tick leaves nothing ringing.
        setting.toggle(false);
        Ticks.tick(G.appContext);
        assertNull(Ticks.ringing(G.appContext));
        // The second toggle turns the switch back on, so the next tick runs with reminders
        // enabled.
        setting.toggle(false);
        G.preferences.edit().remove("alarm_reciver").apply();
        Ticks.tick(G.appContext);
        Intent ringing = Ticks.ringing(G.appContext);
        // The ringing intent starts the installments list, which goes on to open the contract's
        // Show_installment screen.
        assertEquals(MainActivity.class.getName(), ringing.getComponent().getClassName());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, ringing).setup().get();
        assertEquals("rent", text(next(opened, Show_installment.class).get(), R.id.title_activity));
    }
}
