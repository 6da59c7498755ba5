/*
 * Covers the reminder feature: adding a meeting through the list's add button and the
 * add_reminder_page form, filtering it by tab, and deleting it through a confirm dialog. It also
 * checks the form's validation of the hourly repeat and the ring at a reminder's minute. Reminders
 * persist through ReminderStore, which the tests read to confirm what was saved. setUp calls
 * Ticks.awayFromMinuteEnd before each test because reminders are set for the current hour and
 * minute. Ticks.tick runs the check, and Ticks.ringing yields the intent whose target and title
 * the tests assert.
 */
package com.norsavan.book.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.reminder.activity.MainActivity;
import com.norsavan.book.reminder.activity.add_reminder_page;
import com.norsavan.book.reminder.activity.viewalarm;
import com.norsavan.book.reminder.model.Reminder;
import com.norsavan.book.testing.TestSupport;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.util.ReminderStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Reminders: the tabbed list, the form, and the reminder ringing at its minute. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.payMotivation();
        Ticks.awayFromMinuteEnd();
    }

    /** Adds a meeting for now through the list's add button and the form (date and time preset to now). */
    private ActivityController<MainActivity> addMeeting(String title) {
        // The list activity stays alive and is returned, so callers can read its rows after the
        // form finishes.
        ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
        list.get().findViewById(R.id.add_target).performClick();
        // The add button only records the form's intent, so the form is built from it here.
        add_reminder_page form = Robolectric.buildActivity(add_reminder_page.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.edt_title_target)).setText(title);
        // The form presets date and time to now; this click picks the meeting kind.
        form.findViewById(R.id.lin_meeting).performClick();
        form.findViewById(R.id.insert_target).performClick();
        // A finishing form means the reminder passed validation and was saved.
        assertTrue(form.isFinishing());
        return list;
    }

    private static List<String> shown(MainActivity list, int tab) {
        list.findViewById(tab).performClick();
        // The tab click reloads the list, and idling the main looper lets the reload post its rows
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return Ticks.rowTexts((RecyclerView) list.findViewById(R.id.recycle), R.id.title);
    }

    @Test
    public void meetingIsListedUnderAllAndMeetingsOnlyAndDeletedFromTheList() {
        MainActivity list = addMeeting("Dentist").get();
        assertEquals(List.of("Dentist"), shown(list, R.id.linear_home));
        // A new meeting is expected under the all and meetings tabs but not under the archive tab.
        assertEquals(List.of(), shown(list, R.id.linear_archive));
        assertEquals(List.of("Dentist"), shown(list, R.id.linear_long));

        RecyclerView rows = list.findViewById(R.id.recycle);
        // Clicks the delete button of the row that has one, which opens a confirm dialog; its ok
        // button deletes from both the store and the list.
        Ticks.row(rows, R.id.delete).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new ReminderStore(context).getReminders("all").isEmpty());
        assertEquals(List.of(), Ticks.rowTexts((RecyclerView) list.findViewById(R.id.recycle), R.id.title));
    }

    @Test
    public void theDefaultHourlyRepeatAsksForItsHoursInsteadOfFailingSilently() {
        add_reminder_page form = Robolectric.buildActivity(add_reminder_page.class).setup().get();
        ((EditText) form.findViewById(R.id.edt_title_target)).setText("Water");
        // With no hours entered, the default hourly repeat rejects the save with a toast and the
        // form stays open.
        form.findViewById(R.id.insert_target).performClick();
        assertEquals("تعداد ساعت تکرار را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.hourly_rep_time)).setText("3");
        form.findViewById(R.id.insert_target).performClick();
        assertTrue(form.isFinishing());
        // The typed hours are stored as the repeat value.
        assertEquals("3", new ReminderStore(context).getReminders("all").get(0).getRepeatValue());
    }

    @Test
    public void aMonthlyReminderRingsOnItsDayInALaterMonth() {
        Calendar now = Calendar.getInstance();
        // Today's date converted to the Jalali calendar and split into year, month and day.
        String[] today = DateConverter.toJalaliString(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), "/").split("/");
        int year = Integer.parseInt(today[0]), month = Integer.parseInt(today[1]), day = Integer.parseInt(today[2]);
        String date;
        do {    // the same day in an earlier month that has it
            // Steps back one month, wrapping from month 1 to month 12 of the previous year.
            if (--month == 0) { month = 12; year--; }
            date = year + "/" + month + "/" + day;
            String[] g = DateConverter.jalaliToGregorian(year, month, day, "/").split("/");
            // Round trip through Gregorian and back: a day past that month's end converts to a
            // different date, so the loop keeps stepping back until it finds a month that has
            // today's day.
            if (date.equals(DateConverter.toJalaliString(Integer.parseInt(g[0]), Integer.parseInt(g[1]), Integer.parseInt(g[2]), "/"))) break;
        } while (true);
        Reminder rent = new Reminder();
        rent.setTitle("Rent");
        rent.setDate(date);
        rent.setTime(now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE));
        rent.setKind("0");
        // Repeat type 3 with day offset 0 is the monthly repeat the test name describes; the date
        // lies in an earlier month, so it rings now only if the repeat matches today's day.
        rent.setRepeatType("3");
        rent.setDayOffset("0");
        new ReminderStore(context).insertReminder(rent, "0", null);

        // Runs the check at the current minute, the time set on the reminder above.
        Ticks.tick(context);
        assertNotNull(Ticks.ringing(context));
    }

    @Test
    public void meetingRingsAtItsMinute() {
        addMeeting("Dentist");
        Ticks.tick(context);

        Intent ringing = Ticks.ringing(context);
        assertEquals(viewalarm.class.getName(), ringing.getComponent().getClassName());
        // The ring screen is built from the ringing intent and shows the reminder's title.
        viewalarm screen = Robolectric.buildActivity(viewalarm.class, ringing).setup().get();
        assertEquals("Dentist", ((TextView) screen.findViewById(R.id.title_view)).getText().toString());
    }
}
