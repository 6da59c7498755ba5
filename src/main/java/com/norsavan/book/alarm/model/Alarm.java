/*
 * Holds an alarm's row id, state, weekdays and time in memory. The record constructor fills them
 * from a Wake row, and only the setEnabled that takes a context writes back to the database.
 */
package com.norsavan.book.alarm.model;

import android.app.AlarmManager;
import android.content.Context;

import com.norsavan.book.alarm.AlarmApp;
import com.norsavan.book.data.AlarmDatabase;
import com.norsavan.book.model2.AlarmRecord;

import java.util.Calendar;

/**
 * One alarm of the list in AlarmApp: a Wake row of alarmDB.db seen by its row id. days is indexed
 * from Sunday (0) to Saturday (6); calendar holds the ring time. Switching and scheduling write
 * only the row's state: the minute tick rings the enabled rows, so no AlarmManager alarm is set
 * here (one would ring a second time).
 */
public class Alarm {
    private Integer id;
    private boolean enabled;
    /**
     * setDays replaces this whole array, so the caller's array is shared, not copied.
     */
    public boolean[] days = new boolean[7];
    public Calendar calendar = Calendar.getInstance();

    public Alarm() {
    }

    public Alarm(AlarmRecord record) {
        id = record.getRowId();
        enabled = record.getState();
        for (String day : record.getDays().split(",")) {
            // Day numbers 1 to 7 map to indexes 0 to 6, so "1,3" sets days[0] and days[2]; blanks
            // and other tokens are skipped.
            if (day.matches("[1-7]")) days[Integer.parseInt(day) - 1] = true;
        }
        // Expects "H:M", so "07:30" gives hour 7 and minute 30 on today's date. A value without a
        // colon, or with a non-numeric part, throws.
        String[] time = record.getTime().split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** The Wake row id, or null before bind. */
    public Integer getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Ties this alarm to the Wake row rowId. */
    public void bind(Context context, long rowId) {
        // The id is narrowed to int, so row ids above Integer.MAX_VALUE would wrap.
        id = (int) rowId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Switches the alarm and stores the state in its row. */
    public void setEnabled(Context context, AlarmManager alarmManager, boolean enabled) {
        this.enabled = enabled;
        // An unbound alarm changes only in memory; its state reaches the row only if it is bound
        // before save runs.
        if (id != null) new AlarmDatabase(context).updateState(enabled, id.toString());
    }

    public void setDays(AlarmApp app, boolean[] days) {
        this.days = days;
    }

    /** Sets the ring time; the row stays on, for the tick to ring it on its days. */
    public void schedule(AlarmApp app, AlarmManager alarmManager, long timeInMillis) {
        calendar.setTimeInMillis(timeInMillis);
        setEnabled(app, alarmManager, true);
    }
}
