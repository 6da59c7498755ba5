/*
 * Robolectric tests of the minute tick and of ForegroundService. The tick is an alarm_reciver
 * broadcast that an RTC_WAKEUP alarm delivers. The service is started when the app starts and
 * again by BootReceiver; it shows a foreground notification with today's Jalali day icon and arms
 * the tick about a second ahead. Each test stores a due item (an alarm row, a meeting reminder, a
 * cheque or an affirmation setting) at the current hour and minute. It then starts the service or
 * delivers the tick by hand, and reads what rings through Ticks.ringing. setUp keeps every test
 * inside one minute, and tearDown stops the timer of any service a test started.
 */
package com.norsavan.book.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.norsavan.book.ForegroundService;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.database.ChequeDatabase;
import com.norsavan.book.accounting.cheque.model.Cheque;
import com.norsavan.book.data.AlarmDatabase;
import com.norsavan.book.emphasis.database.EmphasisDbHelper;
import com.norsavan.book.reminder.activity.BootReceiver;
import com.norsavan.book.reminder.activity.add_reminder_page;
import com.norsavan.book.reminder.activity.alarm_reciver;
import com.norsavan.book.reminder.activity.viewalarm;
import com.norsavan.book.settings.AlarmSetting;
import com.norsavan.book.testing.TestSupport;
import com.norsavan.book.util.DateConverter;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/** The minute tick and ForegroundService: started with the app and after a boot, ringing a due alarm once. */
@RunWith(RobolectricTestRunner.class)
public class TickTest {
    /**
     * The Robolectric application, shared by every test and helper here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow exposes every alarm scheduled so far, which tickAt scans.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Set only by tests that start ForegroundService; it stays null otherwise, and tearDown checks
     * for that.
     */
    private ServiceController<ForegroundService> service;

    @Before
    public void setUp() throws Exception {
        // Due items are stored at the current H:m. If the minute rolled over before the service or
        // tick looked at them, they would no longer be due, so a test never starts in the last 15
        // seconds of a minute.
        Ticks.awayFromMinuteEnd();
    }

    @After
    public void tearDown() {
        // Stops the started service's timer so it does not act on later tests.
        if (service != null) service.get().stopTimer();
    }

