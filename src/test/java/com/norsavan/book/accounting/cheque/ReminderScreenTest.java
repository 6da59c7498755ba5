/*
 * Opens the reminder screen the way a fired alarm would, with the cheque's row id as the "id_db"
 * string extra. It checks the fields the screen fills, the dial intent made from the mobile of the
 * person who has the cheque's name, and the hand-off to the cheque manager. The plan is paid only
 * after the reminder checks, just before the manager is built.
 */
package com.norsavan.book.accounting.cheque;

import static com.norsavan.book.accounting.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.Screens;
import com.norsavan.book.accounting.cheque.activity.viewalarm;
import com.norsavan.book.accounting.people.adapter.PersonItem;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;
import com.norsavan.book.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ReminderScreenTest {

    @Test
    public void reminderShowsTheChequeOpensItAndDialsThePerson() {
        // A person whose name matches the cheque's is inserted so the call button has a mobile to
        // dial.
        PersonItem person = new PersonItem();
        person.fullName = "مریم";
        person.mobile = "09121112233";
        person.photoPath = "";
        new PeopleDbHelper(G.appContext).insertPerson(person);
        LocalDate due = LocalDate.now().plusDays(4);
        long rowid = ChequeManagerTest.seed(1, "مریم", "2500000", due, 0);

        Intent fired = new Intent(G.appContext, viewalarm.class).putExtra("id_db", "" + rowid);
        viewalarm reminder = Robolectric.buildActivity(viewalarm.class, fired).setup().get();
        assertEquals("مریم", text(reminder, R.id.namefamily));
        // The seeded amount 2500000 is shown grouped by thousands.
        assertEquals("2,500,000", text(reminder, R.id.price_check));
        assertEquals("چک پرداختی", text(reminder, R.id.type_check));
        assertEquals("4 روز دیگر", text(reminder, R.id.num_day));
        assertEquals(ChequeManagerTest.jalali(due), text(reminder, R.id.date_check));
        assertEquals(G.bankNames[2], text(reminder, R.id.bank_title));

        reminder.findViewById(R.id.call_check).performClick();
        Intent dial = shadowOf(reminder).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09121112233", dial.getDataString());

        reminder.findViewById(R.id.show_check).performClick();
        Intent show = shadowOf(reminder).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), show.getComponent().getClassName());
        // The "show" extra and the row id tell the manager which cheque to open, and the reminder
        // finishes itself.
        assertEquals("1", show.getStringExtra("show"));
        assertEquals("" + rowid, show.getStringExtra("id"));
        assertTrue(reminder.isFinishing());

        TestSupport.payAccounting();
        Robolectric.buildActivity(MainActivity.class, show).setup();
        // Idling lets the dialog the manager posts for that cheque appear.
        Screens.idle();
        assertEquals("مریم", Screens.text(Screens.dialog(), R.id.namefamily));
        assertEquals("2,500,000", Screens.text(Screens.dialog(), R.id.price_check));
    }
}
