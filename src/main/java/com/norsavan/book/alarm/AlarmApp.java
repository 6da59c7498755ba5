package com.norsavan.book.alarm;

import android.app.Application;

import com.norsavan.book.alarm.model.Alarm;
import com.norsavan.book.data.AlarmDatabase;
import com.norsavan.book.model2.AlarmRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the Application class G. The alarm screens reach the alarm list through it (the same
 * class that AlarmAdapter names under com.norsavan.book.clock). The list is a thin view of the
 * Wake rows of alarmDB.db: an Alarm's id is the row id and its enabled flag the row's state. The
 * rows ring through the minute tick (reminder.activity.alarm_reciver).
 */
public class AlarmApp extends Application {

    /** Told when the alarm list changes. */
    public interface AlarmUpdateListener {
        void onAlarmsChanged();
    }

    private final List<Alarm> alarms = new ArrayList<>();

    /** Reads the Wake rows again; the list returned stays the one newAlarm and save work on. */
    public List<Alarm> getAlarms() {
        alarms.clear();
        for (AlarmRecord record : new AlarmDatabase(this).getAllAlarms()) {
            alarms.add(new Alarm(record));
        }
        return alarms;
    }

    public Alarm newAlarm() {
        Alarm alarm = new Alarm();
        alarms.add(alarm);
        return alarm;
    }

    /** Drops an alarm whose row was replaced by the row replacementRowId (its row is gone already). */
    public void removeAlarm(Alarm alarm, Long replacementRowId) {
        alarms.remove(alarm);
    }

    /** Writes each bound alarm's on/off state to its row. */
    public void save() {
        AlarmDatabase database = new AlarmDatabase(this);
        for (Alarm alarm : alarms) {
            if (alarm.getId() != null) database.updateState(alarm.isEnabled(), alarm.getId().toString());
        }
    }
}