    /** The tick alarm set for the given time, or null. */
    private ScheduledAlarm tickAt(long time) {
        // Matches an alarm whose target is alarm_reciver and whose trigger lies within 3 s of the
        // time asked for. This allows for the gap between arming and checking: an alarm armed at
        // t+1000 and looked up at t+1500 (asked for t+2500) differs by 1500 ms and matches.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // The saved intent inside the PendingIntent is the only place the alarm's target
            // component can be read.
            if (intent.getComponent().getClassName().equals(alarm_reciver.class.getName())
                    && Math.abs(alarm.triggerAtTime - time) < 3000) return alarm;
        }
        return null;
    }

    @Test
    public void afterABootTheServiceShowsTodayAndArmsTheTickWhichKeepsItselfArmed() {
        // Starting the app already queued a start of ForegroundService. Reading it removes it from
        // the queue, so the next read sees only the boot receiver's start.
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), start.getComponent().getClassName());
        // The service is built from the receiver's own intent, so it runs with exactly what the
        // boot path sent.
        service = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1);

        Calendar now = Calendar.getInstance();
        // The Jalali date comes back as y/m/d, and index 2 after the split is the day. parseInt
        // drops any leading zero, so "05" selects drawable day_5.
        String jalaliDay = DateConverter.toJalaliString(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), "/").split("/")[2];
        Notification today = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getResources().getIdentifier("day_" + Integer.parseInt(jalaliDay), "drawable", app.getPackageName()), today.getSmallIcon().getResId());

        // The service arms the tick off the test thread, so the test polls until an alarm about a
        // second ahead exists.
        TestSupport.waitFor(() -> tickAt(System.currentTimeMillis() + 1000) != null);
        ScheduledAlarm armed = tickAt(System.currentTimeMillis() + 1000);
        assertEquals(AlarmManager.RTC_WAKEUP, armed.type);

        // Delivering the armed tick must make the receiver arm the next one at the next whole
        // minute. With seconds and milliseconds zeroed, 10:15:20 gives 10:15:00, and adding 60000
        // gives 10:16:00.
        new alarm_reciver().onReceive(app, shadowOf(armed.operation).getSavedIntent());
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        assertNotNull(tickAt(now.getTimeInMillis() + 60000));
    }

    @Test
    public void aDueAlarmRingsOnceThoughTheServiceAndTheTickBothLookAtItsMinute() {
        Calendar now = Calendar.getInstance();
        // The time is unpadded H:m (9:05 is "9:5"), and the day list holds all seven numbers 1 to
        // 7, so the alarm is due now on any weekday.
        new AlarmDatabase(app).insertAlarm("Gym", now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE),
                "7,1,2,3,4,5,6,", "0", null, null, 5f, false, false, "5", "3", null);

        // No tick ran lately (as after a boot): the service looks at the minute and rings the alarm.
        service = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1);
        TestSupport.waitFor(() -> Ticks.ringing(app) != null);
        // Removing notification 110 makes any second ringing show up as non-null below.
        app.getSystemService(NotificationManager.class).cancel(110);

        // The tick the service armed comes a second later, and the tick's own alarm again: neither rings.
        ScheduledAlarm armed = tickAt(System.currentTimeMillis() + 1000);
        // The tick the service armed and a plain tick follow in the same minute, and both must
        // leave the already-rung alarm alone.
        new alarm_reciver().onReceive(app, shadowOf(armed.operation).getSavedIntent());
        Ticks.tick(app);
        assertNull(Ticks.ringing(app));
        // The alarm row's state still reads true after all three looks at its minute.
        assertTrue(new AlarmDatabase(app).getAllAlarms().get(0).getState());
    }

    @Test
    public void aMeetingDueAtTheServicesStartMinuteRingsFromTheServiceInDecemberToo() {
        TestSupport.payMotivation();
        add_reminder_page form = Robolectric.buildActivity(add_reminder_page.class).setup().get();
        ((EditText) form.findViewById(R.id.edt_title_target)).setText("Dentist");
        // Choosing the meeting option and then the insert button stores a reminder from the form's
        // defaults, which the test expects to be due in the current minute.
        form.findViewById(R.id.lin_meeting).performClick();
        form.findViewById(R.id.insert_target).performClick();

        // The service's reminder pass builds today's Jalali date; in December the month must not roll over to 0.
        service = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1);
        TestSupport.waitFor(() -> Ticks.ringing(app) != null);
        // The full-screen screen must be the reminder's viewalarm, not the cheque screen of the
        // same simple name.
        assertEquals(viewalarm.class.getName(), Ticks.ringing(app).getComponent().getClassName());
    }

    /** Stores a cheque whose reminder is due in this minute; its row id. */
    private long chequeDueNow() {
        // The cheque's reminder date goes in bankName as y/m/d (Calendar months are zero-based,
        // hence the +1), and its time goes in accountNumber as unpadded H:m.
        Calendar now = Calendar.getInstance();
        Cheque cheque = new Cheque();
        cheque.kind = 1;
        cheque.personId = 1;
        cheque.holderName = "Ali";
        cheque.status = 0;
        cheque.bankIndex = 1;
        cheque.notifyEnabled = true;
        cheque.bankName = now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH);
        cheque.accountNumber = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
        cheque.alarmEnabled = false;
        // The row id returned here is what the ringing intent must carry as id_db.
        return new ChequeDatabase(app).insertCheque(cheque);
    }

    @Test
    public void aChequeDueInTheServicesStartMinuteRingsFromTheTickTheServiceArms() {
        long row = chequeDueNow();
        service = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1);
        TestSupport.waitFor(() -> tickAt(System.currentTimeMillis() + 1000) != null);
        // Starting the service alone rings no cheque; only the tick it arms does.
        assertNull(Ticks.ringing(app));

        new alarm_reciver().onReceive(app, shadowOf(tickAt(System.currentTimeMillis() + 1000).operation).getSavedIntent());
        // The ringing screen carries the cheque's row id as a string extra.
        assertEquals(String.valueOf(row), Ticks.ringing(app).getStringExtra("id_db"));
    }

    @Test
    public void theTickAlsoRingsTheDaysAffirmationAtItsUnpaddedTimeAndTheFirstChequeDueNow() {
        Calendar now = Calendar.getInstance();
        // Unpadded, like the tick compares it: 9:05 becomes "9:5".
        String time = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
        EmphasisDbHelper emphasis = new EmphasisDbHelper(app);
        emphasis.insertDefaultSetting();
        emphasis.updateSetting(time, "10", "1");
        long row = chequeDueNow();

        // The settings' cheque switch, and then its all-accounting switch, silence it. (Dropping the
        // tick's minute mark lets it look at this minute again.)
        AlarmSetting settings = Robolectric.buildActivity(AlarmSetting.class).setup().get();
        // Each switch is turned off, a tick must ring nothing, and then the switch is turned back
        // on. The tick's minute mark is cleared before the next round.
        for (int id : new int[]{R.id.check_switch, R.id.all_hesab_switch}) {
            ((SwitchButton) settings.findViewById(id)).toggle(false);
            Ticks.tick(app);
            assertNull(Ticks.ringing(app));
            ((SwitchButton) settings.findViewById(id)).toggle(false);
            G.preferences.edit().remove("alarm_reciver").apply();
        }
        // With both switches back on, a tick in the same minute must now ring the cheque.
        Ticks.tick(app);
        Intent ringing = Ticks.ringing(app);
        assertEquals(com.norsavan.book.accounting.cheque.activity.viewalarm.class.getName(), ringing.getComponent().getClassName());
        assertEquals(String.valueOf(row), ringing.getStringExtra("id_db"));
        boolean affirmation = false;
        // The affirmation is not the ringing notification 110, so every posted notification is
        // searched for its title.
        for (Notification shown : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            affirmation |= "عبارت تاکیدی روز".equals(shown.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(affirmation);
    }
}
